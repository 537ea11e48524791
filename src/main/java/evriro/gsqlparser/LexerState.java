package evriro.gsqlparser;

/**
 * One transition of a lexer's DFA: the characters that take it and the state it leads to.
 */
final class LexerState {

    final char[] chars;
    final int nextState;

    LexerState(char[] chars, int nextState) {
        this.chars = chars;
        this.nextState = nextState;
    }
}
