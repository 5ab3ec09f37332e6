/*
 * Converts ellipsoidal geometries to and from byte arrays. Writing is left to each geometry's own
 * serialize method. Reading starts from a header made of a four-byte type id and then a flag byte.
 * The type and the flag pick the concrete class, and that class's static deserialize receives the
 * whole original array, header included. A round trip therefore works only while every serialize
 * method writes this header layout first.
 */
package com.ibm.research.st.io;

import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.CircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.GeometryType;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.HalfEllipticArcEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LinearSimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.LongLineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiLineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.MultiPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.NullGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.RingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.ShortLineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.SimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedCircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedLatitudeSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedLineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedLineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedLinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedLinearSimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedMultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedMultiLineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedMultiPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedMultiPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedPathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate.AcceleratedSimplePolygonEG;

import java.nio.ByteBuffer;

public class GeometrySerializer {
	/**
	 * The bytes come straight from the geometry object, so what they hold is set by each concrete
	 * class; deserialize below expects them to begin with the int type id and the flag byte.
	 */
	public static byte[] serialize(IGeometryEG geom) {
		return geom.serialize();
	}

	public static IGeometryEG deserialize(byte[] b) {
		// Only an empty array is rejected here; one to four bytes pass this check but fail in the
		// header reads below with a BufferUnderflowException, and a null array fails on b.length
		// with a NullPointerException.
		if (b.length < 1) {
			throw new IllegalArgumentException("This seems to be a currently unsupported geometry type");
		}

		// ByteBuffer.wrap reads b in place and defaults to big-endian order, so the type id is the
		// first four bytes with the most significant first; for example bytes 00 00 00 05 01 give
		// id 5 with the accelerated flag set.
		ByteBuffer buf = ByteBuffer.wrap(b);

		final int geomTypeId = buf.getInt();
		// Only a flag byte of exactly 1 counts as accelerated; 0, 2 or any other value selects the
		// plain class.
		final boolean accelerated = buf.get() == 1;
		final GeometryType gt = GeometryType.getType(geomTypeId);

		// The buffer's position after the header is not passed on, so each class deserialize works
		// on b from offset zero and reads the header again itself.
		switch (gt) {
		case Point:
			return accelerated? AcceleratedPointEG.deserialize(b)  : PointEG.deserialize(b);
		case Path:
			return accelerated? AcceleratedPathEG.deserialize(b) : PathEG.deserialize(b);
		case LineSegment:
			return accelerated? AcceleratedLineSegmentEG.deserialize(b) : LineSegmentEG.deserialize(b);
		case Ring:
			return accelerated? AcceleratedRingEG.deserialize(b) : RingEG.deserialize(b);
		case Polygon:
			return accelerated? AcceleratedPolygonEG.deserialize(b) : PolygonEG.deserialize(b);
		case LineString:
			return accelerated? AcceleratedLineStringEG.deserialize(b) : LineStringEG.deserialize(b);
		case LinearRing:
			return accelerated? AcceleratedLinearRingEG.deserialize(b) : LinearRingEG.deserialize(b);
		case SimplePolygon:
			return accelerated? AcceleratedSimplePolygonEG.deserialize(b) : SimplePolygonEG.deserialize(b);
		case LinearSimplePolygon:
			return accelerated? AcceleratedLinearSimplePolygonEG.deserialize(b) : LinearSimplePolygonEG.deserialize(b);

		case MultiGeometry:
			return accelerated? AcceleratedMultiGeometryEG.deserialize(b) : MultiGeometryEG.deserialize(b);
		case MultiLineString:
			return accelerated? AcceleratedMultiLineStringEG.deserialize(b) : MultiLineStringEG.deserialize(b);
		case MultiPoint:
			return accelerated? AcceleratedMultiPointEG.deserialize(b) : MultiPointEG.deserialize(b);
		case MultiPolygon:
			return accelerated? AcceleratedMultiPolygonEG.deserialize(b) : MultiPolygonEG.deserialize(b);

		case Circle:
			return accelerated? AcceleratedCircleEG.deserialize(b) : CircleEG.deserialize(b);
		// Envelope, LongLineSegment, HalfEllipticArc, ShortLineSegment and Null ignore the flag,
		// so bytes marked accelerated still produce the plain class for these types.
		case Envelope:
			return BoundingBoxEG.deserialize(b);
		case LatitudeSegment:
			return accelerated? AcceleratedLatitudeSegmentEG.deserialize(b) : LatitudeSegmentEG.deserialize(b);
		case LongLineSegment:
			return LongLineSegmentEG.deserialize(b);
		case HalfEllipticArc:
			return HalfEllipticArcEG.deserialize(b);
		case ShortLineSegment:
			return ShortLineSegmentEG.deserialize(b);
		case Null:
			return NullGeometryEG.deserialize(b);
		// Reached for any GeometryType constant that has no case above, so adding a type to the
		// enum without a case here makes its bytes unreadable through this method.
		default:
			throw new IllegalArgumentException("Cannot deserialize geometry of type: " + gt.toString());
		}
	}
}
