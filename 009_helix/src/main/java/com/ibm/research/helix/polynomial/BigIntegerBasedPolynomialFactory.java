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

public class BigIntegerBasedPolynomialFactory implements IPolynomialFactory {
    /*** Polynomial Methods ***/

    @Override
    public IPolynomial createPolynomial( byte[] byteRepresentation ) {
        return new BigIntegerBasedPolynomial( byteRepresentation );
    }

    @Override
    public Set<IPolynomial> genIrreduciblePolynomials( int degree, long maxSize, Random rnd, boolean deterministic ) {
        try {
            final Set<IPolynomial> ret = new HashSet<IPolynomial>();
            final IrreduciblePolynomialFinderListener listener = new IrreduciblePolynomialFinderListener() {
                @Override
                public void irreduciblePolynomialFound( IPolynomial p ) {
                    ret.add( (BigIntegerBasedPolynomial) p );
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
        // Degree must be prime, because the cap below uses the count of irreducible polynomials
        // that holds for prime degree. Up to 10000 an exact test is used; above that,
        // isProbablePrime(20) lets a composite through with probability at most 2^-20.
        if ( degree <= 10000 ) {
            if ( !PolynomialUtils.primeTest( degree ) ) {
                throw new IllegalArgumentException( degree + " is not a prime number" );
            }
        } else {
            final BigInteger v = BigInteger.valueOf( degree );
            if ( !v.isProbablePrime( 20 ) ) {
                throw new IllegalArgumentException( degree + " is not a prime number" );
            }
        }

        final Set<BigInteger> valuesTried = new HashSet<BigInteger>();

        final long initialMaxSize = maxSize;
        if ( degree <= 63 ) {
            // For prime d there are exactly (2^d - 2)/d irreducible polynomials of degree d, so a
            // larger maxSize could never be reached; d = 7 gives 126 / 7 = 18.
            maxSize = Math.min( maxSize, Math.round( ( ( Math.pow( 2, degree ) - 2 ) / degree ) ) );
        }

        final long finalMaxSize = maxSize;

        long numberOfCandidates = 0;
        if ( degree <= 63 ) {
            // Coefficients 1..d-2 are free and x^(d-1) is fixed by the parity rule, so there are
            // 2^(d-2) distinct candidates; d = 7 gives 32. Above 63 the shift would overflow, so
            // the candidate count never bounds the search.
            numberOfCandidates = ( 1L << ( degree - 2 ) );
        } else {
            numberOfCandidates = Long.MAX_VALUE;
        }

        int numberOfCandidatesTested = 0;
        long startTime = System.currentTimeMillis();
        // Irreducible polynomials have constant term 1 and an odd number of terms, so all of them
        // lie in the candidate set, which is a quarter of all degree-d polynomials. About 4 in d
        // candidates pass, so maxSize hits take about d * maxSize / 4 tests (d = 7, maxSize = 18:
        // 31).
        long expectedNumberOfTests = ( degree * maxSize ) / 4;
        int round = 0;

        // With one thread the jobs run in list order, so which polynomials fill the last slots
        // before the cap does not depend on scheduling.
        int numberOfExecutors = deterministic ? 1 : Math.max( 1, Runtime.getRuntime().availableProcessors() - 1 );

        final Object lock = new Object();
        final int[] count = new int[ 1 ];

        final ExecutorService executorPool = Executors.newFixedThreadPool( numberOfExecutors );

        int totalNumberOfTests = 0;

        final Object[] assertionFailure = new Object[ 1 ];

        while ( count[ 0 ] < maxSize && valuesTried.size() < numberOfCandidates ) {
            round++;
            final int[] numberOfTestsInCurrentRound = new int[ 1 ];
            final int currentRound = round;
            // The first round draws 101% of the expected tests; later rounds add 1% each, but
            // never fewer than five per worker thread.
            final long newNumOfTests = Math.max( 5 * numberOfExecutors, (long) ( expectedNumberOfTests
                                                                                 * ( round == 1 ? 1.01 : 0.01 ) ) );

            List<BigInteger> newValuesTried = new LinkedList<BigInteger>();

            long t = System.currentTimeMillis();
            // Duplicate draws are dropped and drawing continues, so each candidate is tested at
            // most once.
            while ( ( valuesTried.size() < numberOfCandidates ) && ( newValuesTried.size() < newNumOfTests ) ) {
                BigInteger bitArray = BigInteger.valueOf( 0 );
                bitArray = bitArray.setBit( degree );
                bitArray = bitArray.setBit( 0 );
                // Both the constant and the highest-order coefficient are always 1.

                long countBitsSetToOne = 2; // 2=the highest-order bit and the constant

                for ( int d = 1 ; d < degree - 1 ; d++ ) {
                    // Here we randomly choose the rest of the coefficients (1 through degree - 2).
                    if ( rnd.nextBoolean() ) {
                        bitArray = bitArray.setBit( d );
                        countBitsSetToOne++;
                    }
                }
                if ( countBitsSetToOne % 2 == 0 ) {
                    // An even number of nonzero coefficients means x + 1 divides the polynomial,
                    // so the x^(degree - 1) term is added to make the count odd.
                    bitArray = bitArray.setBit( degree - 1 );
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
                final BigInteger p = newValuesTried.remove( 0 );
                jobs.add( new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        final int ret;
                        final int localNumberOfTests;
                        int localCount;
                        // The cap is checked before the costly test, so jobs queued after it was
                        // reached return at once.
                        synchronized ( lock ) {
                            if ( count[ 0 ] >= finalMaxSize || assertionFailure[ 0 ] != null ) {
                                return 0;
                            }

                            localNumberOfTests = ++numberOfTestsInCurrentRound[ 0 ];
                            localCount = count[ 0 ];
                        }

                        final BigInteger bitArray = p;
                        {
                            BigIntegerBasedPolynomial polynomial = new BigIntegerBasedPolynomial( bitArray );
                            boolean isIrreducible = polynomial.irreducibilityTest( false );

                            boolean assertionOn = false;
                            assert assertionOn = true;

                            if ( isIrreducible ) {
                                // Re-checked under the lock because other workers may have reached
                                // the cap during the test; incrementing and notifying together
                                // keeps reports at or below finalMaxSize and serializes listener
                                // calls.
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

            // Blocks until every job of the round has finished, so the counts read afterwards are
            // complete.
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

        // Without this the pool's threads would stay alive after the search.
        executorPool.shutdownNow();
    }

    static final boolean assertionsOff = !BigIntegerBasedPolynomialFactory.class.desiredAssertionStatus();

}
