/*
 * Keeps a path whose segments have been passed through mutate with the accelerated factory, and
 * caches its latitude extents, longitude extents and bounding box so the superclass computes each
 * at most once per instance. serialize writes those cached values ahead of a segment block
 * produced by SerializationUtil. deserialize restores them through set on an instance made by the
 * no-argument constructor, so a restored path answers extent and box queries from the stored
 * values.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PathEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class AcceleratedPathEG  extends PathEG {
	
	private static final long serialVersionUID = -753134547785915249L;
	private double[/* values=minlat,maxlat */] latExtents = null;
	private double[/* values=minlon,maxlon. Usually minlon <= maxlon. */] lonExtents = null;
	private IBoundingBoxEG bbox = null;

	public AcceleratedPathEG(List<? extends ISegmentEG> pathSegments) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), pathSegments));
	}
	
	/**
	 * Stores the segments through the superclass set and then the caches; deserialize calls it so
	 * the getters find non-null values and skip recomputation.
	 */
	protected void set(List<? extends ISegmentEG> pathSegments, double[] latExtents,
			 double[] lonExtents, IBoundingBoxEG bbox) {
		set(pathSegments);
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
	}
	
	//for deserialization
	protected AcceleratedPathEG() {}
	
	@Override
	public double[] getExtentsLatitude()  {
		// Unlike the bounding box getter, the extent getters here declare no STException, which is
		// why serialize can call them outside the try block.
		if (this.latExtents == null) this.latExtents = super.getExtentsLatitude();
		return latExtents;
	}
	
	@Override
	public double[] getExtentsLongitude()  {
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
		// The segment list is serialized first because its length sizes the buffer. No count is
		// written here; the segment block is handed whole to deserializeSegmentList. For a
		// 100-byte segment block the buffer is 5 + 100 + 64 = 169 bytes.
		byte[] segmentListSer = SerializationUtil.serializeSegmentList(this.getSegments());
		// 4-bytes for overall geometry type, 1-byte for encoding used for extents and bounding box,
		// 64 bytes for lat/lon extents and bounding box
		ByteBuffer buf = ByteBuffer.allocate(5+segmentListSer.length+64);
		// always write geometry type first
		buf.putInt(geomType);
		// next write 1-byte to encode how extents and bounding box are serialized 
		byte encOption = (byte) 1;
		buf.put(encOption);
		buf.putDouble(getExtentsLatitude()[0]);
		buf.putDouble(getExtentsLatitude()[1]);
		buf.putDouble(getExtentsLongitude()[0]);
		buf.putDouble(getExtentsLongitude()[1]);
		try {
			IBoundingBoxEG bb = getBoundingBox();
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			throw new IllegalStateException(e);
		}

		buf.put(segmentListSer);
		return buf.array();
	}
	
	/**
	 * Reads fields in the order serialize writes them, skipping the type int and encoding byte
	 * without checking their values.
	 */
	public static AcceleratedPathEG deserialize(ByteBuffer buf) {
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
		// get segment list
		List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, true);
		AcceleratedPathEG ap = new AcceleratedPathEG();
		ap.set(segments, latExts, lonExts, bb);
		return ap;
	}
	
	public static AcceleratedPathEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
	
}
