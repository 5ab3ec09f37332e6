/*
 * A path made of an ordered segment list, which it holds and uses for reversal, factory rebuilding
 * and serialization. The public constructor copies the caller's list, while the protected set
 * stores the given list as it is and the no-argument constructor leaves it null. The byte form is
 * the 5-byte header followed by the segment list as written by SerializationUtil. deserialize
 * reads that list back with the same helper class.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.expression.IBinaryExpression;
import com.ibm.research.st.algorithms.expression.IUnaryExpression;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PathEG extends AbstractPathEG {
    private static final long serialVersionUID = -6512275488111108548L;

    private List<? extends ISegmentEG> pathSegments;

    public PathEG(List<? extends ISegmentEG> pathSegments) {
        // Copying means later changes to the caller's list do not alter this path.
        this.pathSegments = new ArrayList<>(pathSegments);
    }

    protected void set(List<? extends ISegmentEG> pathSegments) {
        // Unlike the constructor, this keeps the given list itself, so the caller and this path
        // share it.
        this.pathSegments = pathSegments;
    }

    protected PathEG() {
        // getSegments returns null until set is called.
        pathSegments = null;
    }

    @Override
    public List<? extends ISegmentEG> getSegments() {
        // Returns the held list itself, not a copy.
        return pathSegments;
    }

    @Override
    public IPathEG reverse() {
        // reverseSegments comes from the parent class; the reversed list is wrapped in a new
        // PathEG, whose constructor copies it again.
        List<ISegmentEG> reverseSegements = reverseSegments();
        return new PathEG(reverseSegements);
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
    public IPathEG mutate(IGeometryFactoryEG gfact) {
        return gfact.createPath(getSegments());
    }

    @Override
    public String getGeometryType() {
        return "Path";
    }

    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        byte[] segmentListSer = SerializationUtil.serializeNonAcceleratedSegmentList(getSegments());
        // The 5 bytes cover the 4-byte type id and the subtype byte.
        int numBytes = 5 + segmentListSer.length;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.put(segmentListSer);
        return buf.array();
    }

    public static PathEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        // The segment list starts right after the header and is read by the same helper class that
        // wrote it.
        List<? extends ISegmentEG> segments = SerializationUtil.deserializeSegmentList(buf, false); 
        return new PathEG(segments);
    }

    public static PathEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }
}
