/*
 * Checks that withAttribute returns a record with the new attribute added, while the input record
 * stays without it.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.utils.PythonRecord;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class RecordExpressionsTest {

    @Test
    public void withAttributeCopiesThePythonRecordAndAddsTheValue() {
        Map<String, Object> map = new HashMap<>();
        map.put("a", 1);
        PythonRecord input = new PythonRecord(map);
        // The new attribute b is computed from a as 1 + 1 = 2.
        PythonRecord output = RecordExpressions.withAttribute("b", r -> ((Integer) r.get("a")) + 1).evaluate(input);
        assertEquals(1, output.get("a"));
        assertEquals(2, output.get("b"));
        assertFalse(input.contains("b"));
    }
}
