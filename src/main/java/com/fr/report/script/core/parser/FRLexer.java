package com.fr.report.script.core.parser;

import antlr.CommonToken;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.io.IOException;
import java.io.Reader;

/**
 * Cuts a formula into tokens of the types in FRParserTokenTypes, each with its text as written
 * and its line and column (from 1); the last token is EOF with null text. Names (IDENT) take
 * letters, digits, '_' and '$', so A1, $param and $$$ are names; a sheet reference such as
 * Sheet1!A1 or 'Sheet 1'!A1 is one name. Strings are in double quotes.
 */
public class FRLexer implements TokenStream, FRParserTokenTypes {
    private Reader reader;
    private String text;
    private int pos;
    private int line = 1;
    private int column = 1;
    // where the token being read starts, for the error messages
    private int tokenLine, tokenColumn;

    public FRLexer(Reader reader) {
        this.reader = reader;
    }

    public Token nextToken() throws TokenStreamException {
        if (text == null) {
            readText();
        }
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            advance();
        }
        int start = pos;
        tokenLine = line;
        tokenColumn = column;
        int type = pos < text.length() ? scan() : EOF;
        CommonToken token = new CommonToken(type, type == EOF ? null : text.substring(start, pos));
        token.setLine(tokenLine);
        token.setColumn(tokenColumn);
        return token;
    }

    private void readText() throws TokenStreamException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        try {
            for (int n; (n = reader.read(buf)) != -1; ) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new TokenStreamException(e);
        }
        text = sb.toString();
    }

    // reads one token from pos on and returns its type
    private int scan() throws TokenStreamException {
        char c = la(0);
        if (isDigit(c) || (c == '.' && isDigit(la(1)))) {
            return number();
        }
        if (isNameStart(c)) {
            name();
            return IDENT;
        }
        advance();
        switch (c) {
            case '"':
                while (la(0) != '"') {
                    if (pos >= text.length()) {
                        throw error("unterminated string");
                    }
                    advance(la(0) == '\\' ? 2 : 1);
                }
                advance();
                return STRING_LITERAL;
            case '\'':
                // a quoted sheet name, which must be followed by !cell
                while (la(0) != '\'' && pos < text.length()) {
                    advance();
                }
                if (la(1) != '!' || !isNameStart(la(2))) {
                    throw error("quoted sheet name without !cell");
                }
                advance(2);
                name();
                return IDENT;
            case '.': return DOT;
            case '#': return SHARP;
            case '(': return LPAREN;
            case ')': return RPAREN;
            case '[': return LBRACK;
            case ']': return RBRACK;
            case '{': return LCURLY;
            case '}': return RCURLY;
            case ',': return COMMA;
            case ';': return SEMI;
            case ':': return COLON;
            case '+': return PLUS;
            case '-': return MINUS;
            case '*': return STAR;
            case '/': return DIV;
            case '%': return MOD;
            case '^': return POWER;
            case '&': return match('&') ? LAND : BAND;
            case '|':
                if (match('|')) {
                    return LOR;
                }
                break;
            case '=':
                match('=');
                return EQUAL;
            case '<': return match('=') ? LE : match('>') ? NOT_EQUAL2 : LT;
            case '>': return match('=') ? GE : GT;
            case '!':
                if (match('=')) {
                    return NOT_EQUAL;
                } else if (match('0')) {
                    return ALLL;
                } else if (la(0) == '-' && isDigit(la(1))) {
                    advance();
                    return ALLL2;
                }
                return LNOT;
        }
        throw error("unexpected char: " + c);
    }

    // digits with an optional fraction and exponent; .5 and 1e3 are FLOT_NUM
    private int number() {
        int type = INT_NUM;
        while (isDigit(la(0))) {
            advance();
        }
        if (la(0) == '.') {
            type = FLOT_NUM;
            advance();
            while (isDigit(la(0))) {
                advance();
            }
        }
        if ((la(0) == 'e' || la(0) == 'E')
                && (isDigit(la(1)) || ((la(1) == '+' || la(1) == '-') && isDigit(la(2))))) {
            type = FLOT_NUM;
            advance(2);
            while (isDigit(la(0))) {
                advance();
            }
        }
        return type;
    }

    // a name, taking in "!cell" of a sheet reference such as Sheet1!A1
    private void name() {
        while (isNamePart(la(0))) {
            advance();
        }
        if (la(0) == '!' && isNameStart(la(1))) {
            advance();
            name();
        }
    }

    private boolean match(char c) {
        if (la(0) != c) {
            return false;
        }
        advance();
        return true;
    }

    private char la(int i) {
        return pos + i < text.length() ? text.charAt(pos + i) : (char) 0;
    }

    private void advance(int n) {
        for (int i = 0; i < n; i++) {
            advance();
        }
    }

    private void advance() {
        if (pos >= text.length()) {
            return;
        }
        char c = text.charAt(pos++);
        if (c == '\n' || (c == '\r' && la(0) != '\n')) {
            line++;
            column = 1;
        } else if (c != '\r') {
            column++;
        }
    }

    private TokenStreamException error(String message) {
        return new TokenStreamException(message + " at line " + tokenLine + ", column " + tokenColumn);
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '$';
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }
}
