package evriro.gsqlparser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Runs a lexer over a text as a caller does: each token as "code text", or a character token as its character, which its text must be. */
final class Tokens {

    static List<String> of(TCustomLexer lexer, String sql) {
        lexer.input = new StringReader(sql);
        List<String> tokens = new ArrayList<>();
        for (int token = lexer.lex(); token != 0; token = lexer.lex()) {
            tokens.add(token < 256 && lexer.text.equals(String.valueOf((char) token)) ? lexer.text : token + " " + lexer.text);
        }
        return tokens;
    }
}
