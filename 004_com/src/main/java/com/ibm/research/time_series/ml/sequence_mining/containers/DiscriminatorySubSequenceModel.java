/*
 * Holds a mined set of discriminatory sub-sequences along with the matcher used to find them. It
 * also keeps the minimum support, creation time, free-text metadata and optional sub-sequence
 * peaks, and moves the whole model to and from a pretty-printed JSON document. save sorts the
 * sub-sequences by their statistics in descending order and writes that array. It then lets the
 * matcher add its own JSON, and appends the scalar fields and, only when present, the peaks array.
 * load looks the same fields up by name in the parsed tree. A null peaks list marks a model
 * without peak support, and that null survives a save/load round trip.
 */
package com.ibm.research.time_series.ml.sequence_mining.containers;

import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.ml.sequence_mining.functions.SequenceMatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.util.DefaultPrettyPrinter;

public class DiscriminatorySubSequenceModel<T> implements Serializable {
	private static final long serialVersionUID = -5928582538823711293L;
	private static final Logger logger = Logger.getLogger(DiscriminatorySubSequenceModel.class);
	public final List<DiscriminatorySubSequence<T>> discriminatorySubSequences;
	public final SequenceMatcher<T> sequenceMatcher;
	public final double minSupport;
	public final LocalDateTime creationDate;
	public final String metadata;
	/**
	 * Null when the model carries no peaks; toString and save test for null rather than for an
	 * empty list.
	 */
	public final List<SubSequencePeak<T>> peaks;
	
	
	public List<DiscriminatorySubSequence<T>> discriminatorySubSequences() {
		return discriminatorySubSequences;
	}
	
	public SequenceMatcher<T> sequenceMatcher(){
		return sequenceMatcher;
	}

	public double minSupport(){
		return minSupport;
	}
	
	public LocalDateTime creationDate() {
		return creationDate;
	}
	
	public String metadata() {
		return metadata;
	}
	
	public List<SubSequencePeak<T>> peaks(){
		return peaks;
	}

	/**
	 * Builds a nested, tab-indented text form in which each sub-sequence shows its id, statistics
	 * and sequence, and missing inter-arrival statistics, lift lists or peaks print a placeholder
	 * instead.
	 */
	public String toString() {
		String peaksStr = "peaks not supported by this model";
		
		if (this.peaks != null) {
			peaksStr = "(\n"	+			this.peaks.stream().map(p -> "\t\tsub-sequence-peak(\n\t\t\tpeak="+p.peakSequence+
					"\n\t\t\toccurrences="+p.numOccurrences+
					"\n\t\t)").collect(Collectors.joining("\n")) +"\n\t)";
		}
		

		
		String dssList = "None";

		// An empty sub-sequence list prints as None rather than as an empty parenthesised block.
		if (!this.discriminatorySubSequences.isEmpty()) {
			dssList =  "(\n" + this.discriminatorySubSequences.stream()
		.map(dss -> ""
		+"\t\tdiscriminatory-sub-sequence(\n"	
		+"\t\t\tsequence-id="+dss.sequenceID+"\n" 
		+"\t\t\tstatistics=discriminatory-sub-sequence-statistics(\n" 
		+"\t\t\t\tinter-arrival-statistics=" + (dss.statistics.interArrivalStatistics != null ? 
				"(\n"+dss.statistics.interArrivalStatistics.stream().map(x -> "\t\t\t\t\t" +x.toString())
		.collect(Collectors.joining("\n")) +"\n\t\t\t\t)\n":"None\n" )
		+"\t\t\t\toriginal-size-left=" + dss.statistics.originalSizeLeft+"\n"
		+"\t\t\t\toriginal-size-right="+dss.statistics.originalSizeRight+"\n"
		+"\t\t\t\tbinary-match-norm-frequency-left="+dss.statistics.binaryMatchNormalizedFrequencyLeft+"\n"
		+"\t\t\t\tbinary-match-norm-frequency-right="+dss.statistics.binaryMatchNormalizedFrequencyRight+"\n"
		+"\t\t\t\tcoverage-left="+dss.statistics.coverageLeft() +"\n" + "\t\t\t\tcoverage-right="+dss.statistics.coverageRight() +"\n"
		+"\t\t\t\tlift=" + dss.statistics.lift()+"\n"
		+"\t\t\t\tlift-sequence=" + (dss.statistics.lifts != null ? dss.statistics.lifts.stream().map(x -> x.toString()).collect(Collectors.joining(",","[","]")): "lift sequence not supported by this model")+"\n"
		+ "\t\t\t)\n"
		+"\t\t\tsequence=" + dss.sequence.toString() + "\n"
		+"\t\t)")
		.collect(Collectors.joining("\n"))+"\n\t)"; 
		}
		
		return "discriminatory-sub-sequence-model(\n"
				+  "\tmatcher="+sequenceMatcher.toString()+"\n"
				+  "\tpeaks="+peaksStr+"\n"
				+  "\tsub-sequences="+dssList+"\n)";
	}
	
	/**
	 * Reads a model written by save. Read or class-resolution failures are rethrown as unchecked
	 * exceptions wrapping the cause.
	 */
	static public <T> DiscriminatorySubSequenceModel<T> load(InputStream inputStream){
	try {
		ObjectMapper objectMapper = new ObjectMapper();

		// The whole stream is read into a tree so each field can be looked up by name, whatever
		// order save wrote it in.
		JsonNode jsonNode = objectMapper.readTree(inputStream);
		
		// The matcher is rebuilt from the root object, the same object save let the matcher write
		// into.
		SequenceMatcher<T> matcher = SequenceMatcher.<T>fromJson(jsonNode);
		LocalDateTime creationDate = LocalDateTime.parse(jsonNode.get("creation-date").asText());
		double minSupport = jsonNode.get("min-support").asDouble();
		String metadata = jsonNode.get("metadata").asText();
		
		// Entries come back in the order they were saved, which save made descending by
		// statistics.
		JsonNode fssNode = jsonNode.get("frequent-subsequences");
		List<DiscriminatorySubSequence<T>> discriminatorySubSequences = new ArrayList<DiscriminatorySubSequence<T>>();
		
		for(int i = 0; i < fssNode.size() ; i++) {
			JsonNode seqObj = fssNode.get(i);
			discriminatorySubSequences.add(DiscriminatorySubSequence.fromJson(seqObj));
			
		}
		
		List<SubSequencePeak<T>> peaks = new ArrayList<SubSequencePeak<T>>();
		
		// Only an absent key means no peak support; a saved empty array loads as an empty,
		// non-null list.
		if (jsonNode.has("sub-sequence-peaks")) {
			JsonNode peaksNode = jsonNode.get("sub-sequence-peaks");
			for(int i = 0; i < peaksNode.size() ; i++) {
				JsonNode peakNode = peaksNode.get(i);
				peaks.add(SubSequencePeak.fromJson(peakNode));
			}
		} else {
			//the stored model has no peaks, so peak functionality is unsupported
			peaks = null;
			logger.warn("This model did not contain SubSequencePeaks, so therefore will not support that functionality");
		}
		return new DiscriminatorySubSequenceModel<T>(discriminatorySubSequences, peaks, matcher, minSupport, creationDate, metadata);
	} catch (IOException e) {
		throw new UncheckedIOException(e);
	} catch (ClassNotFoundException e) {
		// A fromJson call in this block declares ClassNotFoundException, and it is wrapped
		// unchecked like the IO failure.
		throw new RuntimeException(e);
	}
	}
	
	/**
	 * The lists and matcher are stored as the references passed in; peaks may be null to mark a
	 * model without peak support.
	 */
	public DiscriminatorySubSequenceModel(List<DiscriminatorySubSequence<T>> discriminatorySubSequences, List<SubSequencePeak<T>> subSequencePeaks,
			SequenceMatcher<T> sequenceMatcher, double minSupport, LocalDateTime creationDate, String metadata) {
		this.discriminatorySubSequences = discriminatorySubSequences;
		this.peaks = subSequencePeaks;
		this.sequenceMatcher = sequenceMatcher;
		this.minSupport = minSupport;
		this.creationDate = creationDate;
		this.metadata = metadata;
	}
	
	/**
	 * Keeps the sub-sequences whose lift is at least the threshold and returns the fraction of
	 * them that the matcher finds in the series, where a non-null match counts as found. Example:
	 * lifts 2.0, 1.5 and 0.8 with threshold 1.0 keep two; if one of them matches, the score is
	 * 0.5. If none pass the threshold, the division is 0.0/0 and the result is NaN.
	 */
	public double score(ObservationCollection<ItemSet<T>> series, 
			double threshold) {
		
		List<DiscriminatorySubSequence<T>> filtered = 
				this.discriminatorySubSequences
							.stream()
							.filter(dss -> dss.statistics.lift() >= threshold)
							.collect(Collectors.toList());
		
		int countMatches = 0;
		
		for (DiscriminatorySubSequence<T> dss : filtered) {
			if (this.sequenceMatcher.matches(dss.sequence, series) != null) {
				countMatches++;
			}
		}
		
		return countMatches*1.0/filtered.size();
	}
	
	public void save(OutputStream outputStream) {
		
		JsonFactory jsonFactory = new JsonFactory();
		
		// Comparator.comparing needs the statistics type to be Comparable; the reverse that
		// follows puts the highest statistics first in the saved array.
		List<DiscriminatorySubSequence<T>> sortedDSS = 
				this.discriminatorySubSequences
					.stream()
					.sorted(Comparator.comparing(x -> x.statistics))
					.collect(Collectors.toList());
		
		Collections.reverse(sortedDSS);
		
		JsonGenerator jsonGen;
		try {
			
			// The pretty printer changes only the layout, so load parses the output the same way
			// either way.
			jsonGen = jsonFactory.createJsonGenerator(outputStream, JsonEncoding.UTF8);
			jsonGen.setPrettyPrinter(new DefaultPrettyPrinter());
			jsonGen.writeStartObject();
			jsonGen.writeFieldName("frequent-subsequences");
			jsonGen.writeStartArray();
			for (DiscriminatorySubSequence<T> dss : sortedDSS) {
				dss.writeJson(jsonGen);
			}
			jsonGen.writeEndArray();
			

			
			// The matcher writes its JSON into the still-open top-level object, which is why load
			// passes the root node to SequenceMatcher.fromJson.
			this.sequenceMatcher.writeJson(jsonGen);
			jsonGen.writeStringField("creation-date", this.creationDate.toString());
			jsonGen.writeNumberField("min-support", this.minSupport);
			jsonGen.writeStringField("metadata", this.metadata);
			
			// Peaks are written only when present; leaving the key out is what makes load restore
			// peaks as null.
			if (this.peaks != null) {
				jsonGen.writeFieldName("sub-sequence-peaks");
				jsonGen.writeStartArray();
				for (SubSequencePeak<T> peak : this.peaks) {
					peak.writeJson(jsonGen);
				}
				jsonGen.writeEndArray();
			}
			
			
			jsonGen.writeEndObject();
			// Closing the generator flushes any buffered output, so the document is complete only
			// after this call.
			jsonGen.close();

		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		
	}

}
