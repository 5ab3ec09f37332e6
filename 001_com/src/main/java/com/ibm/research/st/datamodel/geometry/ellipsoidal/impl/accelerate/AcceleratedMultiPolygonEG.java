package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiPolygonEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipolygon that caches its extents and bounding box and serializes them. Each member is
 * written after a one-byte tag that tells the reader which polygon class to decode.
 */
public class AcceleratedMultiPolygonEG extends MultiPolygonEG implements IMultiPolygonEG {
	
	private static final long serialVersionUID = -4600815762969072758L;
	private double[/* values=minlat,maxlat */] latExtents = null;
	private double[/* values=minlon,maxlon. Usually minlon <= maxlon. */] lonExtents = null;
	private IBoundingBoxEG bbox = null;

	
	public AcceleratedMultiPolygonEG(IPolygonEG g) {
		super(g.mutate(AcceleratedGeometryFactoryEG.getInstance()));
	}
	
	public AcceleratedMultiPolygonEG(List<? extends IPolygonEG> glist) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), glist));
	}
	
	//for deserialization purposes
	protected AcceleratedMultiPolygonEG() {}
	
	protected void set(List<? extends IPolygonEG> glist, double[] latExtents,
			 double[] lonExtents, IBoundingBoxEG bbox) {
		this.geometries = glist;
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
	}

	@Override
	public double[] getExtentsLatitude() throws STException {
		// Computed on the first call and cached; the cached array itself is returned.
		if (this.latExtents == null) this.latExtents = super.getExtentsLatitude();
		return latExtents;
	}
	
	@Override
	public double[] getExtentsLongitude() throws STException {
		if (this.lonExtents == null) this.lonExtents = super.getExtentsLongitude();
		return lonExtents;
	}

	@Override
	public IBoundingBoxEG getBoundingBox() throws STException {
		if (this.bbox == null) this.bbox = super.getBoundingBox();
		return this.bbox;
	}
	
	@Override
	public IGeometryFactoryEG getFactory() {
		return AcceleratedGeometryFactoryEG.getInstance();
	}
	
	@Override
	public byte[] serialize() {	
		// Layout: int type, encoding byte 1, four extent doubles, a 32-byte bounding box, an int
		// polygon count, then for each polygon a tag byte followed by its bytes.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		// total size of list of all the serialized polygons and indicator byte telling each polygon's type
		List<byte[]> polygonListSer = new ArrayList<byte[]>();
		List<Byte> polygonType = new ArrayList<Byte>();
		int allPolygonSerSize = 0;			
		for (IGeometryEG g : getAllGeometries()) {
			byte[] ser = g.serialize();
			polygonListSer.add(ser);
			// Tag values: 1 for LinearSimplePolygon, 2 for Polygon, 0 for any other type.
			// deserialize relies on this mapping, so both must change together.
			byte b = 0;
			if (GeometryType.valueOf(g.getGeometryType()).equals(GeometryType.LinearSimplePolygon)) b = 1;
			else if (GeometryType.valueOf(g.getGeometryType()).equals(GeometryType.Polygon)) b = 2;
			polygonType.add(b);
			// The +1 counts the tag byte. Example: polygons of 100 and 120 bytes give 9 + 222 + 64
			// = 295 bytes allocated.
			allPolygonSerSize += ser.length + 1;
		}						
		
		// 4-bytes for overall geometry type, 1-byte for encoding,
		// 4-bytes for number of polygons,
		// 64 bytes for lat/lon extents and bounding box
		ByteBuffer buf = ByteBuffer.allocate(9+allPolygonSerSize+64);
		// always write geometry type first
		buf.putInt(geomType);
		// next write 1-byte to encode how extents and bounding box are serialized 
		byte encOption = (byte) 1;
		buf.put(encOption);
		try {
			buf.putDouble(getExtentsLatitude()[0]);
			buf.putDouble(getExtentsLatitude()[1]);
			buf.putDouble(getExtentsLongitude()[0]);
			buf.putDouble(getExtentsLongitude()[1]);
			IBoundingBoxEG bb = getBoundingBox();
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			throw new IllegalStateException(e);
		}
		// write number of polygons
		buf.putInt(polygonListSer.size());
		
		// write each polygon byte ser, prefixed by indicator byte telling what type of polygon it is
		for (int i = 0; i < polygonListSer.size(); i++) {
			buf.put(polygonType.get(i));
			buf.put(polygonListSer.get(i));
		} 
		return buf.array();
	}
	
	/**
	 * Reads from the current position and advances past the whole multipolygon, so a nested reader
	 * can continue after it.
	 */
	protected static AcceleratedMultiPolygonEG deserialize(ByteBuffer buf) {
		// throw away geometry type
		buf.getInt();
		// throw away indicator byte telling how extents/bounding box is serialized
		buf.get();
		// get latitude/longitude extents
		double latExt1 = buf.getDouble();
		double latExt2 = buf.getDouble();
		double lonExt1 = buf.getDouble();
		double lonExt2 = buf.getDouble();	
		double[] latExts = new double[] {latExt1, latExt2};
		double[] lonExts = new double[] {lonExt1, lonExt2};
		// get lower/upper bounds of bounding box
		double lowerLat = buf.getDouble();
		double lowerLon = buf.getDouble();
		double upperLat = buf.getDouble();
		double upperLon = buf.getDouble();		
		IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);
		
		// read size of polygon list
		int numGeoms = buf.getInt();
		List<IPolygonEG> geoms = new ArrayList<IPolygonEG>();
		for (int i = 0; i < numGeoms; i++) {
			// Tag 0 is read as a simple polygon, 1 as a linear simple polygon, and any other value
			// as a full polygon.
			int type = buf.get();
			if (type == 0) {
				IPolygonEG poly = AcceleratedSimplePolygonEG.deserialize(buf);
				geoms.add(poly);
			} else if (type == 1) {
				IPolygonEG poly = AcceleratedLinearSimplePolygonEG.deserialize(buf);
				geoms.add(poly);	
			} else {
				IPolygonEG poly = AcceleratedPolygonEG.deserialize(buf);
				geoms.add(poly);	
			}
		}
		AcceleratedMultiPolygonEG amp = new AcceleratedMultiPolygonEG();
		// The stored extents and bounding box become the cached values.
		amp.set(geoms, latExts, lonExts, bb);
		return amp;	
	}
	
	public static AcceleratedMultiPolygonEG deserialize(byte[] b) {
		return deserialize(ByteBuffer.wrap(b));
	}	
}
