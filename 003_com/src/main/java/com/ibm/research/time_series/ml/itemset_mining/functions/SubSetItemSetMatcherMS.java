package com.ibm.research.time_series.ml.itemset_mining.functions;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;
import com.ibm.research.time_series.ml.sequence_mining.containers.ItemSet;

import java.util.HashSet;
import java.util.Set;

public class SubSetItemSetMatcherMS<T> implements ItemSetMatcher<T> {

    private static final long serialVersionUID = -8804409354038957905L;
    private double threshold;

    public SubSetItemSetMatcherMS(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public ObservationCollection<T> matches(ItemSet<T> itemSet, ObservationCollection<T> series) {
        int originalSetSize = itemSet.size();
        Set<T> notFoundValues = new HashSet<T>(itemSet);
        TSBuilder<T> tsBuilder = Observations.<T> newBuilder();

        for (Observation<T> obs : series) {
            if (notFoundValues.contains(obs.getValue())) {           /* first occurrence of a value still to be matched */
                tsBuilder.add(obs);
                notFoundValues.remove(obs.getValue());

                if (notFoundValues.isEmpty()) {
                    break;
                }
            } else {
                // After the first item is found, every later observation is kept, even non-items,
                // so the result is one unbroken run. This check assumes itemSet.size() equals the
                // number of distinct items.
                if (originalSetSize != notFoundValues.size()) {     /* we are actually building something */
                    tsBuilder.add(obs);
                }
            }
        }

        ObservationCollection<T> result = tsBuilder.result();
        // A match needs every item found, and the kept span must cover at least threshold of the series.
        // For example, 4 kept observations out of 10 gives 0.4. An empty series gives 0/0 = NaN, which
        // fails any threshold.
        return  notFoundValues.size() == 0  && ((result.size()*1.0/series.size()*1.0) >= threshold) ?  result : null;
    }

    @Override
    public String toString() {
        return "type=itemset" + "," + "match_threshold=" + threshold + "," + "threshold_type=ms";
    }
}
