/*
 * Checks the three polynomial factories and the polynomial classes against checks written apart
 * from them: PolynomialUtils.isIrreducible and a long-based GF(2) remainder used for trial
 * division. Most assertions run over every factory in FACTORIES, and some hold only for a subset:
 * degree 67 for the first two, and a thread-independent result for the long-based one. The
 * listener test calls the static multi-threaded searches directly and counts callbacks with atomic
 * counters.
 */
package com.ibm.research.helix.polynomial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class PolynomialFactoryTest {
    /**
     * The order matters: later tests take index 2 as the long-based factory and indexes 0 and 1 as
     * those that accept degrees above 63.
     */
    private static final IPolynomialFactory[] FACTORIES = {
        new BigIntegerBasedPolynomialFactory(), new BitArrayBasedPolynomialFactory(), new LongBasedPolynomialFactory() };

    private static void assertIrreducibleOfDegree( int degree, Set<IPolynomial> polys ) {
        for ( IPolynomial p : polys ) {
            // The degree is bitLength - 1, and the polynomial's text is the message, so a failure
            // names the member.
            assertEquals( p.toString(), degree, p.toBigInteger().bitLength() - 1 );
            assertTrue( p.toString(), PolynomialUtils.isIrreducible( p.toBigInteger() ) );
        }
    }

    /** Remainder of a by b over GF(2), written independently of the main code. */
    private static long mod( long a, long b ) {
        // db is the degree of b; b must not be zero, and the callers pass q of at least 2.
        int db = 63 - Long.numberOfLeadingZeros( b );
        // Each xor clears the top bit of a, so its degree falls on every pass until it is below
        // db. For a = 0x31 and b = 0x7: 0x31 ^ 0x38 = 0x09, 0x09 ^ 0x0E = 0x07, 0x07 ^ 0x07 = 0,
        // so x^2+x+1 divides x^5+x^4+1.
        for ( int da = 63 - Long.numberOfLeadingZeros( a ) ; da >= db ; da = 63 - Long.numberOfLeadingZeros( a ) ) {
            a ^= b << ( da - db );
        }
        return a;
    }

    @Test
    public void irreducibilityTestAgreesWithTrialDivision() {
        // every polynomial up to degree 9: composite degrees (4, 6, 8, 9) and squares included
        for ( long p = 0 ; p < 1024 ; p++ ) {
            // For p = 0 this is -1 and for p = 1 it is 0, so neither counts as irreducible.
            int degree = 63 - Long.numberOfLeadingZeros( p );
            boolean irreducible = degree >= 1;
            // A reducible p has a factor of at most half its degree, so only q with 2 * deg(q) <=
            // deg(p) are tried.
            for ( long q = 2 ; irreducible && 2 * ( 63 - Long.numberOfLeadingZeros( q ) ) <= degree ; q++ ) {
                irreducible = mod( p, q ) != 0;
            }
            assertEquals( Long.toBinaryString( p ), irreducible,
                          new BigIntegerBasedPolynomial( BigInteger.valueOf( p ) ).irreducibilityTest( false ) );
        }
        // x^5+x^4+1 = (x^2+x+1)(x^3+x+1) has the shape of a candidate but is reducible
        assertFalse( new BitArrayBasedPolynomial( new BitArray( 0x31L ) ).irreducibilityTest( false ) );
        assertTrue( new BitArrayBasedPolynomial( new BitArray( 0x25L ) ).irreducibilityTest( false ) );
    }

    @Test
    public void createPolynomialReadsUnsignedBigEndianBytes() {
        for ( IPolynomialFactory f : FACTORIES ) {
            // 0x80 is read unsigned, so the bytes give 0x8003: the top bit is x^15 and 0x03 is
            // x+1.
            IPolynomial p = f.createPolynomial( new byte[] { (byte) 0x80, 0x03 } );
            assertEquals( "x^15+x+1", p.toString() );
            assertEquals( new BigIntegerBasedPolynomial( BigInteger.valueOf( 0x8003 ) ), p );
        }
    }

    @Test
    public void genIrreduciblePolynomialsFindsDistinctIrreduciblesOfPrimeDegree() {
        for ( IPolynomialFactory f : FACTORIES ) {
            String name = f.getClass().getSimpleName();
            // all 18 of degree 7, capped below maxSize
            Set<IPolynomial> all = f.genIrreduciblePolynomials( 7, 100, new Random( 1 ), false );
            // There are (2^7 - 2) / 7 = 18 of degree 7, below the maxSize of 100, so the search
            // must end with all of them.
            assertEquals( name, 18, all.size() );
            assertIrreducibleOfDegree( 7, all );
            // several threads, stopped at maxSize
            Set<IPolynomial> some = f.genIrreduciblePolynomials( 31, 20, new Random( 2 ), false );
            assertEquals( name, 20, some.size() );
            assertIrreducibleOfDegree( 31, some );
            // one thread: the same seed gives the same set
            assertEquals( name, f.genIrreduciblePolynomials( 29, 8, new Random( 3 ), true ),
                          f.genIrreduciblePolynomials( 29, 8, new Random( 3 ), true ) );
            try {
                // 9 = 3 * 3 is not prime; fail is reached only if no exception is thrown.
                f.genIrreduciblePolynomials( 9, 5, new Random( 4 ), true );
                fail( name );
            } catch ( IllegalArgumentException e ) {
                assertEquals( "9 is not a prime number", e.getMessage() );
            }
        }
        // above 63 there is no cap: exactly maxSize polynomials
        for ( IPolynomialFactory f : new IPolynomialFactory[] { FACTORIES[ 0 ], FACTORIES[ 1 ] } ) {
            Set<IPolynomial> big = f.genIrreduciblePolynomials( 67, 3, new Random( 5 ), false );
            assertEquals( 3, big.size() );
            assertIrreducibleOfDegree( 67, big );
        }
        // the long-based search takes its finds in drawing order, so threads do not change the set
        IPolynomialFactory longBased = FACTORIES[ 2 ];
        assertEquals( longBased.genIrreduciblePolynomials( 41, 10, new Random( 6 ), true ),
                      longBased.genIrreduciblePolynomials( 41, 10, new Random( 6 ), false ) );
    }

    /**
     * Wraps each static search so that one loop body can test both.
     */
    private interface Search {
        void run( IrreduciblePolynomialFinderListener l ) throws InterruptedException;
    }

    @Test
    public void listenerIsCalledOncePerFindUpToTheCapOneAtATime() throws InterruptedException {
        Search[] searches = {
            new Search() {
                @Override
                public void run( IrreduciblePolynomialFinderListener l ) throws InterruptedException {
                    // maxSize 1000 is above the number that exist, so the search runs until it has
                    // found all of them.
                    BigIntegerBasedPolynomialFactory.computeIrreduciblePolynomialsMultiThreaded( l, 11, 1000, new Random( 7 ), false );
                }
            }, new Search() {
                @Override
                public void run( IrreduciblePolynomialFinderListener l ) throws InterruptedException {
                    BitArrayBasedPolynomialFactory.computeIrreduciblePolynomialsMultiThreaded( l, 11, 1000, new Random( 7 ), false );
                }
            } };
        for ( Search search : searches ) {
            final Set<IPolynomial> found = new HashSet<IPolynomial>();
            final AtomicInteger calls = new AtomicInteger();
            final AtomicInteger inside = new AtomicInteger();
            final boolean[] overlapped = new boolean[ 1 ];
            search.run( new IrreduciblePolynomialFinderListener() {
                @Override
                public void irreduciblePolynomialFound( IPolynomial p ) {
                    // inside counts callbacks in progress; a value above 1 means two ran at once,
                    // and |= keeps the flag set once seen.
                    overlapped[ 0 ] |= inside.incrementAndGet() > 1;
                    calls.incrementAndGet();
                    found.add( p );
                    // Yielding while inside widens the window in which an overlapping call would
                    // be seen.
                    Thread.yield();
                    inside.decrementAndGet();
                }
            } );
            // (2^11 - 2) / 11 = 186 irreducible polynomials of degree 11
            assertEquals( 186, calls.get() );
            // Equal to the call count, so no polynomial was reported twice.
            assertEquals( 186, found.size() );
            assertFalse( overlapped[ 0 ] );
            assertIrreducibleOfDegree( 11, found );
        }
    }
}
