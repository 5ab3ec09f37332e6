/*
 * Models a circle on the earth as a center point and a radius in the datum's distance units, so
 * radius divided by DEFAULT_DATUM.r0 is the angular radius used throughout. The constructor
 * rejects radii at or below a threshold that grows with the segment count, and clamps large radii
 * to just under the distance to the center's antipode. A polygon approximation is built on first
 * use by a full-earth buffering algorithm and cached, and the exterior ring comes from it.
 * Latitude and longitude extents are computed directly from the center and angular radius. The
 * byte form is a type id, a version byte, the radius, then the center's own bytes.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STConstants;
import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.algorithms.topology.eg.BufferingAlgorithmFullEarthEG;
import com.ibm.research.st.datamodel.geometry.IRing;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearSimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.util.DoubleUtil;
import com.ibm.research.st.util.LatLongUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class CircleEG extends AbstractGeometryEG implements ICircleEG {

    protected static final long serialVersionUID = -6244354239627201590L;

    /**
     * Radius in datum distance units. After construction it lies strictly between radiusCheck and
     * π·r0 − radiusCheck.
     */
    protected double radius;

    protected IPointEG center;

    /**
     * Segment count for the polygon approximation. The protected no-argument constructor sets it
     * to 0.
     */
    protected final int nSeg;

    /**
     * Lazily built polygon approximation; null until getLinApprox first runs.
     */
    protected ILinearSimplePolygonEG linApprox;

    /**
     * Synchronized so that concurrent first calls build the cached polygon only once; later calls
     * return the same instance.
     */
    @Override
    public synchronized ILinearSimplePolygonEG getLinApprox() {
        if (this.linApprox == null) {
            BufferingAlgorithmFullEarthEG bAlgo = new BufferingAlgorithmFullEarthEG(this.radius / STConstants.DEFAULT_DATUM.r0, this.nSeg, STConstants.STRETCH_FACTOR_FOR_BUFFERING);
            // Sweeps the full angle 0 to 2π around the center, so the buffered points close the
            // whole ring.
            List<IPointEG> plist = bAlgo.nSidedPointBuffer(this.center.getLatitude(), this.center.getLongitude(), 0.0,
                    2.0 * Math.PI);
            this.linApprox = new LinearSimplePolygonEG(plist);
        }
        return this.linApprox;
    }

    public CircleEG(IPointEG center, double radius) {
        this(center, radius, STConstants.BUFFER_WITH_N_SIDED_CIRCLE);
    }

    public CircleEG(IPointEG center, double radius, int nSeg) {
        // The minimum radius scales with nSeg once nSeg exceeds 2π. For example, nSeg 12 gives
        // 12/(2π) ≈ 1.91 times distancePrecision, while nSeg 4 gives 0.64, which max raises to 1.
        double radiusCheck = STConstants.distancePrecision * Math.max(1.0, nSeg / (2.0 * Math.PI));
        if (radius <= radiusCheck) {
            throw new IllegalArgumentException("Cannot construct a degenerate circle");
        }
        this.center = center;
        // π·r0 is the distance to the antipode. Clamping keeps the circle from reaching or passing
        // it; a larger radius silently becomes the largest allowed value.
        if (radius >= STConstants.DEFAULT_DATUM.r0 * Math.PI - radiusCheck) {
            this.radius = STConstants.DEFAULT_DATUM.r0 * Math.PI - radiusCheck;
        } else {
            this.radius = radius;
        }
        this.nSeg = nSeg;
        this.linApprox = null;
    }

    protected CircleEG() {
        this.nSeg = 0;
    }

    @Override
    public double[] getExtentsLatitude() {
        // Converts the angular radius to degrees and shifts the center latitude by it, capping at
        // the poles. For example, center 80° with 15° of angular radius gives [65, 90].
        double diff = Math.toDegrees(this.radius / STConstants.DEFAULT_DATUM.r0);
        double[] extents = new double[2];
        extents[0] = Math.max(this.center.getLatitude() - diff, -90.0);
        extents[1] = Math.min(this.center.getLatitude() + diff, 90.0);
        return extents;
    }

    @Override
    public double[] getExtentsLongitude() {
        double normR = this.radius / STConstants.DEFAULT_DATUM.r0;
        double clat = Math.toRadians(this.center.getLatitude());
        // Sine of the latitude where the circle touches its easternmost and westernmost meridians.
        // If its magnitude reaches 1, or the radius is a quarter circle or more, the circle covers
        // a pole and the full −180..180 range is kept.
        double sinlat1 = Math.sin(clat) / Math.cos(normR);

        double extentsLon[] = new double[2];
        extentsLon[0] = -180.0;
        extentsLon[1] = 180.0;
        if (normR < Math.PI / 2.0 && Math.abs(sinlat1) < 1.0) {
            double coslat1 = Math.sqrt(1.0 - (sinlat1 * sinlat1));
            // Uses the spherical law of cosines to get the longitude offset of the tangent point.
            // On the equator, clat = 0 gives sinlat1 = 0 and cosDLon = cos(normR), so dLon equals
            // the angular radius; a 10° circle spans ±10°.
            double cosDLon = (Math.cos(normR) - Math.sin(clat) * (sinlat1)) / (Math.cos(clat) * (coslat1));
            double dLon = Math.toDegrees(Math.acos(cosDLon));
            extentsLon[0] = LatLongUtil.addLongitude(this.center.getLongitude(), -dLon);
            extentsLon[1] = LatLongUtil.addLongitude(this.center.getLongitude(), dLon);
        }
        return extentsLon;
    }

    @Override
    public boolean isDegenerate() {
        return DoubleUtil.isEqualWithinPrecision(this.radius, 0.0);
    }

    @Override
    public boolean isValid() throws STException {
        return (this.center.isValid() && DoubleUtil.isGreaterEqualWithinPrecision(this.radius, 0.0));
    }

    @Override
    public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> operator) throws STException {
        return operator.computeResult(this);
    }

    @Override
    public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
        IUnaryExpression<T> ue = expression.setFirstOperand(this);
        return ue;
    }

    @Override
    public double getRadius() {
        return this.radius;
    }

    @Override
    public IPointEG getCenter() {
        return this.center;
    }

    @Override
    public int hashCode() {
        int ptHashCode = this.center.hashCode();
        int radiusHashCode = new Double(this.radius).hashCode();
        return ptHashCode ^ radiusHashCode;
    }

    /**
     * Accepts any ICircleEG. The centers must be equal and the radii equal within DoubleUtil
     * precision.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ICircleEG)) {
            return false;
        }
        if (this == o)
            return true;
        final ICircleEG other = (ICircleEG) o;
        return (other.getCenter().equals(this.center))
                && DoubleUtil.isEqualWithinPrecision(other.getRadius(), this.radius);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": center={ " + this.center.toString() + "}, radius: "
                + Double.toString(this.radius);
    }

    /**
     * Rebuilds through the factory from center and radius only, so the factory decides the segment
     * count.
     */
    @Override
    public ICircleEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createCircle(this.getCenter(), this.getRadius());
    }

    /*----------------
     * IGeometryEG
     *----------------*/
    @Override
    public int getTopologicalDimensionality() {
        // A circle is an area, hence dimension 2.
        return 2;
    }

    /*-----------------
     * ICircleEG
     *-----------------*/
    @Override
    public String getGeometryType() {
        return "Circle";
    }

    @Override
    public boolean isSimple() throws STException {
        return true;
    }

    @Override
    public IPointEG getPointOnSurface() throws STException {
        return this.center;
    }

    @Override
    public ILinearRingEG getExteriorRing() {
        return this.getLinApprox().getExteriorRing();
    }

    @Override
    public List<? extends IRing> getInteriorRings() {
        // A circle has no holes, so a new empty list is returned on each call.
        return new ArrayList<IRing>();
    }

    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(this.getGeometryType()).getId();
        byte[] centerPointSer = this.getCenter().serialize();
        // 4 bytes type id + 1 version byte
        final int size = 5 + centerPointSer.length + Double.BYTES;
        // The size is 5 header bytes, plus Double.BYTES for the radius, plus the center's
        // serialized length. The writes below must keep this order for deserialize to read the
        // buffer back.
        ByteBuffer buf = ByteBuffer.allocate(size);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.putDouble(this.getRadius());
        buf.put(centerPointSer);

        return buf.array();
    }

    public static CircleEG deserialize(ByteBuffer buf) {
        // Reads past the type id and version byte without checking them. The buffer must be
        // positioned at the start of a circle record.
        buf.getInt();
        buf.get();
        double radius = buf.getDouble();
        IPointEG center = PointEG.deserialize(buf);
        // Goes through the two-argument constructor, so the default segment count applies and the
        // radius is checked and clamped again.
        return new CircleEG(center, radius);
    }

    
    public static CircleEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }

}
