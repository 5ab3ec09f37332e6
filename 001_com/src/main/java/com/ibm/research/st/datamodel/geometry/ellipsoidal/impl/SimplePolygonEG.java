package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.topology.eg.PointInPolygonAlgorithmEG;
import com.ibm.research.st.algorithms.topology.eg.internal.RingAnalysis;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISimplePolygonEG;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * <code>SimplePolygonEG</code> is a <code>ISimplePolygonEG</code> that is based on the
 * <code>IRingEG</code> that provides locations of POLES. It makes use of RingAnalysis algorithm, to determine
 * if any POLE is case properly inside or outside the polygon.
 * 
 * For degenerate rings and a degenerate polygon, it uses a default pole location analysis result
 * instead of analysing the boundary.
  */
public class SimplePolygonEG extends AbstractSimplePolygonEG{
	private static final long serialVersionUID = 2212264888456135515L;

	/**
	 * A {@link SimplePolygonEG} needs to have a boundary and
	 * also needs location of poles (whether PoleInsideTheBoundary)
	 */
	protected IRingEG boundary;	

	/**
	 * Empty constructor
	 */
	protected SimplePolygonEG()
	{

	}

	/**
	 * Constructs a valid instance of <code>SimplePolygonEG</code> from an
	 * exterior ring that is passed as a parameter. The pole locations are determined
	 * by <code>RingAnalysis.AnalyzeBoundary</code>.
	 * @throws IllegalArgumentException if the pole locations cannot be determined.
	 * @param boundary a <code>IRingEG</code> which is the boundary of this
	 *            <code>SimplePolygonEG</code>
	 */
	public SimplePolygonEG(IRingEG boundary){
		// A degenerate ring is not analysed; the default pole location result is used instead.
		boolean isBoundaryDegenerate = boundary.isDegenerate();
		this.boundary = boundary;
		if (!isBoundaryDegenerate) {
			try {
				// A failure of the pole analysis is rethrown as IllegalArgumentException, with the
				// cause attached.
				RingAnalysis.PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
				setPoleLocations(result);
			} catch (STException e) {
				throw new IllegalArgumentException
				("Error occurred while constructing a simple polygon - cannot determine location of Poles", e);
			}
		} else {
			RingAnalysis.PoleLocationAnalysisResult result = new RingAnalysis.PoleLocationAnalysisResult();
			setPoleLocations(result);
		}
	}

	/**
	 * Constructs a valid instance of <code>SimplePolygonEG</code> from an
	 * exterior ring that is passed as a parameter. The pole locations are determined
	 * by <code>RingAnalysis.AnalyzeBoundary</code>; if they disagree with the given north pole
	 * indicator, the ring is reversed.
	 * @param ring a <code>IRingEG</code> which is the boundary of this <code>SimplePolygonEG</code>
	 * @param isNorthPoleInteriorPoint whether the user indicates that the north pole is an interior point in the polygon
	 * @throws IllegalArgumentException if the pole locations cannot be determined. Also if the
	 * north pole lies on the boundary.
	 */
	public SimplePolygonEG(IRingEG ring, boolean isNorthPoleInteriorPoint){
		boolean isDegenerate = ring.isDegenerate();
		boundary = ring;
		if(isDegenerate == false){
			// throw exception if ring contains segment passing through the North Pole
			// Ambiguous
			boolean isNorthPoleOnBoundary = false;
			// The double cast through a raw List is needed to view the segments as ISegmentEG; it
			// is unchecked.
			for(ISegmentEG seg: (List<ISegmentEG>) (List) ring.getSegments()){
				if(seg.hasNorthPole()){
					isNorthPoleOnBoundary = true;
					break;
				}
			}
			// With the north pole on the boundary, it is neither inside nor outside. The flag
			// therefore cannot choose an orientation, so construction is refused.
			if(isNorthPoleOnBoundary){
				throw new IllegalArgumentException("This method cannot be used to construct a polygon with the North Pole as a point on the boundary.");
			}
			
			try {
				RingAnalysis.PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
				setPoleLocations(result);
			} catch (STException e) {
				throw new IllegalArgumentException
				("Error occurred while constructing a simple polygon - cannot determine location of Poles", e);
			}
			if (ring.isDegenerate() && (containsNorthPole != isNorthPoleInteriorPoint)) {
				throw new IllegalArgumentException
				("This method cannot be used to construct a polygon that is degenerate and not the north or south pole.");
			}
			// Ring orientation decides which side is interior. Reversing the ring swaps inside and
			// outside, so pole locations are analysed again for the reversed boundary.
			if (containsNorthPole != isNorthPoleInteriorPoint) {
				boundary = ring.reverse();
				try {
					RingAnalysis.PoleLocationAnalysisResult result = RingAnalysis.AnalyzeBoundary(boundary);
					setPoleLocations(result);
				} catch (STException ste) {
					ste.printStackTrace();
					throw new IllegalArgumentException("Pole location analysis results failed");
				}
			}
		} else { //isDegenerate == true
			RingAnalysis.PoleLocationAnalysisResult result = new RingAnalysis.PoleLocationAnalysisResult();
			setPoleLocations(result);
		}
	}


	@Override
    public IRingEG getExteriorRing() {
		return boundary;
	}


	@Override
	public boolean containsPoint(IPointEG point) throws STException {
		boolean result =  PointInPolygonAlgorithmEG.pointInPolygon(this,point);
		return result;
	}
	
	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operation) throws STException {
		return operation.computeResult(this);
	}
	
	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	@Override
	public ISimplePolygonEG mutate(IGeometryFactoryEG gfact) {	
		// Only the exterior ring is passed, so pole locations come from the ring again rather than
		// from this polygon's fields.
		return gfact.createSimplePolygon(getExteriorRing());
	}
	
	@Override
	public IRingEG getNonDegenerateExteriorRing() throws STException {
		return boundary.getNonDegenerateRing();
	}
	
	@Override
    public String getGeometryType() {
		return "SimplePolygon"; 
	}

	/**
	 * Provide a compact, binary serialisation used to persist or communicate a geometry. 
	 */
	@Override
    public byte[] serialize() {
		// The type name must match a GeometryType constant, as in the other geometries.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] exteriorRingSer = getExteriorRing().serialize();
		// int geometry type + one sign byte + exterior ring
		ByteBuffer buf = ByteBuffer.allocate(5 + exteriorRingSer.length);
		buf.putInt(geomType);	
		byte sign = (byte) 0;        // no sign information for a polygon
		buf.put(sign);         
		buf.put(exteriorRingSer);
		return buf.array();
	}
	
	/**
	 * Deserialise a SimplePolygonEG from binary
	 */
	public static SimplePolygonEG deserialize(ByteBuffer buf) {
		buf.getInt(); //geomType is not used here.
		buf.get(); //sign is not used here.
		IRingEG extRing = RingEG.deserialize(buf);
		// The stored boundary is the ring after any reversal, so analysing it again sees the same
		// orientation.
		return new SimplePolygonEG(extRing); //don't maintain any information about the original poles
	}
	
	/**
	 * Deserialise a SimplePolygonEG from binary
	 */
	public static SimplePolygonEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}

}
