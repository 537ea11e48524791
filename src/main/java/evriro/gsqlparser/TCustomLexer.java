package evriro.gsqlparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base of the table-driven lexers. A subclass's lex() walks the DFA tables below and hands the
 * rule that matched to performAction(int), which calls the runtime here. A caller sets input,
 * calls lex() until it returns 0, and reads text after each token.
 */
abstract class TCustomLexer {

    /** Keyword flag: the keyword may stand as an identifier. */
    static final int keyword_type_identifier = 1;
    /** Keyword flag: the keyword may stand as a column name. */
    static final int keyword_type_column = 2;

    /** The text to tokenize. */
    Reader input;

    // DFA tables, indexed by state: marks[markFirst..markLast] and matches[matchFirst..matchLast]
    // are the rules that have matched there, transitions[transitionFirst..transitionLast] its
    // transitions.
    int[] markFirst, markLast, marks;
    int[] matchFirst, matchLast, matches;
    int[] transitionFirst, transitionLast;
    LexerState[] transitions;

    int state;
    char actChar;
    boolean done;
    int returnValue;
    String text;
    int textLength;
    int literalLength;
    int previousStartState;
    int commentDepth;
    int cutLength;
    int commentPos;
    int lineCommentPos;
    char lookahead;
    char secondLookahead;
    EDbVendor dbVendor;

    private int startState = 2;
    private final StringBuilder matched = new StringBuilder();
    private final StringBuilder literal = new StringBuilder();
    /** Pushed-back input, the next character to read last. */
    private final StringBuilder pushedBack = new StringBuilder();
    private final ArrayDeque<Integer> matchStack = new ArrayDeque<>();
    /** The match length at which each rule last matched, 0 for none. */
    private int[] ruleLength = new int[0];

    /** Points the DFA tables at those made from a lexer's rule file. */
    final void useTables(RuleFile tables) {
        markFirst = matchFirst = tables.ruleFirst;
        markLast = matchLast = tables.ruleLast;
        marks = matches = tables.rules;
        transitionFirst = tables.transitionFirst;
        transitionLast = tables.transitionLast;
        transitions = tables.transitions;
    }

    /**
     * Fills a lexer's keyword table (upper-case word to code) and flag table (code to flags), all
     * as decimal strings, from its keyword file: one "WORD code flags" a line, '#' a comment.
     */
    static void loadKeywords(String resource, Map<String, String> keywords, Map<String, String> flags) {
        for (String line : readResource(resource)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.trim().split("\\s+");
                keywords.put(fields[0], fields[1]);
                flags.put(fields[1], fields[2]);
            }
        }
    }

    /** The lines of a resource that lies beside this class. */
    static List<String> readResource(String name) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                TCustomLexer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            return reader.lines().toList();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    abstract int lex();

    abstract void performAction(int rule);

    public abstract boolean canBeColumnName(int token);

    public abstract int iskeyword(String s);

    public abstract int getkeywordvalue(String s);

    final void beginToken() {
        state = startState;
        previousStartState = startState;
        matched.setLength(0);
        textLength = 0;
        matchStack.clear();
        done = false;
    }

    final void markRule(int rule) {
        if (rule >= ruleLength.length) {
            ruleLength = Arrays.copyOf(ruleLength, rule + 1);
        }
        ruleLength[rule] = textLength;
    }

    final void matchRule(int rule) {
        matchStack.push(rule);
    }

    final void scanChar() {
        actChar = readChar();
        matched.append(actChar);
        textLength++;
    }

    /** Characters above the tables' range take the transitions of '\200'. */
    final void prepareTransitionSearch() {
        if (actChar > 255) {
            actChar = '\200';
        }
    }

    /** The rule of the longest match, the lowest-numbered at equal length; -1 for none. */
    final int findRule() {
        while (!matchStack.isEmpty()) {
            int rule = matchStack.pop();
            if (ruleLength[rule] > 0) {
                keepLeading(ruleLength[rule]);
                ruleLength[rule] = 0;
                return rule;
            }
        }
        keepLeading(0);
        return -1;
    }

    /** Skips one character that no rule takes; false at end of input. */
    final boolean defaultAction() {
        return readChar() != '\0';
    }

    final void clearLexer() {
        startState = 2;
        matched.setLength(0);
        textLength = 0;
        clearLiteral();
        pushedBack.setLength(0);
    }

    final void returnToken(int token) {
        returnValue = token;
        done = true;
    }

    final void returnChar(char c) {
        returnValue = c;
        done = true;
    }

    final String matchedText() {
        return matched.toString();
    }

    /** Keeps the first n matched characters and pushes the rest back to the input. */
    final void keepLeading(int n) {
        for (int i = matched.length() - 1; i >= n; i--) {
            unreadChar(matched.charAt(i));
        }
        matched.setLength(n);
        textLength = n;
    }

    /** The next input character, pushed-back ones first; '\0' at end of input. */
    final char readChar() {
        int last = pushedBack.length() - 1;
        if (last >= 0) {
            char c = pushedBack.charAt(last);
            pushedBack.setLength(last);
            return c;
        }
        try {
            int c = input.read();
            return c < 0 ? '\0' : (char) c;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    final void unreadChar(char c) {
        pushedBack.append(c);
    }

    final void beginState(int s) {
        startState = s;
    }

    final int currentStartState() {
        return startState;
    }

    final void clearLiteral() {
        literal.setLength(0);
        literalLength = 0;
    }

    final void appendLiteral(String s, int n) {
        literal.append(s, 0, n);
        literalLength = literal.length();
    }

    final void consumeChar(char c) {
        literal.append(c);
        literalLength = literal.length();
    }

    final String literalText() {
        return literal.toString();
    }

    final void truncateLiteral(int n) {
        literal.setLength(n);
        literalLength = n;
    }

    final boolean isSelfChar(char c) {
        return ",()[].;:+-*/%^<>=".indexOf(c) >= 0;
    }

    final boolean isSpecialOpChar(char c) {
        return "~!@#^&|`?%".indexOf(c) >= 0;
    }

    final boolean charInSet(char c, char[] set) {
        for (char member : set) {
            if (member == c) {
                return true;
            }
        }
        return false;
    }
}
