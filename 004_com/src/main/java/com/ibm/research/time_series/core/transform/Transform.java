/*
 * Package-private base for transforms, giving a zero window and step unless a subclass overrides
 * them.
 */
package com.ibm.research.time_series.core.transform;

import java.io.Serializable;

abstract class Transform implements Serializable {
    public long getWindow(){
        return 0l;
    }

    public long getStep(){
        return 0l;
    }

}
