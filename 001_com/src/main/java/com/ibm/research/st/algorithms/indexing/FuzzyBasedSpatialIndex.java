package com.ibm.research.st.algorithms.indexing;

import com.ibm.research.st.STException;
import com.ibm.research.st.algorithms.indexing.internal.KeyValuePair;
import com.ibm.research.st.datamodel.geometry.IGeometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A spatial index class for searches that only can compare the geometry in the index against the
 * geometry in the search term so the cost of the actual geometry comparison is high.  In this case, we use a "fuzzy" index
 * which is an index that uses a modified version of the geometry to do a fast coarse filter on the geometries and then
 * a final geometry comparison for the found candidates. A fuzzy index should not miss geometries: essentially, it can
 * return false positives but not false negatives. An example fuzzy index is an R-Tree which does a very quick
 * check on the geometry's bounding box and then returns all objects that match the bounding box. Then the slower comparison
 * of the actual geometry occurs only on the candidates returned from the index. This class directs the calls
 * that don't need to compare each geometry manually against the search term (e.g add, remove, clear) to the
 * "fuzzyIndex". For the other calls - containedIn, contains, nearestNeighbors, intersects,
 * this class passes the request to the underlying fuzzy index, (e.g. R-Tree) to get a list of candidates (these might be
 * inaccurate results) and then it filters the candidates through the actual geometry comparison to ensure that
 * the index only returns true results when requested. This could be an expensive call depending on the type of geometries
 * in the index.
 */

public class FuzzyBasedSpatialIndex<INDEX_GEOM extends IGeometry, SEARCH_GEOM extends IGeometry, VALUE> 
implements ISpatialIndex<INDEX_GEOM, SEARCH_GEOM, VALUE>, Serializable {

	/**
	 * Changing this makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8086251749339594186L;
	
	// constants for the various operations
	protected static final int CONTAINED_IN = 1;
	protected static final int CONTAINS = 2;
	protected static final int INTERSECTS = 3;
	protected static final int WITHIN_DIST = 4;

	/**
	 * Fuzzy index used to efficiently return "candidates" for a search
	 */
	protected IFuzzySpatialIndex<INDEX_GEOM, SEARCH_GEOM> fuzzyIndex = null;

	protected FuzzyBasedSpatialIndex(IFuzzySpatialIndex<INDEX_GEOM, SEARCH_GEOM> index) {
		fuzzyIndex = index;
	}
	
	public IFuzzySpatialIndex<INDEX_GEOM, SEARCH_GEOM> getFuzzyIndex() {
		return fuzzyIndex;
	}

	/**
	 * Internal method that does the actual search
	 */
	protected List<VALUE> geometryLookup(SEARCH_GEOM testGeom, double dist, int testType) throws STException {
		ArrayList<VALUE> results = new ArrayList<VALUE>();
		List<Object> candidates = null;
		// Note that we ask the fuzzy index for the results here based upon a simplistic search
		// (e.g. an R-Tree looking for objects with matching MBRs). After we get the candidate list
		// THEN we are going to do the more expensive comparison for correctness.
		//
		switch (testType) {
		case CONTAINED_IN:
			candidates = fuzzyIndex.containedInCandidates(testGeom);
			break;
		case CONTAINS:
			candidates = fuzzyIndex.containingCandidates(testGeom);
			break;
		case INTERSECTS:
			candidates = fuzzyIndex.intersectsCandidates(testGeom);
			break;
		case WITHIN_DIST:
			candidates = fuzzyIndex.withinDistanceCandidates(testGeom, dist);
			break;
		}

		if (candidates == null || candidates.size() == 0)
			return results;

		Iterator<Object> iter = candidates.iterator();
		while (iter.hasNext()) {
			KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) iter
					.next();
			INDEX_GEOM item = kvp.key;
			boolean r = false;
			try {
				switch (testType) {
				case CONTAINED_IN:
					// test whether this item in candidate set is actually in the search term geom using the specific geom implementation
					r = testGeom.contains(item);
					break;
				case CONTAINS:
					// test whether this item in candidate set is actually in the search term (e.g. the index item contains all of search term)
					r = item.contains(testGeom);
					break;
				case INTERSECTS:
					// test whether this item in candidate set actually interects with the search term geom
					r = testGeom.intersects(item);
					break;
				case WITHIN_DIST:
					// determine the actual distance between the index item and the search term geom
					r = item.distance(testGeom) <= dist;
					break;
				default:
					throw new RuntimeException("Unexpected testType");
				}
			} catch (STException ge) {
				// A candidate whose exact test throws keeps r false, so it is left out and the
				// search continues.
				ge.printStackTrace();
			} 
			
			// if this geom matches the distance or the containment test
			// then we have a valid item that should be returned to the user
			if (r) {
				results.add((VALUE) kvp.value);
			}
		}
		return results;
	}


	@Override
	public void clear() {
		fuzzyIndex.clear();
	}
	
	@Override
	public List<VALUE> containedIn(SEARCH_GEOM g) throws STException {
		return geometryLookup(g, 0.0, CONTAINED_IN);
	}

	@Override
	public List<VALUE> containing(SEARCH_GEOM g) throws STException {
		// geometryLookup(g, 0, CONTAINS) will return list of geometries that contain g;
		return geometryLookup(g, 0.0, CONTAINS);
	}

	public List<VALUE> intersects(SEARCH_GEOM g) throws STException {
		// geometryLookup(g, 0, INTERSECTS) will return list of geometries that intersect with g;
		return geometryLookup(g, 0.0, INTERSECTS);
	}

	/**
	 * This is the add method
	 */
	@Override
	public boolean put(INDEX_GEOM key, VALUE value) throws STException
	{
		// The key is stored alongside the value so lookups can run the exact test on the geometry
		// and return the value.
		KeyValuePair<VALUE, INDEX_GEOM> kvp = new KeyValuePair<VALUE,INDEX_GEOM>(key, value);
		return fuzzyIndex.put(key, kvp);
	}

	@Override
	public void remove(INDEX_GEOM key, VALUE value) throws STException 
	{
		KeyValuePair<VALUE, INDEX_GEOM> kvp = new KeyValuePair<VALUE,INDEX_GEOM>(key, value);
		// delegate to the fuzzyIndex to remove
		fuzzyIndex.remove(key, kvp);
	}

	/** This method supports within distance queries, where the distance here is expected to be in 
	 * the same units as the underlying geometries.
	 */
	@Override
	public List<VALUE> withinDistance(SEARCH_GEOM g, double dist) throws STException {
		return geometryLookup(g, dist, WITHIN_DIST);

	}

	/**
	 * This inner class is used by the nearest neighbor search in order to keep track of the distance
	 * associated with a particular object
	 */
	private class ObjectDistance<VALUE> implements Comparable {
		VALUE value;
		double distance;

		public ObjectDistance(double distance, VALUE value) {
			this.distance = distance;
			this.value = value;
		}

		@Override
		public int compareTo(Object o) {
			ObjectDistance od = (ObjectDistance) o;
			return Double.compare(distance, od.distance);
		}
	}

	@Override
	public List<VALUE> nearestNeighbors(SEARCH_GEOM g, final int k) throws STException {
		
		// get the candidates for the nearest neighbors
		List<Object> candidates = fuzzyIndex.nearestNeighborCandidates(g, k);
		if (candidates == null || candidates.size() == 0)
			return new ArrayList<VALUE>(0);

		// A negative k makes this constructor throw IllegalArgumentException once candidates are
		// non-empty.
		List<VALUE> retVal = new ArrayList<VALUE>(k);
		// With k or fewer candidates, all are returned in candidate order, with no distance
		// computed or sorting done.
		if (candidates.size() <= k) {
			// if we got less than k candidates, then add them all 
			// note, this does not guarantee that we are exactly right
			// e.g. the fuzzy nn search might have excluded someone further away
			// but closer to the edge of the test shape (e.g. if the test shape were
			// an irregular polygon instead of a rectangle)
			Iterator<Object> iter = candidates.iterator();
			while (iter.hasNext()) {
				KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) iter
						.next();
				// add it to the return
				retVal.add((VALUE) kvp.value);
			}
		} else {

			// for each such candidate in the list
			Iterator<Object> iter = candidates.iterator();
			// a list of object-distance objects that will allow us to rank the closest objects to the point
			List<ObjectDistance<VALUE>> distances = new ArrayList<ObjectDistance<VALUE>>(candidates.size());
			
			while (iter.hasNext()) {
				KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) iter
						.next();
				INDEX_GEOM item = kvp.key;
				// calculate the distance from this search shape to the current object being checked
				// using the specific geom implementation
				double distance = g.distance(item);
				
				// let's now create a "object distance" pair so we can sort objects by distance later
				ObjectDistance<VALUE> od = new ObjectDistance<VALUE>(distance, kvp.value);
				distances.add(od);				
			}
	
			// sort by distance so the k closest candidates come first
			Collections.sort(distances);
			
			Iterator<ObjectDistance<VALUE>> iter2 = distances.iterator();
			// This branch has more than k candidates, so iter2 always yields k items. With k = 3
			// and 10 candidates, the 3 smallest distances are returned. Collections.sort is
			// stable, so ties keep candidate order.
			for (int i = 0; i < k; i++) {
				retVal.add(iter2.next().value);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Unlike geometryLookup, an unknown testType throws IllegalArgumentException instead of
	 * returning an empty list.
	 */
	private List<Result<VALUE, INDEX_GEOM>> geometryLookupWithInfo(SEARCH_GEOM testGeom, double dist, int testType) throws STException {
		List<Result<VALUE, INDEX_GEOM>> results = new ArrayList<Result<VALUE, INDEX_GEOM>>();
		List<Object> candidates;
		
		// Note that we ask the fuzzy index for the results here based upon a simplistic search
		// (e.g. an R-Tree looking for objects with matching MBRs). After we get the candidate list
		// THEN we are going to do the more expensive comparison for correctness.
		//
		switch (testType) {
		case CONTAINED_IN:
			candidates = fuzzyIndex.containedInCandidates(testGeom);
			break;
		case CONTAINS:
			candidates = fuzzyIndex.containingCandidates(testGeom);
			break;
		case INTERSECTS:
			candidates = fuzzyIndex.intersectsCandidates(testGeom);
			break;
		case WITHIN_DIST:
			candidates = fuzzyIndex.withinDistanceCandidates(testGeom, dist);
			break;
		default:
			throw new IllegalArgumentException("Unsupported testType value received.");
		}

		if (candidates == null || candidates.size() == 0) {
			return results;
		}
		
		for (Object candidate : candidates) {
			@SuppressWarnings("unchecked")
			KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) candidate;
			INDEX_GEOM indexGeom = kvp.key;
			boolean r = false;
			try {
				switch (testType) {
				case CONTAINED_IN:
					// test whether this item in candidate set is actually in the search term geom using the specific geom implementation
					r = testGeom.contains(indexGeom);
					break;
				case CONTAINS:
					// test whether this item in candidate set is actually in the search term (e.g. the index item contains all of search term)
					r = indexGeom.contains(testGeom);
					break;
				case INTERSECTS:
					// test whether this item in candidate set actually interects with the search term geom
					r = testGeom.intersects(indexGeom);
					break;
				case WITHIN_DIST:
					// determine the actual distance between the index item and the search term geom
					r = indexGeom.distance(testGeom) <= dist;
					break;
				default:
					throw new IllegalArgumentException("Unsupported testType value received.");
				}
			} catch (STException ge) {
				ge.printStackTrace();
			}
			
			// if this geom matches the distance or the containment test, then we have a valid item that should be
			// returned to the user.
			if (r) {
				// Only WITHIN_DIST results carry a real distance. Every other test reports 0.0.
				double distance = 0.0;
				if (testType == WITHIN_DIST) {
					distance = indexGeom.distance(testGeom);
				}
				results.add(new Result<VALUE, INDEX_GEOM>(kvp.value, indexGeom, distance));
			}
		}
		
		return results;
	}
	
	public List<Result<VALUE, INDEX_GEOM>> containedInWithInfo(SEARCH_GEOM g) throws STException {
		// geometryLookupWithInfo(g, 0, CONTAINED_IN) will return list of indexed geometries that
		// are contained in g;
		return geometryLookupWithInfo(g, 0.0, CONTAINED_IN);
	}
	
	public List<Result<VALUE, INDEX_GEOM>> containingWithInfo(SEARCH_GEOM g) throws STException {
		// geometryLookupWithInfo(g, 0, CONTAINS) will return list of indexed geometries that contain g;
		return geometryLookupWithInfo(g, 0.0, CONTAINS);
	}
	
	public List<Result<VALUE, INDEX_GEOM>> intersectsWithInfo(SEARCH_GEOM g) throws STException {
		// geometryLookupWithInfo(g, 0, INTERSECTS) will return list of indexed geometries that 
		// intersect with g;
		return geometryLookupWithInfo(g, 0.0, INTERSECTS);
	}
	
	public List<Result<VALUE, INDEX_GEOM>> withinDistanceWithInfo(SEARCH_GEOM g, double dist) throws STException {
		return geometryLookupWithInfo(g, dist, WITHIN_DIST);
	}
	
	public List<Result<VALUE, INDEX_GEOM>> nearestNeighborsWithInfo(SEARCH_GEOM g, final int k) throws STException {
		List<Result<VALUE, INDEX_GEOM>> results = new ArrayList<Result<VALUE, INDEX_GEOM>>();
		
		List<Object> candidates = fuzzyIndex.nearestNeighborCandidates(g, k);
		if (candidates.size() == 0) {
			return results;
		}
		
		// Each result gets its distance here, but the list stays in candidate order rather than
		// sorted.
		if (candidates.size() <= k) {
			for (Object candidate : candidates) {
				@SuppressWarnings("unchecked")
				KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) candidate;
				INDEX_GEOM indexGeom = kvp.key;
				double distance = indexGeom.distance(g);
				results.add(new Result<VALUE, INDEX_GEOM>(kvp.value, indexGeom, distance));
			}
			return results;
		}
		
		for (Object candidate : candidates) {
			@SuppressWarnings("unchecked")
			KeyValuePair<VALUE, INDEX_GEOM> kvp = (KeyValuePair<VALUE, INDEX_GEOM>) candidate;
			INDEX_GEOM indexGeom = kvp.key;
			double distance = indexGeom.distance(g);
			results.add(new Result<VALUE, INDEX_GEOM>(kvp.value, indexGeom, distance));
		}
		
		// Sort the results from lowest to highest distance.
		Collections.sort(results);
		
		// Clear all but the k-nearest neighbors.
		results.subList(k, results.size()).clear();
		
		return results;
	}
	
	/**
	 * Class for returning information about each result from a spatial index search. As the search
	 * is performed against a geometry type "GEOM" and will either return all of the geometry or the
	 * value associated with it, the Result type encapsulates the information
	 * about an item in the result set.
	 *
	 * @param <VALUE> the type of object being indexed in the spatial index.
	 * @param <GEOM> the geometry type used searching & queries by the spatial index.
	 */
	@SuppressWarnings("rawtypes")
	public static class Result<VALUE, GEOM extends IGeometry> implements Comparable<Result> {
	
		private final VALUE value;
		private final GEOM geom;
		private final double distance;
	
		public Result(VALUE value, GEOM geom, double distance) {
			this.value = value;
			this.geom = geom;
			this.distance = distance;
		}
		
		public VALUE getValue() {
			return value;
		}
		
		public GEOM getGeometry() {
			return geom;
		}
		
		public double getDistance() {
			return distance;
		}

		@Override
		public int compareTo(Result other) {
			return Double.compare(distance, other.getDistance());
		}
	}
	
}
