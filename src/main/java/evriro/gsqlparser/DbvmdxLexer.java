/*
 * Turns input text into token codes for the dbvmdx vendor with a table-driven automaton. lex walks
 * the state tables from mdx.l, picks the matched rule with findRule and hands it to performAction.
 * performAction either returns a token code or a single character at once, or, in start states
 * such as 4, 6, 8 and 10, keeps appending matches to a literal that a closing rule later returns
 * as one token. Keyword codes come from a static map filled from mdx-keywords.txt, and
 * canBeColumnName reads a second static map of type bits; both maps and the rule tables are shared
 * by every instance.
 */
package evriro.gsqlparser;

import java.util.HashMap;
import java.util.Locale;

final class DbvmdxLexer extends TCustomLexer {

    /**
     * Maps upper-cased words to token codes stored as strings. It is declared above the static
     * block because field initializers run in source order: declared after the block, its
     * initializer would run after loadKeywords and replace the loaded entries with an empty map.
     */
    private static HashMap<String, String> keywords = new HashMap<>();
    /**
     * Maps a token code, written as a decimal string, to its keyword type bits, also as a string;
     * only canBeColumnName reads it, and it is filled in the same loadKeywords call as keywords.
     */
    private static HashMap<String, String> columnTypes = new HashMap<>();

    static {
        loadKeywords("mdx-keywords.txt", keywords, columnTypes);
    }

    /**
     * Static, so the rule file is read once and every lexer instance works on the same tables.
     */
    private static final RuleFile tables = new RuleFile("mdx.l");

    /**
     * Sets the vendor and binds the shared tables; useTables has to run before lex, which indexes
     * those tables by state.
     */
    DbvmdxLexer() {
        super();
        dbVendor = EDbVendor.dbvmdx;
        useTables(tables);
        new TSourceTokenList();
    }

    @Override
    public final boolean canBeColumnName(int token) {
        boolean flag = false;
        String typeValue = columnTypes.get(Integer.toString(token));
        int mask = keyword_type_identifier | keyword_type_column;
        if (typeValue != null) {
            int typeBits = Integer.parseInt(typeValue);
            flag = (mask & typeBits) == typeBits;
        }
        return flag;
    }

    @Override
    public final int iskeyword(String s) {
        String value = keywords.get(s.toUpperCase(Locale.US));
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public final int getkeywordvalue(String s) {
        try {
            return Integer.parseInt(keywords.get(s.toUpperCase()));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    final int lex() {
        do {
            beginToken();
            // follow transitions until the automaton stops, then run the matched rule
            while (true) {
                // Every state visited records its mark rules, so findRule can later fall back to
                // the longest prefix that completed a rule.
                for (int i = markFirst[state]; i <= markLast[state]; i++) {
                    markRule(marks[i]);
                }
                // The match list is walked from its last index down to its first, so matchRule
                // sees the rules of a state in reverse table order.
                for (int i = matchLast[state]; i >= matchFirst[state]; i--) {
                    matchRule(matches[i]);
                }
                // A state whose first transition index is past its last has no outgoing edges, so
                // the match ends without reading another character.
                if (transitionFirst[state] > transitionLast[state]) {
                    break;
                }
                scanChar();
                int i = transitionFirst[state];
                prepareTransitionSearch();
                // Linear search for the first transition whose character set holds actChar; the
                // empty body only advances i.
                for (; i <= transitionLast[state] && !charInSet(actChar, transitions[i].chars); i++) {
                }
                // No edge accepts the character, so the match stops at the rules recorded so far.
                if (i > transitionLast[state]) {
                    break;
                }
                state = transitions[i].nextState;
            }
            int rule;
            if ((rule = findRule()) != -1) {
                performAction(rule);
            } else if (!defaultAction()) {
                clearLexer();
                returnToken(0);
            }
        } while (!done);
        return returnValue;
    }

    @Override
    final void performAction(int rule) {
        // Operators that, followed by ':' or '.', rule 24 splits off from that last character.
        char operatorChars[] = {
                '=', '+', '-', '*', '/', '>', '<'
        };
        text = matchedText();
        switch (rule) {
            // Closes the text collected since rule 3 when commentDepth is 0 or less and returns it
            // as token 257; otherwise it only lowers the depth, so each rule 2 match must be
            // balanced by one of these before the literal is returned.
            case 1:
                appendLiteral(text, textLength);
                if (commentDepth <= 0) {
                    beginState(2);
                    text = literalText();
                    returnToken(257);
                } else {
                    commentDepth--;
                }
                break;

            // Raising the depth first makes the next rule 1 or rule 24 close only decrement it
            // instead of ending the literal.
            case 2:
                commentDepth++;
                keepLeading(2);
                appendLiteral(text, textLength);
                break;

            // In start state 8 all but the last character of the match is appended, e.g. a
            // 3-character match appends 2 and keepLeading(2) is called. Elsewhere it resets the
            // depth to 0, enters state 4 and starts a fresh literal.
            case 3:
                if (currentStartState() == 8) {
                    cutLength = textLength;
                    appendLiteral(text, textLength - 1);
                    keepLeading(cutLength - 1);
                } else {
                    commentDepth = 0;
                    beginState(4);
                    clearLiteral();
                    keepLeading(2);
                    appendLiteral(text, textLength);
                }
                break;

            case 4:
                appendLiteral(text, textLength);
                break;

            // consumeChar is given only the first character of the match.
            case 5:
                consumeChar(text.charAt(0));
                break;

            // Finishes the literal, switching back to state 2 and returning it as token 262.
            case 6:
                beginState(2);
                appendLiteral(text, textLength);
                text = literalText();
                returnToken(262);
                break;

            case 7:
                appendLiteral(text, textLength);
                break;

            case 8:
                // Reached again from state 6 the match is only appended; otherwise it starts a new
                // literal in state 8.
                if (previousStartState == 6) {
                    appendLiteral(text, textLength);
                } else {
                    beginState(8);
                    clearLiteral();
                    appendLiteral(text, textLength);
                    // Two characters are peeked: a backslash followed by a single quote is
                    // appended at once and the literal is returned as token 262 without waiting
                    // for another match.
                    lookahead = readChar();
                    if (lookahead == '\\') {
                        secondLookahead = readChar();
                        if (secondLookahead == '\'') {
                            beginState(2);
                            appendLiteral("\\", 1);
                            appendLiteral("'", 1);
                            text = literalText();
                            returnToken(262);
                        } else {
                            // The second character is pushed back before the first so they are
                            // read again in their original order.
                            unreadChar(secondLookahead);
                            unreadChar(lookahead);
                        }
                    } else {
                        unreadChar(lookahead);
                    }
                }
                break;

            case 9:
                appendLiteral(text, textLength);
                break;

            case 10:
                // The peeked character is pushed back at once and re-read only when it is used. A
                // newline is appended together with the match. A backslash is consumed along with
                // the character after it: if that one is a single quote it is pushed back and only
                // the backslash joins the literal, otherwise both are appended, giving textLength
                // + 2 characters.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '\n') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    if (lookahead == '\\') {
                        lookahead = readChar();
                        secondLookahead = readChar();
                        if (secondLookahead == '\'') {
                            unreadChar(secondLookahead);
                            appendLiteral(text + lookahead, textLength + 1);
                        } else {
                            appendLiteral(text + lookahead + secondLookahead, textLength + 2);
                        }
                    } else {
                        appendLiteral(text, textLength);
                    }
                }
                break;

            case 11:
                appendLiteral(text, textLength);
                break;

            case 12:
                // Ends the literal in state 2. Literals of 255 characters or more are cut to 255,
                // so a 300-character literal is returned as token 282 with its first 255
                // characters.
                beginState(2);
                appendLiteral(text, textLength);
                if (literalLength == 0) {
                    returnToken(274);
                }
                if (literalLength >= 255) {
                    truncateLiteral(255);
                    literalLength = 255;
                }
                text = literalText();
                returnToken(282);
                break;

            case 13:
                appendLiteral(text, textLength);
                break;

            case 14:
                // Enters state 6 and starts a fresh literal with this match.
                beginState(6);
                clearLiteral();
                appendLiteral(text, textLength);
                break;

            case 15:
                // A newline right after the match is consumed and kept in the literal; any other
                // character is left for the next match.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '\n') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    appendLiteral(text, textLength);
                }
                break;

            case 16:
                // A ']' followed by another ']' appends both and the literal continues; any other
                // following character ends the literal exactly like rule 12, with the same
                // 255-character cap and token 282.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == ']') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    beginState(2);
                    appendLiteral(text, textLength);
                    if (literalLength == 0) {
                        returnToken(274);
                    }
                    if (literalLength >= 255) {
                        truncateLiteral(255);
                        literalLength = 255;
                    }
                    text = literalText();
                    returnToken(282);
                }
                break;

            case 17:
                // Enters state 10 and starts a fresh literal with this match.
                beginState(10);
                clearLiteral();
                appendLiteral(text, textLength);
                break;

            case 18:
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '\n') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    appendLiteral(text, textLength);
                }
                break;

            case 19:
                returnToken(260);
                break;

            case 20:
                returnToken(259);
                break;

            case 21:
                // Inside the literal states 8, 6, 4 and 10 only the first character is appended
                // and keepLeading(1) is called, so the rest of the match is scanned again; in any
                // other state the match becomes token 258.
                if (currentStartState() == 8 || currentStartState() == 6 || currentStartState() == 4 || currentStartState() == 10) {
                    appendLiteral(text, 1);
                    keepLeading(1);
                } else {
                    returnToken(258);
                }
                break;

            case 22:
                // The first character of the match is returned as its own token.
                returnChar(text.charAt(0));
                break;

            case 23:
                returnToken(266);
                break;

            case 24:
                if (currentStartState() == 4) {
                    commentPos = text.indexOf("*/");
                    if (commentPos >= 0) {
                        appendLiteral(text, commentPos + 2);
                        text = literalText();
                        keepLeading(commentPos + 2);
                        if (commentDepth <= 0) {
                            beginState(2);
                            returnToken(257);
                        } else {
                            commentDepth--;
                        }
                    } else {
                        appendLiteral(text, 1);
                        keepLeading(1);
                    }
                } else {
                    cutLength = textLength;
                    commentPos = text.indexOf("/*");
                    lineCommentPos = text.indexOf("--");
                    if (commentPos >= 0 && lineCommentPos >= 0) {
                        if (commentPos > lineCommentPos) {
                            commentPos = lineCommentPos;
                        }
                    } else if (commentPos < 0) {
                        commentPos = lineCommentPos;
                    }
                    // A marker at position 0 does not cut, since the text before it would be
                    // empty.
                    if (commentPos > 0 && currentStartState() != 4) {
                        cutLength = commentPos;
                    }
                    // a trailing '+' or '-' stays only if a special operator char precedes it
                    for (; cutLength > 1 && (text.charAt(cutLength - 1) == '+' || text.charAt(cutLength - 1) == '-') && currentStartState() != 4; cutLength--) {
                        int j;
                        for (j = cutLength - 1; j > 0; j--) {
                            if (isSpecialOpChar(text.charAt(j - 1))) {
                                break;
                            }
                        }
                        if (j > 0) {
                            break;
                        }
                    }

                    // keepLeading is called only when the text was actually shortened.
                    if (cutLength < textLength) {
                        keepLeading(cutLength);
                        text = text.substring(0, cutLength);
                    }
                    // A single character that isSelfChar accepts, or '@', is returned as a
                    // character token.
                    if (cutLength == 1 && (isSelfChar(text.charAt(0)) || text.charAt(0) == '@')) {
                        returnChar(text.charAt(0));
                    } else {
                        // When the next-to-last character is '.', only the first character is
                        // returned, e.g. ">.=" yields '>' and keepLeading(1).
                        if (cutLength >= 2 && text.charAt(cutLength - 1 - 1) == '.') {
                            keepLeading(1);
                            text = text.substring(0, 1);
                            returnChar(text.charAt(0));
                        } else {
                            // An operator followed by ':' loses the ':'. "=:" returns '=' as a
                            // character, ">=:" returns ">=" as token 265.
                            if (cutLength >= 2 && charInSet(text.charAt(cutLength - 1 - 1), operatorChars) && text.charAt(cutLength - 1) == ':') {
                                keepLeading(cutLength - 1);
                                text = text.substring(0, cutLength - 1);
                                if (cutLength == 2) {
                                    returnChar(text.charAt(0));
                                } else {
                                    returnToken(265);
                                }
                            } else {
                                // The same split for an operator followed by '.': "<." returns
                                // '<', "<>." returns "<>" as token 265.
                                if (cutLength >= 2 && charInSet(text.charAt(cutLength - 1 - 1), operatorChars) && text.charAt(cutLength - 1) == '.') {
                                    keepLeading(cutLength - 1);
                                    text = text.substring(0, cutLength - 1);
                                    if (cutLength == 2) {
                                        returnChar(text.charAt(0));
                                    } else {
                                        returnToken(265);
                                    }
                                } else {
                                    // A trailing '@' is removed. "=@" returns '='; a trailing "@@"
                                    // is removed as a pair, so "=@@" returns '=' and ">=@@"
                                    // returns ">=" as token 266; a single trailing '@' after
                                    // longer text gives token 266.
                                    if (cutLength >= 2 && text.charAt(cutLength - 1) == '@') {
                                        if (cutLength == 2) {
                                            keepLeading(cutLength - 1);
                                            text = text.substring(0, cutLength - 1);
                                            returnChar(text.charAt(0));
                                        } else {
                                            if (text.charAt(cutLength - 1 - 1) == '@') {
                                                keepLeading(cutLength - 2);
                                                text = text.substring(0, cutLength - 2);
                                                if (cutLength == 3) {
                                                    returnChar(text.charAt(0));
                                                } else {
                                                    returnToken(266);
                                                }
                                            } else {
                                                keepLeading(cutLength - 1);
                                                text = text.substring(0, cutLength - 1);
                                                returnToken(266);
                                            }
                                        }
                                    } else {
                                        // A leading "||" is returned as token 283 and everything
                                        // after it is scanned again.
                                        if (cutLength >= 2 && text.charAt(0) == '|' && text.charAt(1) == '|') {
                                            keepLeading(2);
                                            text = text.substring(0, 2);
                                            returnToken(283);
                                        } else {
                                            // ".*" and ".#" return only the '.' as a character.
                                            if (cutLength >= 2 && text.charAt(0) == '.' && (text.charAt(1) == '*' || text.charAt(1) == '#')) {
                                                keepLeading(1);
                                                text = text.substring(0, 1);
                                                returnChar(text.charAt(0));
                                            } else {
                                                // Exactly "=#" returns '=' and leaves '#' for the
                                                // next match.
                                                if (cutLength == 2 && text.charAt(0) == '=' && text.charAt(1) == '#') {
                                                    keepLeading(1);
                                                    text = text.substring(0, 1);
                                                    returnChar(text.charAt(0));
                                                } else {
                                                    if (cutLength > 2 && text.charAt(0) == '*' && text.charAt(1) == '/' && currentStartState() == 4) {
                                                        keepLeading(2);
                                                        appendLiteral(text, textLength);
                                                        if (commentDepth <= 0) {
                                                            beginState(2);
                                                            text = literalText();
                                                            returnToken(257);
                                                        } else {
                                                            commentDepth--;
                                                        }
                                                    } else {
                                                        // Any run not split above is returned whole as token
                                                        // 265.
                                                        returnToken(265);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case 25:
                // Returns token 263.
                returnToken(263);
                break;

            case 26:
                // When the match ends in '.' and the next input character is also '.', the
                // trailing '.' is removed and token 263 is returned, so the two dots are scanned
                // together next. Otherwise the whole match is token 261.
                cutLength = textLength;
                if (text.charAt(cutLength - 1) == '.') {
                    lookahead = readChar();
                    unreadChar(lookahead);
                    if (lookahead == '.') {
                        keepLeading(cutLength - 1);
                        text = text.substring(0, cutLength - 1);
                        returnToken(263);
                        break;
                    }
                }
                returnToken(261);
                break;

            case 27:
                // Returns token 261.
                returnToken(261);
                break;

            case 28:
                // A word found by iskeyword is returned with its keyword code; anything else
                // becomes token 264.
                int keywordValue;
                if ((keywordValue = iskeyword(text)) != -1)
                    returnToken(keywordValue);
                else
                    returnToken(264);
                break;

            case 29:
                // Returns token 274.
                returnToken(274);
                break;

            default:
                // Only a rule number outside 1 to 29 reaches this; it prints a message and returns
                // nothing.
                System.out.println("fatal error in yyaction");
                break;
        }
    }

}
