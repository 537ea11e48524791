/*
 * Turns input text into token codes for the dbvmssql vendor with a table-driven automaton built
 * from the mssql.l rule tables. lex follows the state transitions for each match, findRule picks
 * the rule, and performAction either returns a code or character at once, or, in start states such
 * as 4, 6, 8, 10 and 12, appends matches to a literal that a closing rule returns as one token.
 * Keyword codes come from a static map loaded from mssql-keywords.txt, and canBeColumnName reads a
 * second static map of type bits. The maps and tables are static, so every instance shares them.
 */
package evriro.gsqlparser;

import java.util.HashMap;
import java.util.Locale;

final class MssqlLexer extends TCustomLexer {

    /**
     * Upper-cased word to token code, both as strings. It must stay above the static block, since
     * a field initializer placed after it would run later and overwrite what loadKeywords put in.
     */
    private static HashMap<String, String> keywords = new HashMap<>();
    /**
     * Token code as a decimal string mapped to its type bits as a string; loadKeywords fills it
     * together with keywords, and canBeColumnName reads it.
     */
    private static HashMap<String, String> columnTypes = new HashMap<>();

    static {
        loadKeywords("mssql-keywords.txt", keywords, columnTypes);
    }

    /**
     * Loaded once at class initialization and shared by all instances of this lexer.
     */
    private static final RuleFile tables = new RuleFile("mssql.l");

    /**
     * Binds the vendor and the shared tables; lex needs those tables, which it indexes by state,
     * before it runs.
     */
    MssqlLexer() {
        super();
        dbVendor = EDbVendor.dbvmssql;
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
                // Marks are recorded in every visited state so findRule can return to the longest
                // accepted prefix.
                for (int i = markFirst[state]; i <= markLast[state]; i++) {
                    markRule(marks[i]);
                }
                // Matches are passed from the last index down to the first, so matchRule sees them
                // in reverse table order.
                for (int i = matchLast[state]; i >= matchFirst[state]; i--) {
                    matchRule(matches[i]);
                }
                // A state with an empty transition range ends the match before another character
                // is read.
                if (transitionFirst[state] > transitionLast[state]) {
                    break;
                }
                scanChar();
                int i = transitionFirst[state];
                prepareTransitionSearch();
                // First transition whose character set contains actChar; the loop body is empty on
                // purpose.
                for (; i <= transitionLast[state] && !charInSet(actChar, transitions[i].chars); i++) {
                }
                // No transition accepts the character, so the recorded rules decide the match.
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
        // Operators that rule 28 separates from a following ':' or '.'.
        char operatorChars[] = {
                '=', '+', '-', '*', '/', '>', '<'
        };
        text = matchedText();
        switch (rule) {
            // Closes the literal when commentDepth is 0 or less and returns it as token 257; at a
            // higher depth only the depth drops, so each rule 2 match needs one extra close.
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

            case 2:
                // The depth is raised so that the next close only lowers it instead of ending the
                // literal.
                commentDepth++;
                keepLeading(2);
                appendLiteral(text, textLength);
                break;

            case 3:
                // In state 8 every character but the last is appended, e.g. a 2-character match
                // appends 1 and keepLeading(1) is called. Elsewhere the depth is reset and a fresh
                // literal starts in state 4.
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

            case 5:
                // consumeChar gets only the first character of the match.
                consumeChar(text.charAt(0));
                break;

            case 6:
                // Ends the literal in state 2 and returns it as token 262.
                beginState(2);
                appendLiteral(text, textLength);
                text = literalText();
                returnToken(262);
                break;

            case 7:
                appendLiteral(text, textLength);
                break;

            case 8:
                // Already in state 8, all but the last character of the match is appended; from
                // any other state a new literal begins in state 8.
                if (currentStartState() == 8) {
                    cutLength = textLength;
                    appendLiteral(text, textLength - 1);
                    keepLeading(cutLength - 1);
                } else {
                    beginState(8);
                    clearLiteral();
                    appendLiteral(text, textLength);
                }
                break;

            case 9:
                // Coming from state 6 the match is just appended; otherwise a new literal starts
                // in state 8. Unlike rule 8, the current start state is not checked.
                if (previousStartState == 6) {
                    appendLiteral(text, textLength);
                } else {
                    beginState(8);
                    clearLiteral();
                    appendLiteral(text, textLength);
                }
                break;

            case 10:
                appendLiteral(text, textLength);
                break;

            case 11:
                // A newline right after the match is consumed and appended with it, giving
                // textLength + 1 characters; any other character stays unread.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '\n') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    appendLiteral(text, textLength);
                }
                break;

            case 12:
                // Ends the literal in state 2, cuts it to 255 characters when it reaches 255 or
                // more, and returns it as token 264.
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
                returnToken(264);
                break;

            case 13:
                appendLiteral(text, textLength);
                break;

            case 14:
                // Enters state 6 and starts a new literal with the match.
                beginState(6);
                clearLiteral();
                appendLiteral(text, textLength);
                break;

            case 15:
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
                // A doubled ']' is kept in the literal and scanning continues. Any other character
                // ends it as in rule 12: a 400-character literal is cut to 255 and returned as
                // token 264.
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
                    returnToken(264);
                }
                break;

            case 17:
                // Enters state 10 and starts a new literal with the match.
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
                // A '}' followed by another '}' appends both and continues. Otherwise the literal
                // ends in state 2 as token 264; unlike rules 12 and 16, no 255-character cap is
                // applied.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '}') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    beginState(2);
                    appendLiteral(text, textLength);
                    if (literalLength == 0) {
                        returnToken(274);
                    }
                    text = literalText();
                    returnToken(264);
                }
                break;

            case 20:
                // Enters state 12 and starts a new literal with the match.
                beginState(12);
                clearLiteral();
                appendLiteral(text, textLength);
                break;

            case 21:
                // Keeps a newline that directly follows the match in the literal; other characters
                // are left unread.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == '\n') {
                    lookahead = readChar();
                    appendLiteral(text + lookahead, textLength + 1);
                } else {
                    appendLiteral(text, textLength);
                }
                break;

            case 22:
                returnToken(260);
                break;

            case 23:
                returnToken(259);
                break;

            case 24:
                // In the literal states 8, 6, 4 and 10 one character is appended and
                // keepLeading(1) is called; state 12 is not in this list, so there, as in any
                // other state, the match is returned as token 258.
                if (currentStartState() == 8 || currentStartState() == 6 || currentStartState() == 4 || currentStartState() == 10) {
                    appendLiteral(text, 1);
                    keepLeading(1);
                } else {
                    returnToken(258);
                }
                break;

            case 25:
                // Returns token 529.
                returnToken(529);
                break;

            case 26:
                // Returns the first character of the match as a character token.
                returnChar(text.charAt(0));
                break;

            case 27:
                returnToken(266);
                break;

            case 28:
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
                    // A marker at position 0 cuts nothing.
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

                    // Shortens the match only if the cut moved.
                    if (cutLength < textLength) {
                        keepLeading(cutLength);
                        text = text.substring(0, cutLength);
                    }
                    // A one-character result accepted by isSelfChar, or '@', is returned as a
                    // character.
                    if (cutLength == 1 && (isSelfChar(text.charAt(0)) || text.charAt(0) == '@')) {
                        returnChar(text.charAt(0));
                    } else {
                        // With '.' as next-to-last character only the first character is returned,
                        // e.g. "=.>" gives '='.
                        if (cutLength >= 2 && text.charAt(cutLength - 1 - 1) == '.') {
                            keepLeading(1);
                            text = text.substring(0, 1);
                            returnChar(text.charAt(0));
                        } else {
                            // Drops a ':' after an operator: "<:" returns '<' as a character,
                            // "<=:" returns "<=" as token 265.
                            if (cutLength >= 2 && charInSet(text.charAt(cutLength - 1 - 1), operatorChars) && text.charAt(cutLength - 1) == ':') {
                                keepLeading(cutLength - 1);
                                text = text.substring(0, cutLength - 1);
                                if (cutLength == 2) {
                                    returnChar(text.charAt(0));
                                } else {
                                    returnToken(265);
                                }
                            } else {
                                // Same rule for '.': "*." returns '*', "<>." returns "<>" as token
                                // 265.
                                if (cutLength >= 2 && charInSet(text.charAt(cutLength - 1 - 1), operatorChars) && text.charAt(cutLength - 1) == '.') {
                                    keepLeading(cutLength - 1);
                                    text = text.substring(0, cutLength - 1);
                                    if (cutLength == 2) {
                                        returnChar(text.charAt(0));
                                    } else {
                                        returnToken(265);
                                    }
                                } else {
                                    // Trailing '@' handling: "=@" gives '='; a trailing "@@" is
                                    // dropped as a pair, so "<@@" gives '<' and "<>@@" gives "<>"
                                    // as token 266; one trailing '@' after longer text gives token
                                    // 266.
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
                                        // A leading "||" is returned as token 283.
                                        if (cutLength >= 2 && text.charAt(0) == '|' && text.charAt(1) == '|') {
                                            keepLeading(2);
                                            text = text.substring(0, 2);
                                            returnToken(283);
                                        } else {
                                            // ".*" and ".#" give only '.' as a character.
                                            if (cutLength >= 2 && text.charAt(0) == '.' && (text.charAt(1) == '*' || text.charAt(1) == '#')) {
                                                keepLeading(1);
                                                text = text.substring(0, 1);
                                                returnChar(text.charAt(0));
                                            } else {
                                                // Exactly "=#" gives '='.
                                                if (cutLength == 2 && text.charAt(0) == '=' && text.charAt(1) == '#') {
                                                    keepLeading(1);
                                                    text = text.substring(0, 1);
                                                    returnChar(text.charAt(0));
                                                } else {
                                                    // Exactly "=?" gives '=' and leaves '?' to be
                                                    // scanned next.
                                                    if (cutLength == 2 && text.charAt(0) == '=' && text.charAt(1) == '?') {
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
                                                            // Runs not split above are returned whole as token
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
                }
                break;

            case 29:
                // Returns token 263.
                returnToken(263);
                break;

            case 30:
                // A match ending in '.' that is followed by another '.' gives up its last '.' and
                // returns token 263, so the two dots are scanned together next; otherwise it is
                // token 261.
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

            case 31:
                // Returns token 261.
                returnToken(261);
                break;

            case 32:
                // Known words return their keyword code, others token 264.
                int keywordValue;
                if ((keywordValue = iskeyword(text)) != -1)
                    returnToken(keywordValue);
                else
                    returnToken(264);
                break;

            case 33:
                // A match starting with '$' is token 264, any other token 275.
                if (text.charAt(0) == '$')
                    returnToken(264);
                else
                    returnToken(275);
                break;

            case 34:
                // When ':' follows, the match loses its last character, not the ':', and the rest
                // is looked up as a keyword: a 5-character match becomes its first 4. Otherwise
                // the whole match is token 276.
                lookahead = readChar();
                unreadChar(lookahead);
                if (lookahead == ':') {
                    cutLength = textLength;
                    keepLeading(cutLength - 1);
                    text = text.substring(0, cutLength - 1);
                    if ((keywordValue = iskeyword(text)) != -1)
                        returnToken(keywordValue);
                    else
                        returnToken(264);
                } else {
                    returnToken(276);
                }
                break;

            case 35:
                // Returns token 264.
                returnToken(264);
                break;

            case 36:
                // Returns token 274.
                returnToken(274);
                break;

            default:
                // Reached only for a rule number outside 1 to 36; it prints a message and returns
                // nothing.
                System.out.println("fatal error in yyaction");
                break;
        }
    }

}
