/*
 * Holds a collection of points and converts it to and from bytes: a 9-byte header of type id,
 * subtype byte 0 and member count, then each point's own bytes. Every member is read back as a
 * PointEG, so the count alone tells deserialize how many fixed-size point records follow.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiPointEG extends AbstractGeometryCollectionEG<IPointEG> implements IMultiPointEG {

    private static final long serialVersionUID = 5306730831416288558L;

    public MultiPointEG(IPointEG g) {
        super(g);
    }

    public MultiPointEG(List<? extends IPointEG> glist) {
        super(glist);
    }

    public MultiPointEG(IPointEG g, boolean ordered) {
        super(g, ordered);
    }

    public MultiPointEG(List<? extends IPointEG> glist, boolean ordered) {
        super(glist, ordered);
    }

    @Override
    public IMultiPointEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createMultiPoint(getAllGeometries());
    }

    protected MultiPointEG() {
    }

    @Override
    public String getGeometryType() {
        return "MultiPoint";
    }

    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        List<byte[]> pointListSer = new ArrayList<>();
        int allPointSerSize = 0;
        for (IGeometryEG g : geometries) {
            byte[] ser = g.serialize();
            pointListSer.add(ser);
            allPointSerSize += ser.length;
        }
        // Each point serializes to 21 bytes, so n points take 9 + 21n bytes; two points give 51.
        int numBytes = 2 * 4 + 1 + allPointSerSize;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.putInt(pointListSer.size());
        // Points are written in the member list's iteration order, which is the order deserialize
        // rebuilds them in.
        pointListSer.forEach(b -> buf.put(b));
        return buf.array();
    }

    /**
     * Reads from the current buffer position and stops right after the last point, leaving any
     * following bytes unread.
     */
    protected static MultiPointEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        int numGeoms = buf.getInt();
        List<IPointEG> geoms = new ArrayList<>();
        for(int i=0;i<numGeoms;i++) {
            geoms.add(PointEG.deserialize(buf));
        }
        return new MultiPointEG(geoms);
    }

    public static MultiPointEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }
}
