/*
 * Scores each observation, a map of named inputs, against a PMML model through a JPMML evaluator
 * built once in the constructor. The result for the model's target field is emitted at the
 * observation's tick. For each active field, the raw value is looked up in the map by the field's
 * name and prepared by the evaluator. All prepared features are then evaluated together.
 */
package com.ibm.research.time_series.transforms.transformers.math;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.transform.UnaryTransform;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.HashMap;
import java.util.Map;

import org.dmg.pmml.FieldName;
import org.dmg.pmml.PMML;
import org.jpmml.evaluator.Evaluator;
import org.jpmml.evaluator.FieldValue;
import org.jpmml.evaluator.ModelEvaluator;
import org.jpmml.evaluator.ModelEvaluatorFactory;
import org.jpmml.manager.PMMLManager;

class PMMLTransform extends UnaryTransform<Map<String, Object>, Object> {
    private PMML pmml;
    private Evaluator evaluator;

    PMMLTransform(PMML pmml) {
        this.pmml = pmml;
        PMMLManager pmmlManager = new PMMLManager(pmml);
        // The cast fixes the evaluator that evaluate below relies on for getActiveFields, prepare,
        // evaluate and getTargetField.
        this.evaluator = (ModelEvaluator<?>) pmmlManager.getModelManager(null, ModelEvaluatorFactory.getInstance());
    }

    @Override
    public ObservationCollection<Object> evaluate(long t1, long t2, boolean inclusive) {
        ObservationCollection<Map<String, Object>> si_input = getTimeSeries().getValues(t1, t2, inclusive);
        TSBuilder<Object> tsBuilder = Observations.newBuilder();

        for (Observation<Map<String, Object>> tss : si_input) {
            Map<FieldName, FieldValue> features = new HashMap<>();
            for (FieldName fn : evaluator.getActiveFields()) {
                // The lookup key is the field's string name, so the input map's keys must match
                // the PMML field names exactly.
                FieldValue value = evaluator.prepare(fn, tss.getValue().get(fn.getValue()));
                features.put(fn, value);
            }

            // Evaluate against PMML model
            Map<FieldName, ?> results = evaluator.evaluate(features);
            tsBuilder.add(new Observation<>(tss.getTimeTick(), results.get(evaluator.getTargetField())));
        }

        return tsBuilder.result();
    }

    @Override
    public Object clone() {
         // Builds a new evaluator from the same PMML object rather than sharing this one's
         // evaluator.
         return new PMMLTransform(pmml);
    }
}
