package com.ibm.research.helix.polynomial;

import java.math.BigInteger;
import java.util.BitSet;

/**
 * A growable array of bits; bit i is the coefficient of x^i. Two arrays with the same bits set are
 * equal (BitSet's equals and hashCode).
 */
public class BitArray extends BitSet {
    private static final long serialVersionUID = 1L;

    /** The bits of value, bit 63 included. */
    public BitArray( long value ) {
        or( BitSet.valueOf( new long[] { value } ) );
    }

    /** The bits of the bytes read as an unsigned big-endian number. */
    public BitArray( byte[] bytes ) {
        for ( int i = 0 ; i < 8 * bytes.length ; i++ ) {
            if ( ( bytes[ bytes.length - 1 - i / 8 ] >> ( i % 8 ) & 1 ) != 0 ) {
                set( i );
            }
        }
    }

    public BigInteger toBigInteger() {
        BigInteger r = BigInteger.ZERO;
        for ( int i = nextSetBit( 0 ) ; i >= 0 ; i = nextSetBit( i + 1 ) ) {
            r = r.setBit( i );
        }
        return r;
    }
}
