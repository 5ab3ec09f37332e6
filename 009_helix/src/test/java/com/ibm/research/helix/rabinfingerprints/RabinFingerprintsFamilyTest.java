package com.ibm.research.helix.rabinfingerprints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

import com.ibm.research.helix.hash.IHashFunction;
import com.ibm.research.helix.polynomial.BitArrayBasedPolynomial;
import com.ibm.research.helix.polynomial.IPolynomial;
import com.ibm.research.helix.polynomial.PolynomialUtils;

public class RabinFingerprintsFamilyTest {

    private static BigInteger parse( String poly ) {
        BigInteger p = BigInteger.ZERO;
        for ( String term : poly.split( "\\+" ) ) {
            p = p.setBit( term.equals( "1" ) ? 0 : term.equals( "x" ) ? 1 : Integer.parseInt( term.substring( 2 ) ) );
        }
        return p;
    }

    private static List<IHashFunction<String>> list( Iterator<IHashFunction<String>> it ) {
        List<IHashFunction<String>> l = new ArrayList<IHashFunction<String>>();
        while ( it.hasNext() ) {
            l.add( it.next() );
        }
        return l;
    }

    @Test
    public void demoPrintsTenDistinctMembersForEachString() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut( new PrintStream( buffer, true, "UTF-8" ) );
        try {
            RabinFingerprintsFamily.main( new String[ 0 ] );
        } finally {
            System.setOut( out );
        }
        String[] lines = buffer.toString( "UTF-8" ).trim().split( "\\R" );
        assertEquals( 20, lines.length );
        Set<BigInteger> polys = new HashSet<BigInteger>();
        Set<String> hHashes = new HashSet<String>();
        for ( int i = 0 ; i < 20 ; i++ ) {
            String[] parts = lines[ i ].split( ", (hashed to )?" );
            assertEquals( i < 10 ? "h" : "he", parts[ 0 ] );
            assertEquals( lines[ i % 10 ].split( ", " )[ 1 ], parts[ 1 ] );
            BigInteger p = parse( parts[ 1 ] );
            assertEquals( 41, p.bitLength() - 1 );
            assertTrue( PolynomialUtils.isIrreducible( p ) );
            polys.add( p );
            BigInteger hash = new BigInteger( parts[ 2 ] );
            assertTrue( hash.signum() >= 0 && hash.bitLength() <= 41 );
            if ( i < 10 ) {
                hHashes.add( parts[ 2 ] );
            }
        }
        assertEquals( 10, polys.size() );
        // different members are different functions, even on an 8-bit input
        assertEquals( 10, hHashes.size() );
    }

    @Test
    public void fingerprintIsTheBitPolynomialTimesXToTheDegreeModuloP() throws Exception {
        IHashFunction<String> h = list( new RabinFingerprintsFamily<String>( new StringToBitConverter() )
                .getRabinFingerprintHashFunctions( 1, 11 ) ).get( 0 );
        long p = ( (RabinFingerprintHashFunction<String>) h ).getIrreduciblePolynomial().toBigInteger().longValue();
        String s = "\u00e9t\u00e9 - a longer input than the degree of the polynomial";
        // shift the bits in one at a time after a leading 1, then 41 zero bits; reduce at each step
        long r = 1;
        byte[] bytes = s.getBytes( StandardCharsets.UTF_8 );
        for ( int i = 0 ; i < 8 * bytes.length + 41 ; i++ ) {
            int bit = i < 8 * bytes.length ? ( bytes[ i / 8 ] >> ( 7 - i % 8 ) ) & 1 : 0;
            r = ( r << 1 ) | bit;
            if ( ( r >> 41 ) != 0 ) {
                r ^= p;
            }
        }
        assertEquals( BigInteger.valueOf( r ), h.hash( s ) );
        assertEquals( h.hash( s ), h.hash( new String( s ) ) );
        assertFalse( h.hash( "a" ).equals( h.hash( "\u0000a" ) ) );
    }

    @Test
    public void randomMembersOfDegreeFiveAreAllSixIrreducibleQuintics() {
        RabinFingerprintsFamily<String> family = new RabinFingerprintsFamily<String>( new StringToBitConverter(), 5 );
        assertEquals( 6, family.getSize() );
        Set<String> polys = new HashSet<String>();
        for ( IHashFunction<String> h : list( family.getRandomMembers( 10, new Random( 8 ) ) ) ) {
            polys.add( ( (RabinFingerprintHashFunction<String>) h ).getIrreduciblePolynomial().toString() );
        }
        assertEquals( new HashSet<String>( Arrays.asList( "x^5+x^2+1", "x^5+x^3+1", "x^5+x^3+x^2+x+1", "x^5+x^4+x^2+x+1",
                                                          "x^5+x^4+x^3+x+1", "x^5+x^4+x^3+x^2+1" ) ), polys );
        assertEquals( 53634713550L, new RabinFingerprintsFamily<String>( new StringToBitConverter() ).getSize() );
    }

    @Test
    public void degreeFiftyThreeAndUpUsesTheBitArrayFactory() throws Exception {
        List<IHashFunction<String>> members = list( new RabinFingerprintsFamily<String>( new StringToBitConverter(), 53 )
                .getRabinFingerprintHashFunctions( 3, 9 ) );
        assertEquals( 3, members.size() );
        for ( IHashFunction<String> h : members ) {
            IPolynomial p = ( (RabinFingerprintHashFunction<String>) h ).getIrreduciblePolynomial();
            assertTrue( p instanceof BitArrayBasedPolynomial );
            assertEquals( 53, p.toBigInteger().bitLength() - 1 );
            assertTrue( h.hash( "he" ).bitLength() <= 53 );
        }
    }

    @Test
    public void degreeMustBePrimeAndAtMostSixtyThree() {
        for ( int degree : new int[] { 1, 4, 64, 67 } ) {
            try {
                new RabinFingerprintsFamily<String>( new StringToBitConverter(), degree );
                fail( "degree " + degree );
            } catch ( IllegalArgumentException e ) {
                assertEquals( degree <= 63 ? "The degree of the  polynomial must be a prime number: " + degree
                                           : "The degree of the polynomial must be less than or equal to 63: " + degree,
                              e.getMessage() );
            }
        }
    }
}
