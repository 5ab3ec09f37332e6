/*
 * Wraps a ring so that its latitude and longitude extents, bounding box and non-degenerate form
 * are computed once and then reused. Every geometry it produces comes from the accelerated
 * factory. Each getter fills its cache field from the inherited computation on first call.
 * serialize writes those cached values alongside the segments, and deserialize reads them back in
 * the same order and installs them through set, so a restored ring answers these queries without
 * computing them again.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.RingEG;
import com.ibm.research.st.util.SerializationUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedRingEG extends RingEG implements Serializable {
	/** For Java serialization */
	private static final long serialVersionUID = 7315667736549034842L;

	/**
	 * Each cache field stays null until its getter first runs or until set installs a deserialized
	 * value.
	 */
	private double[] latExtents = null;
	private double[] lonExtents = null;
	private IRingEG nonDegenerateBoundary = null;
	private IBoundingBoxEG bbox = null;
	
	/**
	 * Converts the incoming segments through the accelerated factory before the parent stores
	 * them.
	 */
	public AcceleratedRingEG(List<? extends ISegmentEG> segments) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), segments));
	}

	/**
	 * Replaces the segments through the inherited set, then installs precomputed values; a null
	 * argument leaves that value to be computed lazily on first request.
	 */
	private void set(List<? extends ISegmentEG> segments, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox, IRingEG nonDegenerateBoundary) {
		set(segments);
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
		this.nonDegenerateBoundary = nonDegenerateBoundary;
	}
	
	/**
	 * Leaves every field empty; deserialize uses it and must call set before the ring is used.
	 */
	protected AcceleratedRingEG() {}

	@Override
	public double[] getExtentsLatitude() {
		if(latExtents == null) {
			latExtents = super.getExtentsLatitude();
		}
		// The cached array itself is returned, so a caller that writes into it changes what later
		// calls see.
		return latExtents;
	}

	@Override
	public double[] getExtentsLongitude() {
		if(lonExtents == null) {
			lonExtents = super.getExtentsLongitude();
		}
		return lonExtents;
	}

	@Override
	public IBoundingBoxEG getBoundingBox() throws STException {
		if(bbox == null) {
			bbox = super.getBoundingBox();
		}
		return bbox;
	}

	@Override
	public IRingEG getNonDegenerateRing() throws STException {
		if(nonDegenerateBoundary == null) {
			// this must mutate the outputs from super() to produce accelerated versions
			nonDegenerateBoundary = super.getNonDegenerateRing().mutate(getFactory());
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

		// creates non-degenerate ring and gets segments from it
		byte[] nonDegenerateBoundarySer = null;
		try {
			List<? extends ISegmentEG> nonDegenerateRingSegments;
			// The first call fills the cache, so the second call returns the same ring.
			if(getNonDegenerateRing() != null) {
				nonDegenerateRingSegments = (List<? extends ISegmentEG>) getNonDegenerateRing().getSegments();
			} else {
				nonDegenerateRingSegments = new ArrayList<>();
			}
			nonDegenerateBoundarySer = SerializationUtil.serializeSegmentList(nonDegenerateRingSegments);
		} catch (STException e) {
			e.printStackTrace();
			// On failure an empty list is written, which deserialize turns back into a null ring
			// that is computed again on first request.
			nonDegenerateBoundarySer = SerializationUtil.serializeSegmentList(new ArrayList<ISegmentEG>());
		}
		
		byte[] segmentListSer = SerializationUtil.serializeSegmentList(getSegments());
		
		// The fixed part is 5 bytes for the type int and version byte, plus 64 bytes: 32 for the
		// four extents and 32 for the bounding box that deserialize reads back as four doubles.
		ByteBuffer buf = ByteBuffer.allocate(5 + nonDegenerateBoundarySer.length + segmentListSer.length + 48 + 16);
		buf.putInt(geomType);
		buf.put((byte) 1); // version

		buf.putDouble(getExtentsLatitude()[0]);
		buf.putDouble(getExtentsLatitude()[1]);
		buf.putDouble(getExtentsLongitude()[0]);
		buf.putDouble(getExtentsLongitude()[1]);
		
		try {
			IBoundingBoxEG bb = getBoundingBox();
			// A bounding box that cannot be computed aborts serialization instead of producing a
			// partial buffer.
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			e.printStackTrace();
			throw new IllegalStateException("bounding box could not be computed", e);
		}

		buf.put(nonDegenerateBoundarySer);
		buf.put(segmentListSer);
		
		return buf.array();
	}
	
	public static AcceleratedRingEG deserialize(ByteBuffer buf) {
		// Type and version are skipped without checking, so the caller must already know the bytes
		// hold this layout.
		buf.getInt(); // geometry type
		buf.get(); // version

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
		IRingEG nonDegenerateRing;
		// An empty non-degenerate list maps back to null so the getter recomputes it when asked.
		if(!nonDegenerateSegments.isEmpty()) {
			nonDegenerateRing = new AcceleratedRingEG(nonDegenerateSegments);
		} else {
			nonDegenerateRing = null;
		}

		// Read after the non-degenerate list because serialize wrote them in that order into the
		// same buffer.
		List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, true);

		AcceleratedRingEG result = new AcceleratedRingEG();
		result.set(segments, latExts, lonExts, bb, nonDegenerateRing);

		return result;
	}	
	
	/**
	 * Wraps the whole array and reads from its start.
	 */
	public static AcceleratedRingEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}	
}
