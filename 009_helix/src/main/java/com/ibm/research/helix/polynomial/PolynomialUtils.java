package com.ibm.research.helix.polynomial;

import java.math.BigInteger;

/**
 * Prime numbers, and arithmetic on polynomials over GF(2) held as BigInteger (bit i is the
 * coefficient of x^i).
 */
public class PolynomialUtils {
    /** Exact primality test by trial division; false below 2. */
    public static boolean primeTest( int n ) {
        if ( n < 2 ) {
            return false;
        }
        for ( int q = 2 ; (long) q * q <= n ; q++ ) {
            if ( n % q == 0 ) {
                return false;
            }
        }
        return true;
    }

    /** The remainder of a(x) divided by p(x); p must not be zero. */
    public static BigInteger mod( BigInteger a, BigInteger p ) {
        final int degree = p.bitLength() - 1;
        while ( a.bitLength() - 1 >= degree ) {
            a = a.xor( p.shiftLeft( a.bitLength() - 1 - degree ) );
        }
        return a;
    }

    /** a(x) * b(x) mod p(x), for a already reduced modulo p. */
    static BigInteger mulMod( BigInteger a, BigInteger b, BigInteger p ) {
        BigInteger r = BigInteger.ZERO;
        for ( int i = b.bitLength() - 1 ; i >= 0 ; i-- ) {
            r = mod( r.shiftLeft( 1 ), p );
            if ( b.testBit( i ) ) {
                r = r.xor( a );
            }
        }
        return r;
    }

    static BigInteger gcd( BigInteger a, BigInteger b ) {
        while ( b.signum() != 0 ) {
            final BigInteger r = mod( a, b );
            a = b;
            b = r;
        }
        return a;
    }

    /**
     * Rabin's exact test: p of degree n >= 1 is irreducible iff x^(2^n) = x (mod p) and
     * gcd(x^(2^(n/q)) - x, p) = 1 for every prime q dividing n.
     */
    public static boolean isIrreducible( BigInteger p ) {
        final int n = p.bitLength() - 1;
        if ( n < 1 ) {
            return false;
        }
        final BigInteger x = mod( BigInteger.valueOf( 2 ), p );
        BigInteger y = x;
        for ( int k = 1 ; k <= n ; k++ ) {
            // y = x^(2^k) mod p
            y = mulMod( y, y, p );
            if ( k < n && n % k == 0 && primeTest( n / k ) && !gcd( p, y.xor( x ) ).equals( BigInteger.ONE ) ) {
                return false;
            }
        }
        return y.equals( x );
    }

    /** The polynomial written as x^5+x^2+1. */
    public static String toString( BigInteger p ) {
        final StringBuilder sb = new StringBuilder();
        for ( int i = p.bitLength() - 1 ; i >= 0 ; i-- ) {
            if ( p.testBit( i ) ) {
                sb.append( sb.length() > 0 ? "+" : "" ).append( i == 0 ? "1" : i == 1 ? "x" : "x^" + i );
            }
        }
        return sb.length() > 0 ? sb.toString() : "0";
    }
}
