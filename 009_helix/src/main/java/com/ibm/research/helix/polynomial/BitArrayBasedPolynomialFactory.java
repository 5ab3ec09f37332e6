package com.ibm.research.helix.polynomial;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Same search as the BigInteger-based factory, with candidates held in BitArray and tested as
 * BitArrayBasedPolynomial.
 */
public class BitArrayBasedPolynomialFactory implements IPolynomialFactory {
    /*** Polynomial Methods ***/

    @Override
    public IPolynomial createPolynomial( byte[] byteRepresentation ) {
        return new BitArrayBasedPolynomial( new BitArray( byteRepresentation ) );
    }

    /**
     * Collects every reported polynomial; an interrupt while waiting on the workers is rethrown
     * unchecked.
     */
    @Override
    public Set<IPolynomial> genIrreduciblePolynomials( int degree, long maxSize, Random rnd, boolean deterministic ) {
        try {
            final Set<IPolynomial> ret = new HashSet<IPolynomial>();
            final IrreduciblePolynomialFinderListener listener = new IrreduciblePolynomialFinderListener() {
                @Override
                public void irreduciblePolynomialFound( IPolynomial p ) {
                    ret.add( (BitArrayBasedPolynomial) p );
                }
            };
            computeIrreduciblePolynomialsMultiThreaded( listener, degree, maxSize, rnd, deterministic );

            return ret;
        } catch ( InterruptedException e ) {
            throw new RuntimeException( e );
        }
    }

    /**
     * Produces all the irreducible polynomials of a certain degree \p d.
     * In order to efficiently generate this set, the algorithm needs to have a cap on the maximum number
     * of irreducible polynomials it can generate. For this reason there is an additional parameter to the
     * function, \p maxSize. If the number of irreducible polynomials of degree \p d in \f GF(2^d) is
     * below \p maxSize, the algorithm will return all of them; If the number of irreducible polynomials of
     * degree d is above \p maxSize, the algorithm will return \p maxSize of them.
     * 
     * @param listener The listener notified by this method when a new irreducible polynomial is found
     * @param degree The degree of the irreducible polynomial
     * @param maxSize The max number of irreducible polynomials to generate
     */
    public static void computeIrreduciblePolynomialsMultiThreaded( final IrreduciblePolynomialFinderListener listener,
                                                                   final int degree, long maxSize, final Random rnd, final boolean deterministic )
            throws InterruptedException {
        if ( degree <= 10000 ) {
            if ( !PolynomialUtils.primeTest( degree ) ) {
                throw new IllegalArgumentException( degree + " is not a prime number" );
            }
        } else {
            final BigInteger v = BigInteger.valueOf( degree );
            // A probabilistic test with certainty 20 is used only above 10000, where the exact
            // test is not applied.
            if ( !v.isProbablePrime( 20 ) ) {
                throw new IllegalArgumentException( degree + " is not a prime number" );
            }
        }

        final Set<BitArray> valuesTried = new HashSet<BitArray>();

        final long initialMaxSize = maxSize;
        if ( degree <= 63 ) {
            // Caps maxSize at the exact number of irreducible polynomials of prime degree d; d = 5
            // gives (32 - 2) / 5 = 6. Beyond 63 no cap is applied.
            maxSize = Math.min( maxSize, Math.round( ( ( Math.pow( 2, degree ) - 2 ) / degree ) ) );
        }

        final long finalMaxSize = maxSize;

        long numberOfCandidates = 0;
        if ( degree <= 63 ) {
            // d = 5 leaves bits 1..3 free, giving 1 << 3 = 8 candidates; exhausting them ends the
            // search even if maxSize is not reached.
            numberOfCandidates = ( 1L << ( degree - 2 ) );
        } else {
            numberOfCandidates = Long.MAX_VALUE;
        }

        int numberOfCandidatesTested = 0;
        long startTime = System.currentTimeMillis();
        // Expected tests to reach maxSize, since about 4 in d candidates are irreducible; d = 5,
        // maxSize = 6 gives 30 / 4 = 7.
        long expectedNumberOfTests = ( degree * maxSize ) / 4;
        int round = 0;

        int numberOfExecutors = deterministic ? 1 : Math.max( 1, Runtime.getRuntime().availableProcessors() - 1 );

        final Object lock = new Object();
        final int[] count = new int[ 1 ];

        final ExecutorService executorPool = Executors.newFixedThreadPool( numberOfExecutors );

        int totalNumberOfTests = 0;

        final Object[] assertionFailure = new Object[ 1 ];

        // Ends when maxSize polynomials were reported or every candidate was drawn; count is read
        // only after invokeAll has completed the round.
        while ( count[ 0 ] < maxSize && valuesTried.size() < numberOfCandidates ) {
            round++;
            final int[] numberOfTestsInCurrentRound = new int[ 1 ];
            final int currentRound = round;
            final long newNumOfTests = Math.max( 5 * numberOfExecutors, (long) ( expectedNumberOfTests
                                                                                 * ( round == 1 ? 1.01 : 0.01 ) ) );

            List<BitArray> newValuesTried = new LinkedList<BitArray>();

            long t = System.currentTimeMillis();
            while ( ( valuesTried.size() < numberOfCandidates ) && ( newValuesTried.size() < newNumOfTests ) ) {
                // A fresh BitArray is built per draw and is not changed after being added, because
                // it serves as a HashSet key.
                BitArray bitArray = new BitArray( 0L );
                bitArray.set( degree );
                bitArray.set( 0 );
                // Both the constant and the highest-order coefficient are always 1.

                long countBitsSetToOne = 2; // 2=the highest-order bit and the constant

                for ( int d = 1 ; d < degree - 1 ; d++ ) {
                    // Here we randomly choose the rest of the coefficients (1 through degree - 2).
                    if ( rnd.nextBoolean() ) {
                        bitArray.set( d );
                        countBitsSetToOne++;
                    }
                }
                if ( countBitsSetToOne % 2 == 0 ) {
                    // An even number of nonzero coefficients means x + 1 divides the polynomial,
                    // so the x^(degree - 1) term is added to make the count odd.
                    bitArray.set( degree - 1 );
                    countBitsSetToOne++;
                }
                numberOfCandidatesTested++;

                // Check if we already tested this value
                if ( valuesTried.add( bitArray ) ) {
                    newValuesTried.add( bitArray );
                }
            }

            List<Callable<Integer>> jobs = new LinkedList<Callable<Integer>>();
            final int intialNumberOfJobs = newValuesTried.size();
            while ( !newValuesTried.isEmpty() ) {
                final BitArray p = newValuesTried.remove( 0 );
                jobs.add( new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        final int ret;
                        final int localNumberOfTests;
                        int localCount;
                        synchronized ( lock ) {
                            // Skips the test once the cap is reached.
                            if ( count[ 0 ] >= finalMaxSize || assertionFailure[ 0 ] != null ) {
                                return 0;
                            }

                            localNumberOfTests = ++numberOfTestsInCurrentRound[ 0 ];
                            localCount = count[ 0 ];
                        }

                        final BitArray bitArray = p;
                        {
                            BitArrayBasedPolynomial polynomial = new BitArrayBasedPolynomial( bitArray );
                            boolean isIrreducible = polynomial.irreducibilityTest( false );

                            boolean assertionOn = false;
                            // The assignment runs only when assertions are enabled.
                            assert assertionOn = true;

                            if ( isIrreducible ) {
                                // The cap is re-checked here so concurrent finds cannot push count
                                // past finalMaxSize; the listener is only ever called while
                                // holding the lock.
                                synchronized ( lock ) {
                                    if ( count[ 0 ] >= finalMaxSize || assertionFailure[ 0 ] != null ) {
                                        return 0;
                                    }
                                    localCount = ++count[ 0 ];

                                    listener.irreduciblePolynomialFound( polynomial );
                                }
                                if ( localCount % 10000 == 0 ) {}
                                ret = 1;
                            } else {
                                ret = 0;
                            }

                            if ( localNumberOfTests % 10000 == 0 ) {
                                float f = localNumberOfTests * 100.0f / intialNumberOfJobs;
                            }
                        }

                        return ret;
                    }
                } );
            }

            // Waits for all jobs of this round before the next round is planned.
            try {
                executorPool.invokeAll( jobs );
            } catch ( InterruptedException e ) {
                executorPool.shutdownNow();
                throw e;
            }
            totalNumberOfTests += numberOfTestsInCurrentRound[ 0 ];

            if ( !assertionsOff && assertionFailure[ 0 ] != null ) {
                executorPool.shutdownNow();
                throw new AssertionError( assertionFailure[ 0 ] );
            }
        }

        executorPool.shutdownNow();
    }

    /**
     * True when assertions are disabled for this class.
     */
    static final boolean assertionsOff = !BitArrayBasedPolynomialFactory.class.desiredAssertionStatus();

}
