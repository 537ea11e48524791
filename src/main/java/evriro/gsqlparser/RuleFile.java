/*
 * Builds a lexer's DFA tables from its lex-style rule file in two passes. The constructor reads
 * the lines in order. Definitions are kept as text, and each %x name gets a set of start nodes.
 * Each rule after %% is parsed by Pattern into an NFA fragment: its end node accepts the rule's
 * number, counted from 1, and its start node joins the start set of each condition the rule lists.
 * The NFA lives in four parallel lists that node() grows together, so a node's index is its id in
 * all of them. Subset construction then runs a worklist over DFA states, each a BitSet of NFA
 * nodes closed over empty edges, and flattens their accepted rules and transitions into the final
 * arrays.
 */
package evriro.gsqlparser;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The DFA tables of a lexer, made from its lex-style rule file beside this class.
 *
 * <p>The file holds definitions ({@code name pattern}), a {@code %x} line naming the start
 * conditions (the k-th of them is DFA state 2k), {@code %%}, then one rule a line in the order of
 * the lexer's performAction cases: {@code <condition,...>pattern}, the rest of the line a note.
 * Lines that start with '#' are comments. The rules' patterns become one NFA, and that NFA one DFA
 * over characters 1-255 by subset construction. In each DFA state, rules[ruleFirst..ruleLast]
 * are the rules that have matched there, lowest first, and transitions[transitionFirst..
 * transitionLast] are its transitions.
 */
final class RuleFile {

    /**
     * Indexed by DFA state, with inclusive ranges, so a state with no rules or no transitions has
     * last one below first, e.g. first 10 and last 9. State 0 and the odd states below 2n, for n
     * conditions, have empty ranges.
     */
    final int[] ruleFirst, ruleLast, rules, transitionFirst, transitionLast;
    /**
     * One entry per distinct target of a state, its characters in ascending order; a state's
     * entries follow the order of their lowest characters.
     */
    final LexerState[] transitions;

    /** NFA nodes: at most one character edge each, any number of empty ones. */
    private final List<boolean[]> edgeChars = new ArrayList<>();
    /**
     * Where a node's character edge leads; left 0 for a node without one, whose edgeChars entry is
     * null.
     */
    private final List<Integer> edgeTarget = new ArrayList<>();
    private final List<List<Integer>> emptyEdges = new ArrayList<>();
    /** The rule that has matched on reaching each node, 0 for none. */
    private final List<Integer> acceptedRule = new ArrayList<>();
    /**
     * Name to pattern text, kept unparsed; each {name} reference parses it anew and so builds its
     * own NFA nodes.
     */
    private final Map<String, String> definitions = new HashMap<>();

    RuleFile(String resource) {
        List<String> conditions = new ArrayList<>();
        List<BitSet> startsOfCondition = new ArrayList<>();
        boolean inRules = false;
        int rule = 0;
        // Lines after %% are all read as rules, so every definition must stand above %%; rule
        // numbers follow file order from 1.
        for (String line : TCustomLexer.readResource(resource)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // Names from several %x lines accumulate, and the k-th name overall, counted from 1,
            // starts in DFA state 2k.
            if (line.startsWith("%x")) {
                for (String name : line.substring(2).trim().split("\\s+")) {
                    conditions.add(name);
                    startsOfCondition.add(new BitSet());
                }
            } else if (line.equals("%%")) {
                inRules = true;
            } else if (inRules) {
                // Conditions lie between the leading '<' and the first '>', and the pattern runs
                // from there to the first white space outside a class or quotes; e.g. <A,B>"--"
                // note gives conditions A and B and pattern "--".
                int close = line.indexOf('>');
                int[] fragment = new Pattern(line.substring(close + 1, patternEnd(line, close + 1))).parse();
                // Numbers start at 1 because 0 in acceptedRule means no rule; each parse ends in a
                // fresh node, so no earlier rule's number is overwritten.
                acceptedRule.set(fragment[1], ++rule);
                for (String name : line.substring(1, close).split(",")) {
                    // Only the fragment's start node is added here; each condition's set is closed
                    // over empty edges once, below.
                    startsOfCondition.get(conditions.indexOf(name)).set(fragment[0]);
                }
            } else {
                // A definition is its name, white space, then a pattern cut at its own first
                // unquoted white space, so the rest of the line is dropped; e.g. D [0-9]+ digits
                // stores D as [0-9]+.
                int nameEnd = patternEnd(line, 0);
                String pattern = line.substring(nameEnd).trim();
                definitions.put(line.substring(0, nameEnd), pattern.substring(0, patternEnd(pattern, 0)));
            }
        }

        // Subset construction. The start condition k begins in DFA state 2k; the other states up
        // to the highest of those stay empty.
        List<BitSet> dfa = new ArrayList<>();
        Map<BitSet, Integer> ids = new HashMap<>();
        // These placeholder states keep each condition's start state at 2k; they never enter ids,
        // and a reached set is never empty, so no transition leads to them.
        for (int state = 0; state <= 2 * conditions.size(); state++) {
            dfa.add(new BitSet());
        }
        for (int k = 1; k <= conditions.size(); k++) {
            BitSet start = closure(startsOfCondition.get(k - 1));
            dfa.set(2 * k, start);
            // If two conditions close to the same node set, ids keeps the later state number for
            // it.
            ids.put(start, 2 * k);
        }
        List<Integer> ruleList = new ArrayList<>();
        List<LexerState> transitionList = new ArrayList<>();
        List<Integer> ruleFirsts = new ArrayList<>();
        List<Integer> ruleLasts = new ArrayList<>();
        List<Integer> transitionFirsts = new ArrayList<>();
        List<Integer> transitionLasts = new ArrayList<>();
        // dfa grows inside this loop as new node sets appear, so the loop is the worklist and ends
        // once each reached set has been expanded.
        for (int state = 0; state < dfa.size(); state++) {
            BitSet nodes = dfa.get(state);
            ruleFirsts.add(ruleList.size());
            // Rules are sorted ascending, so rules[ruleFirst] is the lowest-numbered rule matched
            // here; e.g. nodes accepting 7 and 3 give 3 then 7.
            nodes.stream().map(acceptedRule::get).filter(r -> r > 0).sorted().forEach(ruleList::add);
            ruleLasts.add(ruleList.size() - 1);
            Map<Integer, StringBuilder> charsByTarget = new LinkedHashMap<>();
            // Character 0, the value TCustomLexer.readChar returns at end of input, gets no
            // transition in any state.
            for (char c = 1; c <= 255; c++) {
                BitSet move = new BitSet();
                for (int node = nodes.nextSetBit(0); node >= 0; node = nodes.nextSetBit(node + 1)) {
                    // A null entry marks a node that has only empty edges.
                    if (edgeChars.get(node) != null && edgeChars.get(node)[c]) {
                        move.set(edgeTarget.get(node));
                    }
                }
                if (!move.isEmpty()) {
                    // The move is closed before lookup, so equal node sets reached by different
                    // characters or from different states share one state.
                    BitSet target = closure(move);
                    Integer id = ids.get(target);
                    if (id == null) {
                        id = dfa.size();
                        dfa.add(target);
                        ids.put(target, id);
                    }
                    // Grouping by target id makes one LexerState per target; e.g. if a through z
                    // all lead to state 9, one transition holds those 26 characters.
                    charsByTarget.computeIfAbsent(id, t -> new StringBuilder()).append(c);
                }
            }
            transitionFirsts.add(transitionList.size());
            charsByTarget.forEach((target, chars) ->
                    transitionList.add(new LexerState(chars.toString().toCharArray(), target)));
            transitionLasts.add(transitionList.size() - 1);
        }
        ruleFirst = ints(ruleFirsts);
        ruleLast = ints(ruleLasts);
        rules = ints(ruleList);
        transitionFirst = ints(transitionFirsts);
        transitionLast = ints(transitionLasts);
        transitions = transitionList.toArray(new LexerState[0]);
    }

    private static int[] ints(List<Integer> list) {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Where the pattern that starts at from ends: at white space outside [...] and "...". */
    private static int patternEnd(String line, int from) {
        // A backslash skips the next character, so an escaped quote or bracket changes nothing;
        // e.g. for "a b" x the scan stops at index 5.
        boolean inClass = false;
        boolean inQuotes = false;
        int i = from;
        for (; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"' && !inClass) {
                inQuotes = !inQuotes;
            } else if (!inQuotes && (c == '[' || c == ']')) {
                inClass = c == '[';
            } else if (Character.isWhitespace(c) && !inClass && !inQuotes) {
                break;
            }
        }
        // At the line's length when no white space ends the pattern.
        return i;
    }

    private BitSet closure(BitSet nodes) {
        // The argument is cloned and left unchanged; its nodes count as reached, and an explicit
        // stack walks empty edges depth-first.
        BitSet closed = (BitSet) nodes.clone();
        List<Integer> pending = new ArrayList<>(nodes.stream().boxed().toList());
        while (!pending.isEmpty()) {
            for (int next : emptyEdges.get(pending.remove(pending.size() - 1))) {
                if (!closed.get(next)) {
                    closed.set(next);
                    pending.add(next);
                }
            }
        }
        return closed;
    }

    private int node() {
        // A new node has no character edge, no empty edges and accepts no rule.
        edgeChars.add(null);
        edgeTarget.add(0);
        emptyEdges.add(new ArrayList<>());
        acceptedRule.add(0);
        return edgeChars.size() - 1;
    }

    private void emptyEdge(int from, int to) {
        emptyEdges.get(from).add(to);
    }

    /** A fragment {start, end} that takes one character of the set. */
    private int[] charEdge(boolean[] chars) {
        // Only start takes the character edge; end is left for the caller to link onward.
        int start = node();
        int end = node();
        edgeChars.set(start, chars);
        edgeTarget.set(start, end);
        return new int[] {start, end};
    }

    /** One regular expression, parsed to an NFA fragment {start, end}. */
    private final class Pattern {

        /**
         * pos is the next character to read; each method leaves it just past what it consumed.
         */
        private final String text;
        private int pos;

        Pattern(String text) {
            this.text = text;
        }

        int[] parse() {
            int[] fragment = sequence();
            // Alternation binds loosest: each '|' wraps both sides in a fresh start with empty
            // edges into them, whose ends both have empty edges into a fresh end.
            while (pos < text.length() && text.charAt(pos) == '|') {
                pos++;
                int[] other = sequence();
                int start = node();
                int end = node();
                emptyEdge(start, fragment[0]);
                emptyEdge(start, other[0]);
                emptyEdge(fragment[1], end);
                emptyEdge(other[1], end);
                fragment = new int[] {start, end};
            }
            return fragment;
        }

        private int[] sequence() {
            int start = node();
            int end = start;
            // A sequence stops before '|' or ')' so parse or the group in atom sees them; an empty
            // one is a single node, start equal to end, which matches the empty string.
            while (pos < text.length() && text.charAt(pos) != '|' && text.charAt(pos) != ')') {
                int[] next = repetition();
                // Concatenation links the previous end to the next start by an empty edge.
                emptyEdge(end, next[0]);
                end = next[1];
            }
            return new int[] {start, end};
        }

        private int[] repetition() {
            int[] fragment = atom();
            // Postfix operators stack, each wrapping the fragment so far: * gets the skip and
            // loop-back edges, + only loop-back, ? only skip; e.g. a+? matches zero or more a.
            while (pos < text.length() && "*+?".indexOf(text.charAt(pos)) >= 0) {
                char op = text.charAt(pos++);
                int start = node();
                int end = node();
                emptyEdge(start, fragment[0]);
                emptyEdge(fragment[1], end);
                if (op != '+') {
                    emptyEdge(start, end);
                }
                if (op != '?') {
                    emptyEdge(fragment[1], fragment[0]);
                }
                fragment = new int[] {start, end};
            }
            return fragment;
        }

        private int[] atom() {
            char c = text.charAt(pos++);
            switch (c) {
                case '(':
                    int[] group = parse();
                    // Skips the ')' at which the inner parse stopped.
                    pos++;
                    return group;
                case '[':
                    return charEdge(charClass());
                case '"':
                    int start = node();
                    int end = start;
                    while (text.charAt(pos) != '"') {
                        // Escapes are read inside quotes too; "" gives a single node that matches
                        // the empty string.
                        int[] next = charEdge(single(literalChar()));
                        emptyEdge(end, next[0]);
                        end = next[1];
                    }
                    pos++;
                    return new int[] {start, end};
                case '.':
                    boolean[] any = range(1, 255);
                    // Excludes '\n' and, like every class here, character 0.
                    any['\n'] = false;
                    return charEdge(any);
                case '{':
                    int close = text.indexOf('}', pos);
                    String name = text.substring(pos, close);
                    pos = close + 1;
                    // Each reference parses the definition again, so one definition used twice
                    // never shares NFA nodes.
                    return new Pattern(definitions.get(name)).parse();
                default:
                    // Steps back so literalChar reads this character itself, including a backslash
                    // that begins an escape.
                    pos--;
                    return charEdge(single(literalChar()));
            }
        }

        /** [...] after its '[': characters and ranges, all but them after '^'. */
        private boolean[] charClass() {
            boolean negated = text.charAt(pos) == '^';
            if (negated) {
                pos++;
            }
            boolean[] chars = new boolean[256];
            while (text.charAt(pos) != ']') {
                char low = literalChar();
                char high = low;
                // A '-' just before ']' is a literal, not a range; e.g. [a-c-] holds a, b, c and
                // '-'.
                if (text.charAt(pos) == '-' && text.charAt(pos + 1) != ']') {
                    pos++;
                    high = literalChar();
                }
                for (int c = low; c <= high; c++) {
                    chars[c] = true;
                }
            }
            pos++;
            if (negated) {
                // Negation covers 1 to 255 only, so character 0 stays out of a negated class.
                for (int c = 1; c <= 255; c++) {
                    chars[c] = !chars[c];
                }
            }
            return chars;
        }

        /** One character, escapes read: \n, \r, \t, \f, octal \ddd, else the character itself. */
        private char literalChar() {
            char c = text.charAt(pos++);
            if (c != '\\') {
                return c;
            }
            c = text.charAt(pos++);
            if (c >= '0' && c <= '7') {
                int value = c - '0';
                // Up to three octal digits; e.g. \101 gives 1*64 + 0*8 + 1 = 65.
                for (int digits = 1; digits < 3 && pos < text.length() && text.charAt(pos) >= '0'
                        && text.charAt(pos) <= '7'; digits++) {
                    value = value * 8 + text.charAt(pos++) - '0';
                }
                return (char) value;
            }
            // The position in nrtf picks the character at the same position in the second string;
            // any other escaped character, such as a quote or backslash, stands for itself.
            int escape = "nrtf".indexOf(c);
            return escape < 0 ? c : "\n\r\t\f".charAt(escape);
        }

        private boolean[] single(char c) {
            return range(c, c);
        }

        /**
         * Inclusive at both ends; range(c, c) holds only c.
         */
        private boolean[] range(int low, int high) {
            boolean[] chars = new boolean[256];
            for (int c = low; c <= high; c++) {
                chars[c] = true;
            }
            return chars;
        }
    }
}
