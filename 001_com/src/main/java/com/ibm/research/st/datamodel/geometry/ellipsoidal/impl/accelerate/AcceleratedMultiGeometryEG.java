/*
 * Represents a collection of arbitrary geometries whose extents and bounding box are computed on
 * first request and then kept. serialize writes a header, the extents, the bounding box and an
 * element count, then each element's type id followed by that element's own bytes. deserialize
 * reads the same layout and uses getDeserializedGeometry to pick a reader for each element from
 * its type id. It then installs everything with set on an instance built by the protected
 * constructor. The public constructor converts each element through the accelerated factory.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.topology.eg.AlgorithmUtilitiesEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.NullGeometryEG;
import com.ibm.research.st.util.SerializationUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AcceleratedMultiGeometryEG extends MultiGeometryEG {


	private static final long serialVersionUID = -7049223784472367523L;
	/**
	 * Null until the matching getter first runs or set installs values read from a buffer.
	 */
	private double[] latExtents = null;
	private double[] lonExtents = null;
	private IBoundingBoxEG bbox = null;

	/**
	 * Constructs an {@link AcceleratedMultiGeometryEG} object from the specified geometries. A deep copy of
	 * each geometry is made in the accelerated geometry factory.
	 * 
	 * @param gList the specified list of geometries
	 */
	public AcceleratedMultiGeometryEG(List<? extends IGeometryEG> gList) {
		super(AlgorithmUtilitiesEG.mutateGeometryList(AcceleratedGeometryFactoryEG.getInstance(), gList));
	}
	

	protected AcceleratedMultiGeometryEG() {
		super();
	}
	
	/**
	 * Stores the given list itself as the inherited geometry list, without conversion, together
	 * with precomputed extents and box, so the getters return these without calling the
	 * superclass.
	 */
	protected void set(List<? extends IGeometryEG> gList,
			double[] latExtents, double[] lonExtents, IBoundingBoxEG bbox) {
		super.geometries = gList;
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
		List<byte[]> geometryListSer = new ArrayList<byte[]>();
		List<Integer> geometryListTypes = new ArrayList<Integer>();
		// The total element length is needed before allocation because a ByteBuffer has a fixed
		// capacity.
		int allGeomSerSize = 0;
		for(IGeometryEG g : this.geometries){
			byte[] ser = g.serialize();
			geometryListSer.add(ser);
			geometryListTypes.add(GeometryType.valueOf(g.getGeometryType()).getId());
			allGeomSerSize += ser.length;
		}
		//the trailing 64 bytes hold the extents and bounding box doubles
		ByteBuffer buf = ByteBuffer.allocate((2 + geometryListSer.size())*4 + 1 + allGeomSerSize + 64);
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
			// A failure while computing extents or the box aborts serialization as an unchecked
			// exception.
			throw new IllegalStateException("Cannot serialize extents or bounding box", e);
		}
		// The count tells deserialize how many type-id and element pairs follow.
		buf.putInt(geometryListSer.size());
		for(int i = 0; i<geometryListTypes.size(); i++){
			buf.putInt(geometryListTypes.get(i));
			// The type id comes before each element's bytes so the reader can choose a
			// deserializer before consuming them.
			buf.put(geometryListSer.get(i));
		}
		return buf.array();
	}
	
	public static AcceleratedMultiGeometryEG deserialize(ByteBuffer buf){
		@SuppressWarnings("unused")
		int geometryType = buf.getInt();
		@SuppressWarnings("unused")
		byte type = buf.get();
		double latExt1 = buf.getDouble();
		double latExt2 = buf.getDouble();
		double lonExt1 = buf.getDouble();
		double lonExt2 = buf.getDouble();
		double[] latExts = {latExt1,latExt2};
		double[] lonExts = {lonExt1,lonExt2};
		double lowerLat = buf.getDouble();
		double lowerLon = buf.getDouble();
		double upperLat = buf.getDouble();
		double upperLon = buf.getDouble();
		IBoundingBoxEG bb = new BoundingBoxEG(lowerLat, lowerLon, upperLat, upperLon);
		int numGeoms = buf.getInt();
		List<IGeometryEG> geoms = new ArrayList<IGeometryEG>();
		// Elements are read one after another from the shared buffer, so each reader must consume
		// exactly its own element's bytes for the next one to line up.
		for(int i = 0; i< numGeoms;i++){
			int geometryType1 = buf.getInt();
			geoms.add(getDeserializedGeometry(geometryType1,buf));
		}
		
		AcceleratedMultiGeometryEG result = new AcceleratedMultiGeometryEG();
		result.set(geoms,latExts,lonExts,bb);
		return result;
	}

	
	public static AcceleratedMultiGeometryEG deserialize(byte[] b){
		return deserialize(ByteBuffer.wrap(b));
	}

	
	/**
	 * Maps a type id to the matching static deserializer. Envelope and Null are read by
	 * non-accelerated classes, and a type with no case here throws IllegalArgumentException.
	 */
	private static IGeometryEG getDeserializedGeometry(int geomTypeId, ByteBuffer b) {
		GeometryType gt = GeometryType.getType(geomTypeId);
		switch (gt) {
		case Point:
			return AcceleratedPointEG.deserialize(b);
		case Path:
			return AcceleratedPathEG.deserialize(b);
		case LineSegment:
			return AcceleratedLineSegmentEG.deserialize(b);
		case Ring:
			return AcceleratedRingEG.deserialize(b);
		case Polygon:
			return AcceleratedPolygonEG.deserialize(b);
		case LineString:
			return AcceleratedLineStringEG.deserialize(b);
		case LinearRing:
			return AcceleratedLinearRingEG.deserialize(b);
		case SimplePolygon:
			return AcceleratedSimplePolygonEG.deserialize(b);
		case LinearSimplePolygon:
			return AcceleratedLinearSimplePolygonEG.deserialize(b);
		case MultiLineString:
			return AcceleratedMultiLineStringEG.deserialize(b);
		case MultiPoint:
			return AcceleratedMultiPointEG.deserialize(b);
		case MultiPolygon:
			return AcceleratedMultiPolygonEG.deserialize(b);
		case Circle:
			return AcceleratedCircleEG.deserialize(b);
		case Envelope:
			return BoundingBoxEG.deserialize(b);
		case LatitudeSegment:
			return AcceleratedLatitudeSegmentEG.deserialize(b);
		case Null:
			return NullGeometryEG.deserialize(b);
		default:
			throw new IllegalArgumentException("Cannot deserialize geometry of type: " + gt.toString());
		}
	}

}
