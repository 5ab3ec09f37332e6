/*
 * Closed ring of accelerated segments that caches its latitude extents, longitude extents,
 * bounding box and non-degenerate ring after the superclass first computes them. A ring built from
 * points is closed by closePoints and turned into one factory-made segment per consecutive pair.
 * serialize writes a 69-byte header (type id, flag byte, four extent doubles, four bounding-box
 * doubles), then the non-degenerate ring's segments, then the ring's own segments. deserialize
 * reads them back in that order, turns an empty non-degenerate list into null, and installs
 * everything through set.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LinearRingEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedLinearRingEG extends LinearRingEG {
    
    private static final long serialVersionUID = -8660546723760056057L;
    
    private double[] latExtents = null;
    private double[] lonExtents = null;
    private IBoundingBoxEG bbox = null;
    
    /**
     * Null means not yet computed; if the superclass itself returns null, the value stays null and
     * is asked for again on each call.
     */
    private ILinearRingEG nonDegenerateBoundary = null;

    public AcceleratedLinearRingEG(List<? extends IPointEG> points) {
        // constructorHelper runs before the superclass constructor because it is that
        // constructor's argument.
        super(constructorHelper(points));
    }
    
    /**
     * Calls the superclass set and then points lineSegments at the same list object, which must be
     * an ArrayList for the cast to succeed.
     */
    private void set(List<? extends ISegmentEG> segments, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox, ILinearRingEG nonDegenerateBoundary) {
        set(segments);
        this.lineSegments = (ArrayList) segments;
        this.latExtents = latExtents;
        this.lonExtents = lonExtents;
        this.bbox = bbox;
        this.nonDegenerateBoundary = nonDegenerateBoundary;
    }
    
    
    /**
     * Builds one segment for each consecutive pair of the closed point list, so a closed list of 4
     * points gives 3 segments.
     */
    private static ArrayList<ILineSegmentEG> constructorHelper(List<? extends IPointEG> points) {
        List<IPointEG> closedPoints = closePoints(points);
        
        ArrayList<ILineSegmentEG> segments = new ArrayList<ILineSegmentEG>();
        for (int i = 0; i < closedPoints.size() - 1; i++) {
            ILineSegmentEG lseg = AcceleratedGeometryFactoryEG.getInstance().createLineSegment(closedPoints.get(i), closedPoints.get(i + 1));

            segments.add(lseg);
        }
        return segments;
    }

    public AcceleratedLinearRingEG(ArrayList<? extends ILineSegmentEG> segments) {
        // The accelerated segments are copied into a new ArrayList before the superclass stores
        // them.
        super(new ArrayList(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), segments)));
    }
    
    protected AcceleratedLinearRingEG() {
        super();
    }

    @Override
    public double[] getExtentsLatitude() {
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
    public ILinearRingEG getNonDegenerateRing() {
        // Caches the superclass result so that later calls, including the two made in serialize,
        // reuse it.
        if (nonDegenerateBoundary == null) {
            nonDegenerateBoundary = super.getNonDegenerateRing();
        }

        return nonDegenerateBoundary;
    }
    
    @Override
    public IGeometryFactoryEG getFactory() {
        return AcceleratedGeometryFactoryEG.getInstance();
    }
    
    
    
    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();

        List<? extends ILineSegmentEG> nonDegenerateRingSegments;
        // The second getNonDegenerateRing call returns the cached ring whenever the first one was
        // non-null.
        if (this.getNonDegenerateRing() != null) {
            nonDegenerateRingSegments = (List<? extends ILineSegmentEG>) this.getNonDegenerateRing().getSegments();
        }
        else {
            // An empty list encodes the absence of a non-degenerate ring; deserialize maps it back
            // to null.
            nonDegenerateRingSegments = new ArrayList<ILineSegmentEG>();
        }
        
        byte[] nonDegenerateRingSer = SerializationUtil.serializeSegmentList(nonDegenerateRingSegments);
        byte[] segmentListSer = SerializationUtil.serializeSegmentList(this.getSegments());
        
        // 69 fixed bytes (4 type, 1 flag, 64 for eight doubles) plus both encoded segment lists.
        ByteBuffer buf = ByteBuffer.allocate(4 + 1 + nonDegenerateRingSer.length + segmentListSer.length + 8*8);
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
            throw new IllegalStateException(e);
        }
        // The non-degenerate segments must precede the ring's own segments, because deserialize
        // reads them in this order.
        buf.put(nonDegenerateRingSer);
        buf.put(segmentListSer);

        return buf.array();
    }
    
    /**
     * Reads the header, the non-degenerate list and the segment list in write order, leaving the
     * buffer just past this ring.
     */
    public static AcceleratedLinearRingEG deserialize(ByteBuffer buf) {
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
        
        List<? extends ISegmentEG> nonDegenerateSegments = SerializationUtil.deserializeSegmentList(buf, true);
        ILinearRingEG nonDegenerateRing;
        if (!nonDegenerateSegments.isEmpty()) {
            // The non-degenerate ring is rebuilt as a plain LinearRingEG, not an accelerated one.
            nonDegenerateRing = new LinearRingEG((ArrayList) nonDegenerateSegments);
        }
        else {
            nonDegenerateRing = null;
        }
        
        List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, true);

        // The empty constructor followed by set installs the stored segments and cached values
        // without recomputing them.
        AcceleratedLinearRingEG result = new AcceleratedLinearRingEG();
        result.set(segments, latExts, lonExts, bb, nonDegenerateRing);
        return result;
    }
    
    /**
     * Reads from the start of the array.
     */
    public static AcceleratedLinearRingEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);

        return deserialize(buf);
    }
    
}
