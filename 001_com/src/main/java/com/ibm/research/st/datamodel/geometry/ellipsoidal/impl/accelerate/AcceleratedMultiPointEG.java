/*
 * Keeps a multipoint whose members have been passed through mutate with the accelerated factory,
 * and caches its latitude extents, longitude extents and bounding box so the superclass computes
 * each at most once per instance. serialize writes the cached values ahead of the point bytes.
 * deserialize reads them back into an instance made by the no-argument constructor and filled by
 * set, so a restored multipoint answers extent and box queries without recomputing them.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiPointEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedMultiPointEG extends MultiPointEG implements IMultiPointEG {
	
	private static final long serialVersionUID = -2891547798168654695L;
	private double[/* values=minlat,maxlat */] latExtents = null;
	private double[/* values=minlon,maxlon. Usually minlon <= maxlon. */] lonExtents = null;
	private IBoundingBoxEG bbox = null;

	
	public AcceleratedMultiPointEG(IPointEG g) {
		super(g.mutate(AcceleratedGeometryFactoryEG.getInstance()));
	}
	
	public AcceleratedMultiPointEG(List<? extends IPointEG> glist) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), glist));
	}
	
	//for deserialization purposes
	protected AcceleratedMultiPointEG() {}
	
	/**
	 * Installs points and precomputed caches directly, without mutation; deserialize calls it so
	 * the lazy getters find non-null values and skip the superclass work.
	 */
	protected void set(List<? extends IPointEG> glist, double[] latExtents,
			 double[] lonExtents, IBoundingBoxEG bbox) {
		this.geometries = glist;
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
	}

	@Override
	public double[] getExtentsLatitude() throws STException {
		// A null field means not yet computed. The superclass result is stored, and the same array
		// is returned on later calls, so a caller that edits the returned array edits the cache.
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
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		// total size of list of all the serialized point
		List<byte[]> pointListSer = new ArrayList<byte[]>();
		int allPointSerSize = 0;			
		for (IGeometryEG g : geometries) {
			byte[] ser = g.serialize();
			pointListSer.add(ser);
			// allPointSerSize sums the raw point bytes. With two 45-byte points it is 90, and the
			// buffer below is 9 + 90 + 64 = 163 bytes; the 64 covers four extent doubles plus a
			// bounding box that deserialize reads back as four doubles.
			allPointSerSize += ser.length;
		}						
		
		// 4-bytes for overall geometry type, 1-byte for encoding,
		// 4-bytes for number of points,
		// 64 bytes for lat/lon extents and bounding box
		ByteBuffer buf = ByteBuffer.allocate(9+allPointSerSize+64);
		// always write geometry type first
		buf.putInt(geomType);
		// next write 1-byte to encode how extents and bounding box are serialized 
		byte encOption = (byte) 1;
		buf.put(encOption);
		// The getters may compute on first use and declare STException, which is rethrown
		// unchecked because serialize declares none. Extents go before the bounding box, matching
		// the order deserialize reads them.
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
		// write number of points
		buf.putInt(pointListSer.size());
		
		//  write point Ser
		pointListSer.forEach(b -> buf.put(b));
		return buf.array();
	}
	
	/**
	 * Reads the layout serialize writes. The type int and encoding byte are skipped without
	 * checking, so the buffer must already sit at the start of a multipoint record.
	 */
	protected static AcceleratedMultiPointEG deserialize(ByteBuffer buf) {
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
		
		// read size of point list
		int numGeoms = buf.getInt();
		List<IPointEG> geoms = new ArrayList<IPointEG>();
		for (int i = 0; i < numGeoms; i++) {
			// Every member is read in the accelerated point layout, so each stored point's
			// serialize output must use that layout or later reads misalign.
			AcceleratedPointEG pt = AcceleratedPointEG.deserialize(buf);
			geoms.add(pt);
		}
		AcceleratedMultiPointEG amp = new AcceleratedMultiPointEG();
		amp.set(geoms, latExts, lonExts, bb);
		return amp;	
	}
	
	public static AcceleratedMultiPointEG deserialize(byte[] b) {
		return deserialize(ByteBuffer.wrap(b));
	}	
}
