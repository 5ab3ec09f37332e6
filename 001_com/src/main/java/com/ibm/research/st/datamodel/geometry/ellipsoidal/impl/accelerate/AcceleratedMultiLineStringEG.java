/*
 * Represents a collection of line strings whose extents and bounding box are computed on first
 * request and then kept. serialize writes a header, the extents, the bounding box, a count and
 * then each line string's bytes with no per-element type id. This works because deserialize reads
 * every element as an AcceleratedLineStringEG. It then installs the result with set on an instance
 * built by the protected constructor, so the cached values need no recomputation.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiLineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiLineStringEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedMultiLineStringEG extends MultiLineStringEG implements IMultiLineStringEG {

	private static final long serialVersionUID = -5835489736404682044L;

	/**
	 * Null until the matching getter first runs or set installs values read from a buffer.
	 */
	private double[] latExtents = null;
	private double[] lonExtents = null;
	private IBoundingBoxEG bbox = null;

	/**
	 * Constructs an {@link AcceleratedMultiLineStringEG} from the specified line string. A deep copy of
	 * the given line string is made in the accelerated geometry factory.
	 * 
	 * @param g the line string to copy into a new geometry
	 */
	public AcceleratedMultiLineStringEG(ILineStringEG g) {
		// The superclass gets the mutated copy of the single line string, not the caller's object.
		super(g.mutate(AcceleratedGeometryFactoryEG.getInstance()));
	}

	/**
	 * Constructs an {@link AcceleratedMultiLineStringEG} from the specified list of line strings. A deep
	 * copy of each given line string is made in the accelerated geometry factory.
	 * 
	 * @param glist the list of line strings to be copied into a new geometry
	 */
	public AcceleratedMultiLineStringEG(List<? extends ILineStringEG> glist) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), glist));
	}

	protected AcceleratedMultiLineStringEG() {
		super();
	}

	/**
	 * Stores the given list itself as the inherited geometry list, together with precomputed
	 * extents and box, so later getter calls skip the superclass.
	 */
	protected void set(List<? extends ILineStringEG> glist, double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox) {
		super.geometries = glist;
		this.latExtents = latExtents;
		this.lonExtents = lonExtents;
		this.bbox = bbox;
	}

	/**
	 * If the superclass throws STException, the field stays null and the next call tries again.
	 */
	public double[] getExtentsLatitude() throws STException {
		if (this.latExtents == null) {
			this.latExtents = super.getExtentsLatitude();
		}
		return this.latExtents;
	}

	public double[] getExtentsLongitude() throws STException {
		if (this.lonExtents == null) {
			this.lonExtents = super.getExtentsLongitude();
		}
		return this.lonExtents;
	}

	public IBoundingBoxEG getBoundingBox() throws STException {
		if(bbox == null){
			this.bbox = super.getBoundingBox();
		}
		return this.bbox;
	}

	@Override
	public IGeometryFactoryEG getFactory() {
		return  AcceleratedGeometryFactoryEG.getInstance();
	}

	
	@Override 
	public byte[] serialize(){
		int geomType = GeometryType.valueOf(this.getGeometryType()).getId();
		List<byte[]> linestringListSer = new ArrayList<byte[]>();
		// The total element length is summed first because the buffer must be sized before any
		// put.
		int allLinestringSerSize = 0;
		for(IGeometryEG g : this.geometries){
			byte[] ser = g.serialize();
			linestringListSer.add(ser);
			allLinestringSerSize += ser.length;
		}
		// The capacity is 4 for the type int, 4 for the count, 1 marker byte, the element bytes
		// and 64 for the extent and bounding-box doubles. For example, two line strings of 100
		// bytes each need 4+4+1+200+64 = 273.
		ByteBuffer buf = ByteBuffer.allocate(4 + 4 + 1 + allLinestringSerSize + 64);
		buf.putInt(geomType);
		buf.put((byte) 1);
		try {
			buf.putDouble(getExtentsLatitude()[0]);
			buf.putDouble(getExtentsLatitude()[1]);
			buf.putDouble(getExtentsLongitude()[0]);
			buf.putDouble(getExtentsLongitude()[1]);
			IBoundingBoxEG bb = this.getBoundingBox();
			buf.put(SerializationUtil.serializeBoundingBox(bb));
		} catch (STException e) {
			// Failures while computing extents or the box surface as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
		// The count is what tells deserialize how many line strings to read, because the elements
		// carry no separators.
		buf.putInt(linestringListSer.size());
		for(int i = 0; i<linestringListSer.size(); i++){
			buf.put(linestringListSer.get(i));
		}
		return buf.array();
	}
	
	/**
	 * This reader is protected, but the same-package caller AcceleratedMultiGeometryEG uses it to
	 * read a nested multi line string from a shared buffer. The buffer is left just past the last
	 * element.
	 */
	protected static AcceleratedMultiLineStringEG deserialize(ByteBuffer buf) {
		@SuppressWarnings("unused")
		int geometryType = buf.getInt();
		@SuppressWarnings("unused")
		byte type = buf.get();
		double latExt1 = buf.getDouble();
		double latExt2 = buf.getDouble();
		double lonExt1 = buf.getDouble();
		double lonExt2 = buf.getDouble();
		double[] latExts = { latExt1, latExt2 };
		double[] lonExts = { lonExt1, lonExt2 };
		double lowerLat = buf.getDouble();
		double lowerLon = buf.getDouble();
		double upperLat = buf.getDouble();
		double upperLon = buf.getDouble();
		IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);
		int numGeoms = buf.getInt();
		List<ILineStringEG> geoms = new ArrayList<ILineStringEG>();
		for(int i = 0; i< numGeoms;i++){
			// Every element is assumed to be a line string, matching serialize, which writes no
			// per-element type id.
			geoms.add(AcceleratedLineStringEG.deserialize(buf));
		}
		AcceleratedMultiLineStringEG result = new AcceleratedMultiLineStringEG();
		result.set(geoms,latExts,lonExts,bb);
		return result;
	}
	
	
	/**
	 * Wraps the whole array and starts reading at offset 0.
	 */
	public static AcceleratedMultiLineStringEG deserialize(byte[] b){
		return deserialize(ByteBuffer.wrap(b));
	}


}
