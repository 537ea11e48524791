package evriro.gsqlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TeradataLexerTest {

    private final TeradataLexer lexer = new TeradataLexer();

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
