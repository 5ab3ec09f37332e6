/*
 * Estimates a value at any point from scattered point samples. The constructor and add() snap each
 * sample to the centre of its geohash cell at bitDepth bits and keep a running mean per cell. Each
 * cell mean is mirrored into a TessellationIndexEG so that neighbours can be searched.
 * interpolate() returns the stored mean when the query falls in an occupied cell. Otherwise it
 * collects cells by one of four search modes and combines their values by nearest, plain average,
 * inverse-distance or caller-supplied weighting. The setMethod overloads change shared state that
 * every later interpolate call reads.
 */
package com.ibm.research.st.algorithms.interpolation;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.hashing.eg.GeoHashEG;
import com.ibm.research.st.algorithms.indexing.FuzzyBasedSpatialIndex.Result;
import com.ibm.research.st.algorithms.indexing.tessellation.TessellationIndexEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IBoundingBoxEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IGeometryEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.IPointEG;
import com.ibm.research.st.datamodel.geometry.ellipsoidal.impl.BoundingBoxEG;
import com.ibm.research.st.util.BitVector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;

public class Interpolator {

	/**
	 * Keys are snapped cell centres and each value is that cell's running mean; the index must
	 * hold the same mean under the same key for lookups and removals to match.
	 */
	private Map<IPointEG,Stats> gridValues = new HashMap<>();
	private int bitDepth;
	private TessellationIndexEG<Double> index;
	
	private InterpolateMethod defaultInterpolateMethod = InterpolateMethod.IDW;
	private double defaultInterpolateParam = 2.0;
	private InterpolateMethod interpolateMethod = defaultInterpolateMethod;
	private double interpolateParam = defaultInterpolateParam;
	private Function<Double, Double> interpolateLambda = null;
	
	/**
	 * Samples that snap to the same cell are averaged rather than kept apart, so two samples of 4
	 * and 6 in one cell become a single cell of 5.
	 */
	public Interpolator(Map<IPointEG,Double> pointValues, int bitDepth) throws STException {
		this.bitDepth = bitDepth;
		for(Entry<IPointEG,Double> pointValue : pointValues.entrySet()) {
			IPointEG p = pointValue.getKey();
			IPointEG shiftedPoint = shiftPoint(p);
			Double value = pointValue.getValue();
			if(gridValues.containsKey(shiftedPoint)) {
				Stats stats = gridValues.get(shiftedPoint);
				stats.add(value);
				gridValues.put(shiftedPoint, stats);
			} else {
				gridValues.put(shiftedPoint, new Stats(value, 1, value));
			}
		}
		
		// An empty pointValues map throws NoSuchElementException here, because the tile size is
		// taken from an arbitrary first cell as the square root of its geohash box area.
		double tileSize = getGeohashSize(gridValues.keySet().iterator().next());
		index = new TessellationIndexEG<>(new BoundingBoxEG(-85.0, -180.0, 85.0, 180.0), tileSize);
		for(Entry<IPointEG,Stats>gridValue : gridValues.entrySet()) {
			index.put(gridValue.getKey(), gridValue.getValue().getValue());
		}
	}
	
	public void setMethod(InterpolateMethod interpolateMethod) {
		this.interpolateMethod = interpolateMethod;
	}
	
	public void setMethod(InterpolateMethod interpolateMethod, double interpolateParam) {
		this.interpolateMethod = interpolateMethod;
		this.interpolateParam = interpolateParam;
	}
	
	/**
	 * The function receives a neighbour's distance and returns its weight; the stored exponent is
	 * left as it was.
	 */
	public void setMethod(Function<Double, Double> lambda) {
		this.interpolateMethod = InterpolateMethod.LAMBDA;
		this.interpolateLambda = lambda;
	}
	
	/**
	 * The lambda field is not touched, so a later setMethod(LAMBDA) without a function reuses the
	 * last one.
	 */
	public void resetDefaultMethod() {
		this.interpolateMethod = defaultInterpolateMethod;
		this.interpolateParam = defaultInterpolateParam;
	}
	
	public void add(Map<IPointEG,Double> pointValues) throws STException {
		for (Entry<IPointEG, Double> pointValue : pointValues.entrySet()) {
			IPointEG p = pointValue.getKey();
			IPointEG shiftedPoint = shiftPoint(p);
			Double value = pointValue.getValue();
			if(gridValues.containsKey(shiftedPoint)) {
				Stats stats = gridValues.get(shiftedPoint);
				// The old mean is removed under its old value before the cell is updated, so the
				// index never holds a stale value beside the new one.
				index.remove(shiftedPoint, stats.getValue());
				stats.add(value);
				gridValues.put(shiftedPoint, stats);
				index.put(shiftedPoint, stats.getValue());
			} else {
				gridValues.put(shiftedPoint, new Stats(value, 1, value));
				index.put(shiftedPoint, value);
			}
		}
	}
	
	public void clear() {
		gridValues = new HashMap<>();
		index.clear();
	}
	
	public double interpolate(IPointEG p) throws STException {
		return interpolate(p, SearchMethod.ALL, 0, 0);
	}
	
	public double interpolate(IPointEG p, double searchRadius) throws STException {
		return interpolate(p, SearchMethod.WITHIN_DISTANCE, searchRadius, 0);
	}
	
	public double interpolate(IPointEG p, int k) throws STException {
		return interpolate(p, SearchMethod.KNN, 0, k);
	}
	
	public double interpolate(IPointEG p, double searchRadius, int k) throws STException {
		return interpolate(p, SearchMethod.WITHIN_DISTANCE_KNN, searchRadius, k);
	}
	

	/**
	 * Single dispatcher behind the four public overloads; radius and k are read only by the search
	 * modes that use them.
	 */
	private double interpolate(IPointEG p, SearchMethod searchMethod, double searchRadius, int k) throws STException {
		IPointEG shiftedP = shiftPoint(p);
		// A query in an occupied cell returns that cell's mean directly, with no neighbour search
		// or weighting.
		if(gridValues.containsKey(shiftedP)) {
			return gridValues.get(shiftedP).getValue();
		} else {
			List<Result<Double,IGeometryEG>> points;
			switch(searchMethod) {
			case ALL:
				// Asking for one more neighbour than there are cells makes the kNN search return
				// every cell.
				points = index.nearestNeighborsWithInfo(shiftedP, gridValues.size() + 1);
				break;
			case WITHIN_DISTANCE:
				points = index.withinDistanceWithInfo(shiftedP, searchRadius);
				break;
			case KNN:
				points = index.nearestNeighborsWithInfo(shiftedP, k);
				break;
			case WITHIN_DISTANCE_KNN:
				points = index.withinDistanceWithInfo(shiftedP, searchRadius);
				// Results are trimmed only when there are more than k: they are sorted in their
				// natural order and everything from position k onward is dropped.
				if(points.size() > k) {
					Collections.sort(points);
					points.subList(k, points.size()).clear();
				}
				break;
			default:
				throw new IllegalArgumentException("Unsupported SearchMethod value received.");
			}
			if(interpolateMethod == InterpolateMethod.NEAREST) {
				// Takes the least Result in its natural order; an empty result list throws
				// NoSuchElementException.
				return Collections.min(points).getValue();
			} else {
				double sumWV = 0.0;
				double sumW = 0.0;
				double v;
				double d;
				double w;
				double wv;
				for(Result<Double,IGeometryEG> point : points) {
					v = point.getValue();
					d = point.getDistance();
					switch(interpolateMethod) {
					case AVERAGE:
						w = 1.0;
						break;
					case IDW:
						// With exponent 2, neighbours at distances 1 and 2 with values 10 and 20
						// get weights 1 and 0.25, giving (10 + 5) / 1.25 = 12.
						w = Math.pow(d, -1.0 * interpolateParam);
						break;
					case LAMBDA:
						w = interpolateLambda.apply(d);
						break;
					default:
						throw new IllegalArgumentException("Unsupported InterpolateMethod value received.");
					}
					wv = w * v;
					sumW += w;
					sumWV += wv;
				}
				// If no neighbours were found, both sums stay 0.0 and the result is NaN.
				return sumWV / sumW;
			}
		}
	}
	
	/**
	 * Gives the side length of a square with the same area as a geohash cell at bitDepth bits.
	 */
	private double getGeohashSize(IPointEG p) throws STException {
		GeoHashEG geohash = GeoHashEG.getInstance();
		BitVector bv = geohash.numberHashEncode(p);
		bv.truncate(bitDepth);
		IBoundingBoxEG bbox = geohash.getBoundingBox(bv);
		return Math.sqrt(bbox.area());
	}
	
	// Snaps a point onto the geohash grid cell of the configured bit depth
	private IPointEG shiftPoint(IPointEG p) {
		// All points in one cell share the same truncated bits, so they decode to identical
		// coordinates, which is what lets cells act as map and index keys.
		GeoHashEG geohash = GeoHashEG.getInstance();
		BitVector bv = geohash.numberHashEncode(p);
		bv.truncate(bitDepth);
		return geohash.numberHashDecode(bv);
	}
	
	private enum SearchMethod {
		ALL,
		WITHIN_DISTANCE,
		KNN,
		WITHIN_DISTANCE_KNN;
	}
	
	public enum InterpolateMethod {
		NEAREST,
		AVERAGE,
		IDW,
		LAMBDA;
	}
	
	/**
	 * Running sum and count for one grid cell; avg is recomputed on each add so getValue needs no
	 * division.
	 */
	private static class Stats {
		private double sum;
		private int count;
		private double avg;
		
		/**
		 * Callers seed a new cell with sum and avg both equal to the first value and a count of 1.
		 */
		Stats(double sum, int count, double avg) {
			this.sum = sum;
			this.count = count;
			this.avg = avg;
		}
		
		private void add(double value) {
			sum += value;
			count++;
			// Seeded with 4 and then given 6, sum becomes 10 and count 2, so avg is 5.
			avg = sum/count;
		}
		
		private double getValue() {
			return avg;
		}
	}
	
}
