package com.fr.report.script.core.parser;

import antlr.ANTLRException;
import antlr.RecognitionException;
import antlr.Token;

import com.fr.base.ColumnRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the node tree of one formula (without the leading '=') from the tokens of an FRLexer.
 * From the lowest precedence up: || ; && ; == = != <> ; < <= > >= ; + - ; * / % ; ^ ; prefix
 * ! - + ; then the operands:
 * <ul>
 * <li>numbers, "strings", (expr), arrays [a, b], #2 (a data column), names such as $param,
 * true or Sheet1!A1:B2, and &A1 (the index of A1's current expansion);</li>
 * <li>calls F(a, b) and data set functions ds1.select(#1, #2 > 5);</li>
 * <li>cell references A1 and ranges A1:B3, each cell optionally followed by its left and up
 * locations [B1:2,C1:+1;D1:!-1] or [!0;!0], a condition {expr} and then a slice [from:to].</li>
 * </ul>
 */
public class FRParser implements FRParserTokenTypes {
    private FRLexer lexer;
    // tokens read ahead, the current one first
    private List lookahead = new ArrayList();

    public FRParser(FRLexer lexer) {
        this.lexer = lexer;
    }

    public Expression parse() throws ANTLRException {
        Expression expression = new Expression(expression());
        expect(EOF);
        return expression;
    }

    private ConditionalOrExpression expression() throws ANTLRException {
        List nodes = new ArrayList(), ops = new ArrayList();
        nodes.add(and());
        while (la(0) == LOR) {
            ops.add(next().getText());
            nodes.add(and());
        }
        return new ConditionalOrExpression(toNodes(nodes), (String[]) ops.toArray(new String[0]));
    }

    private Node and() throws ANTLRException {
        return binary(0, new int[]{LAND});
    }

    // operands of the next higher level joined by the operators ops of this level
    private Node binary(int level, int[] ops) throws ANTLRException {
        List nodes = new ArrayList(), texts = new ArrayList();
        nodes.add(operand(level));
        while (contains(ops, la(0))) {
            texts.add(next().getText());
            nodes.add(operand(level));
        }
        if (nodes.size() == 1) {
            return (Node) nodes.get(0);
        }
        return new BinaryExpression(toNodes(nodes), (String[]) texts.toArray(new String[0]));
    }

    private static final int[][] LEVELS = {
            {EQUAL, NOT_EQUAL, NOT_EQUAL2},
            {GT, GE, LT, LE},
            {PLUS, MINUS},
            {STAR, DIV, MOD},
            {POWER}
    };

    private Node operand(int level) throws ANTLRException {
        return level < LEVELS.length ? binary(level + 1, LEVELS[level]) : unary();
    }

    private Node unary() throws ANTLRException {
        int type = la(0);
        if (type == LNOT || type == MINUS || type == PLUS) {
            return new UnaryExpression(next().getText(), unary());
        }
        return primary();
    }

    private Node primary() throws ANTLRException {
        Token t = next();
        switch (t.getType()) {
            case INT_NUM:
            case FLOT_NUM:
                return new NumberLiteral(t.getText());
            case STRING_LITERAL:
                return new StringLiteral(t.getText());
            case LPAREN: {
                ConditionalOrExpression e = expression();
                expect(RPAREN);
                return new ClosedExpression(e);
            }
            case LBRACK:
                return new ArrayExpression(arguments(RBRACK));
            case SHARP:
                return new AtomColumnIndex(Integer.parseInt(expect(INT_NUM).getText()));
            case BAND:
                return new CRAddress(columnRow(expect(IDENT)));
            case IDENT:
                return name(t);
        }
        throw error(t);
    }

    private Node name(Token t) throws ANTLRException {
        String name = t.getText();
        if (la(0) == LPAREN) {
            next();
            return new FunctionCall(name, arguments(RPAREN));
        }
        if (la(0) == DOT) {
            next();
            String fnName = expect(IDENT).getText();
            expect(LPAREN);
            return new DatasetFunctionCall(name, fnName, arguments(RPAREN));
        }
        if (name.indexOf('!') > 0) {
            // a sheet reference, the name space reads it as Sheet1!A1:B2
            if (la(0) == COLON && la(1) == IDENT) {
                next();
                name += ":" + next().getText();
            }
            return new Ambiguity(name);
        }
        if (!isColumnRow(t)) {
            return new Ambiguity(name);
        }
        ColumnRowLiteral from = columnRowLiteral(t), to = null;
        if (la(0) == COLON && isColumnRow(token(1))) {
            next();
            to = columnRowLiteral(next());
        }
        return new ColumnRowRange(from, to);
    }

    // a cell with its optional [left;up] locations, {condition} and [from:to] slice
    private ColumnRowLiteral columnRowLiteral(Token t) throws ANTLRException {
        ColumnRow target = columnRow(t);
        ColumnRowLocation left = null, up = null;
        ConditionalOrExpression condition = null, start = null, end = null;
        if (la(0) == LBRACK) {
            next();
            left = location();
            if (la(0) == SEMI) {
                next();
                up = location();
            }
            expect(RBRACK);
        }
        if (la(0) == LCURLY) {
            next();
            if (la(0) != RCURLY) {
                condition = expression();
            }
            expect(RCURLY);
            if (la(0) == LBRACK) {
                next();
                start = expression();
                if (la(0) == COLON) {
                    next();
                    end = expression();
                }
                expect(RBRACK);
            }
        }
        return new ColumnRowLiteral(target, left, up, condition, start, end);
    }

    // !0, or cell:position parts separated by commas; null when empty
    private ColumnRowLocation location() throws ANTLRException {
        if (la(0) == ALLL) {
            next();
            return ColumnRowLocation.ALL;
        }
        if (la(0) != IDENT) {
            return null;
        }
        List dims = new ArrayList();
        while (true) {
            ColumnRow columnRow = columnRow(next());
            expect(COLON);
            int type = la(0);
            byte op = (byte) (type == PLUS ? 1 : type == MINUS ? 2 : 0);
            if (type == PLUS || type == MINUS || type == ALLL2) {
                next();
            }
            int index = Integer.parseInt(expect(INT_NUM).getText());
            dims.add(new LocationDim(columnRow, op, type == ALLL2 ? -index : index));
            if (la(0) != COMMA) {
                break;
            }
            next();
        }
        return new ColumnRowLocation((LocationDim[]) dims.toArray(new LocationDim[dims.size()]));
    }

    // comma separated expressions up to the closing token, which is consumed
    private ConditionalOrExpression[] arguments(int close) throws ANTLRException {
        List list = new ArrayList();
        if (la(0) != close) {
            list.add(expression());
            while (la(0) == COMMA) {
                next();
                list.add(expression());
            }
        }
        expect(close);
        return (ConditionalOrExpression[]) list.toArray(new ConditionalOrExpression[list.size()]);
    }

    private ColumnRow columnRow(Token t) throws ANTLRException {
        if (!isColumnRow(t)) {
            throw error(t);
        }
        return ColumnRow.valueOf(t.getText().toUpperCase());
    }

    // the cell references are the names like A1 or ab12, as ScriptUtils.changePosition reads them
    private static boolean isColumnRow(Token t) {
        return t.getType() == IDENT && t.getText().matches("[a-zA-Z]+\\d+");
    }

    private static Node[] toNodes(List list) {
        return (Node[]) list.toArray(new Node[list.size()]);
    }

    private static boolean contains(int[] types, int type) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return true;
            }
        }
        return false;
    }

    private Token token(int i) throws ANTLRException {
        while (lookahead.size() <= i) {
            lookahead.add(lexer.nextToken());
        }
        return (Token) lookahead.get(i);
    }

    private int la(int i) throws ANTLRException {
        return token(i).getType();
    }

    private Token next() throws ANTLRException {
        Token t = token(0);
        lookahead.remove(0);
        return t;
    }

    private Token expect(int type) throws ANTLRException {
        if (la(0) != type) {
            throw error(token(0));
        }
        return next();
    }

    private static RecognitionException error(Token t) {
        return new RecognitionException("unexpected token: " + (t.getText() == null ? "end of formula" : t.getText()),
                null, t.getLine(), t.getColumn());
    }
}
