/*
 * Stands for the absence of a shape through one shared object. It reports itself valid, simple and
 * degenerate with dimensionality -1. It raises STException for distance, bounding box and extents,
 * which it cannot answer, yet expressions still accept it as an operand like any other geometry.
 * Its byte form is only the 5-byte header, so collection readers can step over it and go on to the
 * next member.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.IGeometry;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;

import java.nio.ByteBuffer;

public final class NullGeometryEG extends AbstractGeometryEG {

    private static final long serialVersionUID = 713306385522663984L;

    /**
     * Shared object returned by instance() and getBoundary(); the private constructor keeps
     * outside code from making others, but both deserialize methods build new objects, so
     * read-back values are not the same reference as instance().
     */
    private static NullGeometryEG instance = new NullGeometryEG();

    private NullGeometryEG() {
    }

    public static NullGeometryEG instance() {
        return instance;
    }

    @Override
    public double distance(IGeometry g) throws STException {
        // Both branches throw: an argument that is not an IGeometryEG gets the unsupported-type
        // message, and any IGeometryEG gets the undefined-distance message.
        if (!(g instanceof IGeometryEG)) {
            throw new STException("method not yet implementing for parameters of type " + g.getClass());
        }
        throw new STException("Distance from " + g.getClass().getSimpleName() + " to null geometry is undefined");
    }

    @Override
    public boolean isValid() throws STException {
        return true;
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
    public IBoundingBoxEG getBoundingBox() throws STException {
        throw new STException("Bounding box for null geometry is undefined");
    }

    @Override
    public double[] getExtentsLatitude() throws STException {
        throw new STException("Cannot compute latitude extents for null geometry");
    }

    @Override
    public double[] getExtentsLongitude() throws STException {
        throw new STException("Cannot compute longitude extents for null geometry");
    }

    @Override
    public boolean isDegenerate() {
        return true;
    }

    @Override
    public int getTopologicalDimensionality() {
        // -1 marks that this geometry has no dimension at all.
        return -1;
    }

    @Override
    public IGeometryEG mutate(IGeometryFactoryEG gfact) {
        // Returns itself whatever the factory, since there is nothing to rebuild.
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public String getGeometryType() {
        return "Null";
    }

    @Override
    public boolean isSimple() {
        return true;
    }

    @Override
    public IPointEG getPointOnSurface() {
        // Returns null rather than a point, so callers must check the result before use.
        return null;
    }

    @Override
    public IGeometryEG getBoundary() {
        // The boundary of the null geometry is the shared null geometry itself.
        return instance;
    }
    
    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        // Only the 4-byte type id and the subtype byte 0 are written; there is no body.
        ByteBuffer buf = ByteBuffer.allocate(5);
        buf.putInt(geomType);
        buf.put((byte) 0);
        return buf.array();
    }

    public static NullGeometryEG deserialize(byte[] b) {
        // The array's contents are not read; any array gives the same result.
        return new NullGeometryEG();
    }

    public static NullGeometryEG deserialize(ByteBuffer buf) {
        // Skip the header written by serialize() so that following geometries are read correctly.
        if (buf != null && buf.remaining() >= 5) {
            buf.getInt();
            buf.get();
        }
        return new NullGeometryEG();
    }
}
