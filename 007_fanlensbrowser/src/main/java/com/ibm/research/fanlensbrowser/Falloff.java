/*
 * Maps a ratio, 0 to 1 in lens use, to a weight.
 */
package com.ibm.research.fanlensbrowser;

public interface Falloff {
    public abstract float weight(float f);
}
