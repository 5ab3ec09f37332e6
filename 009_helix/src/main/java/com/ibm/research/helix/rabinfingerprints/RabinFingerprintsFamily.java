/*
 * Builds families of Rabin fingerprint hash functions over values of type T. Each member pairs the
 * shared bit converter with one irreducible polynomial of a fixed prime degree, drawn from the
 * polynomial factory. The public constructors choose the factory and digest size from the degree
 * and hand them to the protected constructor, which checks the degree. The unseeded
 * getFirstKMembers and the seeded getRabinFingerprintHashFunctions both end in getRandomMembers,
 * which asks the factory for polynomials and wraps each one.
 */
package com.ibm.research.helix.rabinfingerprints;

import com.ibm.research.helix.hash.IHashFunction;
import com.ibm.research.helix.hash.IHashFunctionFamily;
import com.ibm.research.helix.polynomial.BitArrayBasedPolynomialFactory;
import com.ibm.research.helix.polynomial.IPolynomial;
import com.ibm.research.helix.polynomial.IPolynomialFactory;
import com.ibm.research.helix.polynomial.LongBasedPolynomialFactory;
import com.ibm.research.helix.polynomial.PolynomialUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RabinFingerprintsFamily<T> implements IHashFunctionFamily<T> {
	private IToBitConverter<T> converter;
	private int degree;
	private IPolynomialFactory factory;
	public static final boolean DETERMINISTIC_COMPUTATION_OF_IRREDUCIBLE_POLYNOMIALS = false;
	/* 
	 * Digest an integer between 0 to 2^{digest_size}-1; each byte contains 8 bits
	 */
	private int digestSizeInBits;

	public RabinFingerprintsFamily(IToBitConverter<T> converter) {
		// The default degree 41 is prime and below 53, so it gets the long-based factory and a
		// 64-bit digest.
		this(converter, 41);
	}

	public RabinFingerprintsFamily(IToBitConverter<T> converter, int degree) {
		// Degrees of 53 or more use the bit-array factory and a digest of (degree+1) plus half of
		// that; for example, degree 59 gives 60 + 30 = 90 bits.
		this(converter, degree, (degree >= 53 ? new BitArrayBasedPolynomialFactory() : new LongBasedPolynomialFactory()), 
				(degree >= 53 ? (degree + 1) + (((degree+1) / 2))   : 64) );
	}

	protected RabinFingerprintsFamily(IToBitConverter<T> converter, int degree, IPolynomialFactory factory, int digestSizeInBits) {
		// A degree is accepted only if it is at most 63 and prime; otherwise an
		// IllegalArgumentException is thrown.
		if (degree <= 63) {
			if (PolynomialUtils.primeTest(degree)) {
				this.converter = converter;
				this.degree = degree;
				this.factory = factory;
				this.digestSizeInBits = digestSizeInBits;
			} else {
				throw new IllegalArgumentException ("The degree of the  polynomial must be a prime number: " + degree);
			}
		} else {
			throw new IllegalArgumentException ("The degree of the polynomial must be less than or equal to 63: " + degree);	
		}
	}

	public Iterator<IHashFunction<T>> getFirstKMembers(int k) {
		// Passing null makes getRandomMembers create a fresh unseeded Random.
		return getRandomMembers(k, null);  
	}

	public Iterator<IHashFunction<T>> getRabinFingerprintHashFunctions(int k, int seed) {
		return getRabinFingerprintHashFunctions(degree, k, seed);
	}

	/**
	 * The polynomial list stays empty, so this returns getRandomMembers with a Random seeded by
	 * seed.
	 */
	private Iterator<IHashFunction<T>> getRabinFingerprintHashFunctions(int degree, int k, int seed) {
		List<IPolynomial>  listOfPolys = new ArrayList<IPolynomial> ();
		
		System.currentTimeMillis(); 
		
		// no polynomials are enumerated, so fall back to random members drawn with the given seed
		if (listOfPolys.size() == 0) {
			return getRandomMembers(k, new Random(seed));
		}
		
		List<IHashFunction<T>> listOfHashFuncs = new ArrayList<IHashFunction<T>>();
		for (IPolynomial p: listOfPolys) {
			IHashFunction<T> h = new RabinFingerprintHashFunction<T>(converter, p, digestSizeInBits, factory);
			listOfHashFuncs.add(h); 
		}
		
		return listOfHashFuncs.iterator();
		
	}

	
	@Override
	public Iterator<IHashFunction<T>> getRandomMembers(int k, Random rdm) {
		assert(k > 0);
		// Members go into a HashSet, so iteration order follows hashing rather than the order the
		// polynomials were generated in.
		Set<IHashFunction<T>> setOfHash = new HashSet<IHashFunction<T>>(); 
		
		if (rdm == null) {
			rdm = new Random();
		} 
		
		Set<IPolynomial> polyns = factory.genIrreduciblePolynomials(degree, k, rdm, DETERMINISTIC_COMPUTATION_OF_IRREDUCIBLE_POLYNOMIALS);
		
		for (IPolynomial p : polyns) {
			IHashFunction<T> tHash = new RabinFingerprintHashFunction<T>(converter, p, digestSizeInBits, factory);	
			setOfHash.add(tHash);
		}
		
		return setOfHash.iterator();
	}


	@Override
	public long getSize() {
		// Gives the count of irreducible polynomials of prime degree d over GF(2), (2^d - 2)/d;
		// for degree 41 that is 2199023255550 / 41 = 53634713550.
		return (degree <= 63 ?  Math.round( (Math.pow(2, degree) - 2.0) /  degree) : -1);
	}

	public static void main(String[] args) throws IOException {
		RabinFingerprintsFamily<String> setOfHash = new RabinFingerprintsFamily<String>(new StringToBitConverter());
		
		// Demo: builds a default degree-41 family and requests 10 members with seed 1000.
		Iterator<IHashFunction<String>> iter = 
		setOfHash.getRabinFingerprintHashFunctions(10, 1000);
		
		List<IHashFunction<String>> rabinHashList = new ArrayList<IHashFunction<String>>(); 
		while (iter != null && iter.hasNext()) {
			rabinHashList.add(iter.next());
		}
		
		String str = "h";
		for (IHashFunction<String> h : rabinHashList) {
			// The cast holds because every member of this family is built as a
			// RabinFingerprintHashFunction.
			System.out.println(str + ", " + ((RabinFingerprintHashFunction<String>)h).getIrreduciblePolynomial() + ", hashed to " + h.hash(str));
			
		}
		
		str = "he";
		for (IHashFunction<String> h : rabinHashList) {
			System.out.println(str + ", " + ((RabinFingerprintHashFunction<String>)h).getIrreduciblePolynomial() + ", hashed to " + h.hash(str));
			
		}
	}

}
