/*
 * Represents a closed path of segments: a PathEG whose segment list is passed through
 * GeometryUtilities.throwIfNotRing at construction. Validity adds a closure check and a
 * non-self-intersection check to the path checks. Equality accepts any rotation of the segment
 * order, and hashing ignores order to match. serialize and the static deserialize methods share a
 * header of type id and version followed by SerializationUtil's segment-list encoding.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICurveEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.util.GeometryUtilities;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RingEG extends PathEG implements IRingEG {
	
	private static final long serialVersionUID = 1139006121693689587L;
	
	public RingEG(List<? extends ISegmentEG> segments) 
	{
		// Whatever throwIfNotRing returns is the list PathEG receives.
		super(GeometryUtilities.throwIfNotRing(segments));
	}
	
	protected RingEG() {}
	
	@Override
	public boolean isValid() throws STException
	{
		// All three checks run before they are combined; the closure test reads segment 0 and the
		// last segment, so it expects at least one segment.
		boolean superValid = super.isValid();
		boolean endPointsEqual = 
			((ICurveEG) getSegment(0)).getStartPoint().equals(((ICurveEG)getSegment(getNumberOfSegments() - 1)).getEndPoint());	
		boolean isNonSelfIntersecting = isNonSelfIntersecting();
		return superValid && endPointsEqual && isNonSelfIntersecting;
	}

	@Override
	public IRingEG reverse() {
		List<ISegmentEG> reverseSegments = this.reverseSegments();
		return new RingEG(reverseSegments);	
	}
	
	@Override
	public boolean equals(Object o) {

		// The null and type checks come before identity; instanceof lets subclasses of RingEG
		// compare as rings.
		if (o == null || !(o instanceof RingEG)) {
			return false;
		}

		if (this == o) {
			return true;
		}
		RingEG that = (RingEG) o;

		if (this.getNumberOfSegments() != that.getNumberOfSegments()) {
			return false;
		}
		
		// any rotation of this ring's segments appears within the segments doubled up
		ArrayList<ISegmentEG> twiceThisSegments = new ArrayList<>(this.getSegments());
		twiceThisSegments.addAll(this.getSegments());
		IPathEG doubledUpLineString = new PathEG(twiceThisSegments);
		// Example: segments A,B,C doubled give A,B,C,A,B,C, which contains the rotation B,C,A; the
		// equal-count check above stops a shorter ring that matches only part of it from passing.
		boolean result = doubledUpLineString.containsPath(that);

		return result;
	}

	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; i < getNumberOfSegments(); i++) {
			// XOR ignores order, so rotated rings that equals accepts get the same hash; repeated
			// segments cancel, e.g. hashes 5,3,5 give 3.
			hash ^= getSegment(i).hashCode();
		}
		return hash;
	}


	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> a) throws STException {
		return a.computeResult(this);
	}
	
	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	@Override
	public IRingEG mutate(IGeometryFactoryEG gfact) {
		return gfact.createRing(getSegments());
	}
	
	@Override
	public IRingEG getNonDegenerateRing() throws STException {
		// Degenerate segments are dropped; if none remain the method returns null instead of a
		// ring, and otherwise the remaining list goes through the ring check in the constructor.
		ArrayList<ISegmentEG> segments = new ArrayList<ISegmentEG>();
		for (ISegmentEG seg : getSegments()) {
			if (!seg.isDegenerate()) {
				segments.add(seg);
			}
		}
		if (segments.size() == 0) {
			return null;
		}
		IRingEG r = new RingEG(segments);
		return r;
	}
	

	@Override
	public String getGeometryType() {
		return "Ring";
	}

	@Override
	public byte[] serialize() {
		int geomType = GeometryType.valueOf(this.getGeometryType()).getId();
		
		byte[] segmentListSer = SerializationUtil.serializeNonAcceleratedSegmentList(this.getSegments());
		
		// Layout: 4-byte type id, 1-byte version 0, then the segment-list bytes.
		ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES + Byte.BYTES + segmentListSer.length);
		buf.putInt(geomType);
		buf.put((byte) 0); // version
		
		buf.put(segmentListSer);
		
		return buf.array();
	}
	
	public static RingEG deserialize(ByteBuffer buf) {
		// Header values are read only to advance the buffer to the segment list.
		buf.getInt(); // geomType
		buf.get(); // version = 0
		List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, false);
		return new RingEG(segments);
	}
	
	public static RingEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}

}
