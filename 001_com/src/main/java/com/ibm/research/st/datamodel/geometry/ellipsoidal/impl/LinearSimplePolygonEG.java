package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.topology.eg.PointInPolygonAlgorithmEG;
import com.ibm.research.st.algorithms.topology.eg.internal.RingAnalysis;
import com.ibm.research.st.algorithms.topology.eg.internal.RingAnalysis.PoleLocationAnalysisResult;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearSimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The implementation of a Linear Simple Polygon, a simple polygon on the ellipsoid defined by a linear ring.
 *
 */
public class LinearSimplePolygonEG extends AbstractSimplePolygonEG implements ILinearSimplePolygonEG {
	private static final long serialVersionUID = -4027099088782051131L;
	
	// The boundary as a Linear Ring
	protected ILinearRingEG boundary;
	
	/**
	 * Construct a linear simple polygon using the given linear ring. The linear 
	 * ring will be the boundary of the polygon.
	 * 
	 * @param boundary The linear ring that forms the boundary of the polygon
	 */
	public LinearSimplePolygonEG(ILinearRingEG boundary) {

		init(boundary);
	}

	/**
	 * A degenerate ring skips pole analysis and gets a default PoleLocationAnalysisResult.
	 * Otherwise an STException from the analysis is rethrown as IllegalArgumentException, so
	 * construction either sets pole locations or fails.
	 */
	private void init(ILinearRingEG boundary) throws IllegalArgumentException {
		boolean isDegenerate = boundary.isDegenerate();
		
		this.boundary = boundary;
		
		if (!isDegenerate) {
			try {
				// Determine on which side of the boundary the polar point lies
				PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
				setPoleLocations(result);
			} catch (STException e) {
				throw new IllegalArgumentException("Error occurred while constructing a simple polygon - cannot determine location of Poles", e);
			}
		} else { // Polar Points not contained inside
			PoleLocationAnalysisResult result = new PoleLocationAnalysisResult();
			setPoleLocations(result);
		}
	}
	
	/**
	 * Construct a linear simple polygon using the given linear ring. The linear ring will be the boundary of the polygon.
	 * The second parameter indicates which of the north or south poles is an interior point of this polygon. If it is set
	 * to true then north pole is considered to be an interior point, if set to false then the south pole is interior point.
	 * 
	 * @param ring			The linear ring that forms the boundary of the polygon
	 * @param isNorthPoleInteriorPoint	 If true then north pole is an interior point, if set to false then the south pole 
	 * is interior point.
	 */
	public LinearSimplePolygonEG(ILinearRingEG ring, boolean isNorthPoleInteriorPoint) {
		
		// The flag is met by choosing the ring's orientation. If the analysis puts the North Pole
		// on the wrong side, the reversed ring is stored instead. For a degenerate ring the flag
		// is ignored.
		boolean isDegenerate = ring.isDegenerate();
		
		if (!isDegenerate) {
		
			// Determine if poles are located on the boundary
			boundary = ring;
			// Rings that pass through the North Pole are rejected before any pole analysis runs,
			// since the flag is stated in terms of that pole.
			boolean isNorthPoleOnBoundary = false;
			List<? extends ILineSegmentEG> segments = (List<? extends ILineSegmentEG>) boundary.getSegments();
			for (ILineSegmentEG seg : segments) {
				if (seg.hasNorthPole()) {
					isNorthPoleOnBoundary = true;
					break;
				}
			}
			
			if (isNorthPoleOnBoundary) {
				throw new IllegalArgumentException("This method cannot be used to construct a polygon with the North Pole as a point on the boundary.");
			}
			
			try {
				PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
				setPoleLocations(result);
			} catch (STException e) {
				throw new IllegalArgumentException("Error occurred while constructing a simple polygon - cannot determine location of Poles", e);
			}
			
			// containsNorthPole was set by setPoleLocations from the analysis above. Reversing
			// swaps inside and outside, so the reversed ring is analysed again to refresh every
			// pole flag, not only the northern one.
			if (this.containsNorthPole != isNorthPoleInteriorPoint) {
				// If the pole locations are not equal and we reverse the ring then this 
				// will flip the location of the poles inside and outside of the ring.
				try {
					boundary = ring.reverse();
					PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
					setPoleLocations(result);
				} catch (STException ste) {
					ste.printStackTrace();
					throw new IllegalArgumentException("Pole analysis results are incorrect");
				}
			}
		} else { // Polar Points not contained inside
			boundary = ring;
			PoleLocationAnalysisResult result = new PoleLocationAnalysisResult();
			setPoleLocations(result);
		}
	}

	/**
	 * Convenience constructor that takes a list of points rather than a linear ring
	 * @param points
	 */
	public LinearSimplePolygonEG(List<? extends IPointEG> points) {
		// The points go through LinearRingEG's list constructor, which passes them through
		// closePoints before init runs.
		init(new LinearRingEG(points));
	}

	protected LinearSimplePolygonEG() {
		
	}

	/**
	 * Returns a linear ring representing the outer boundary of the polygon
	 * @return a ILinearRingEG
	 */
	@Override
	public ILinearRingEG getExteriorRing() {
		return boundary;
	}
	
	/**
	 * Determine whether a given point lies in this polygon or not.
	 * 
	 * @param point The point to check for inside-ness/outside-ness of polygon
	 * @return true if the point lies in the polygon, false otherwise
	 * @throws STException thrown if this method is unable to compute whether the point is inside the Polygon.
	 */
	@Override
	public boolean containsPoint(IPointEG point) throws STException {	
		boolean result = PointInPolygonAlgorithmEG.pointInPolygon(this, point);
		return result;
	}

	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> expression)
			throws STException {
		return expression.computeResult(this);
	}

	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	
	/**
	 * Create a mutant ILinearSimplePolygonEG from this one.
	 */
	@Override
	public ILinearSimplePolygonEG mutate(IGeometryFactoryEG gfact) {
		return gfact.createLinearSimplePolygon(getExteriorRing().getPoints());
	}

	@Override
	public ILinearRingEG getNonDegenerateExteriorRing() throws STException {
		// May return null when every boundary segment is degenerate.
		return boundary.getNonDegenerateRing();
	}

	@Override
	public String getGeometryType() {
		return "LinearSimplePolygon";
	}
	
	@Override
	public byte[] serialize() {
		// Layout is a 4-byte type id, an attribute byte (always 0), then the ring's full record
		// with its own type id and attribute byte. For a ring record of n bytes the result has 5 +
		// n bytes.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] exteriorRingSer = getExteriorRing().serialize();
		ByteBuffer buf = ByteBuffer.allocate(4 + 1 + exteriorRingSer.length);
		buf.putInt(geomType);
		buf.put((byte) 0); // no LinearSimplePolygonEG attributes are present in ser format
		buf.put(exteriorRingSer);
		return buf.array();
	}
	
	public static LinearSimplePolygonEG deserialize(ByteBuffer buf) {
		
		// skip geometry type and attribute byte
		buf.getInt();
		buf.get();
		
		// LinearRingEG.deserialize skips the ring's own header, so both 5-byte headers are
		// consumed in order.
		ILinearRingEG extRing = LinearRingEG.deserialize(buf);
		// Pole locations are recomputed from the stored ring. An orientation chosen by the
		// pole-flag constructor survives because that constructor stores the possibly reversed
		// ring as the boundary.
		return new LinearSimplePolygonEG(extRing);
	}
	
	public static LinearSimplePolygonEG deserialize(byte[] b) {
		
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);		
	}
	
}
