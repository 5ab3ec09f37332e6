/*
 * Exercises the expression builders: ordered case selection, list and record access, negation, and
 * use of an expression as a series filter.
 */
package com.ibm.research.time_series.transforms.utils.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.research.time_series.core.timeseries.TimeSeries;
import com.ibm.research.time_series.core.utils.PythonRecord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class ExpressionsTest {

    @Test
    public void matchCaseTakesTheFirstCaseThatHoldsElseOtherwise() {
        NumberExpression<Number> x = NumberExpressions.id();
        Expression<Number, Object> label = Expressions.matchCase(Arrays.asList(
                Expressions.ifThen(BooleanExpressions.and(
                        BooleanExpressions.greaterThan(x, NumberExpressions.constant(-2)),
                        BooleanExpressions.lessThan(x, NumberExpressions.constant(0))), n -> "special"),
                Expressions.ifThen(BooleanExpressions.lessThan(x, NumberExpressions.constant(0)), n -> "low")),
                n -> "normal");
        // -1 satisfies both cases, which shows that the first listed case wins. -5 fails only the
        // first case, and 3 fails both and gets the otherwise value.
        assertEquals("special", label.evaluate(-1));
        assertEquals("low", label.evaluate(-5));
        assertEquals("normal", label.evaluate(3));
        // idIndex counts from zero here: index 1 of [a, b] is b.
        assertEquals("b", Expressions.<String>idIndex(1).evaluate(Arrays.asList("a", "b")));
    }

    @Test
    public void recordAttributesAndFilters() {
        Map<String, Object> m = new HashMap<>();
        m.put("name", "pump-7");
        PythonRecord record = new PythonRecord(m);
        // idAttr reads the named entry of the record's map.
        assertEquals("pump-7", Expressions.idAttr("name").evaluate(record));
        BooleanExpression<Number> positive = BooleanExpressions.not(
                BooleanExpressions.lessThanOrEqual(NumberExpressions.id(), NumberExpressions.constant(0)));
        assertTrue(positive.evaluate(2));
        // 0 is not positive, because the inner test is less than or equal.
        assertFalse(positive.evaluate(0));
        // Of -1, 2, 0 and 5, only 2 and 5 pass the filter.
        assertEquals(2, TimeSeries.list(Arrays.<Number>asList(-1, 2, 0, 5))
                .filter(Expressions.toFilterFunction(positive)).count());
    }
}
