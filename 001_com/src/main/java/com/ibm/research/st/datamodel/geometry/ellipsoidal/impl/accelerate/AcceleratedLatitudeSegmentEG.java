/*
 * Segment between two points that share one latitude, caching its latitude extents, longitude
 * extents and bounding box after the first request. serialize writes a type id, a flag byte, the
 * four extents, the box, the start point, the end longitude and a long-segment flag. deserialize
 * reads them back in the same order and rebuilds the segment through the no-argument constructor
 * and set.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PointEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;

public class AcceleratedLatitudeSegmentEG extends LatitudeSegmentEG {

    private static final long serialVersionUID = -853086362729444285L;
    /**
     * Lazily filled caches, where null means the value has not been computed yet.
     */
    private double[] latExtents = null;
    private double[] lonExtents = null;
    private IBoundingBoxEG bbox = null;
    
    public AcceleratedLatitudeSegmentEG(double latitude, double startLongitude, double endLongitude) {
        super(latitude, startLongitude, endLongitude);
    }
    
    public AcceleratedLatitudeSegmentEG(double latitude, double startLongitude, double endLongitude,
            boolean isLongSegment) {
        super(latitude, startLongitude, endLongitude, isLongSegment);
    }
    
    public AcceleratedLatitudeSegmentEG(boolean directionFlag, double latitude, double startLongitude,
            double endLongitude) {
        super(directionFlag, latitude, startLongitude, endLongitude);
    }
    
    protected AcceleratedLatitudeSegmentEG() {
    }
    
    /**
     * Both end points are built from the single latitude, and isShorterSegment stores the inverse
     * of the long-segment flag.
     */
    protected void set(double latitude, double startLongitude, double endLongitude, boolean isLongSegment, 
            double[] latExtents, double [] lonExtents, IBoundingBoxEG bbox
            ) { 
        this.startPoint = new PointEG(latitude, startLongitude);
        this.endPoint = new PointEG(latitude, endLongitude);
        this.isShorterSegment = !isLongSegment;
    }
    
    @Override
    public double[] getExtentsLatitude() {
        // The cached array itself is returned on later calls, so callers share one instance; a
        // null from the superclass is simply recomputed on the next call.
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
    public byte [] serialize() {
        
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        // The size counts 4 for the type id, 1 for the flag byte and 64 for the four extent
        // doubles plus the four box doubles read back by deserialize. It adds 24 for the start
        // latitude, start longitude and end longitude, plus 1 for the long flag, for a total of 94
        // bytes.
        ByteBuffer buf = ByteBuffer.allocate(4+1+(8*8)+ 8 + 8 + 8 + 1);
        buf.putInt(geomType);
        buf.put((byte) 1);

        //Extent lat and lon
        buf.putDouble(getExtentsLatitude()[0]);
        buf.putDouble(getExtentsLatitude()[1]);
        buf.putDouble(getExtentsLongitude()[0]);
        buf.putDouble(getExtentsLongitude()[1]);

        //Bounding box
        try {
            IBoundingBoxEG bb = getBoundingBox();
            buf.put(SerializationUtil.serializeBoundingBox(bb));
        } catch (STException e) {
            throw new IllegalStateException(e);
        }
        
        //Start point
        buf.putDouble(getStartPoint().getLatitude());
        buf.putDouble(getStartPoint().getLongitude());

        //End point
        buf.putDouble(getEndPoint().getLongitude());

        //isLongSegment
        int longSeg = isLongSegment() ? 1 : 0;
        buf.put ((byte)longSeg);
        return buf.array();
    }
    
    public static AcceleratedLatitudeSegmentEG deserialize(ByteBuffer buf) {
        
        // The type id and flag byte are skipped unread, so the caller must already know the bytes
        // hold a latitude segment.
        buf.getInt(); // Ignore the geometry type id
        buf.get();
        
        double latExt1 = buf.getDouble();
        double latExt2 = buf.getDouble();
        double lonExt1 = buf.getDouble();
        double lonExt2 = buf.getDouble();

        double [] latExts = { latExt1, latExt2};
        double [] lonExts = { lonExt1, lonExt2};

        double lowerLat = buf.getDouble();
        double lowerLon = buf.getDouble();
        double upperLat = buf.getDouble();
        double upperLon = buf.getDouble();
        
        IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);
        
        double lat = buf.getDouble();
        double startLong = buf.getDouble();
        double endLong = buf.getDouble();
        // Any byte other than 1 reads back as a short segment.
        boolean longSeg = buf.get() == 1;
        
        AcceleratedLatitudeSegmentEG result = new AcceleratedLatitudeSegmentEG();
        result.set(lat, startLong, endLong, longSeg, latExts, lonExts, bb);
        
        return result;
    }
    
    public static AcceleratedLatitudeSegmentEG deserialize(byte [] b) {
        
        return deserialize(ByteBuffer.wrap(b));
        
    }
}
