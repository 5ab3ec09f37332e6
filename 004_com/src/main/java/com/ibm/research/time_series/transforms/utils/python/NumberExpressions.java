/*
 * Builds NumberExpression lambdas that turn an input into a Number and combine into expression
 * trees. Leaf factories read a PythonRecord attribute, a list index, a constant or the input
 * itself. Arithmetic and trigonometric combinators evaluate their children on the same input and
 * apply double math to the results. Aggregate factories evaluate a child Expression to a Segment,
 * TimeSeries, ObservationCollection or List and reduce it to one number. Nothing is computed when
 * a factory is called; each evaluate call re-runs the whole subtree against the input it is given.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.exceptions.TSRuntimeException;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.PythonRecord;
import com.ibm.research.time_series.core.utils.Segment;

import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math3.stat.descriptive.moment.Variance;

/**
 * Holder for static factories only; it keeps no state, so the returned expressions share nothing
 * but the arguments they capture.
 */
@SuppressWarnings("serial")
public class NumberExpressions {
    /**
     * The attribute value is cast to Number when the expression is evaluated, not when it is
     * built, so a non-numeric attribute fails with a ClassCastException at evaluation time.
     */
    public static NumberExpression<PythonRecord> idAttr(String attrName) {
        return (x) -> (Number) x.get(attrName);
    }

    /**
     * An index outside the list fails with IndexOutOfBoundsException from List.get on each
     * evaluation.
     */
    public static NumberExpression<List<Number>> idIndex(int index) {
        return (x) -> x.get(index);
    }

    /**
     * Ignores the input and returns the same captured Number instance on every call.
     */
    public static <INPUT> NumberExpression<INPUT> constant(Number value) {
        return (x) -> value;
    }

    /**
     * Identity leaf for trees whose input is already the number being transformed.
     */
    public static NumberExpression<Number> id() {
        return (x) -> x;
    }

    /**
     * Left is evaluated before right, both on the same input, and both are widened to double, so
     * the result is always a Double: add(constant(2), constant(3)) yields 5.0, not the Integer 5.
     * A child that returns null fails with a NullPointerException at doubleValue.
     */
    public static <INPUT> NumberExpression<INPUT> add(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> leftExpression.evaluate(x).doubleValue() + rightExpression.evaluate(x).doubleValue();
    }

    public static <INPUT> NumberExpression<INPUT> subtract(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> leftExpression.evaluate(x).doubleValue() - rightExpression.evaluate(x).doubleValue();
    }

    /**
     * Floating-point division never throws: divide(constant(7), constant(2)) gives 3.5 rather than
     * 3, 1 / 0 gives Infinity and 0 / 0 gives NaN.
     */
    public static <INPUT> NumberExpression<INPUT> divide(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> leftExpression.evaluate(x).doubleValue() / rightExpression.evaluate(x).doubleValue();
    }

    public static <INPUT> NumberExpression<INPUT> multiply(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> leftExpression.evaluate(x).doubleValue() * rightExpression.evaluate(x).doubleValue();
    }

    /**
     * Java's % on doubles takes the sign of the dividend, so mod(constant(-7), constant(3)) gives
     * -1.0, and any value mod 0 gives NaN.
     */
    public static <INPUT> NumberExpression<INPUT> mod(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> leftExpression.evaluate(x).doubleValue() % rightExpression.evaluate(x).doubleValue();
    }

    /**
     * Left is the base and right the exponent: pow(constant(2), constant(10)) gives 1024.0.
     */
    public static <INPUT> NumberExpression<INPUT> pow(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> Math.pow(leftExpression.evaluate(x).doubleValue(), rightExpression.evaluate(x).doubleValue());
    }

    /**
     * Left is passed as the y coordinate and right as x, so atan2(constant(1), constant(1)) gives
     * about 0.7854, which is pi / 4.
     */
    public static <INPUT> NumberExpression<INPUT> atan2(NumberExpression<INPUT> leftExpression,
            NumberExpression<INPUT> rightExpression) {
        return (x) -> Math.atan2(leftExpression.evaluate(x).doubleValue(), rightExpression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> abs(NumberExpression<INPUT> expression) {
        return (x) -> Math.abs(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> exp(NumberExpression<INPUT> expression) {
        return (x) -> Math.exp(expression.evaluate(x).doubleValue());
    }

    /**
     * Natural logarithm; a zero input gives -Infinity and a negative input gives NaN rather than
     * an exception.
     */
    public static <INPUT> NumberExpression<INPUT> log(NumberExpression<INPUT> expression) {
        return (x) -> Math.log(expression.evaluate(x).doubleValue());
    }

    /**
     * Base-10 logarithm with the same edge cases as log: log10(constant(1000)) gives 3.0.
     */
    public static <INPUT> NumberExpression<INPUT> log10(NumberExpression<INPUT> expression) {
        return (x) -> Math.log10(expression.evaluate(x).doubleValue());
    }

    /**
     * A negative input gives NaN instead of throwing.
     */
    public static <INPUT> NumberExpression<INPUT> sqrt(NumberExpression<INPUT> expression) {
        return (x) -> Math.sqrt(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> sin(NumberExpression<INPUT> expression) {
        return (x) -> Math.sin(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> cos(NumberExpression<INPUT> expression) {
        return (x) -> Math.cos(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> tan(NumberExpression<INPUT> expression) {
        return (x) -> Math.tan(expression.evaluate(x).doubleValue());
    }

    /**
     * Inputs outside -1 to 1 give NaN; the result lies between -pi / 2 and pi / 2.
     */
    public static <INPUT> NumberExpression<INPUT> asin(NumberExpression<INPUT> expression) {
        return (x) -> Math.asin(expression.evaluate(x).doubleValue());
    }

    /**
     * Inputs outside -1 to 1 give NaN; the result lies between 0 and pi.
     */
    public static <INPUT> NumberExpression<INPUT> acos(NumberExpression<INPUT> expression) {
        return (x) -> Math.acos(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> atan(NumberExpression<INPUT> expression) {
        return (x) -> Math.atan(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> sinh(NumberExpression<INPUT> expression) {
        return (x) -> Math.sinh(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> cosh(NumberExpression<INPUT> expression) {
        return (x) -> Math.cosh(expression.evaluate(x).doubleValue());
    }

    public static <INPUT> NumberExpression<INPUT> tanh(NumberExpression<INPUT> expression) {
        return (x) -> Math.tanh(expression.evaluate(x).doubleValue());
    }

    /**
     * Dispatches on the runtime type of the child's result and returns its size as an int. Types
     * are tested in the order shown and the first match wins. A null result matches no instanceof
     * test and so reaches the exception branch.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> count(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            if (evaluate instanceof Segment)
                return ((Segment) evaluate).size();
            // String length counts UTF-16 char units, not Unicode code points.
            if (evaluate instanceof String)
                return ((String) evaluate).length();
            // The long count from the TimeSeries is narrowed to int by the cast.
            if (evaluate instanceof TimeSeries)
                return (int) ((TimeSeries) evaluate).count();
            if (evaluate instanceof ObservationCollection)
                return ((ObservationCollection) evaluate).size();
            else if (evaluate instanceof List)
                return ((List) evaluate).size();
            else
                throw new TSRuntimeException("Must be of type Segment, String, TimeSeries, or ObservationCollection",
                        new IllegalArgumentException());
        };
    }

    /**
     * Reduces the child's result to the sum of its values. For Segment, TimeSeries and
     * ObservationCollection each Observation's value is cast to Number; List elements are cast to
     * Number directly. An empty collection sums to 0.0. The child's own failures are thrown from
     * outside the try and reach the caller unchanged.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> sum(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            // any failure, including a wrong input type, is reported with the same message
            try {
                if (evaluate instanceof Segment)
                    return ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).sum();
                // The time series is collected into observations first and then streamed, so each
                // evaluation collects it again.
                if (evaluate instanceof TimeSeries)
                    return ((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .sum();
                if (evaluate instanceof ObservationCollection)
                    return ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .sum();
                else if (evaluate instanceof List)
                    return ((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).sum();
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                // The caught exception is not attached as the cause, so a bad cast, a null value
                // and an unsupported type all surface as the same TSRuntimeException.
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

    /**
     * Arithmetic mean of the values, read the same way as in sum: values 1, 2 and 6 give 3.0. An
     * empty collection leaves average() empty, getAsDouble throws NoSuchElementException, and the
     * catch below reports it as the type error.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> avg(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            try {
                if (evaluate instanceof Segment)
                    return ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).average()
                            .getAsDouble();
                if (evaluate instanceof TimeSeries)
                    return ((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .average().getAsDouble();
                if (evaluate instanceof ObservationCollection)
                    return ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .average().getAsDouble();
                else if (evaluate instanceof List)
                    return ((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).average().getAsDouble();
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

    /**
     * Largest value, read the same way as in sum: values 3, -1 and 8 give 8.0. An empty input
     * throws from getAsDouble and is reported through the catch below. A NaN value makes the
     * result NaN.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> max(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            try {
                if (evaluate instanceof Segment)
                    return ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).max()
                            .getAsDouble();
                if (evaluate instanceof TimeSeries)
                    return ((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .max().getAsDouble();
                if (evaluate instanceof ObservationCollection)
                    return ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .max().getAsDouble();
                else if (evaluate instanceof List)
                    return ((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).max().getAsDouble();
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

    /**
     * Smallest value, read the same way as in sum: values 3, -1 and 8 give -1.0. Empty input fails
     * as in max.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> min(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            try {
                if (evaluate instanceof Segment)
                    return ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).min()
                            .getAsDouble();
                if (evaluate instanceof TimeSeries)
                    return ((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .min().getAsDouble();
                if (evaluate instanceof ObservationCollection)
                    return ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                            .min().getAsDouble();
                else if (evaluate instanceof List)
                    return ((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).min().getAsDouble();
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

    /**
     * Commons Math StandardDeviation divides by n - 1 by default. Values 2, 4, 4, 4, 5, 5, 7, 9
     * have mean 5 and squared deviations summing to 32, so 32 / 7 is about 4.571 and its square
     * root about 2.138. A single value gives 0.0 and an empty array gives NaN rather than
     * throwing.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> standardDeviation(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            try {
                if (evaluate instanceof Segment)
                    return new StandardDeviation().evaluate(
                            ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).toArray());
                if (evaluate instanceof TimeSeries)
                    return new StandardDeviation()
                            .evaluate(((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                                    .toArray());
                if (evaluate instanceof ObservationCollection)
                    return new StandardDeviation().evaluate(
                            ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).toArray());
                else if (evaluate instanceof List)
                    return new StandardDeviation()
                            .evaluate(((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).toArray());
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

    /**
     * Commons Math Variance is bias-corrected by default, dividing by n - 1. The same eight values
     * give 32 / 7, about 4.571. A single value gives 0.0 and an empty array gives NaN.
     */
    public static <INPUT, OUTPUT> NumberExpression<INPUT> variance(Expression<INPUT, OUTPUT> expression) {
        return (x) -> {
            OUTPUT evaluate = expression.evaluate(x);
            try {
                if (evaluate instanceof Segment)
                    return new Variance().evaluate(
                            ((Segment) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).toArray());
                if (evaluate instanceof TimeSeries)
                    return new Variance()
                            .evaluate(((TimeSeries) evaluate).collect().stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue())
                                    .toArray());
                if (evaluate instanceof ObservationCollection)
                    return new Variance().evaluate(
                            ((ObservationCollection) evaluate).stream().mapToDouble((o) -> ((Number) ((Observation) o).getValue()).doubleValue()).toArray());
                else if (evaluate instanceof List)
                    return new Variance().evaluate(((List) evaluate).stream().mapToDouble((o) -> ((Number) o).doubleValue()).toArray());
                else
                    throw new TSRuntimeException("Must be of type Segment, TimeSeries, or ObservationCollection",
                            new IllegalArgumentException());
            } catch (Exception e) {
                throw new TSRuntimeException(
                        "Must be of type Segment, TimeSeries, or ObservationCollection and contain doubles",
                        new IllegalArgumentException());
            }
        };
    }

}
