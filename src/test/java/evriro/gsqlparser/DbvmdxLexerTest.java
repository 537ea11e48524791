/*
 * Checks the MDX lexer through Tokens.of, which shows a token as its code and text or a
 * one-character token as that character alone: a whole query, doubled closing quotes, backslashes
 * in strings, keyword lookup and column-name flags.
 */
package evriro.gsqlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.Test;

class DbvmdxLexerTest {

    private final DbvmdxLexer lexer = new DbvmdxLexer();

    private List<String> lex(String sql) {
        return Tokens.of(lexer, sql);
    }

    @Test
    void tokenizesAQuery() {
        // Bracketed names come as 282, each space as 259 and the trailing -- x as 258, while
        // braces, dots and parentheses come as bare characters.
        assertEquals(List.of("758 SELECT", "259  ", "{", "282 [Measures]", ".", "282 [Sales]", "}", "259  ", "812 ON",
                "259  ", "638 COLUMNS", "259  ", "684 FROM", "259  ", "282 [Cube]", "259  ", "805 WHERE", "259  ", "(",
                "282 [Date]", ".", "282 [2024]", ")", "259  ", "258 -- x"),
                lex("SELECT {[Measures].[Sales]} ON COLUMNS FROM [Cube] WHERE ([Date].[2024]) -- x"));
    }

    @Test
    void doubledClosingQuotesStayInTheName() {
        assertEquals(List.of("282 [a]]b]", "282 \"a\"\"b\""), lex("[a]]b]\"a\"\"b\""));
    }

    @Test
    void backslashesInStrings() {
        // A backslash does not escape the quote: the string '\' ends at its second quote, and in
        // 'a\'b the b is a token of its own.
        assertEquals(List.of("262 '\\'", "259  ", "264 x"), lex("'\\' x"));
        assertEquals(List.of("262 'a\\'", "264 b"), lex("'a\\'b"));
        assertEquals(List.of("262 'a\\nb'"), lex("'a\\nb'"));
    }

    @Test
    void looksUpKeywordsWhateverTheirCase() {
        assertEquals(758, lexer.iskeyword("select"));
        assertEquals(758, lexer.getkeywordvalue("SELECT"));
        assertEquals(-1, lexer.iskeyword("customer"));
        assertEquals(0, lexer.getkeywordvalue("customer"));
    }

    @Test
    void onlyNonReservedKeywordsCanBeColumnNames() {
        assertFalse(lexer.canBeColumnName(lexer.iskeyword("SELECT")));
        assertTrue(lexer.canBeColumnName(lexer.iskeyword("ON")));
        assertFalse(lexer.canBeColumnName(264));
    }
}
