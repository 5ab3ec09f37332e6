/*
 * Builds string-valued expressions: leaves that read a record attribute, a list element, a
 * constant or the input itself, and a combinator that concatenates child results.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.utils.PythonRecord;

import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("serial")
public class StringExpressions {
    /**
     * The attribute value is cast to String at evaluation, so a non-string value throws
     * ClassCastException then.
     */
    public static StringExpression<PythonRecord> idAttr(String attrName) {
        return (x) -> (String) x.get(attrName);
    }

    public static StringExpression<List<String>> idIndex(int index) {
        return (x) -> x.get(index);
    }

    public static <INPUT> StringExpression<INPUT> constant(String value) {
        return (x) -> value;
    }

    public static StringExpression<String> id() {
        return (x) -> x;
    }

    /**
     * Children are evaluated on the same input in list order and joined with no separator. An
     * empty list yields "", and a null child result is appended as the text null.
     */
    public static <INPUT> StringExpression<INPUT> concat(List<StringExpression<INPUT>> expressions) {
        return (x) -> expressions.stream().map((e) -> e.evaluate(x)).collect(Collectors.joining());
    }
}
