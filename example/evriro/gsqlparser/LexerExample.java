package evriro.gsqlparser;

import java.io.InputStreamReader;

/**
 * Prints the tokens of the SQL on standard input, one a line: its code and text, and for a
 * keyword whether it can stand as a column name. The argument names the dialect: mssql, mdx or
 * teradata.
 */
public class LexerExample {

    public static void main(String[] args) {
        TCustomLexer lexer = switch (args[0]) {
            case "mssql" -> new MssqlLexer();
            case "mdx" -> new DbvmdxLexer();
            case "teradata" -> new TeradataLexer();
            default -> throw new IllegalArgumentException("dialect: mssql, mdx or teradata");
        };
        lexer.input = new InputStreamReader(System.in);
        for (int token = lexer.lex(); token != 0; token = lexer.lex()) {
            String text = token < 256 ? String.valueOf((char) token) : lexer.text;
            String keyword = lexer.iskeyword(text) == token
                    ? "  keyword, canBeColumnName " + lexer.canBeColumnName(token) : "";
            System.out.println(token + " " + text.replace("\r", "\\r").replace("\n", "\\n") + keyword);
        }
    }
}
