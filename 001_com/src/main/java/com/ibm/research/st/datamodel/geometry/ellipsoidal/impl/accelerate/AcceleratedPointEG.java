/*
 * Stores a latitude/longitude point together with a Euclidean vector precomputed by SphericalUtil
 * at radius 1.0. The vector is written to and read from the byte form, so a restored point takes
 * it from the bytes instead of recomputing it.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PointEG;
import com.ibm.research.st.datamodel.geometry.internal.spherical.impl.SphericalUtil;

import java.nio.ByteBuffer;

public class AcceleratedPointEG extends PointEG {

	private double[] vectorRepresentation; // stored for faster access - a 3-d unit vector
	private static final long serialVersionUID = -5899007069430452278L;
	
	public AcceleratedPointEG(double latitude, double longitude) {
		super(latitude, longitude);
		this.vectorRepresentation = SphericalUtil.convertPolarToEuclidean(latitude, longitude, 1.0);
	}
	
	/**
	 * deserialize uses this to take the vector as given, not recomputed from latitude and
	 * longitude, so the caller must supply values that already agree.
	 */
	protected void set(double latitude, double longitude, double[] vectorRepresentation) {
		set(latitude,longitude);
		this.vectorRepresentation = vectorRepresentation;
	}
	
	protected AcceleratedPointEG() {}

	public double[] getVectorRepresentation() {
		return vectorRepresentation;
	}

	@Override
	public <T> T setAsOperandAndComputeResultOf(IUnaryExpression<T> expression) throws STException {
		// Passing this from here gives the argument the static type AcceleratedPointEG, so Java
		// overload resolution picks the most specific computeResult for that type rather than for
		// PointEG.
		return expression.computeResult(this);
	}

	@Override
	public <T> IUnaryExpression<T> setAsFirstOperandOf(IBinaryExpression<T> expression) throws STException {
		IUnaryExpression<T> ue = expression.setFirstOperand(this);
		return ue;
	}

	@Override
	public byte[] serialize() {	
		// With a three-component vector the buffer is 5 + (2 + 3) * 8 = 45 bytes: type int,
		// encoding byte, latitude, longitude, then the vector.
		int geomType = GeometryType.valueOf(getGeometryType()).getId();
		// 4-bytes for overall geometry type, 8*2 bytes for latitude + longitude, 8 bytes per vector component
		// 1 byte for encoding
		ByteBuffer buf = ByteBuffer.allocate(5+(2+getVectorRepresentation().length)*8);
		// always write the geometry type first
		buf.putInt(geomType);
		// always write 1 byte for the encoding indicator
		byte encOption = (byte) 1;
		buf.put(encOption);
		buf.putDouble(getLatitude());
		buf.putDouble(getLongitude());
		for (int i = 0; i < getVectorRepresentation().length; i++) {
			buf.putDouble(getVectorRepresentation()[i]);
		}
		return buf.array();
	}
	
	public static AcceleratedPointEG deserialize(ByteBuffer buf) {
		// throw away geometry type
		buf.getInt();
		// throw away encoding indicator byte
		buf.get();
		double latitude = buf.getDouble();
		double longitude = buf.getDouble();
		// Exactly three components are read, so a point serialized with a vector of another length
		// would leave later reads misaligned.
		double[] vectorRep = new double[3];
		for (int i = 0; i < vectorRep.length; i++) {
			vectorRep[i] = buf.getDouble();
		}
		AcceleratedPointEG ap = new AcceleratedPointEG();
		ap.set(latitude, longitude, vectorRep);
		return ap;
	}
	
	public static AcceleratedPointEG deserialize(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		return deserialize(buf);
	}
}
