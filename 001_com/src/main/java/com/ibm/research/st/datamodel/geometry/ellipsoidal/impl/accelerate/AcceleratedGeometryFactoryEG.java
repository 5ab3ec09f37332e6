/*
 * Singleton factory whose create methods build the accelerated variant of each ellipsoidal
 * geometry after checking that the arguments belong to the ellipsoidal model. Generic inputs are
 * validated and copied into ellipsoidal-typed lists through the inherited helpers typeCheck,
 * typeCheckAndCopyList and convertPointList. The accelerated circle and latitude segment return
 * this same instance from getFactory. Both createPolygon overloads that take interior rings build
 * an AcceleratedPolygonEG, but only the one taking IRingEG arguments reorients the rings first.
 */
package com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.accelerate;

import com.ibm.research.st.STException;
import com.ibm.research.st.datamodel.geometry.IGeometry;
import com.ibm.research.st.datamodel.geometry.ILineString;
import com.ibm.research.st.datamodel.geometry.IPoint;
import com.ibm.research.st.datamodel.geometry.IPolygon;
import com.ibm.research.st.datamodel.geometry.IRing;
import com.ibm.research.st.datamodel.geometry.ISegment;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ICircleEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineSegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ILinearSimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiLineStringEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IMultiPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPathEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IRingEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISegmentEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.ISimplePolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.DefaultGeometryFactoryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.PolygonEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.SimplePolygonEG;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A factory class for creating accelerated versions of the geometries.
 */
public class AcceleratedGeometryFactoryEG extends DefaultGeometryFactoryEG implements IGeometryFactoryEG, Serializable {
    private static final long serialVersionUID = -2070528558966752339L;
    
    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    private static AcceleratedGeometryFactoryEG instance = new AcceleratedGeometryFactoryEG();
    
    public static AcceleratedGeometryFactoryEG getInstance() {
        return instance;
    }
    
    /**
     * Protected, so outside subclasses and the package the only instance available is the one from
     * getInstance.
     */
    protected AcceleratedGeometryFactoryEG() {
        
    }
    

    @Override
    public IPointEG createPoint(double... dimValues) {
        // One or two values are accepted: the first becomes dim1, and a missing second value
        // defaults to 0.0. For example, createPoint(45.0) yields AcceleratedPointEG(45.0, 0.0),
        // while an empty array or three values throw a RuntimeException.
        if (dimValues.length < 1)
            throw new RuntimeException("0 dimensionality not allowed");
        if (dimValues.length > 2)
            throw new RuntimeException("Dimensionality " + dimValues.length + " not supported");
        
        double dim1 = dimValues[0];
        double dim2 = dimValues.length == 1 ? 0.0 : dimValues[1];

        return new AcceleratedPointEG(dim1, dim2);
    }
    

    @Override
    public ILineSegmentEG createLineSegment(IPoint startPoint, IPoint endPoint) {
        typeCheck("createLineSegment", IPointEG.class, startPoint, endPoint);
        // The casts rely on typeCheck having already rejected any point that is not an IPointEG.
        return new AcceleratedLineSegmentEG(((IPointEG) startPoint), ((IPointEG) endPoint));
    }
    
    @Override
    public ILineSegmentEG createLongLineSegment(IPointEG startPoint, IPointEG endPoint) {
        typeCheck("createLongLineSegment", IPointEG.class, startPoint, endPoint);
        return new AcceleratedLineSegmentEG(startPoint, endPoint, true);
    }
    
    @Override
    public ILineStringEG createLineString(List<? extends IPoint> points) {
        return new AcceleratedLineStringEG(convertPointList(points));
    }
    
    @Override
    public IMultiGeometryEG createMultiGeometry(List<? extends IGeometry> glist) {
        // The target list is sized to the input, and every element is checked to be an IGeometryEG
        // as it is copied.
        ArrayList<IGeometryEG> pglist = new ArrayList<>(glist.size());
        typeCheckAndCopyList("createGeometryCollection", glist, pglist, IGeometryEG.class);
        return new AcceleratedMultiGeometryEG(pglist);
    }
    
    @Override
    public ILinearSimplePolygonEG createLinearSimplePolygon(List<? extends IPoint> points) {
        return new AcceleratedLinearSimplePolygonEG(convertPointList(points));
    }
    
    @Override
    public ILinearRingEG createLinearRing(List<? extends IPoint> points) {
        return new AcceleratedLinearRingEG(convertPointList(points));
    }
    
    @Override
    public ISimplePolygonEG createSimplePolygon(IRing ring) {
        // The linear-ring test runs first, so an ILinearRingEG gets the linear polygon variant,
        // any other IRingEG gets the general one, and anything else is rejected.
        if (ring instanceof ILinearRingEG)
            return new AcceleratedLinearSimplePolygonEG((ILinearRingEG) ring);
        if (ring instanceof IRingEG) {
            return new AcceleratedSimplePolygonEG(((IRingEG) ring));
        }
        throw new IllegalArgumentException(
                "This factory can only create a simple polygon from a ring in the ellipsoidal geometry.");
    }
    
    @Override
    public ISimplePolygonEG createPolygon(IRing ring, boolean isNorthPoleInterior) throws STException {
        if (ring instanceof ILinearRingEG)
            return new AcceleratedLinearSimplePolygonEG((ILinearRingEG) ring, isNorthPoleInterior);
        if (ring instanceof IRingEG) {
            return new AcceleratedSimplePolygonEG(((IRingEG) ring), isNorthPoleInterior);
        }
        throw new IllegalArgumentException(
                "This factory can only create a simple polygon from a ring in the ellipsoidal geometry.");
    }
    
    @Override
    public IPathEG createPath(List<? extends ISegment> segments) {
        // Consecutive segments must meet, meaning the end point of segment i must equal the start
        // point of segment i+1. With zero or one segment, size()-1 is at most 0 and the loop body
        // never runs. This check happens before the element type check.
        for (int i = 0; i < segments.size()-1; i++) {
            if (! segments.get(i).getEndPoint().equals(segments.get(i+1).getStartPoint())) {
                throw new IllegalArgumentException("The end point of the "+ i + "-th segment and the start point of the " +
                                                   (i+1)+"-th segment should be equal when constructing a path.");
            }
        }
        List<ISegmentEG> segmentsEG = new ArrayList<ISegmentEG>(segments.size());
        typeCheckAndCopyList("createPath", segments, segmentsEG, ISegmentEG.class);
        return new AcceleratedPathEG(segmentsEG);
    }    
    
	@Override
    public IRingEG createRing(List<? extends ISegment> segments) {
        List<ISegmentEG> segmentsEG = new ArrayList<ISegmentEG>(segments.size());
        typeCheckAndCopyList("createRing", segments, segmentsEG, ISegmentEG.class);
        return new AcceleratedRingEG(segmentsEG);
    }

   @Override
    public ICircleEG createCircle(IPoint center, double radius) {
        if (center instanceof IPointEG)
            return new AcceleratedCircleEG((IPointEG) center, radius);
        throw new IllegalArgumentException("This factory can only create a circle from a point in the ellipsoidal geometry.");
    }
    
    @Override
    public IMultiPointEG createMultiPoint(List<? extends IPoint> points) {
        ArrayList<IPointEG> pglist = new ArrayList<>(points.size());
        typeCheckAndCopyList("createGeometryCollection", points, pglist, IPointEG.class);
        return new AcceleratedMultiPointEG(pglist);
    }

    @Override
    public IMultiLineStringEG createMultiLineString(List<? extends ILineString> ls) {
        ArrayList<ILineStringEG> pglist = new ArrayList<>(ls.size());
        typeCheckAndCopyList("createGeometryCollection", ls, pglist, ILineStringEG.class);
        return new AcceleratedMultiLineStringEG(pglist);
    }

    @Override
    public IMultiPolygonEG createMultiPolygon(List<? extends IPolygon> polies) {
        ArrayList<IPolygonEG> pglist = new ArrayList<>(polies.size());
        typeCheckAndCopyList("createGeometryCollection", polies, pglist, IPolygonEG.class);
        return new AcceleratedMultiPolygonEG(pglist);
    }
    
    @Override
    public IPolygonEG createPolygon(IRing exteriorBoundary, List<? extends IRing> interiorBoundary) {      
        // A null interior list is treated as having no holes and becomes an empty list.
        typeCheck("createPolygon", IRingEG.class, exteriorBoundary);
        List<IRingEG> interiorBoundaryEG = new ArrayList<IRingEG>();
        if (interiorBoundary != null) {
            typeCheckAndCopyList("createPolygon", interiorBoundary, interiorBoundaryEG, IRingEG.class);
        }
        return new AcceleratedPolygonEG((IRingEG) exteriorBoundary, interiorBoundaryEG);
    }
    
    @Override
    public IPolygonEG createPolygon(IRingEG exteriorBoundary, List<IRingEG> interiorBoundaries) throws STException {
        // Orientation is tested on a plain SimplePolygonEG built from the ring; when that polygon
        // reports containing the north pole, the exterior ring is replaced by its reverse.
        SimplePolygonEG exteriorPoly = new SimplePolygonEG(exteriorBoundary);
        if (exteriorPoly.containsNorthPole()) {
            exteriorBoundary = exteriorBoundary.reverse();
        }
        List<IRingEG> correctedInteriorBoundaries = new ArrayList<IRingEG>();
        // interiorBoundaries must not be null, because the for-each loop would throw on it. Each
        // hole is reversed when its test polygon does not contain the north pole and kept as it is
        // otherwise, which is the opposite rule from the one applied to the exterior ring.
        for (IRingEG r : interiorBoundaries) {
            SimplePolygonEG interiorPoly = new SimplePolygonEG(r);
            if (! interiorPoly.containsNorthPole()) {
                correctedInteriorBoundaries.add(r.reverse());
            } else {
            	correctedInteriorBoundaries.add(r);
            }
        }
        PolygonEG retVal = new AcceleratedPolygonEG(exteriorBoundary, correctedInteriorBoundaries);
        return retVal;
    }
}
