/*
 * Picks the observations nearest a tick on one side of it, from a time-ordered collection, as the
 * history and future windows an interpolator needs. getHistory takes up to historySize
 * observations strictly before the tick, and getFuture takes up to futureSize strictly after it.
 * Each returns an empty collection when nothing lies on that side.
 */
package com.ibm.research.time_series.streaming.timeseries;

import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Observations;
import com.ibm.research.time_series.core.utils.TSBuilder;

import java.util.Iterator;

class JoinUtils {
   static <T> ObservationCollection<T> getHistory(int historySize, long timestamp, ObservationCollection<T> set) {
      if (set.isEmpty() || timestamp < set.first().getTimeTick())
         return Observations.empty();

      TSBuilder<T> tsBuilder = Observations.newBuilder();

      long timestampToCheck;
      if (timestamp > set.last().getTimeTick()) {
         timestampToCheck = set.last().getTimeTick();
      } else if (timestamp == set.first().getTimeTick()) {
         return Observations.empty();
      } else {
         timestampToCheck = timestamp;
      }

      // A tick past the last observation includes that last one; otherwise the tick itself is
      // excluded. With ticks 1, 3, 5 and historySize 2, tick 4 yields 3 and 1, and tick 9 yields 5
      // and 3.
      boolean fromFirst = timestampToCheck != timestamp;
      Iterator<Observation<T>> headDescending = set.headSet(timestampToCheck, fromFirst).descendingIterator();
      while (tsBuilder.size() != historySize && headDescending.hasNext())
         tsBuilder.add(headDescending.next());

      return tsBuilder.result();
   }

   static <T> ObservationCollection<T> getFuture(int futureSize, long timestamp, ObservationCollection<T> set) {
      if (set.isEmpty() || timestamp > set.last().getTimeTick())
         return Observations.empty();

      TSBuilder<T> tsBuilder = Observations.newBuilder();

      long timestampToCheck;
      if (timestamp < set.first().getTimeTick()) {
         timestampToCheck = set.first().getTimeTick();
      } else if (timestamp == set.last().getTimeTick()) {
         return Observations.empty();
      } else {
         timestampToCheck = timestamp;
      }

      // Mirrors getHistory: with ticks 1, 3, 5 and futureSize 2, tick 0 yields 1 and 3, and tick 2
      // yields 3 and 5.
      boolean fromNext = timestampToCheck != timestamp;
      Iterator<Observation<T>> tailAscending = set.tailSet(timestampToCheck, fromNext).iterator();
      while (tsBuilder.size() != futureSize && tailAscending.hasNext())
         tsBuilder.add(tailAscending.next());

      return tsBuilder.result();
   }
}
