/*
 * Checks ObservationCollection through TSBuilder, MutableObservationCollection and
 * Observations.empty, and checks TRS equality, tick conversion and Java serialisation. sample
 * builds ticks out of order, with two values at tick 20. values renders each observation as
 * tick=value in iteration order, so the list comparisons check both order and content.
 */
package com.ibm.research.time_series.core.utils;

import com.ibm.research.time_series.core.observation.Observation;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.*;

public class ObservationCollectionTest {

    private static List<String> values(Iterable<Observation<String>> oc) {
        List<String> result = new ArrayList<>();
        oc.forEach(o -> result.add(o.getTimeTick() + "=" + o.getValue()));
        return result;
    }

    private static ObservationCollection<String> sample() {
        // Added as 30, 10, 20, 20 so that sorting can be seen, with b1 before b2 so that the order
        // of the two duplicates is visible.
        return new TSBuilder<String>().add(30, "c").add(10, "a").add(20, "b1").add(20, "b2").result();
    }

    @Test
    public void builderSortsByTickAndKeepsDuplicatesInInsertionOrder() {
        ObservationCollection<String> oc = sample();
        assertEquals(java.util.Arrays.asList("10=a", "20=b1", "20=b2", "30=c"), values(oc));
        assertEquals(4, oc.size());
        assertEquals("a", oc.first().getValue());
        assertEquals("c", oc.last().getValue());
        assertEquals(TRS.ofDefault(), oc.getTRS());
    }

    @Test
    public void navigationIsStrictAndSetsHonourInclusiveFlags() {
        ObservationCollection<String> oc = sample();
        // higher and lower skip the given tick itself. Among the duplicates, higher(10) reaches
        // the first, b1, and lower(30) reaches the last, b2.
        assertEquals("b1", oc.higher(10).getValue());
        assertEquals("c", oc.higher(20).getValue());
        assertNull(oc.higher(30));
        assertEquals("b2", oc.lower(30).getValue());
        assertNull(oc.lower(10));
        assertEquals(java.util.Arrays.asList("10=a"), values(oc.headSet(20, false)));
        assertEquals(java.util.Arrays.asList("10=a", "20=b1", "20=b2"), values(oc.headSet(20, true)));
        assertEquals(java.util.Arrays.asList("30=c"), values(oc.tailSet(20, false)));
        // Both ends exclusive drops ticks 10 and 30 but keeps both observations at 20.
        assertEquals(java.util.Arrays.asList("20=b1", "20=b2"), values(oc.subSet(10, false, 30, false)));
        assertEquals(java.util.Arrays.asList("10=a", "20=b1", "20=b2", "30=c"), values(oc.subSet(10, true, 30, true)));
        Iterator<Observation<String>> it = oc.descendingIterator();
        assertEquals("c", it.next().getValue());
        assertEquals("b2", it.next().getValue());
    }

    @Test
    public void mutableCollectionAddsInOrderAndRemovesATick() {
        MutableObservationCollection<String> oc = new MutableObservationCollection<>();
        oc.add(new Observation<>(5, "x"));
        oc.add(new Observation<>(1, "y"));
        oc.add(new Observation<>(5, "z"));
        assertEquals(java.util.Arrays.asList("1=y", "5=x", "5=z"), values(oc));
        // Removing tick 5 takes out both x and z, and removing an absent tick gives false.
        assertTrue(oc.remove(5));
        assertFalse(oc.remove(7));
        assertEquals(java.util.Arrays.asList("1=y"), values(oc));
        assertTrue(Observations.empty().isEmpty());
    }

    @Test
    public void trsComparesByValueConvertsTicksAndSurvivesSerialization() throws Exception {
        ZonedDateTime start = ZonedDateTime.of(2020, 1, 1, 0, 0, 0, 0, ZoneOffset.UTC);
        TRS minutes = TRS.of(Duration.ofMinutes(1), start);
        // These are equal because the start is the same instant written in another offset. A TRS
        // without this start is not equal.
        assertEquals(minutes, TRS.of(Duration.ofMinutes(1), start.withZoneSameInstant(ZoneOffset.ofHours(2))));
        assertNotEquals(minutes, TRS.of(Duration.ofMinutes(1)));
        assertEquals(start.plusMinutes(90), minutes.toZonedDateTime(90));
        TRS hours = TRS.of(Duration.ofHours(1), start);
        // 90 minutes converts to 1 hour with the half hour dropped, while 1 hour converts back to
        // 60 minutes.
        assertEquals(1, hours.convert(minutes, 90));
        assertEquals(60, minutes.convert(hours, 1));
        // Tick 0 of the minute TRS maps to the start's epoch milliseconds in the default TRS.
        assertEquals(start.toInstant().toEpochMilli(), TRS.ofDefault().convert(minutes, 0));

        // A round trip through Java serialisation must give a TRS equal to the one written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(minutes);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(minutes, in.readObject());
        }
    }
}
