/*
 * A latitude/longitude point with a fixed 21-byte serialized form: the 5-byte header of type id
 * and subtype 0, then latitude and longitude as 8-byte doubles in ByteBuffer's default big-endian
 * order. deserialize reads the same fields in the same order and fills a blank point through set.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;

import java.nio.ByteBuffer;

public class PointEG extends AbstractPointEG {

    private static final long serialVersionUID = 6698802761386976757L;
    
    private double latitude;
    private double longitude;

    public PointEG(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Lets subclasses and package code overwrite both coordinates of an existing point; the
     * ByteBuffer reader uses it to fill a blank point.
     */
    protected void set(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Starts at latitude 0 and longitude 0 until set is called.
     */
    protected PointEG() {
        latitude = 0;
        longitude = 0;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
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
    public IPointEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createPoint(getLatitude(), getLongitude());
    }

    @Override
    public byte[] serialize() {
        // getGeometryType is inherited; its name must match a GeometryType constant or valueOf
        // throws.
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        // 5 header bytes plus two 8-byte doubles give 21 bytes.
        int numBytes = 5 + 8 + 8;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        // Latitude is written before longitude, and deserialize reads them in that order.
        buf.putDouble(getLatitude());
        buf.putDouble(getLongitude());
        return buf.array();
    }

    /**
     * Advances the buffer by exactly 21 bytes, so collection readers can call it repeatedly for
     * consecutive points.
     */
    public static PointEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        double latitude = buf.getDouble();
        double longitude = buf.getDouble();
        PointEG result = new PointEG();
        result.set(latitude, longitude);
        return result;
    }

    public static PointEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }
}
