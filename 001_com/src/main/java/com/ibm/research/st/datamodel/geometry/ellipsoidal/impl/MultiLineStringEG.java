/*
 * Holds a collection of line strings and converts it to and from bytes: a 9-byte header of type
 * id, subtype byte 0 and member count, then each line string's own serialized bytes back to back.
 * Members carry no extra tag, so deserialize reads every one as a LineStringEG. That reader
 * consumes the member's own header and body and leaves the buffer at the next member.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiLineStringEG;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MultiLineStringEG extends AbstractGeometryCollectionEG<ILineStringEG> implements IMultiLineStringEG {
    private static final long serialVersionUID = 2486763280107124740L;

    public MultiLineStringEG(ILineStringEG g) {
        super(g);
    }

    public MultiLineStringEG(List<? extends ILineStringEG> glist) {
        super(glist);
    }

    public MultiLineStringEG(ILineStringEG g, boolean ordered) {
        super(g, ordered);
    }

    public MultiLineStringEG(List<? extends ILineStringEG> glist, boolean ordered) {
        super(glist, ordered);
    }

    protected MultiLineStringEG() {
    }

    @Override
    public IMultiLineStringEG mutate(IGeometryFactoryEG gfact) {
        // Rebuilds through the given factory from the current member list, so the factory decides
        // the class of the result.
        return gfact.createMultiLineString(getAllGeometries());
    }

    @Override
    public String getGeometryType() {
        return "MultiLineString";
    }

    @Override
    public byte[] serialize() {
        int geomType = GeometryType.valueOf(getGeometryType()).getId();
        List<byte[]> linestringListSer = new ArrayList<>();
        int allLinestringSerSize = 0;
        for (IGeometryEG g : geometries) {
            byte[] ser = g.serialize();
            linestringListSer.add(ser);
            allLinestringSerSize += ser.length;
        }
        // Two 4-byte ints and the subtype byte make the 9-byte header; three 50-byte line strings
        // give 9 + 150 = 159 bytes.
        int numBytes = 2 * 4 + 1 + allLinestringSerSize;
        ByteBuffer buf = ByteBuffer.allocate(numBytes);
        buf.putInt(geomType);
        buf.put((byte) 0);
        buf.putInt(linestringListSer.size());
        for(int i=0;i<linestringListSer.size();i++) {
            buf.put(linestringListSer.get(i));
        }
        return buf.array();
    }

    /**
     * Reads from the buffer's current position and stops just after the last member; with a count
     * of zero nothing past the header is read.
     */
    protected static MultiLineStringEG deserialize(ByteBuffer buf) {
        @SuppressWarnings("unused")
        int geomType = buf.getInt();
        @SuppressWarnings("unused")
        int geomSubType = buf.get();
        int numGeoms = buf.getInt();
        List<ILineStringEG> geoms = new ArrayList<>();
        for(int i=0;i<numGeoms;i++) {
            geoms.add(LineStringEG.deserialize(buf));
        }
        return new MultiLineStringEG(geoms);
    }

    public static MultiLineStringEG deserialize(byte[] b) {
        ByteBuffer buf = ByteBuffer.wrap(b);
        return deserialize(buf);
    }
}
