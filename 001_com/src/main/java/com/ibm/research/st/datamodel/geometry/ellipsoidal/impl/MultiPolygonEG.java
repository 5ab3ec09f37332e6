/*
 * Holds a collection of polygons and converts it to and from bytes in which each member is
 * preceded by a one-byte kind tag. The tag picks the class used to read that member back. The
 * layout is a 9-byte header of type id, subtype 0 and count, then a tag and the member's bytes for
 * each polygon. deserialize reads the tag, then lets the chosen class consume the member's own
 * header and body.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPolygonEG;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiPolygonEG extends AbstractGeometryCollectionEG<IPolygonEG> implements IMultiPolygonEG {
    private static final long serialVersionUID = -7149237588255307851L;

    public MultiPolygonEG(IPolygonEG g) {
        super(g);
    }

    public MultiPolygonEG(List<? extends IPolygonEG> glist) {
        super(glist);
    }

    public MultiPolygonEG(IPolygonEG g, boolean ordered) {
        super(g, ordered);
    }

    public MultiPolygonEG(List<? extends IPolygonEG> glist, boolean ordered) {
        super(glist, ordered);
    }

    protected MultiPolygonEG() {
    }

    @Override
    public IMultiPolygonEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createMultiPolygon(getAllGeometries());
    }

    @Override
    public String getGeometryType() {
        return "MultiPolygon";
    }

    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        List<byte[]> polygonListSer = new ArrayList<>();
        List<Byte> polygonType = new ArrayList<>();
        int allPolygonSerSize = 0;
        for (IGeometryEG g : getAllGeometries()) {
            byte[] ser = g.serialize();
            polygonListSer.add(ser);
            // Tag 1 marks a LinearSimplePolygon, 2 marks a Polygon, and 0 any other kind; on
            // reading, tag 0 is rebuilt as a SimplePolygonEG.
            byte b = 0;
            if(GeometryType.valueOf(g.getGeometryType()).equals(GeometryType.LinearSimplePolygon)) {
                b = (byte) 1;
            } else if (GeometryType.valueOf(g.getGeometryType()).equals(GeometryType.Polygon)) {
                b = (byte) 2;
            }
            polygonType.add(b);
            // The extra byte counts the tag, so two 100-byte polygons need 9 + 2 × 101 = 211
            // bytes.
            allPolygonSerSize += ser.length + 1;
        }
        int numBytes = 2 * 4 + 1 + allPolygonSerSize;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.putInt(polygonListSer.size());
        for(int i=0;i<polygonListSer.size();i++) {
            // The tag must come before the member bytes, because deserialize reads it first to
            // choose the reader.
            buf.put(polygonType.get(i));
            buf.put(polygonListSer.get(i));
        }
        return buf.array();
    }

    protected static MultiPolygonEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        int numGeoms = buf.getInt();
        List<IPolygonEG> geoms = new ArrayList<>();
        for(int i=0;i<numGeoms;i++) {
            // Any tag other than 0 or 1 falls through to PolygonEG.
            int type = buf.get();
            if (type == 0) {
                geoms.add(SimplePolygonEG.deserialize(buf));
            } else if (type == 1) {
                geoms.add(LinearSimplePolygonEG.deserialize(buf));
            } else {
                geoms.add(PolygonEG.deserialize(buf));
            }
        }
        return new MultiPolygonEG(geoms);
    }

    public static MultiPolygonEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }
}
