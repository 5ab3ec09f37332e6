/*
 * Wraps a line segment so that its endpoints are converted through the accelerated factory, and
 * its latitude extents, longitude extents and bounding box are computed once by the superclass and
 * then cached. serialize writes a fixed layout: type id, a flag byte, four extent doubles, the
 * bounding box, a segment-type byte, the start point, the end or via point, and a degeneracy byte.
 * deserialize reads that layout back in the same order, rebuilds the proxied segment and fills
 * every cache through set, so nothing is recomputed. For a half elliptic arc the end point is not
 * stored; it is rebuilt as the antipode of the start point.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.HalfEllipticArcEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LongLineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.ShortLineSegmentEG;
import com.ibm.research.st.util.LatLongUtil;
import com.ibm.research.st.util.SerializationUtil;
import com.ibm.research.st.util.Vector3DUtil;

import java.nio.ByteBuffer;

public class AcceleratedLineSegmentEG extends LineSegmentEG {

    private static final long serialVersionUID = 5762095098331826610L;
    /**
     * A null extent array means it has not been computed yet; the getters fill it lazily, or set
     * fills it during deserialization.
     */
    private double[] latExtents = null;
    private double[] lonExtents = null;

    private IBoundingBoxEG bbox = null;
    /**
     * Captured from the superclass by the two-point constructors and restored by set, so
     * isDegenerate() returns a stored value instead of recomputing it.
     */
    private boolean isDegenerate;
    
    public AcceleratedLineSegmentEG(IPointEG startPoint, IPointEG endPoint) {
        this(startPoint, endPoint, false);
    }
    
    public AcceleratedLineSegmentEG(IPointEG startPoint, IPointEG endPoint, boolean isLong) {
        // Both endpoints are converted to accelerated points before the superclass stores them.
        super(startPoint.mutate(AcceleratedGeometryFactoryEG.getInstance()), endPoint.mutate(AcceleratedGeometryFactoryEG.getInstance()), isLong);

        isDegenerate = super.isDegenerate();
    }
    
    /**
     * Used by deserialize to install a prebuilt proxied segment (a superclass field) and the
     * cached values directly, without running any superclass construction logic.
     */
    private void set(ILineSegmentEG proxiedSegment, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox, boolean isDegenerate) {
        this.proxiedSegment = proxiedSegment;
        this.latExtents = latExtents;
        this.lonExtents = lonExtents;
        this.bbox = bbox;
        this.isDegenerate = isDegenerate;
    }
    
    public AcceleratedLineSegmentEG(IPointEG startPoint, IPointEG endPoint, IPointEG viaPoint) {
        super(startPoint.mutate(AcceleratedGeometryFactoryEG.getInstance()), endPoint.mutate(AcceleratedGeometryFactoryEG.getInstance()), viaPoint.mutate(AcceleratedGeometryFactoryEG.getInstance()));
    }

    
    /**
     * Leaves every field unset; deserialize calls set immediately afterwards.
     */
    protected AcceleratedLineSegmentEG() {
        super();
    }

    @Override
    public double[] getExtentsLatitude() {
        // The first call computes and stores the array; later calls return that same array
        // instance, so a caller that modifies it changes every later result.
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
    public String toString() {
        String st = "";
        // super.getClass() returns the runtime class, so the printed name is that of the actual
        // object.
        st = super.getClass().getSimpleName() + ": " + "start=" + getStartPoint().toString() + " , end=" + getEndPoint().toString();
        return st;
    }

    @Override
    public boolean isDegenerate() {
        return isDegenerate;
    }
    
    @Override
    public byte[] serialize() {
        
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        
        byte[] startPointSer = this.getStartPoint().serialize();
        byte[] endPointSer = this.getEndPoint().serialize();
        // Sizes the buffer as 4 bytes for the type int, 1 flag byte, 8*8 for the four extent
        // doubles plus the four bounding-box doubles, 1 segment-type byte, 1 degeneracy byte, and
        // the two point encodings; for an arc it relies on the via point encoding being as long as
        // the end point encoding.
        ByteBuffer buf = ByteBuffer.allocate(4 + 1 + startPointSer.length + endPointSer.length + 1 + 8*8 + 1);
        buf.putInt(geomType);
        // Constant flag byte that deserialize reads and discards.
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
            // serialize declares no checked exception, so a bounding-box failure surfaces as an
            // unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        
        // Segment-type byte: 0 short, 1 long, 2 half elliptic arc; the arc test comes first, so an
        // arc is written as 2 whatever isLongSegment reports.
        byte b = 0;
        if (super.proxiedSegment instanceof HalfEllipticArcEG) {
            //this is an HalfEllipticArcEG
            b = 2;
        } else if (isLongSegment()) {
            b = 1;
        }
        
        buf.put(b);
        
        buf.put(startPointSer);

        
        if (b == 2) {
            //serialize viaPoint instead of endPoint for halfEllipticArc;
            //on deserialization the end point is rebuilt as the antipode of the start point
            HalfEllipticArcEG halfArc = (HalfEllipticArcEG) super.proxiedSegment;
            buf.put(halfArc.getViaPoint().serialize());
            
        } else {
            buf.put(endPointSer);
        }

        // Written last, so deserialize reads it only after both points.
        byte isDeg = (byte) (isDegenerate ? 1 : 0);
        buf.put(isDeg);

        return buf.array();
    }

    /**
     * Reads fields in exactly the order serialize wrote them and leaves the buffer positioned just
     * past this segment, so several geometries can be read in turn from one buffer.
     */
    public static AcceleratedLineSegmentEG deserialize(ByteBuffer buf) {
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
        
        //segment type: 0 short, 1 long, 2 half elliptic arc
        int segmentType = (int) buf.get();
        
        AcceleratedPointEG startPoint = AcceleratedPointEG.deserialize(buf);
        AcceleratedPointEG endPoint = AcceleratedPointEG.deserialize(buf);

        // Any nonzero byte counts as degenerate.
        boolean isDegenerate = (buf.get() == 0) ? false : true;
        
        ILineSegmentEG proxiedSegment;
        // Any type byte other than 0 or 1 is handled as a half elliptic arc.
        if (segmentType == 1) {
            proxiedSegment = new LongLineSegmentEG(startPoint, endPoint);
        } else if (segmentType == 0) {
            proxiedSegment = new ShortLineSegmentEG(startPoint, endPoint);
        } else {
            // The stored second point is the via point; the end point is rebuilt as the antipode,
            // taking its latitude and longitude from LatLongUtil and its vector as the start
            // vector times -1, e.g. a start vector of (1, 0, 0) gives an end vector of (-1, 0, 0).
            IPointEG viaPoint = endPoint;
            IPointEG antiStartPoint = LatLongUtil.getAntipodalPoint(startPoint.getLatitude(), startPoint.getLongitude());
            double[] startVector = startPoint.getVectorRepresentation();
            double[] endVector = Vector3DUtil.scaleVectorbyConstantMultiple(startVector, -1.0);
            endPoint = new AcceleratedPointEG();
            endPoint.set(antiStartPoint.getLatitude(), antiStartPoint.getLongitude(), endVector);
            
            proxiedSegment = new HalfEllipticArcEG(startPoint, endPoint, viaPoint);
        }

        // Built with the no-argument constructor and then set, so the extents, bounding box and
        // degeneracy come from the bytes instead of being recomputed.
        AcceleratedLineSegmentEG result = new AcceleratedLineSegmentEG();
        result.set(proxiedSegment, latExts, lonExts, bb, isDegenerate);
        
        return result;
    }
    
    /**
     * Reads from the start of the array.
     */
    public static AcceleratedLineSegmentEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);

        return deserialize(buf);
    }

}
