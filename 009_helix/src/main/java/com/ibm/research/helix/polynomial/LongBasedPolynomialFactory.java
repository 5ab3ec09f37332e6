package com.ibm.research.helix.polynomial;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The search of the BigInteger-based factory for degrees up to 63, with candidates drawn in a long
 * and tested as BigIntegerBasedPolynomial. The candidates of a round are tested on several
 * threads and taken in the order they were drawn, so one seed gives one set on any number of
 * threads.
 */
public class LongBasedPolynomialFactory implements IPolynomialFactory {

    /** At most 8 significant bytes, read as an unsigned big-endian number. */
    @Override
    public IPolynomial createPolynomial( byte[] byteRepresentation ) {
        final BigInteger value = new BigInteger( 1, byteRepresentation );
        if ( value.bitLength() > 64 ) {
            throw new IllegalArgumentException( "A long holds polynomials of degree up to 63: " + value );
        }
        return new BigIntegerBasedPolynomial( value );
    }

    @Override
    public Set<IPolynomial> genIrreduciblePolynomials( final int degree, long maxSize, Random rnd, boolean deterministic ) {
        if ( !PolynomialUtils.primeTest( degree ) ) {
            throw new IllegalArgumentException( degree + " is not a prime number" );
        }
        if ( degree > 63 ) {
            throw new IllegalArgumentException( "A long holds polynomials of degree up to 63: " + degree );
        }
        // As in the other factories: at most (2^d - 2)/d irreducible polynomials exist, and the
        // 2^(d-2) candidates have the x^d and constant terms set and an odd number of terms.
        maxSize = Math.min( maxSize, Math.round( ( Math.pow( 2, degree ) - 2 ) / degree ) );
        final long numberOfCandidates = 1L << ( degree - 2 );
        final int numberOfExecutors = deterministic ? 1 : Math.max( 1, Runtime.getRuntime().availableProcessors() - 1 );

        final Set<Long> valuesTried = new HashSet<Long>();
        final Set<IPolynomial> ret = new HashSet<IPolynomial>();
        final ExecutorService executorPool = Executors.newFixedThreadPool( numberOfExecutors );
        try {
            while ( ret.size() < maxSize && valuesTried.size() < numberOfCandidates ) {
                // About 4 in d candidates are irreducible.
                final double draws = Math.max( 5 * numberOfExecutors, 1.01 * ( maxSize - ret.size() ) * degree / 4 );
                final List<BigIntegerBasedPolynomial> drawn = new ArrayList<BigIntegerBasedPolynomial>();
                while ( drawn.size() < draws && valuesTried.size() < numberOfCandidates ) {
                    long candidate = ( 1L << degree ) | 1L;
                    int countBitsSetToOne = 2;
                    for ( int d = 1 ; d < degree - 1 ; d++ ) {
                        if ( rnd.nextBoolean() ) {
                            candidate |= 1L << d;
                            countBitsSetToOne++;
                        }
                    }
                    if ( countBitsSetToOne % 2 == 0 ) {
                        candidate |= 1L << ( degree - 1 );
                    }
                    if ( valuesTried.add( candidate ) ) {
                        drawn.add( new BigIntegerBasedPolynomial( BigInteger.valueOf( candidate ) ) );
                    }
                }

                final List<Callable<Boolean>> jobs = new ArrayList<Callable<Boolean>>();
                for ( final BigIntegerBasedPolynomial candidate : drawn ) {
                    jobs.add( new Callable<Boolean>() {
                        @Override
                        public Boolean call() {
                            return candidate.irreducibilityTest( false );
                        }
                    } );
                }
                final List<Future<Boolean>> results = executorPool.invokeAll( jobs );
                for ( int i = 0 ; i < drawn.size() && ret.size() < maxSize ; i++ ) {
                    if ( results.get( i ).get() ) {
                        ret.add( drawn.get( i ) );
                    }
                }
            }
        } catch ( InterruptedException e ) {
            throw new RuntimeException( e );
        } catch ( ExecutionException e ) {
            throw new RuntimeException( e.getCause() );
        } finally {
            executorPool.shutdownNow();
        }
        return ret;
    }
}
