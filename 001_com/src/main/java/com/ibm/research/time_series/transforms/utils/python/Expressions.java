/*
 * Factories for basic expressions: identity and element or attribute access, conversion of a
 * Boolean expression to a filter, and conditional choice among expressions.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.functions.FilterFunction;
import com.ibm.research.time_series.core.utils.PythonRecord;

import java.util.List;
import java.util.Objects;

public class Expressions {
	
	public static <INPUT> Expression<INPUT, INPUT> id() {
		return (INPUT x) -> x;
	}
	
	public static <INPUT> Expression<List<INPUT>, INPUT> idIndex(int index) {
		return (List<INPUT> x) -> x.get(index);
	}
	
	public static Expression<PythonRecord, Object> idAttr(String attrName) {
		return (PythonRecord x) -> x.get(attrName);
	}
	
	public static <T> FilterFunction<T> toFilterFunction(BooleanExpression<T> booleanExpression) {
		return booleanExpression::evaluate;
	}
	
	public static <IN, OUT> Expression<IN, OUT> ifThenElse(BooleanExpression<IN> ifExpression, Expression<IN, OUT> thenExpression, Expression<IN, OUT> elseExpression) {
		return (IN x) -> {
			if (ifExpression.evaluate(x)) {
				return thenExpression.evaluate(x);
			}
			else {
				return elseExpression.evaluate(x);
			}
		};
	}
	
	public static <IN, OUT> Expression<IN, OUT> ifThen(BooleanExpression<IN> ifExpression, Expression<IN, OUT> thenExpression) {
		// When the condition is false the result is null.
		return ifThenElse(ifExpression, thenExpression, x -> null);
	}

	public static <IN, OUT> Expression<IN, OUT> matchCase(List<Expression<IN, OUT>> cases, Expression<IN, OUT> otherwise) {
		return (IN x) -> {
			// Cases run in order and stop at the first non-null result; otherwise is evaluated on
			// every call, even when a case matches, because orElse receives its value before the
			// search.
			return cases.stream().map(e -> e.evaluate(x)).filter(Objects::nonNull).findFirst().orElse(otherwise.evaluate(x));
		};
	}

}
