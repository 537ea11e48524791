package evriro.gsqlparser;

/**
 * The token list of a lexer; the lexers only create one.
 */
class TSourceTokenList {
}
