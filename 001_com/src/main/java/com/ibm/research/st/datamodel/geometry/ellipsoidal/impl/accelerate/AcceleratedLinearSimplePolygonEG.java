/*
 * Represents a polygon with a single exterior ring. Its latitude and longitude extents, bounding
 * box and non-degenerate exterior ring are computed by the superclass on first request and then
 * kept in fields. serialize writes those kept values, the pole-location analysis and both rings
 * into one buffer. deserialize can then rebuild the polygon through the protected no-argument
 * constructor and set without recomputing any of them. The public constructors pass the input ring
 * or points through the accelerated factory before the superclass receives them.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.algorithms.topology.eg.internal.RingAnalysis;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LinearSimplePolygonEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedLinearSimplePolygonEG extends LinearSimplePolygonEG {

	private static final long serialVersionUID = -376322101661118386L;

	/**
	 * These fields are filled by the first call of the matching getter, or directly by set during
	 * deserialization; null means not yet computed.
	 */
	private double[] latExtents = null;
	private double[] lonExtents = null;
	private ILinearRingEG nonDegenerateBoundary = null;
	private IBoundingBoxEG bbox = null;
	
	/**
	 * The superclass gets the result of mutating the ring with the accelerated factory singleton,
	 * not the caller's ring object.
	 */
	public AcceleratedLinearSimplePolygonEG(ILinearRingEG lRing){
		super(lRing.mutate(AcceleratedGeometryFactoryEG.getInstance()));
	}
	
	public AcceleratedLinearSimplePolygonEG(List<? extends IPointEG> points){
		// Each point is converted through the accelerated factory, and the resulting list is
		// wrapped in an AcceleratedLinearRingEG that becomes the exterior ring.
		super(new AcceleratedLinearRingEG(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), points)));
	}
	
	public AcceleratedLinearSimplePolygonEG(ILinearRingEG ring, boolean isNorthPoleInteriorPoint) throws STException {
		// Delegates to the protected constructor with the accelerated factory singleton; the flag
		// is passed through unchanged to the superclass.
		this(AcceleratedGeometryFactoryEG.getInstance(),ring,isNorthPoleInteriorPoint);
	}
	
	
	/**
	 * Only deserialize calls this. It writes the inherited boundary field directly and restores
	 * pole locations through setPoleLocations, so the superclass analysis is not rerun.
	 * nonDegenerateBoundary may be null, in which case its getter computes it later.
	 */
	private void set(ILinearRingEG ring, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox, RingAnalysis.PoleLocationAnalysisResult poleLocationAnalysisResult, ILinearRingEG nonDegenerateBoundary) {
			this.boundary = ring;
			this.latExtents = latExtents;
			this.lonExtents = lonExtents;
			this.bbox = bbox;
			this.setPoleLocations(poleLocationAnalysisResult);
			this.nonDegenerateBoundary = nonDegenerateBoundary;
		
	}

	/**
	 * Leaves every field unset, so the object is usable only after set fills it.
	 */
	protected AcceleratedLinearSimplePolygonEG(){}
	
	protected AcceleratedLinearSimplePolygonEG(IGeometryFactoryEG gfact, ILinearRingEG ring, boolean isNorthPoleInteriorPoint) {
		super(ring.mutate(gfact),isNorthPoleInteriorPoint);
	}
	
	/**
	 * The same array object is returned on every later call, so a caller that changes its contents
	 * changes what this polygon reports.
	 */
	public double[] getExtentsLatitude() {
		if (this.latExtents == null) {
			this.latExtents = super.getExtentsLatitude();
		}
		return this.latExtents;
	}

	public double[] getExtentsLongitude() {
		if (this.lonExtents == null) {
			this.lonExtents = super.getExtentsLongitude();
		}
		return this.lonExtents;
	}
	
	
	public IBoundingBoxEG getBoundingBox() throws STException {
		if(bbox == null){
			this.bbox = super.getBoundingBox();
		}
		return this.bbox;
	}

	/**
	 * A null result from the superclass leaves the field null, so the superclass is asked again on
	 * the next call.
	 */
	public ILinearRingEG getNonDegenerateExteriorRing() throws STException {
		if(this.nonDegenerateBoundary == null){
			this.nonDegenerateBoundary = super.getNonDegenerateExteriorRing();
		}
		return this.nonDegenerateBoundary;
	}
	
	
	@Override
	public IGeometryFactoryEG getFactory() {
		return  AcceleratedGeometryFactoryEG.getInstance();
	}
	
	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] exteriorRingSer = this.getExteriorRing().serialize();
		
		byte[] nonDegenerateExteriorRingSer = null;
		try{
			@SuppressWarnings("unchecked")
			List<? extends ILineSegmentEG> nonDegenerateRingSegments = (List<? extends ILineSegmentEG>)(this.getNonDegenerateExteriorRing() != null ? this.getNonDegenerateExteriorRing().getSegments() : new ArrayList<ILineSegmentEG>());
			nonDegenerateExteriorRingSer = SerializationUtil.serializeSegmentList(nonDegenerateRingSegments);
		}catch(STException e){
			throw new IllegalStateException(e);
		}
		
		byte[] poleAnalysisSer = null;
		try{
			poleAnalysisSer = SerializationUtil.getPoleAnalysis(this);	
		}catch(STException e){
			throw new IllegalStateException(e);
		}
		
		// The capacity is 4 for the type int, 1 for the marker byte, 64 for the four extent
		// doubles and four bounding-box doubles, plus the three variable parts. For example, parts
		// of 10, 200 and 300 bytes give 5+10+200+300+64 = 579.
		ByteBuffer buf = ByteBuffer.allocate(5 + poleAnalysisSer.length + nonDegenerateExteriorRingSer.length + exteriorRingSer.length + 8*8);
		buf.putInt(geomType);
		// deserialize reads this marker byte and discards it.
		buf.put((byte) 1);
		buf.putDouble(this.getExtentsLatitude()[0]);
		buf.putDouble(this.getExtentsLatitude()[1]);
		buf.putDouble(this.getExtentsLongitude()[0]);
		buf.putDouble(this.getExtentsLongitude()[1]);

		try {
			IBoundingBoxEG bb = this.getBoundingBox();
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			throw new IllegalStateException(e);
		}
		// These puts must stay in the same order as the reads in deserialize, because no lengths
		// or tags separate the parts.
		buf.put(poleAnalysisSer);
		buf.put(nonDegenerateExteriorRingSer);
		buf.put(exteriorRingSer);
		return buf.array();
	}
	

	public static AcceleratedLinearSimplePolygonEG deserialize(ByteBuffer buf) {
		@SuppressWarnings("unused")
		int geometryType = buf.getInt();
		@SuppressWarnings("unused")
		byte type = buf.get();
		
		double latExt1 = buf.getDouble();
		double latExt2 = buf.getDouble();
		double lonExt1 = buf.getDouble();
		double lonExt2 = buf.getDouble();
		double[] latExts = { latExt1, latExt2 };
		double[] lonExts = { lonExt1, lonExt2 };
		
		double lowerLat = buf.getDouble();
		double lowerLon = buf.getDouble();
		double upperLat = buf.getDouble();
		double upperLon = buf.getDouble();
		IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);
		
		// Reading continues from where the bounding box ended, so the pole analysis, segment list
		// and ring must follow in serialize's order.
		RingAnalysis.PoleLocationAnalysisResult poleLocationAnalysisResult = SerializationUtil.deserializePoleAnalysis(buf);
		List<? extends ISegmentEG> nonDegenerateSegments = SerializationUtil.deserializeSegmentList(buf, true);
		ILinearRingEG nonDegenerateRing = null;
		if (!nonDegenerateSegments.isEmpty()) {
			// The ring is rebuilt as a plain LinearRingEG from the segments, not as an accelerated
			// ring.
			nonDegenerateRing = new LinearRingEG((ArrayList)nonDegenerateSegments);
		}
		
		// The exterior ring is read last, leaving the buffer just past it so an enclosing
		// deserializer can keep reading.
		ILinearRingEG extRing = AcceleratedLinearRingEG.deserialize(buf);
		
		AcceleratedLinearSimplePolygonEG result = new AcceleratedLinearSimplePolygonEG();
		result.set(extRing, latExts, lonExts, bb, poleLocationAnalysisResult, nonDegenerateRing);
		return result;
	}

	public static AcceleratedLinearSimplePolygonEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
	

}
