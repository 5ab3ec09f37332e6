/*
 * Models a polygon on the ellipsoid as one exterior simple polygon plus a list of interior simple
 * polygons, one per hole ring, and derives every polygon query from those parts. The first
 * constructor wraps each ring it is given in a SimplePolygonEG, and the ring accessors unwrap them
 * again through getExteriorRing. Pole tests, extents, area and validity combine the exterior with
 * each interior polygon. Area treats each interior polygon as the surface left once its hole is
 * removed. serialize and the static deserialize methods share one byte layout and must be kept in
 * step.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISimplePolygonEG;
import com.ibm.research.st.util.LatLongUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PolygonEG extends AbstractGeometryEG implements IPolygonEG {

	private static final long serialVersionUID = -806251750300627902L;
	
	/**
	 * Region bounded by the exterior ring; getExteriorRing, isDegenerate and getPointOnSurface all
	 * take their answer from it.
	 */
	protected ISimplePolygonEG exteriorSimplePolygon;
	/**
	 * One entry per hole, in construction order; index i here matches getInteriorRing(i), and
	 * List.equals makes that order part of equality.
	 */
	protected List<ISimplePolygonEG> interiorSimplePolygons;
	
	public PolygonEG(IRingEG extBoundary, List<? extends IRingEG> intRings) {
		exteriorSimplePolygon = new SimplePolygonEG(extBoundary);
		interiorSimplePolygons = new ArrayList<ISimplePolygonEG>();
		for (IRingEG ring : intRings) {
			interiorSimplePolygons.add(new SimplePolygonEG(ring));
		}
	}
	
	/**
	 * The caller's list is copied into a fresh ArrayList, so later changes to that list do not
	 * reach this polygon, but the simple polygon objects themselves are shared.
	 */
	public PolygonEG(ISimplePolygonEG extPolygon, List<? extends ISimplePolygonEG> intPolygon) {
		this.exteriorSimplePolygon = extPolygon;
		this.interiorSimplePolygons = new ArrayList<ISimplePolygonEG>();
		this.interiorSimplePolygons.addAll(intPolygon);
	}
	
	protected PolygonEG() {}

	@Override
	public boolean containsNorthPole() throws STException {
	
		// True only if the exterior and every interior polygon contain the pole; with no holes it
		// is just the exterior's answer.
		boolean containsNPole = exteriorSimplePolygon.containsNorthPole();
		for (ISimplePolygonEG polyInt : interiorSimplePolygons) {
			boolean hasNorthPoleInInterior = polyInt.containsNorthPole();
			containsNPole = containsNPole && hasNorthPoleInInterior;
		}
		return containsNPole;
	}
	
	@Override
	public boolean containsSouthPole() throws STException {

		boolean containsSPole = exteriorSimplePolygon.containsSouthPole();
		for (ISimplePolygonEG polyInt : interiorSimplePolygons) {
			boolean hasSouthPoleInInterior = polyInt.containsSouthPole();
			containsSPole = containsSPole && hasSouthPoleInInterior;
		}
		return containsSPole;
	}
	
	@Override
	public IRingEG getExteriorRing() {
		return exteriorSimplePolygon.getExteriorRing();
	}

	@Override
	public List<? extends IRingEG> getInteriorRings() {
		List<IRingEG> rings = new ArrayList<IRingEG>();
		
		for (ISimplePolygonEG poly : interiorSimplePolygons) {
			rings.add(poly.getExteriorRing());
		}
		
		return rings;
	}

	@Override
	public boolean isValid() throws STException {
		
		if (!exteriorSimplePolygon.isValid()) {
			return false;
		}	
		
		for (ISimplePolygonEG poly : interiorSimplePolygons) {
			if (!poly.isValid()) {
				return false;
			}
		}			
		
		// Each hole i must lie inside the exterior, its interior polygon must contain the exterior
		// ring, and the hole ring may not intersect the exterior ring.
		for (int i = 0; i < this.getNumInteriorRings(); i++)
		{
			IRingEG ringi = getInteriorRing(i);
			if (!exteriorSimplePolygon.contains(ringi)) {
				return false;
			}
			ISimplePolygonEG intPoly = getInteriorSimplePolygon(i);
			if (!intPoly.contains(this.getExteriorRing())) {
				return false;
			}
			if (ringi.intersects(this.getExteriorRing())) {
				return false;
			}
			
			// Every other hole ring must lie in interior polygon i; the intersection test runs
			// only for i < j, so each pair of holes is checked once.
			for (int j = 0; j < this.getNumInteriorRings(); j++)
			{
				if (i != j) {
					IRingEG ringj = getInteriorRing(j);
					if (!intPoly.contains(ringj)) {
						return false;
					}
					if ((i < j) && (ringi.intersects(ringj))) {
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> a) throws STException {
		return a.computeResult(this);
	}
	
	@Override
	public double[] getExtentsLatitude() {
		// Starts from the exterior's extents; an interior range replaces the running result when
		// LatLongUtil.isLatRangeContained accepts it against that result, so later interiors are
		// compared with the replaced value.
		double[] result = this.exteriorSimplePolygon.getExtentsLatitude();
		for (ISimplePolygonEG interiorPoly : this.getInteriorSimplePolygons()) {
			double[] latExtents = interiorPoly.getExtentsLatitude();
			if (LatLongUtil.isLatRangeContained(latExtents[0], latExtents[1], result[0], result[1])) {
				result = latExtents;
			}
		}
		return result;
	}
	
	@Override
	public double[] getExtentsLongitude() {
		// Same selection as getExtentsLatitude, applied to longitude ranges with
		// LatLongUtil.isLonRangeContained.
		double[] result = this.exteriorSimplePolygon.getExtentsLongitude();
		for (ISimplePolygonEG interiorPoly : this.getInteriorSimplePolygons()) {
			double[] lonExtents = interiorPoly.getExtentsLongitude();
			if (LatLongUtil.isLonRangeContained(lonExtents[0], lonExtents[1], result[0], result[1])) {
				result = lonExtents;
			}
		}
		return result;
	}
	
	@Override
	public boolean isDegenerate() {
		return exteriorSimplePolygon.isDegenerate();
	}

	@Override
	public IPolygonEG mutate(IGeometryFactoryEG gfact) {
		// The factory receives rings, not simple polygons, so the result is rebuilt from the
		// exterior and hole rings alone.
		return gfact.createPolygon(getExteriorRing(), getInteriorRings());
	}

	@Override
	public IRingEG getNonDegenerateExteriorRing() throws STException {
		return exteriorSimplePolygon.getExteriorRing().getNonDegenerateRing();
	}
	
	@Override
	public String toString() {
		String st = "";
		st = this.getClass().getSimpleName() + " boundary: " + getExteriorRing() + ", interiors:" + getInteriorRings();
		return st;
	}
	
	@Override
	public int hashCode() {
		// Only the exterior ring feeds the hash, so polygons that differ only in their holes get
		// the same hash code.
		int result = getExteriorRing().hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof rather than a class comparison lets a subclass instance equal a PolygonEG
		// with the same parts.
		if (!(obj instanceof PolygonEG)) {
			return false;
		}
		PolygonEG other = (PolygonEG) obj;
		if (exteriorSimplePolygon == null) {
			if (other.exteriorSimplePolygon != null) {
				return false;
			}
		} else if (!exteriorSimplePolygon.equals(other.exteriorSimplePolygon)) {
			return false;
		}
		if (interiorSimplePolygons == null) {
			if (other.interiorSimplePolygons != null) {
				return false;
			}
		} else if (!interiorSimplePolygons.equals(other.interiorSimplePolygons)) {
			return false;
		}
		return true;
	}
	@Override
	public int getTopologicalDimensionality() {
		return 2;
	}

	@Override
	public double area() throws STException {
		// Each hole's size is the full-earth area minus its interior polygon's area; e.g. exterior
		// 100, full earth 510 and interior polygon 500 give a hole of 10 and a result of 90.
		double area = exteriorSimplePolygon.area();
		double fullEarthArea = FullEarthGeometryEG.instance().getArea();
		for (ISimplePolygonEG interiorPoly : this.interiorSimplePolygons) {
			double interiorArea = fullEarthArea - interiorPoly.area();
			area = area - interiorArea;
		}
		return area;
	}

	@Override
	public int getNumInteriorRings() {
		return this.interiorSimplePolygons.size();
	}

	@Override
	public IRingEG getInteriorRing(int i) {
		return this.interiorSimplePolygons.get(i).getExteriorRing();
	}

	@Override
	public ISimplePolygonEG getInteriorSimplePolygon(int i) {
		return this.interiorSimplePolygons.get(i);
	}

	
	@Override
	public ISimplePolygonEG getExteriorSimplePolygon() {
		return this.exteriorSimplePolygon;
	}
	
	@Override
	public List<ISimplePolygonEG> getInteriorSimplePolygons() {
		// Returns the live list, so adding or removing through it changes this polygon's holes.
		return this.interiorSimplePolygons;
	}

	@Override
	public String getGeometryType() {
		return "Polygon";
	}
	/**
	 * a Polygon is simple if it is valid
	 */
	@Override
	public boolean isSimple() throws STException {
		return isValid();
	}
	
	@Override
	public IPointEG getPointOnSurface() {
		// Takes the exterior ring's start point; the cast needs the ring to be an ICurveEG.
		return ((ICurveEG)getExteriorRing()).getStartPoint();
	}

	@Override
	public IGeometryEG getBoundary() {
		List<IRingEG> rings = new ArrayList<>();
		rings.add(getExteriorRing());
		for (IRingEG iring : getInteriorRings()) {
			rings.add(iring);
		}
		// The exterior ring comes first, followed by the hole rings in index order.
		IMultiGeometryEG result = new MultiGeometryEG(rings);
		return result;
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(this.getGeometryType()).getId();
		byte[] exteriorSimplePolygonSer = this.getExteriorSimplePolygon().serialize();
		List<byte[]> interiorSimplePolygonSer = new ArrayList<>();
		int interiorSimplePolygonSerSize = 0;
		for (ISimplePolygonEG p : this.getInteriorSimplePolygons()) {
			byte[] ser = p.serialize();
			interiorSimplePolygonSerSize += ser.length;
			interiorSimplePolygonSer.add(ser);
		}
		// Layout: 4-byte type id, 1-byte version, exterior bytes, 4-byte interior count, then each
		// interior's bytes; the sizes are summed first so the buffer is filled exactly.
		ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES + Byte.BYTES + Integer.BYTES + exteriorSimplePolygonSer.length + interiorSimplePolygonSerSize);
		buf.putInt(geomType);
		buf.put((byte) 0); // version
		buf.put(exteriorSimplePolygonSer);
		
		// The count follows the exterior so that deserialize can read the exterior first and then
		// loop this many times.
		buf.putInt(interiorSimplePolygonSer.size());
		interiorSimplePolygonSer.forEach(b -> buf.put(b));
		
		return buf.array();
	}

	public static PolygonEG deserialize(ByteBuffer buf) {
		// Type id and version are read only to advance the buffer, which must be positioned at the
		// start of a record written by serialize.
		buf.getInt(); // geomType
		buf.get(); // version = 0
		ISimplePolygonEG extSimplePolygon = SimplePolygonEG.deserialize(buf);
		List<ISimplePolygonEG> intSimplePolygons = new ArrayList<>();
		int numIntSimplePolys = buf.getInt();
		for (int i1 = 0; i1 < numIntSimplePolys; i1++)
		{
			// Each call consumes one interior record and leaves the shared buffer at the next one.
			ISimplePolygonEG poly = SimplePolygonEG.deserialize(buf);
			intSimplePolygons.add(poly);
		}
		return new PolygonEG(extSimplePolygon, intSimplePolygons);
	}
	
	public static PolygonEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
}
