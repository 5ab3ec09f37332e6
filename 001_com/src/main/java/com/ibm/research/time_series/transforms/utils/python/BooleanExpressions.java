/*
 * Combinators that build Boolean expressions from other expressions, each returning a lambda that
 * evaluates its operands on the same input when it is called. Number operands are compared as
 * doubles, and string operands use the standard String methods.
 */
package com.ibm.research.time_series.transforms.utils.python;

public class BooleanExpressions {
	public static <INPUT> BooleanExpression<INPUT> not(BooleanExpression<INPUT> expression) {
		return (INPUT x) -> !expression.evaluate(x);
	}
	public static <INPUT> BooleanExpression<INPUT> and(BooleanExpression<INPUT> leftExpression, BooleanExpression<INPUT> rightExpression) {
		// && and || short-circuit, so the right expression is not evaluated when the left one
		// already decides the result.
		return (INPUT x) -> leftExpression.evaluate(x) && rightExpression.evaluate(x);
	}
	public static <INPUT> BooleanExpression<INPUT> or(BooleanExpression<INPUT> leftExpression, BooleanExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x) || rightExpression.evaluate(x);
	}
	
	public static <INPUT> BooleanExpression<INPUT> lessThan(NumberExpression<INPUT> leftExpression, NumberExpression<INPUT> rightExpression) {
		// Operands of any Number type are compared after conversion to double.
		return (INPUT x) -> leftExpression.evaluate(x).doubleValue() < rightExpression.evaluate(x).doubleValue();
	}
	
	public static <INPUT> BooleanExpression<INPUT> lessThanOrEqual(NumberExpression<INPUT> leftExpression, NumberExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).doubleValue() <= rightExpression.evaluate(x).doubleValue();
	}
	
	public static <INPUT> BooleanExpression<INPUT> greaterThan(NumberExpression<INPUT> leftExpression, NumberExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).doubleValue() > rightExpression.evaluate(x).doubleValue();
	}
	
	public static <INPUT> BooleanExpression<INPUT> greaterThanOrEqual(NumberExpression<INPUT> leftExpression, NumberExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).doubleValue() >= rightExpression.evaluate(x).doubleValue();
	}
	
	public static <INPUT> BooleanExpression<INPUT> divisibleBy(NumberExpression<INPUT> leftExpression, NumberExpression<INPUT> rightExpression) {
		// True when the double remainder is zero, e.g. 7.5 and 2.5 give 0, so true; a zero divisor
		// gives NaN, which never equals 0, so false.
		return (INPUT x) -> (leftExpression.evaluate(x).doubleValue() % rightExpression.evaluate(x).doubleValue()) == 0;
	}

	public static <INPUT> BooleanExpression<INPUT> contains(StringExpression<INPUT> leftExpression, StringExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).contains(rightExpression.evaluate(x));
	}
	
	public static <INPUT> BooleanExpression<INPUT> startsWith(StringExpression<INPUT> leftExpression, StringExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).startsWith(rightExpression.evaluate(x));
	}
	
	public static <INPUT> BooleanExpression<INPUT> endsWith(StringExpression<INPUT> leftExpression, StringExpression<INPUT> rightExpression) {
		return (INPUT x) -> leftExpression.evaluate(x).endsWith(rightExpression.evaluate(x));
	}
	
	public static <INPUT> BooleanExpression<INPUT> matches(StringExpression<INPUT> leftExpression, StringExpression<INPUT> rightExpression) {
		// String.matches needs the right operand's regular expression to match the whole left
		// string, not just a part of it.
		return (INPUT x) -> leftExpression.evaluate(x).matches(rightExpression.evaluate(x));
	}
	
	public static <INPUT, OUTPUT> BooleanExpression<INPUT> equals(Expression<INPUT, OUTPUT> leftExpression, Expression<INPUT, OUTPUT> rightExpression) {
		// Each operand is evaluated twice, the first result being discarded, so any side effects
		// run twice; the comparison uses the left result's equals, so a null left result throws
		// NullPointerException.
		return (INPUT x) -> {
			leftExpression.evaluate(x);
			rightExpression.evaluate(x);
			return leftExpression.evaluate(x).equals(rightExpression.evaluate(x));
		};
	}
}
