/*
 * Wraps a polygon bounded by one exterior ring so that its extents, bounding box and
 * non-degenerate exterior ring are computed once and then reused. On construction the ring is
 * converted through the accelerated factory. Each getter fills its cache field from the inherited
 * computation on first call. serialize writes the cached values, the pole-location analysis, the
 * non-degenerate ring's segments and the exterior ring's own serialized bytes. deserialize
 * consumes these in that order from one buffer and hands them to set, which also restores the pole
 * locations.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.internal.RingAnalysis;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.RingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.SimplePolygonEG;
import com.ibm.research.st.util.SerializationUtil;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedSimplePolygonEG extends SimplePolygonEG implements Serializable {
	/** For Java serialization */
	private static final long serialVersionUID = 4673916094384196009L;

	private double[] latExtents = null;
	private double[] lonExtents = null;
	private IRingEG nonDegenerateBoundary = null;
	private IBoundingBoxEG bbox = null;
	
	/**
	 * The ring is converted through the accelerated factory so the stored boundary produces
	 * accelerated geometries.
	 */
	public AcceleratedSimplePolygonEG(IRingEG ring) {
		super(ring.mutate(AcceleratedGeometryFactoryEG.getInstance()));
	}

	/**
	 * Same conversion, and the caller's north-pole-interior flag is passed on to the parent.
	 */
	public AcceleratedSimplePolygonEG(IRingEG ring, boolean isNorthPoleInteriorPoint) {
		super(ring.mutate(AcceleratedGeometryFactoryEG.getInstance()), isNorthPoleInteriorPoint);
	}

	/**
	 * Leaves every field empty; deserialize must follow it with set before the polygon is used.
	 */
	protected AcceleratedSimplePolygonEG() {}
	
	/**
	 * Writes the inherited boundary field directly, bypassing the factory conversion the public
	 * constructors perform, and restores pole locations from the stored analysis result.
	 */
	private void set(IRingEG ring, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox, RingAnalysis.PoleLocationAnalysisResult poleLocationAnalysisResult, IRingEG nonDegenerateBoundary) {
		this.boundary = ring;
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
		this.nonDegenerateBoundary = nonDegenerateBoundary;
		setPoleLocations(poleLocationAnalysisResult);
	}
	
	@Override
	public double[] getExtentsLatitude() {
		if(latExtents == null) {
			latExtents = super.getExtentsLatitude();
		}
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
	public IRingEG getNonDegenerateExteriorRing() throws STException {
		if(nonDegenerateBoundary == null) {
			nonDegenerateBoundary = super.getNonDegenerateExteriorRing();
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

		// reuses the ring serialization, but in addition
		// will serialize the non-degenerate boundary
		byte[] exteriorRingSer = getExteriorRing().serialize();
		
		// creates non-degenerate ring and gets segments from it
		byte[] nonDegenerateExteriorRingSer = null;
		// Any failure to build the non-degenerate ring is rethrown unchecked, so serialize either
		// returns complete bytes or throws.
		try {
			List<? extends ISegmentEG> nonDegenerateRingSegments;
			// The first call fills the cache, so the second call returns the same ring.
			if(getNonDegenerateExteriorRing() != null) {
				nonDegenerateRingSegments = (List<? extends ISegmentEG>) getNonDegenerateExteriorRing().getSegments();
			} else {
				nonDegenerateRingSegments = new ArrayList<>();
			}
			nonDegenerateExteriorRingSer = SerializationUtil.serializeSegmentList(nonDegenerateRingSegments);
		} catch (STException e) {
			throw new IllegalStateException(e);
		}
		
		byte[] poleAnalysisSer = null;
		try {
			// The pole-location analysis is stored so that deserialize can restore it through
			// setPoleLocations.
			poleAnalysisSer = SerializationUtil.getPoleAnalysis(this);
		} catch (STException e) {
			throw new IllegalStateException(e);
		}
		
		// Fixed overhead matches the ring: 5 bytes of type and version, 32 bytes of extents and 32
		// bytes of bounding box read back as four doubles; the three variable-length parts follow.
		ByteBuffer buf = ByteBuffer.allocate(5 + poleAnalysisSer.length + nonDegenerateExteriorRingSer.length + exteriorRingSer.length + 48 + 16);
		buf.putInt(geomType);
		buf.put((byte) 1); // version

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

		// This order (pole analysis, then non-degenerate segments, then exterior ring) must match
		// the reads in deserialize.
		buf.put(poleAnalysisSer);
		buf.put(nonDegenerateExteriorRingSer);
		buf.put(exteriorRingSer);
		
		return buf.array();
	}
	
	public static AcceleratedSimplePolygonEG deserialize(ByteBuffer buf) {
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

		// Reads the analysis written by getPoleAnalysis, leaving the buffer at the non-degenerate
		// segment list.
		RingAnalysis.PoleLocationAnalysisResult poleLocationAnalysisResult =  SerializationUtil.deserializePoleAnalysis(buf);
		
		List<? extends ISegmentEG> nonDegenerateSegments = SerializationUtil.deserializeSegmentList(buf, true);			
		IRingEG nonDegenerateRing;
		// The restored non-degenerate ring is a plain RingEG; an empty list becomes null so the
		// getter recomputes it on request.
		if(!nonDegenerateSegments.isEmpty()) {
			nonDegenerateRing = new RingEG(nonDegenerateSegments);
		} else {
			nonDegenerateRing = null;
		}
		
		// The exterior ring bytes are parsed with AcceleratedRingEG's layout, header and cached
		// values included. Because the ring is the last part, the buffer ends up just past the
		// polygon's bytes.
		IRingEG extRing = AcceleratedRingEG.deserialize(buf);

		AcceleratedSimplePolygonEG result = new AcceleratedSimplePolygonEG();
		result.set(extRing, latExts, lonExts, bb, poleLocationAnalysisResult, nonDegenerateRing);

		return result;
	}	
	
	/**
	 * Wraps the whole array and reads from its start.
	 */
	public static AcceleratedSimplePolygonEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
}
