package evriro.gsqlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MssqlLexerTest {

    private final MssqlLexer lexer = new MssqlLexer();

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
