package com.fr.report.script.core.parser;

import com.fr.base.core.antlr.ANTLRException;
import com.fr.base.core.antlr.RecognitionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads formula text (without its leading "=") into an Expression.
 * <pre>
 * expr    := add (('=' | '==' | '!=' | '&lt;&gt;' | '&lt;' | '&gt;' | '&lt;=' | '&gt;=') add)*
 * add     := mul (('+' | '-') mul)*
 * mul     := pow (('*' | '/' | '%') pow)*
 * pow     := unary ('^' unary)*
 * unary   := ('-' | '+' | '!') unary | atom
 * atom    := NUMBER | STRING | true | false | '(' expr ')' | '[' (expr (',' expr)*)? ']'
 *          | NAME '(' (expr (',' expr)*)? ')' | CELL (':' CELL)? | '&amp;' CELL | VAR
 * CELL    := 1 to 3 letters, then a row number from 1 (A1, ab12)
 * VAR     := '$'* name ($para, $$page_number, $$$, item)
 * STRING  := "..." or '...', with \ escapes
 * </pre>
 * A name followed by '(' is always a call, so LOG10(x) calls LOG10.
 */
public class FormulaParser {
	private static final int NUMBER = 1;
	private static final int STRING = 2;
	private static final int NAME = 3;
	private static final int OP = 4;
	private static final int END = 5;

	private String text;
	private List tokens;
	private int index;

	private FormulaParser(String text) {
		this.text = text;
	}

	/**
	 * Parses the text of a formula.
	 */
	public static Expression parse(String text) throws ANTLRException {
		if (text == null) {
			throw new RecognitionException("Empty formula");
		}
		FormulaParser parser = new FormulaParser(text);
		parser.tokens = parser.tokenize();
		parser.index = 0;
		Expression expression = parser.expr();
		Token token = parser.peek();
		if (token.type != END) {
			throw parser.error("Unexpected \"" + token.text + "\"", token);
		}
		return expression;
	}

	private static class Token {
		int type;
		String text;
		Object value;
		int start;
		int end;

		Token(int type, String text, Object value, int start, int end) {
			this.type = type;
			this.text = text;
			this.value = value;
			this.start = start;
			this.end = end;
		}
	}

	private List tokenize() throws ANTLRException {
		List list = new ArrayList();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
				i++;
				continue;
			}
			int start = i;
			if (Character.isDigit(c) || (c == '.' && i + 1 < length && Character.isDigit(text.charAt(i + 1)))) {
				i = scanNumber(i);
				String number = text.substring(start, i);
				list.add(new Token(NUMBER, number, numberValue(number, start), start, i));
			} else if (c == '"' || c == '\'') {
				StringBuffer sb = new StringBuffer();
				i++;
				boolean closed = false;
				while (i < length) {
					char d = text.charAt(i);
					if (d == '\\' && i + 1 < length) {
						char e = text.charAt(i + 1);
						sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
						i += 2;
					} else if (d == c) {
						i++;
						closed = true;
						break;
					} else {
						sb.append(d);
						i++;
					}
				}
				if (!closed) {
					throw new RecognitionException("Unclosed string", null, 1, start + 1);
				}
				list.add(new Token(STRING, text.substring(start, i), sb.toString(), start, i));
			} else if (isNameStart(c)) {
				while (i < length && text.charAt(i) == '$') {
					i++;
				}
				while (i < length && isNamePart(text.charAt(i))) {
					i++;
				}
				list.add(new Token(NAME, text.substring(start, i), null, start, i));
			} else {
				String two = i + 1 < length ? text.substring(i, i + 2) : "";
				if ("==".equals(two) || "!=".equals(two) || "<>".equals(two) || "<=".equals(two) || ">=".equals(two)) {
					i += 2;
				} else if ("+-*/%^=<>!&()[],:".indexOf(c) >= 0) {
					i++;
				} else {
					throw new RecognitionException("Unexpected character '" + c + "'", null, 1, start + 1);
				}
				list.add(new Token(OP, text.substring(start, i), null, start, i));
			}
		}
		list.add(new Token(END, "", null, length, length));
		return list;
	}

	private int scanNumber(int i) {
		int length = text.length();
		while (i < length && Character.isDigit(text.charAt(i))) {
			i++;
		}
		if (i < length && text.charAt(i) == '.') {
			i++;
			while (i < length && Character.isDigit(text.charAt(i))) {
				i++;
			}
		}
		if (i < length && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
			int j = i + 1;
			if (j < length && (text.charAt(j) == '+' || text.charAt(j) == '-')) {
				j++;
			}
			if (j < length && Character.isDigit(text.charAt(j))) {
				i = j;
				while (i < length && Character.isDigit(text.charAt(i))) {
					i++;
				}
			}
		}
		return i;
	}

	private Object numberValue(String number, int start) throws ANTLRException {
		try {
			if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0) {
				try {
					return Operators.normalize(Long.parseLong(number));
				} catch (NumberFormatException tooLong) {
					return new Double(Double.parseDouble(number));
				}
			}
			return new Double(Double.parseDouble(number));
		} catch (NumberFormatException e) {
			throw new RecognitionException("Bad number " + number, null, 1, start + 1);
		}
	}

	private static boolean isNameStart(char c) {
		return c == '$' || c == '_' || Character.isLetter(c);
	}

	private static boolean isNamePart(char c) {
		return c == '_' || Character.isLetterOrDigit(c);
	}

	private Token peek() {
		return (Token) tokens.get(index);
	}

	private Token next() {
		Token token = (Token) tokens.get(index);
		if (token.type != END) {
			index++;
		}
		return token;
	}

	private boolean isOp(Token token, String op) {
		return token.type == OP && token.text.equals(op);
	}

	private Token expect(String op) throws ANTLRException {
		Token token = next();
		if (!isOp(token, op)) {
			throw error("Expecting \"" + op + "\" but found \"" + token.text + "\"", token);
		}
		return token;
	}

	private ANTLRException error(String message, Token token) {
		return new RecognitionException(message + " in formula: " + text, null, 1, token.start + 1);
	}

	private Expression expr() throws ANTLRException {
		Expression left = add();
		while (true) {
			Token token = peek();
			if (token.type == OP && ("=".equals(token.text) || "==".equals(token.text) || "!=".equals(token.text)
					|| "<>".equals(token.text) || "<".equals(token.text) || ">".equals(token.text)
					|| "<=".equals(token.text) || ">=".equals(token.text))) {
				next();
				left = binary(token.text, left, add());
			} else {
				return left;
			}
		}
	}

	private Expression add() throws ANTLRException {
		Expression left = mul();
		while (isOp(peek(), "+") || isOp(peek(), "-")) {
			String op = next().text;
			left = binary(op, left, mul());
		}
		return left;
	}

	private Expression mul() throws ANTLRException {
		Expression left = pow();
		while (isOp(peek(), "*") || isOp(peek(), "/") || isOp(peek(), "%")) {
			String op = next().text;
			left = binary(op, left, pow());
		}
		return left;
	}

	private Expression pow() throws ANTLRException {
		Expression left = unary();
		while (isOp(peek(), "^")) {
			next();
			left = binary("^", left, unary());
		}
		return left;
	}

	private Expression binary(String op, Expression left, Expression right) {
		Expression expression = new BinaryExpression(op, left, right);
		expression.setSpan(left.getStart(), right.getEnd());
		return expression;
	}

	private Expression unary() throws ANTLRException {
		Token token = peek();
		if (isOp(token, "-") || isOp(token, "+") || isOp(token, "!")) {
			next();
			Expression operand = unary();
			Expression expression = new UnaryExpression(token.text, operand);
			expression.setSpan(token.start, operand.getEnd());
			return expression;
		}
		return atom();
	}

	private Expression atom() throws ANTLRException {
		Token token = next();
		Expression expression;
		switch (token.type) {
			case NUMBER:
			case STRING:
				expression = new Literal(token.value);
				expression.setSpan(token.start, token.end);
				return expression;
			case NAME:
				return name(token);
			case OP:
				if ("(".equals(token.text)) {
					Expression inner = expr();
					expect(")");
					return inner;
				} else if ("[".equals(token.text)) {
					Expression[] items = list("]");
					expression = new ArrayExpression(items);
					expression.setSpan(token.start, ((Token) tokens.get(index - 1)).end);
					return expression;
				} else if ("&".equals(token.text)) {
					Token cell = next();
					ColumnRowLiteral literal = cell.type == NAME ? cellLiteral(cell) : null;
					if (literal == null) {
						throw error("Expecting a cell after \"&\" but found \"" + cell.text + "\"", cell);
					}
					expression = new CRAddress(literal);
					expression.setSpan(token.start, cell.end);
					return expression;
				}
				throw error("Unexpected \"" + token.text + "\"", token);
			default:
				throw error("Unexpected end", token);
		}
	}

	private Expression name(Token token) throws ANTLRException {
		Expression expression;
		if (isOp(peek(), "(")) {
			next();
			Expression[] args = list(")");
			expression = new FunctionCall(token.text, args);
			expression.setSpan(token.start, ((Token) tokens.get(index - 1)).end);
			return expression;
		}
		if ("true".equalsIgnoreCase(token.text) || "false".equalsIgnoreCase(token.text)) {
			expression = new Literal(Boolean.valueOf("true".equalsIgnoreCase(token.text)));
			expression.setSpan(token.start, token.end);
			return expression;
		}
		ColumnRowLiteral from = cellLiteral(token);
		if (from != null) {
			ColumnRowLiteral to = null;
			int end = token.end;
			if (isOp(peek(), ":")) {
				Token colon = next();
				Token last = next();
				to = last.type == NAME ? cellLiteral(last) : null;
				if (to == null) {
					throw error("Expecting a cell after \":\" but found \"" + last.text + "\"", colon);
				}
				end = last.end;
			}
			expression = new ColumnRowRange(from, to);
			expression.setSpan(token.start, end);
			return expression;
		}
		expression = new Variable(token.text);
		expression.setSpan(token.start, token.end);
		return expression;
	}

	/**
	 * Items separated by commas up to the closing text, which is consumed.
	 */
	private Expression[] list(String close) throws ANTLRException {
		List items = new ArrayList();
		if (isOp(peek(), close)) {
			next();
			return new Expression[0];
		}
		while (true) {
			items.add(expr());
			Token token = next();
			if (isOp(token, close)) {
				break;
			}
			if (!isOp(token, ",")) {
				throw error("Expecting \",\" or \"" + close + "\" but found \"" + token.text + "\"", token);
			}
		}
		return (Expression[]) items.toArray(new Expression[items.size()]);
	}

	/**
	 * A cell literal for a name like A1 or ab12 (1 to 3 letters A-Z, then a row from 1), else
	 * null.
	 */
	private static ColumnRowLiteral cellLiteral(Token token) {
		String name = token.text;
		int i = 0;
		while (i < name.length() && isAsciiLetter(name.charAt(i))) {
			i++;
		}
		if (i == 0 || i > 3 || i == name.length()) {
			return null;
		}
		for (int j = i; j < name.length(); j++) {
			if (name.charAt(j) < '0' || name.charAt(j) > '9') {
				return null;
			}
		}
		if (name.charAt(i) == '0' || name.length() - i > 9) {
			return null;
		}
		int column = ColumnRowLiteral.columnIndex(name.substring(0, i));
		int row = Integer.parseInt(name.substring(i)) - 1;
		return new ColumnRowLiteral(column, row, token.start, token.end);
	}

	private static boolean isAsciiLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}
}
