package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.topology.projections.IPointProjectionAlgorithm;
import com.ibm.research.st.algorithms.topology.projections.PointProjBetweenEllipsoidAndExtendedSphere;
import com.ibm.research.st.algorithms.topology.projections.ProjBetweenEllipsoidAndExtendedSphere;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.ILineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.IPointSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.LineSegmentSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.PointSG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.SphericalUtil;
import com.ibm.research.st.util.LatLongUtil;
import com.ibm.research.st.util.Vector3DUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * <code>ShortLineSegmentEG</code> is a <code>ILineSegmentEG</code>
 * that is guaranteed to have length less than 180 degrees. It does not
 * contain any normalization processing to maintain the short property.
 * 
 * It means that a ShortLineSegment cannot contain the pole but it can touch
 * the pole as a single point or be coincident with a meridian.
 * 
 */
public class ShortLineSegmentEG extends AbstractSegmentEG implements ILineSegmentEG {

	private static final long serialVersionUID = -4312391709515411441L;

	/**
	 * Constructs a valid ShortLineSegment object, from two IPointEG points.
	 * 
	 * @param startPoint
	 *            First end point of the segment
	 * @param endPoint
	 *            Second end point of the segment
	 */
	public ShortLineSegmentEG(IPointEG startPoint, IPointEG endPoint){
		// No check is made here that the endpoints are not antipodal; isValid reports that.
		super(startPoint, endPoint);
	}

	protected ShortLineSegmentEG(){

	}

	/**
	 * It returns the length, between the endpoints of this <code>ISegmentEG</code>
	 * instance, in meters.
	 * 
	 * @return The length of this <code>ISegmentEG</code>.
	 */
	@Override
    public double getLength(){
		double length = STConstants.DEFAULT_METRIC.distance(startPoint, endPoint);
		return length;
	}

	/**
	 * It returns the azimuth, between the start point to the end point of this <code>ISegmentEG</code>
	 * instance, in degrees. It computes a heading from the first point to the second point.
	 * 
	 * @return The azimuth of this <code>ISegmentEG</code>.
	 */
	@Override
    public double getAzimuth(){
		double azimuth = STConstants.DEFAULT_METRIC.azimuth(startPoint,endPoint);
		return azimuth;
	}

	/**
	 *  Handling of poles in a correct way requires a huge number of checkings,
	 *  transformations etc. Here we give a simple solution to this problem -
	 *  projection to a sphere, then finding midPt, and then projecting back to
	 *  ellipsoid.
	 * 
	 * {@inheritDoc}
	 * @throws STException 
	 * 
	 */
	@Override
    public IPointEG getMidPoint() throws STException{
		// The midpoint is found on the sphere and mapped back to the ellipsoid, so it is not
		// exactly the ellipsoidal geodesic midpoint.
		ProjBetweenEllipsoidAndExtendedSphere palgo = new ProjBetweenEllipsoidAndExtendedSphere();
		IPointSG firstPointSG = palgo.getSpherePoint(startPoint);
		IPointSG secondPointSG = palgo.getSpherePoint(endPoint);
		double[] firstPointVector = SphericalUtil.convertPolarToEuclidean(firstPointSG);
		double[] secondPointVector = SphericalUtil.convertPolarToEuclidean(secondPointSG);
		double[] midPointVector;
		try {
			// Averaging the two unit vectors and renormalising gives the point halfway along the
			// shorter great-circle arc. For antipodal endpoints the average is the zero vector,
			// which has no direction.
			midPointVector = Vector3DUtil.getLinearCombinationVector(firstPointVector, secondPointVector, 0.5);
			midPointVector = Vector3DUtil.normalizeVectorToUnitVector(midPointVector);
			IPointEG midPt = palgo.getEllipsoidPoint(SphericalUtil.getSpherePointFromVectorRepresentation(midPointVector));
			return midPt;
		} catch (STException ste) {
			return null;
		}
	}


	/**
	 * It returns the latitude extents of this line segment. It is
	 * not valid when the given <code>ILineSegmentEG</code> instance passes a pole.
	 * It projects the endpoints of this LS to the sphere, gets the extents in 
	 * latitude direction, and then projects the extents back to the ellipsoid.
	 * Note that the latitude-longitude projection is not exact, so this method 
	 * may not return the exact correct extents.
	 * 
	 * @return an instance of the class <code>double[]</code> that contains a pair
	 *         of the lower and the upper bound of latitude extents of this
	 *         <code>ILineSegmentEG</code>.
	 */
	@Override
	public double[] getExtentsLatitude(){
		double[] extentsLat = new double[2];

		IPointProjectionAlgorithm<IPointEG, IPointSG> pointProj = new PointProjBetweenEllipsoidAndExtendedSphere();

		IPointSG pt1 = pointProj.getPointForwardDirection(startPoint);
		IPointSG pt2 = pointProj.getPointForwardDirection(endPoint);
		ILineSegmentSG lsSphere = new LineSegmentSG(pt1, pt2);
		double[] extentsLatOnSphere = lsSphere.getExtentsLatitude();

		// Only the latitude of the back-projected points is read, so longitude 0 is used for both.
		IPointSG sgpt = new PointSG(extentsLatOnSphere[0], 0.0);
		IPointEG pt3 = pointProj.getPointReverseDirection(sgpt);
		sgpt = new PointSG(extentsLatOnSphere[1], 0.0);
		IPointEG pt4 = pointProj.getPointReverseDirection(sgpt);

		extentsLat[0] = pt3.getLatitude();
		extentsLat[1] = pt4.getLatitude();
		return extentsLat;

	}

	/**
	 * It returns the longitude extents of this line segment. It is valid in
	 * all the conditions.
	 * 
	 * @return an instance of the class <code>double[]</code> which is an pair
	 *         of the lower and the upper bound of longitude extents of this
	 *         <code>ISegmentEG</code> instance. Note if LS passes through north 
	 *         pole or south pole or both, then it will return -180 and 180.
	 */
	@Override
	public double[] getExtentsLongitude(){
		double[] extentsLon = new double[2];
		// An endpoint at a pole, or a path over a pole, touches every meridian, so the full range
		// -180 to 180 is returned.
		if (doesLSPassThroughPoles()) {
			extentsLon[0] = -180;
			extentsLon[1] = 180;
			return extentsLon;
		}
		else {
			double p0Lon = startPoint.getLongitude();
			double p1Lon = endPoint.getLongitude();
			double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(p0Lon, p1Lon);
			// When the shortest signed difference is negative, the end point is the lower bound.
			// The lower bound may be numerically greater than the upper when the segment crosses
			// the ±180 meridian.
			if (signedLonDiff < 0) {
				extentsLon[0] = p1Lon;
				extentsLon[1] = p0Lon;
				return extentsLon;
			} else {
				extentsLon[0] = p0Lon;
				extentsLon[1] = p1Lon;
				return extentsLon;
			}
		}
	}

	/**
	 * It checks whether the given line segment passes through a pole or
	 * not. 
	 * @return true if line segment passes through a pole; false otherwise
	 */
	protected boolean doesLSPassThroughPoles() {
		if (isAnyEndPointAPolarPoint()) {
			return true;
		}
		// Endpoints whose longitudes are 180 apart, such as 10 and -170, lie on one meridian
		// circle, and the path between them goes over a pole.
		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
		boolean result = LatLongUtil.areLongitudesEqual(Math.abs(signedLonDiff), 180);
		return result;
	}

	/**
	 * It checks whether this line segment intersects the north pole or not.
	 * 
	 * @return true if point lies on the north pole; false otherwise.
	 */
	@Override
	public boolean hasNorthPole() {
		boolean check = LatLongUtil.areLatitudesEqual(startPoint.getLatitude(),90) ||
				LatLongUtil.areLatitudesEqual(endPoint.getLatitude(),90);
		if (check) return true;
		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
		check = LatLongUtil.areLongitudesEqual(Math.abs(signedLonDiff), 180);
		if (check) {
			// Along the meridian circle, the path over the north pole covers (90 - lat1) + (90 -
			// lat2) degrees of latitude. For latitudes 60 and 70 that is 50 < 180, so it is the
			// short path. For latitudes -60 and 10 it is 230, so the short path goes south
			// instead. This is below 180 exactly when lat1 + lat2 > 0.
			double latTravelled = 180 - startPoint.getLatitude() - endPoint.getLatitude();
			if (latTravelled < 180) {
				return true;
			}
			return false;
		} else {
			return false;
		}

	}
	

	/**
	 * It checks whether this line segment intersects the south pole or not.
	 * 
	 * @return true if point lies on the south pole; false otherwise.
	 */
	@Override
	public boolean hasSouthPole() {
		boolean check = LatLongUtil.areLatitudesEqual(startPoint.getLatitude(),-90) ||
				LatLongUtil.areLatitudesEqual(endPoint.getLatitude(),-90);
		if (check) return true;
		double signedLonDiff = LatLongUtil.signedShortestLongitudeDifference(startPoint.getLongitude(), endPoint.getLongitude());
		check = LatLongUtil.areLongitudesEqual(Math.abs(signedLonDiff), 180);
		if (check) {
			// The path over the south pole covers (90 + lat1) + (90 + lat2) degrees, which is
			// below 180 exactly when lat1 + lat2 < 0. When the sum is exactly 0 the endpoints are
			// antipodal and neither pole check returns true; isValid rejects such segments.
			double latTravelled = 180 + startPoint.getLatitude() + endPoint.getLatitude();
			if (latTravelled < 180) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether any of this <code>ILineSegmentEG</code>'s end points has pole
	 * coordinates or the segment passes through a pole, and returns true or false accordingly.
	 * 
	 * @return <code>true</code> if an end point of this <code>ILineSegmentEG</code> has
	 *         polar coordinates or the segment passes through a pole.
	 */
	@Override
	public boolean hasAPole() {
		return (isAnyEndPointAPolarPoint() || 
				doesLSPassThroughPoles()	  );
	}

	/**
	 * Returns a <code>ILineSegmentEG</code> instance, which is the reverse of this
	 * <code>ShortLineSegmentEG</code> instance.
	 * 
	 * @return a <code>ILineSegmentEG</code> instance.
	 */
	@Override
	public ILineSegmentEG reverse(){   
		// The result is a new segment with swapped endpoints and is not equal to this one under
		// equals.
		return (new ShortLineSegmentEG(endPoint, startPoint));

	}

	/**
	 * Checks whether an instance of the class <code>ShortLineSegmentEG</code> is valid or not.
	 * The segment is valid if the superclass considers it valid and the two end points are not antipodal
	 * @return true if ellipsoid length line segment is valid, false otherwise.
	 */
	@Override
	public boolean isValid() throws STException {
		// Antipodal endpoints have no unique shorter great-circle path, so such a segment cannot
		// be short.
		return super.isValid() && !LatLongUtil.arePointsAntipodal(
				startPoint.getLatitude(), startPoint.getLongitude(), 
				endPoint.getLatitude(), endPoint.getLongitude()
		);
	}

	/**
	 * Checks whether this <code>ShortLineSegmentEG</code> instance is geographic point or not.
	 * 
	 * @return true if the instance a point.
	 * */
	@Override
    public boolean isDegenerate() {
		// The segment is degenerate when its endpoints are equal within precision.
		boolean result = LatLongUtil.arePointsEqualWithPrecision(startPoint, endPoint);
		return result;
	}

	/**
	 * Check if this <code>ISegmentEG</code> instance is equal to an object
	 * given as a parameter.
	 * 
	 * @return <code>true</code> if the given object is a
	 *         <code>ShortLineSegmentEG</code> and the two end points for both objects
	 *         are equal.
	 */
	@Override
    public boolean equals(Object o){
		// Equality depends on direction, so a segment and its reverse are not equal.
		if ((o == null) || !(o instanceof ShortLineSegmentEG))
			return false;

		if (this == o)
			return true;

		// The cast to the superclass gives access to the other segment's endpoint fields.
		AbstractSegmentEG that = (AbstractSegmentEG) o;

		boolean result = (startPoint.equals(that.startPoint) && endPoint.equals(that.endPoint));
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is order-sensitive, which matches the directional equals.
		int hashes[] = new int[2];
		hashes[0] = startPoint.hashCode();
		hashes[1] = endPoint.hashCode();
		return Arrays.hashCode(hashes);
	}

	/* public computational methods */

	/**
	 * Applies the operation to this segment as its operand.
	 *  
	 *  For example:
	 *  <pre>
	 *     IBinaryExpression<ISegmentEG, T> op = ...;
	 *     // set sgr as the first argument of the binary operation
	 *     IUnaryExpression<ISegmentEG> uop = sgr.setAsFirstOperandOf(op);
	 *     // now apply binary operation to the partially applied operation
	 *     T result = sgr.setAsOperandAndComputeResultOf(uop);
	 *  </pre>   
	 * @param operation the unary operation
	 * @return the result of the operation
	 * @throws STException 
	 */
	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operation) throws STException {
		return operation.computeResult(this);
	}
	
	/**
	 * Applies the operation to this segment as the first parameter of 
	 * the operation.  
	    The return value is an incomplete operation that
	 * can be used as an operand, for example:
	 * <pre>
	 *     IBinaryExpression<ISegmentEG, T> op = ...;
	 *     
	 *     // this is a partial operation
	 *     IUnaryExpression<ISegmentEG> uop = sgr.setAsFirstOperandOf(op);
	 *     
	 *     // we can use the operation as an operand to another segment
	 *     ISegmentEG anotherSegment = ...;
	 *     // now apply binary operation to the partially applied operation
	 *     T result = anotherSegment.setAsOperandAndComputeResultOf(uop);
	 * </pre>   
	 * @param expression the binary operation
	 * @return the partially applied operation
	 * @throws STException 
	 */
	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}
	
	/* convenience methods */

	@Override
	public boolean isLongSegment() {
		// This class always reports itself as short.
		return false;
	}
	
	/**
	 * Mutates the segment into a new one using the given geometry factory.
	 */
	@Override
	public ILineSegmentEG mutate(IGeometryFactoryEG gfact) {		
		// The factory decides the concrete segment type built from these endpoints.
		return gfact.createLineSegment(getStartPoint(), getEndPoint());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG#getGeometryType
	 * ()
	 */
	@Override
	public String getGeometryType() {
		return "ShortLineSegment"; 
	}

	@Override
	public byte[] serialize() {
		// The string from getGeometryType must name a GeometryType constant. Changing it changes
		// or breaks the serialised type id.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		byte[] startPointSer = getStartPoint().serialize();
		byte[] endPointSer = getEndPoint().serialize();
		byte sign = (byte) 0;
		// int geometry type + one sign byte + both end points
		ByteBuffer buf = ByteBuffer.allocate(5 + startPointSer.length + endPointSer.length);
		buf.putInt(geomType);	
		buf.put(sign);        //no sign information for segment
		buf.put(startPointSer);
		buf.put(endPointSer);
		return buf.array();
	}
	
	/**
	 * Deserialise a ShortLineSegmentEG from binary
	 */
	public static ShortLineSegmentEG deserialize(ByteBuffer buf) {
		// This read must follow the layout written by serialize: 4-byte type, 1 sign byte, start
		// point, end point. The buffer is left positioned just after the end point, so callers can
		// keep reading.
		buf.getInt(); //geomType is not used here.
		buf.get(); //sign is not used here.
		PointEG startPoint = PointEG.deserialize(buf);
		PointEG endPoint = PointEG.deserialize(buf);
		return new ShortLineSegmentEG(startPoint, endPoint);
	}
	
	/**
	 * Deserialise a ShortLineSegmentEG from binary
	 */
	public static ShortLineSegmentEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}

}
