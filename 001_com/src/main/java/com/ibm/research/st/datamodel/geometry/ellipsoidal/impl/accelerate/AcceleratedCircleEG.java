/*
 * Circle on the ellipsoid that caches its latitude extents, longitude extents and bounding box
 * after the first computation, and writes them into its byte form so they can be read back without
 * recomputing. serialize lays out a type id, a flag byte, the four extents, the box, the radius
 * and then the center's own bytes. deserialize reads them in the same order and rebuilds the
 * circle through the no-argument constructor and set.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.CircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;

public class AcceleratedCircleEG extends CircleEG {
    
    private static final long serialVersionUID = 5039617684400274122L;
    /**
     * Cached results, where null means not yet computed; the getters fill them lazily, and set
     * fills them directly during deserialization.
     */
    private double[] latExtents = null;
    private double[] lonExtents = null;
    private IBoundingBoxEG bbox = null;
    
    public AcceleratedCircleEG(IPointEG center, double radius) {
        // The center is passed through mutate with the accelerated factory before the superclass
        // stores it.
        super(center.mutate(AcceleratedGeometryFactoryEG.getInstance()), radius);
    }
    
    protected AcceleratedCircleEG() {
    }

    /**
     * Assigns every field at once, including the prefilled caches, so a deserialized circle
     * answers the extent and box getters from stored values.
     */
    private void set(IPointEG center, double radius, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox) {
        this.center = center;
        this.radius = radius;
        this.latExtents = latExtents;
        this.lonExtents = lonExtents;
        this.bbox = bbox;
    }

    @Override
    public double[] getExtentsLatitude() {
        // The cached array itself is returned on every call, so all callers share one instance; if
        // the superclass returns null, the cache stays empty and is recomputed on the next call.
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
        byte [] centerPointSer = getCenter().serialize();
        
        // The size counts 4 for the type id, 1 for the flag byte and 64 for the four extent
        // doubles plus the four box doubles that deserialize reads back. It adds 8 for the radius
        // and then the center's length; a 20-byte center gives 97 bytes.
        ByteBuffer buf = ByteBuffer.allocate(4 + 1 + (4*16) + 8 + centerPointSer.length);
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
            // serialize declares no checked exception, so a failure to compute the box surfaces as
            // an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        
        buf.putDouble(getRadius());
        //Center
        buf.put(centerPointSer);
        return buf.array();
    }
    

    public static AcceleratedCircleEG deserialize(ByteBuffer buf) {
        
        // The type id and the flag byte are skipped unread, so the caller must already know that
        // the buffer holds a circle.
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
        double radius = buf.getDouble();
        
        IPointEG center = AcceleratedPointEG.deserialize(buf);
        
        // The protected constructor skips the public constructor's mutate call; set supplies all
        // fields instead.
        AcceleratedCircleEG result = new AcceleratedCircleEG();
        result.set(center, radius, latExts, lonExts, bb);
        
        return result;
    }
    
    public static AcceleratedCircleEG deserialize(byte [] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);       
    }
    
    

}
