/*
 * Maps integer ticks to instants, using a positive Duration step counted from a start time.
 * convert moves a tick from another reference into this one through the instant it denotes. equals
 * and hashCode compare the start as an Instant, so the same moment written in different zones
 * counts as the same reference.
 */
package com.ibm.research.time_series.core.utils;

import java.io.Serializable;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Time reference system: tick t stands for startTime + t * granularity.
 */
public class TRS implements Serializable {
    private static final long serialVersionUID = -3466151524451424447L;
    private static final ZonedDateTime EPOCH = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC);
    private final Duration granularity;
    private final ZonedDateTime startTime;

    private TRS(Duration granularity, ZonedDateTime startTime) {
        // A positive step is also what convert needs, because it divides by the step in
        // nanoseconds.
        if (granularity.isZero() || granularity.isNegative()) {
            throw new IllegalArgumentException("granularity must be positive: " + granularity);
        }
        this.granularity = granularity;
        this.startTime = startTime;
    }

    /** @return ticks of the given granularity counted from 1970-01-01T00:00Z */
    public static TRS of(Duration granularity) {
        return new TRS(granularity, EPOCH);
    }

    public static TRS of(Duration granularity, ZonedDateTime startTime) {
        return new TRS(granularity, startTime);
    }

    /** @return milliseconds from 1970-01-01T00:00Z */
    public static TRS ofDefault() {
        return of(Duration.ofMillis(1));
    }

    /** @return the instant a tick stands for */
    public ZonedDateTime toZonedDateTime(long timeTick) {
        // With a 1-second granularity from the epoch, tick 90 maps to 1970-01-01T00:01:30Z.
        // multipliedBy throws ArithmeticException if the product overflows a Duration.
        return startTime.plus(granularity.multipliedBy(timeTick));
    }

    /**
     * @return the tick in this reference of the instant that tick stands for in other (rounded down)
     */
    public long convert(TRS other, long timeTick) {
        // Equal references need no conversion, which skips the BigInteger arithmetic.
        if (this.equals(other)) return timeTick;
        Duration fromStart = Duration.between(startTime, other.toZonedDateTime(timeTick));
        long nanos = granularity.toNanos();
        long seconds = fromStart.getSeconds();
        long rest = fromStart.getNano();
        // seconds times 1e9 overflows a long for spans beyond about 292 years, so the sum is built
        // in BigInteger. Duration's nano part is never negative, so adding it gives the exact
        // offset.
        java.math.BigInteger total = java.math.BigInteger.valueOf(seconds).multiply(java.math.BigInteger.valueOf(1_000_000_000L))
                .add(java.math.BigInteger.valueOf(rest));
        java.math.BigInteger[] qr = total.divideAndRemainder(java.math.BigInteger.valueOf(nanos));
        long q = qr[0].longValue();
        // BigInteger division truncates toward zero, so a negative remainder moves the quotient
        // down one to round down. For example, -1.5 s in a 1-second reference gives q=-1 and
        // r=-500000000, so the result is -2.
        return qr[1].signum() < 0 ? q - 1 : q;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TRS)) return false;
        TRS other = (TRS) o;
        return granularity.equals(other.granularity) && startTime.toInstant().equals(other.startTime.toInstant());
    }

    @Override
    public int hashCode() {
        return Objects.hash(granularity, startTime.toInstant());
    }

    @Override
    public String toString() {
        return "TRS(granularity=" + granularity + ", startTime=" + startTime + ")";
    }
}
