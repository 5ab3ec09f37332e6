package com.ibm.research.time_series.ts_functions.algorithms.markov;

import java.io.Serializable;

/**
 * An item with its weight (a probability in a Markov prediction).
 */
public class ItemWeight<X> implements Serializable {
    private static final long serialVersionUID = 3079325683390845211L;
    public final X item;
    public final double weight;

    public ItemWeight(X item, double weight) {
        this.item = item;
        this.weight = weight;
    }

    @Override
    public String toString() {
        return item + ":" + weight;
    }
}
