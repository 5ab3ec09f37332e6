package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PolygonEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Polygon whose exterior and interior rings are held as accelerated simple polygons. It caches its
 * extents, bounding box and non-degenerate exterior ring.
 */
public class AcceleratedPolygonEG extends PolygonEG {
	
	private static final long serialVersionUID = 6162180275791344699L;
	private double[/* values=minlat,maxlat */] latExtents = null;
	private double[/* values=minlon,maxlon. Usually minlon <= maxlon. */] lonExtents = null;
	private IRingEG nonDegenerateBoundary = null;
	private IBoundingBoxEG bbox = null;

	
	public AcceleratedPolygonEG(IRingEG extBoundary, List<? extends IRingEG> intRings) {
		// Each ring is wrapped as an AcceleratedSimplePolygonEG; extents and bounding box stay
		// null until first requested.
		this.exteriorSimplePolygon = new AcceleratedSimplePolygonEG(extBoundary);
		this.interiorSimplePolygons = new ArrayList<ISimplePolygonEG>();
		for(IRingEG ring: intRings) {
			this.interiorSimplePolygons.add(new AcceleratedSimplePolygonEG(ring));
		}
	}
	
	private void set(ISimplePolygonEG extBoundary, List<? extends ISimplePolygonEG> intRings,
						double[/* values=minlat,maxlat */] latExtents,
						double[/* values=minlon,maxlon. Usually minlon <= maxlon. */] lonExtents,
						IBoundingBoxEG bbox) {
		
		this.exteriorSimplePolygon = extBoundary;
		// Unchecked cast. The list is stored as given, not copied, and must hold ISimplePolygonEG
		// items; deserialize passes an ArrayList of that type.
		this.interiorSimplePolygons = (List<ISimplePolygonEG>) intRings;
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
		
	}
	
	protected AcceleratedPolygonEG() {
		// for deserialization purposes
	}
	
	@Override
	public double[] getExtentsLatitude() {
		if (this.latExtents == null) this.latExtents = super.getExtentsLatitude();
		return latExtents;
	}
	
	@Override
	public double[] getExtentsLongitude() {
		if (this.lonExtents == null) this.lonExtents = super.getExtentsLongitude();
		return lonExtents;
	}

	@Override
	public IBoundingBoxEG getBoundingBox() throws STException {
		if (this.bbox == null) this.bbox = super.getBoundingBox();
		return this.bbox;
	}
	
	@Override
	public IRingEG getNonDegenerateExteriorRing() throws STException {
		// Cached on the first call. It is not serialized, so a deserialized polygon computes it
		// once when first asked.
		if (this.nonDegenerateBoundary == null) this.nonDegenerateBoundary = super.getNonDegenerateExteriorRing();
		return this.nonDegenerateBoundary;
	}
	
	@Override
	public IGeometryFactoryEG getFactory() {
		return AcceleratedGeometryFactoryEG.getInstance();
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		// Member bytes are produced before allocation because the buffer size must be known in
		// advance.
		byte[] exteriorSimplePolygonSer = getExteriorSimplePolygon().serialize();
		List<byte[]> interiorSimplePolygonSer = new ArrayList<byte[]>();
		// total size of list of all the serialized polygons
		int interiorSimplePolygonSerSize = 0;			
		for (ISimplePolygonEG p : getInteriorSimplePolygons()) {
			byte[] ser = p.serialize();
			interiorSimplePolygonSerSize += ser.length;
			interiorSimplePolygonSer.add(ser);
		}						
		
		// 4-bytes for overall geometry type, 1-byte for encoding, 4-bytes for number of interior polygons,
		// 64 bytes for lat/lon extents and bounding box
		ByteBuffer buf = ByteBuffer.allocate(9+exteriorSimplePolygonSer.length+interiorSimplePolygonSerSize+64);
		// always write geometry type first
		buf.putInt(geomType);
		// next write 1-byte to encode how extents and bounding box are serialized 
		byte encOption = (byte) 1;
		buf.put(encOption);
		// Layout: int type, encoding byte 1, four extent doubles, a 32-byte bounding box, the
		// exterior bytes, an int interior count, then each interior. The count comes after the
		// exterior. Example: a 120-byte exterior and two 80-byte holes give 9 + 120 + 160 + 64 =
		// 353 bytes.
		buf.putDouble(getExtentsLatitude()[0]);
		buf.putDouble(getExtentsLatitude()[1]);
		buf.putDouble(getExtentsLongitude()[0]);
		buf.putDouble(getExtentsLongitude()[1]);
		try {
			IBoundingBoxEG bb = getBoundingBox();
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			throw new RuntimeException(e);
		}
		// write serialized exterior polygon
		buf.put(exteriorSimplePolygonSer);
		// write size of list of interior polygons
		buf.putInt(interiorSimplePolygonSer.size());
		// write each interior polygon
		interiorSimplePolygonSer.forEach(b -> buf.put(b));

		return buf.array();
	}
	
	/**
	 * Reads from the current position and advances past the whole polygon. The exterior and every
	 * interior are read as accelerated simple polygons.
	 */
	public static AcceleratedPolygonEG deserialize(ByteBuffer buf) {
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
		// read exterior simple polygon
		ISimplePolygonEG extSimplePolygon = AcceleratedSimplePolygonEG.deserialize(buf);
		List<ISimplePolygonEG> intSimplePolygons = new ArrayList<ISimplePolygonEG>();
		// see how many interior simple polygons to read, then read them
		int numIntSimplePolys = buf.getInt();
		for (int i = 0; i < numIntSimplePolys; i++) {
			ISimplePolygonEG poly = AcceleratedSimplePolygonEG.deserialize(buf);
			intSimplePolygons.add(poly);
		}
		AcceleratedPolygonEG ap = new AcceleratedPolygonEG();
		// The stored extents and bounding box become the cached values.
		ap.set(extSimplePolygon, intSimplePolygons, latExts, lonExts, bb);
		return ap;
	}
	
	public static AcceleratedPolygonEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
	
}
