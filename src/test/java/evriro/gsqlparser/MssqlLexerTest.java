/*
 * Checks the SQL Server lexer through Tokens.of, which shows a token as its code and text or a
 * one-character token as that character alone: a full statement, nested comments, doubled quotes,
 * end of input, operator runs, numbers, names, labels and variables, and keyword lookup.
 */
package evriro.gsqlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class MssqlLexerTest {

    private final MssqlLexer lexer = new MssqlLexer();

    private List<String> lex(String sql) {
        return Tokens.of(lexer, sql);
    }

    @Test
    void tokenizesAStatement() {
        // The line comment -- end stops before the newline, which comes as its own 260 token,
        // while a space comes as 259.
        assertEquals(List.of("745 SELECT", "259  ", "761 TOP", "259  ", "263 10", "259  ", "264 [Order Id]", ",",
                "259  ", "262 N'x''y'", "259  ", "605 AS", "259  ", "264 s", "259  ", "670 FROM", "259  ", "264 dbo",
                ".", "264 t", "259  ", "780 WHERE", "259  ", "264 a", "259  ", "265 >=", "259  ", "266 @min", "259  ",
                "257 /* c */", "259  ", "258 -- end", "260 \n", "264 GO"),
                lex("SELECT TOP 10 [Order Id], N'x''y' AS s FROM dbo.t WHERE a >= @min /* c */ -- end\nGO"));
    }

    @Test
    void commentsNestAndAreTextInsideStrings() {
        assertEquals(List.of("257 /* a /* b */ c */", "264 x"), lex("/* a /* b */ c */x"));
        assertEquals(List.of("262 '--x'"), lex("'--x'"));
    }

    @Test
    void doubledClosingQuotesStayInTheLiteral() {
        assertEquals(List.of("262 'it''s'", "264 \"a\"\"b\"", "264 [a]]b]", "264 {a}}b}"),
                lex("'it''s'\"a\"\"b\"[a]]b]{a}}b}"));
    }

    @Test
    void endOfInputEndsTheTokens() {
        // An unclosed string yields no tokens, and a further lex() still returns 0.
        assertEquals(List.of(), lex("'abc"));
        assertEquals(0, lexer.lex());
        assertEquals(List.of(), lex(""));
    }

    @Test
    void splitsOperatorRuns() {
        // Operator characters come one at a time except pairs such as >= and ||; a comment opener
        // still starts a comment right after = or *.
        assertEquals(List.of("=", "-", "263 1"), lex("=-1"));
        assertEquals(List.of("265 >=", "275 :p"), lex(">=:p"));
        assertEquals(List.of("=", "266 @x"), lex("=@x"));
        assertEquals(List.of("283 ||", "264 x"), lex("||x"));
        assertEquals(List.of("264 t", ".", "*"), lex("t.*"));
        assertEquals(List.of("=", "257 /*--x*/", "263 1"), lex("=/*--x*/1"));
        assertEquals(List.of("*", "258 --** n"), lex("*--** n"));
    }

    @Test
    void tellsNumbersNamesLabelsAndVariablesApart() {
        // In 1..2 the first dot follows the number 1 as a bare character and the second begins the
        // number .2.
        assertEquals(List.of("263 1", ".", "261 .2"), lex("1..2"));
        assertEquals(List.of("264 x", "529 ::", "264 y"), lex("x::y"));
        assertEquals(List.of("276 L1:", "259  ", "275 :host", "259  ", "264 $action", "259  ", "264 #temp",
                "259  ", "264 ##t"), lex("L1: :host $action #temp ##t"));
        assertEquals(List.of("264 名前", "274 \\"), lex("名前\\"));
    }

    @Test
    void looksUpKeywordsWhateverTheirCase() {
        assertEquals(745, lexer.iskeyword("select"));
        assertEquals(745, lexer.getkeywordvalue("SELECT"));
        assertEquals(-1, lexer.iskeyword("customer"));
        assertEquals(0, lexer.getkeywordvalue("customer"));
    }

    @Test
    void onlyNonReservedKeywordsCanBeColumnNames() {
        assertFalse(lexer.canBeColumnName(lexer.iskeyword("SELECT")));
        assertTrue(lexer.canBeColumnName(lexer.iskeyword("ROWS")));
        assertFalse(lexer.canBeColumnName(264));
    }
}
