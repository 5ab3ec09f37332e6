/*
 * Fixes the Expression output type to PythonRecord for record-producing expression trees.
 */
package com.ibm.research.time_series.transforms.utils.python;

import com.ibm.research.time_series.core.utils.PythonRecord;

@SuppressWarnings("serial")
public interface RecordExpression<INPUT> extends Expression<INPUT, PythonRecord> {
}
