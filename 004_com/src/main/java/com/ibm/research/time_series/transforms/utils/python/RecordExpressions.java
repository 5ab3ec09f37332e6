/*
 * Builds record-valued expressions over PythonRecord inputs: an identity, and one that returns a
 * copy of the input with one attribute set to a value computed from that input.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.utils.PythonRecord;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("serial")
public class RecordExpressions {
    public static RecordExpression<PythonRecord> id() {
        return (x) -> x;
    }

    /**
     * The value is evaluated against the unmodified input, then all keys are copied shallowly into
     * a HashMap. An existing attribute of the same name is overwritten only in the copy. Key order
     * in the new record follows HashMap, not the input.
     */
    public static RecordExpression<PythonRecord> withAttribute(String attributeName,
            Expression<PythonRecord, Object> expression) {
        return (x) -> {
            Object evaluate = expression.evaluate(x);
            // copy the record so the input is left unchanged
            Map<String, Object> newRecord = new HashMap<>();
            x.keys().forEachRemaining((k) -> newRecord.put(k, x.get(k)));
            newRecord.put(attributeName, evaluate);
            return new PythonRecord(newRecord);
        };
    }
}
