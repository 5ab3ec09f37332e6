/*
 * Mirrors a wrapped falloff as 1 - inner(1 - k), so inner 1 - k stays 1 - k.
 */
package com.ibm.research.fanlensbrowser;

public final class InvertedFalloff implements Falloff {
    public Falloff inner = null;

    public InvertedFalloff(Falloff f) {
        this.inner = f;
    }

    public final float weight(float k) {
        return 1.0F - this.inner.weight(1.0F - k);
    }
}
