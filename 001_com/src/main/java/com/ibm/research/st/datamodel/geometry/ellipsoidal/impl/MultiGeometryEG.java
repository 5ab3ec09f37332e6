/*
 * Holds a collection of geometries of mixed kinds and converts it to and from bytes, with each
 * member carrying its own type tag. serialize first gathers each member's bytes, type id and
 * acceleration flag. It then sizes one buffer and writes a 9-byte header followed by one tagged
 * entry per member. deserialize walks the same layout in order, and getDeserializedGeometry hands
 * each entry to the matching class's ByteBuffer reader, which consumes only that member's bytes
 * and leaves the buffer at the next entry.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedGeometryFactoryEG;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiGeometryEG extends AbstractGeometryCollectionEG<IGeometryEG> implements IMultiGeometryEG {
    private static final long serialVersionUID = -4293246504735240514L;

    public MultiGeometryEG(List<? extends IGeometryEG> glist) {
        super(glist);
    }

    public MultiGeometryEG(IGeometryEG g) {
        super(g);
    }

    public MultiGeometryEG(List<? extends IGeometryEG> glist, boolean ordered) {
        super(glist, ordered);
    }

    public MultiGeometryEG(IGeometryEG g, boolean ordered) {
        super(g, ordered);
    }

    protected MultiGeometryEG() {
    }

    @Override
    public IMultiGeometryEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createMultiGeometry(getAllGeometries());
    }

    @Override
    public String getGeometryType() {
        return "MultiGeometry";
    }

    @Override
    public byte[] serialize() {
        // The id is found by looking up the getGeometryType name in GeometryType, so the name must
        // match a constant exactly or valueOf throws.
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        List<byte[]> geometryListSer = new ArrayList<>();
        List<Integer> geometryListTypes = new ArrayList<>();
        List<Byte> accelerationTypes = new ArrayList<>();
        int allGeomSerSize = 0;
        for (IGeometryEG g : geometries) {
            // The flag is 1 when the member came from the accelerated factory and 0 otherwise; it
            // is written right after the member's type id.
            if(g.getFactory() instanceof AcceleratedGeometryFactoryEG) {
                accelerationTypes.add((byte) 1);
            } else {
                accelerationTypes.add((byte) 0);
            }
            byte[] ser = g.serialize();
            geometryListSer.add(ser);
            geometryListTypes.add(GeometryType.valueOf(g.getGeometryType()).getId());
            allGeomSerSize += ser.length;
        }
        // The header is a 4-byte type, a 1-byte subtype and a 4-byte count, and each member adds a
        // 4-byte type id and a 1-byte flag, giving 9 + 5n plus the member bytes; two 21-byte
        // points need 9 + 10 + 42 = 61.
        int numBytes = (2 + geometryListSer.size()) * 4 + geometryListSer.size() + 1 + allGeomSerSize;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.putInt(geometryListSer.size());
        for(int i=0;i<geometryListTypes.size();i++) {
            buf.putInt(geometryListTypes.get(i));
            buf.put(accelerationTypes.get(i));
            // Member bytes are copied whole, including the member's own header, so the type id
            // appears twice in each entry.
            buf.put(geometryListSer.get(i));
        }
        return buf.array();
    }

    /**
     * Reads from the buffer's current position and advances past the whole collection, so the
     * buffer may hold further data after it.
     */
    public static MultiGeometryEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        int numGeoms = buf.getInt();
        List<IGeometryEG> geoms = new ArrayList<>();
        for(int i=0;i<numGeoms;i++) {
            int geometryType = buf.getInt();
            // The flag byte is consumed here so the buffer stays aligned before the member's own
            // bytes are read.
            boolean isAccelerated = (buf.get() == (byte) 1 ? true : false);
            geoms.add(getDeserializedGeometry(geometryType, isAccelerated, buf));
        }
        return new MultiGeometryEG(geoms);
    }

    public static MultiGeometryEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }

    /**
     * Maps the id to a GeometryType and calls that class's ByteBuffer reader; a type with no case
     * here, including MultiGeometry itself, raises IllegalArgumentException naming the type.
     */
    private static IGeometryEG getDeserializedGeometry(int geomTypeId, boolean accelerated, ByteBuffer b) { 
        GeometryType gt = GeometryType.getType(geomTypeId);
        IGeometryEG ret;
        switch(gt) {
        case Point:
            ret = PointEG.deserialize(b);
            break;
        case Path:
            ret = PathEG.deserialize(b);
            break;
        case LineSegment:
            ret = LineSegmentEG.deserialize(b);
            break;
        case Ring:
            ret = RingEG.deserialize(b);
            break;
        case Polygon:
            ret = PolygonEG.deserialize(b);
            break;
        case LineString:
            ret = LineStringEG.deserialize(b);
            break;
        case LinearRing:
            ret = LinearRingEG.deserialize(b);
            break;
        case SimplePolygon:
            ret = SimplePolygonEG.deserialize(b);
            break;
        case LinearSimplePolygon:
            ret = LinearSimplePolygonEG.deserialize(b);
            break;
        case MultiLineString:
            ret = MultiLineStringEG.deserialize(b);
            break;
        case MultiPoint:
            ret = MultiPointEG.deserialize(b);
            break;
        case MultiPolygon:
            ret = MultiPolygonEG.deserialize(b);
            break;
        case Circle:
            ret = CircleEG.deserialize(b);
            break;
        case Envelope:
            // The Envelope type is read back as a BoundingBoxEG.
            ret = BoundingBoxEG.deserialize(b);
            break;
        case LatitudeSegment:
            ret = LatitudeSegmentEG.deserialize(b);
            break;
        case LongLineSegment:
            ret = LongLineSegmentEG.deserialize(b);
            break;
        case HalfEllipticArc:
            ret = HalfEllipticArcEG.deserialize(b);
            break;
        case ShortLineSegment:
            ret = ShortLineSegmentEG.deserialize(b);
            break;
        case Null:
            ret = NullGeometryEG.deserialize(b);
            break;
        default:
            throw new IllegalArgumentException("Cannot deserialize geometry of type: " + gt.toString());
        }
        return ret;
    }
}
