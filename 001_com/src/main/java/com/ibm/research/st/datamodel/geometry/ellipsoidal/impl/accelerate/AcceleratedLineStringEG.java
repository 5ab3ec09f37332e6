/*
 * Line string whose segments are always held as accelerated segments, with latitude extents,
 * longitude extents and bounding box computed once by the superclass and then cached. serialize
 * writes a 69-byte header (type id, flag byte, four extent doubles, four bounding-box doubles)
 * followed by the encoded segment list. deserialize reads the same layout back and installs the
 * segments and cached values through set, without recomputing the extents or the box.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineStringEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedLineStringEG extends LineStringEG {
    
    private static final long serialVersionUID = -3231584415828765125L;
    
    /**
     * A null value means not yet computed; filled lazily by the getters or directly by set during
     * deserialization.
     */
    private double[] latExtents = null;
    private double[] lonExtents = null;
    private IBoundingBoxEG bbox = null;


    public AcceleratedLineStringEG(List<? extends IPointEG> points) {
        super(points);
        // The superclass first builds its segments from the points; they are then replaced with
        // accelerated versions. The raw cast needs mutateGeometryList to return an ArrayList,
        // otherwise a ClassCastException is thrown.
        lineSegments = (ArrayList) AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), lineSegments);
    }

    public AcceleratedLineStringEG(ArrayList<? extends ILineSegmentEG> lineSegments)
            throws STException {
        // Segments are converted before the superclass constructor runs, so the superclass only
        // ever stores accelerated segments.
        super((ArrayList) AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), lineSegments));
    }
    
    protected AcceleratedLineStringEG() {
        super();
    }
    
    /**
     * Calls the superclass set first and then assigns lineSegments, leaving the field holding the
     * very list passed in; that list must be an ArrayList for the cast to succeed.
     */
    private void set(List<? extends ISegmentEG> segments, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox) {
        set(segments);
        this.lineSegments = (ArrayList) segments;
        this.latExtents = latExtents;
        this.lonExtents = lonExtents;
        this.bbox = bbox;
    }
    
    @Override
    public double[] getExtentsLatitude() {
        // The first call computes and caches the array; later calls return the same instance.
        if (latExtents == null) {
            latExtents = super.getExtentsLatitude();
        }

        return latExtents;
    }

    @Override
    public double[] getExtentsLongitude() {
        if (lonExtents == null) {
            lonExtents = super.getExtentsLongitude();
        }

        return lonExtents;
    }

    @Override
    public IBoundingBoxEG getBoundingBox() throws STException {
        if (bbox == null) {
            bbox = super.getBoundingBox();
        }

        return bbox;
    }

    @Override
    public IGeometryFactoryEG getFactory() {
        return AcceleratedGeometryFactoryEG.getInstance();
    }
    
    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();

        byte[] segmentListSer = SerializationUtil.serializeSegmentList(this.getSegments());
        
        // Fixed part is 4 bytes for the type int, 1 flag byte and 8*8 for four extent doubles plus
        // four bounding-box doubles, 69 bytes in total, followed by the segment list bytes.
        ByteBuffer buf = ByteBuffer.allocate(4 + 1 + segmentListSer.length + 8*8);
        buf.putInt(geomType);
        buf.put((byte) 1);
        buf.putDouble(getExtentsLatitude()[0]);
        buf.putDouble(getExtentsLatitude()[1]);
        buf.putDouble(getExtentsLongitude()[0]);
        buf.putDouble(getExtentsLongitude()[1]);
        try {
            IBoundingBoxEG bb = this.getBoundingBox();
            buf.put(SerializationUtil.serializeBoundingBox(bb));
        }
        catch (STException e) {
            // serialize declares no checked exception, so a bounding-box failure is rethrown as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }

        // The segment list comes last, after the 69-byte header, matching the read order in
        // deserialize.
        buf.put(segmentListSer);

        return buf.array();
    }

    /**
     * Discards the type int and flag byte, then reads extents, bounding box and segments in write
     * order, leaving the buffer just past this line string.
     */
    public static AcceleratedLineStringEG deserialize(ByteBuffer buf) {
        buf.getInt();
        buf.get();
        
        double latExt1 = buf.getDouble();
        double latExt2 = buf.getDouble();
        double lonExt1 = buf.getDouble();
        double lonExt2 = buf.getDouble();
        
        double[] latExts = new double[]{latExt1, latExt2};
        double[] lonExts = new double[]{lonExt1, lonExt2};
        

        double lowerLat = buf.getDouble();
        double lowerLon = buf.getDouble();
        double upperLat = buf.getDouble();
        double upperLon = buf.getDouble();
        
        IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);


        List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, true);
        
        // The empty constructor followed by set avoids rebuilding the segments and recomputing the
        // cached values.
        AcceleratedLineStringEG result = new AcceleratedLineStringEG();
        result.set(segments, latExts, lonExts, bb);

        return result;
    }
    
    /**
     * Reads from the start of the array.
     */
    public static AcceleratedLineStringEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);

        return deserialize(buf);
    }
}
