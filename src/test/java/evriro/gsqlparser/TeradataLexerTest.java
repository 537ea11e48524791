/*
 * Checks the Teradata lexer through Tokens.of, which shows a token as its code and text or a
 * one-character token as that character alone: a statement with hexadecimal, Unicode and labeled
 * parts, backslashes in strings, operator runs, keyword lookup and column-name flags.
 */
package evriro.gsqlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class TeradataLexerTest {

    private final TeradataLexer lexer = new TeradataLexer();

    private List<String> lex(String sql) {
        return Tokens.of(lexer, sql);
    }

    @Test
    void tokenizesAStatement() {
        // SEL comes as 957 while SELECT is 958 below; of the hexadecimal literals, the XC form
        // comes as 262, XI4 as 290 and XN as 264, and L1: before BEGIN as 276.
        assertEquals(List.of("957 SEL", "259  ", "262 '41'XC", ",", "259  ", "290 '0F'XI4", ",", "259  ",
                "264 '4142'XN", ",", "259  ", "262 U&'a'", "259  ", "759 FROM", "259  ", "264 t", "259  ",
                "1046 WHERE", "259  ", "264 c", "259  ", "=", "259  ", "275 :p", ";", "259  ", "276 L1:", "259  ",
                "632 BEGIN", "259  ", "730 END", "259  ", "264 L1", ";"),
                lex("SEL '41'XC, '0F'XI4, '4142'XN, U&'a' FROM t WHERE c = :p; L1: BEGIN END L1;"));
    }

    @Test
    void hexadecimalAndUnicodeLiterals() {
        // Adjacent literals need no space between them, and the suffix is read in lower case too,
        // as 'zz'xc shows.
        assertEquals(List.of("262 '0A'XB", "262 'zz'xc", "290 '1'XI", "259  ", "262 U&'a''b'"),
                lex("'0A'XB'zz'xc'1'XI U&'a''b'"));
    }

    @Test
    void backslashesInStrings() {
        assertEquals(List.of("262 '\\'", "259  ", "264 x"), lex("'\\' x"));
        assertEquals(List.of("262 'a\\'", "264 b"), lex("'a\\'b"));
    }

    @Test
    void splitsOperatorRuns() {
        assertEquals(List.of(".", "265 <>", "263 1"), lex(".<>1"));
        assertEquals(List.of("265 >=", "275 :p"), lex(">=:p"));
    }

    @Test
    void looksUpKeywordsWhateverTheirCase() {
        assertEquals(958, lexer.iskeyword("select"));
        assertEquals(958, lexer.getkeywordvalue("SELECT"));
        assertEquals(-1, lexer.iskeyword("customer"));
        assertEquals(0, lexer.getkeywordvalue("customer"));
    }

    @Test
    void onlyNonReservedKeywordsCanBeColumnNames() {
        assertFalse(lexer.canBeColumnName(lexer.iskeyword("SELECT")));
        assertTrue(lexer.canBeColumnName(lexer.iskeyword("DATA")));
        assertFalse(lexer.canBeColumnName(264));
    }
}
