package com.fr.report.script.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;

import antlr.Token;
import antlr.TokenStreamException;
import org.junit.Test;

public class FRLexerTest implements FRParserTokenTypes {

    // "type text line:column" of each token, as ScriptUtils.changePosition reads them
    private static String tokens(String formula) throws TokenStreamException {
        FRLexer lexer = new FRLexer(new StringReader(formula));
        StringBuffer sb = new StringBuffer();
        for (Token t; (t = lexer.nextToken()).getText() != null; ) {
            sb.append(t.getType()).append(' ').append(t.getText()).append(' ')
                    .append(t.getLine()).append(':').append(t.getColumn()).append(", ");
        }
        return sb.toString();
    }

    @Test
    public void tokensKeepTheirTextAndPlace() throws TokenStreamException {
        assertEquals(IDENT + " SUM 1:1, " + LPAREN + " ( 1:4, " + IDENT + " A1 1:5, " + COLON + " : 1:7, "
                + IDENT + " B2 1:8, " + COMMA + " , 1:10, " + STRING_LITERAL + " \"a\\\"b\" 1:12, "
                + RPAREN + " ) 1:18, " + GE + " >= 2:2, " + IDENT + " $p 2:5, ",
                tokens("SUM(A1:B2, \"a\\\"b\")\n >= $p"));
        // a sheet reference is one name, so changePosition leaves it alone
        assertEquals(IDENT + " 'Sheet 1'!A1 1:1, " + PLUS + " + 1:13, " + IDENT + " Sheet2!B3 1:14, ",
                tokens("'Sheet 1'!A1+Sheet2!B3"));
        FRLexer lexer = new FRLexer(new StringReader(""));
        Token eof = lexer.nextToken();
        assertEquals(EOF, eof.getType());
        assertNull(eof.getText());
    }

    @Test
    public void operatorsAndNumbers() throws TokenStreamException {
        int[] expected = {EQUAL, EQUAL, NOT_EQUAL, NOT_EQUAL2, LE, LT, GT, LAND, LOR, BAND, LNOT, ALLL, ALLL2,
                INT_NUM, INT_NUM, FLOT_NUM, FLOT_NUM, FLOT_NUM, SHARP, INT_NUM, IDENT, DOT, IDENT};
        FRLexer lexer = new FRLexer(new StringReader("== = != <> <= < > && || & ! !0 !-1 12 1.5 .5 2e3 #0 ds1.select"));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("token " + i, expected[i], lexer.nextToken().getType());
        }
        assertEquals(EOF, lexer.nextToken().getType());
        try {
            tokens("1 | 2");
            fail();
        } catch (TokenStreamException e) {
            // a single '|' is no token
        }
    }
}
