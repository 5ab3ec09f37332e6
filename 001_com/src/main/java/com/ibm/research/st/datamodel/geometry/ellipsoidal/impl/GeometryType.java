/*
 * Maps each geometry type name to the fixed integer id written as the leading int of serialized
 * geometries. Serializers look up ids with valueOf(getGeometryType()), so enum constant names must
 * match those strings exactly.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl;

public enum GeometryType {
    Envelope(0), Point(1), LineSegment(2), LongLineSegment(3), LineString(4), Path(5), Circle(6), FullEarth(
            7), LatitudeSegment(8), MultiGeometry(9), MultiPoint(10), MultiLineString(11), MultiPolygon(
                    12), Polygon(13), Null(14), Ring(15), HalfEllipticArc(16), LinearRing(17), SimplePolygon(
                            18), LinearSimplePolygon(19), ShortLineSegment(20);
    private int id;

    GeometryType(int id)
    {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
    
    /**
     * Scans values() linearly for a matching id. A null id returns null, and an id with no match
     * throws IllegalArgumentException.
     */
    public static GeometryType getType(Integer id){
        if (id == null) {
            return null;
        }
        for( GeometryType position : values() ) {
           if (id.equals(position.getId()) ) {
            return position;
           }
        }
        throw new IllegalArgumentException("No type for id " + id);
    }
}
