/*
 * Scores how alike two token sequences are by counting shared subsequences of exactly nMin tokens,
 * each weighted by lambda once per position it spans in either sequence, within a span budget of
 * mMax. Sequence is a window over an array that the recursions shrink from the end. get returns
 * the raw score, and getNormalized and getNormalizedByFirst divide it by self-scores.
 */
package com.ibm.bluej.util.common.nlp;

import java.io.Serializable;

/**
 * A subsequence kernel function implementation
 */
public class SubsequenceKernelLP implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * lambda is the decay factor applied per spanned position.
	 */
	double lambda;
	int nMin, mMax;
	public SubsequenceKernelLP(double lambda, int nMin, int mMax) {
		this.lambda = lambda ;
		this.nMin = nMin ;
		this.mMax = mMax ;
	}
	
	/**
	 * A window of seq from begin inclusive to end exclusive; sub and prefix build new windows over
	 * the same array.
	 */
	private static class Sequence{
		String[] seq; 
		int begin, end ;
		Sequence(String[] seq){
			this.seq = seq ;
			this.begin = 0 ; 
			this.end = seq.length;
		}
		Sequence(String[] seq, int begin, int end){
			this.seq = seq ;
			this.begin = begin ; 
			this.end = end;
		}

		Sequence sub(int begin, int end){
			return new Sequence(seq, begin, end);
		}
		
		int length(){
			return end - begin ;
		}

		Sequence prefix(int j){
			return new Sequence(seq, begin, begin + j);
		}
		
		Sequence prefix(){
			return new Sequence(seq, begin, end - 1);
		}
		
		String last(){
			return seq[end-1];
		}
		
	}
	public double get(String[] s, String[] t){
		return k(new Sequence(s), new Sequence(t), nMin, mMax);
	}
	
	public static String[] charLevel(String charSequence){
		String[] t = new String[charSequence.length()];
		for (int i = 0; i < t.length; i++) {
			t[i] = String.valueOf(charSequence.charAt(i));
		}
		return t;
	}
	
	/**
	 * 
	 * Normalized subsequence kernel function
	 */
	public double getNormalized(String[] s, String[] t){
		if(s.length==0 || t.length==0) return 0 ;
		// Example: s = t = {"a"} with nMin 1 and mMax 2 gives unNorm = lambda², both self-scores
		// lambda², so the result is 1.
		double unNorm = k(new Sequence(s), new Sequence(t), nMin, mMax);
		if(unNorm ==0) return 0 ;
		double norms = k(new Sequence(s), new Sequence(s), nMin, mMax);
		double normt = k(new Sequence(t), new Sequence(t), nMin, mMax);
		if(Math.min(norms, normt) <= 0)
			return 0 ;
		else
			return unNorm / Math.sqrt(norms * normt);
	}
	/**
	 * 
	 * Normalized by the kernel value of s (the first sequence). 
	 */
	public double getNormalizedByFirst(String[] s, String[] t){
		if(s.length==0 || t.length==0) return 0 ;
		double unNorm = k(new Sequence(s), new Sequence(t), nMin, mMax);
		if(unNorm ==0) return 0 ;
		double norms = k(new Sequence(s), new Sequence(s), nMin, mMax);

		if(norms <= 0)
			return 0 ;
		else
			return unNorm / norms;
	}
	/**
	 * Drops the last token of s; each equal token at index j of t adds lambda² times kp over the
	 * tokens before both, needing n-1 more matches. t is never shortened here, so its begin stays
	 * 0 and prefix(j) is t's first j tokens.
	 */
	private double k(Sequence s, Sequence t, int n, int m){
		if(s.length() < n || t.length() < n)
			return 0 ;
		String x = s.last();
		Sequence sp = s.prefix();
		double sum =0;
		for (int j = t.begin; j < t.end; j++) {
			if(t.seq[j].equals(x))
				sum += kp(sp, t.prefix(j), n-1, m-2) * lambda * lambda;
		}
		return k(sp, t, n, m) + sum;
	}
	private double kp(Sequence s, Sequence t, int n, int m){
		if(n == 0)
			return 1 ;
		if(s.length() < n || t.length() < n)
			return 0 ;
		
		// Each match uses two budget positions, so a budget under 2n cannot finish.
		if(m < 2 * n)
			return 0 ;
		
		Sequence sp = s.prefix();
		return lambda * kp(sp, t, n, m-1) + kpp(s, t, n, m);
	}
	private double kpp(Sequence s, Sequence t, int n, int m){
		if(t.length() == 0 || s.length() == 0)
			return 0 ;
		
		String x = s.last(), u = t.last();
		Sequence sp = s.prefix(), tp = t.prefix();
		// Equal last tokens may either skip t's last or match it, using two budget positions and
		// one needed match.
		if(x.equals(u))
			return lambda * ( kpp(s, tp, n, m-1) + lambda * kp(sp, tp, n-1, m-2) );
		else
			return lambda * kpp(s, tp, n, m-1) ;
	}

}
