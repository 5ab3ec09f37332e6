package com.ibm.sai.ie.parse;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Span;
import com.ibm.sai.ie.model.Annotator;
import com.ibm.sai.ie.model.Document;
import com.ibm.sai.ie.model.types.Paragraph;
import com.ibm.sai.ie.model.types.Sentence;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

/**
 * Sentences by the OpenNLP sentence detector (model en-sent.bin from the classpath), within each
 * Paragraph, or over the whole text if there are none.
 */
public class OpenNLPSentence implements Annotator {
	private static final long serialVersionUID = 1L;
	public static final String SOURCE = OpenNLPSentence.class.getSimpleName();
	private static SentenceModel model;
	/** The detector is not thread safe, so each thread has its own. */
	private static final ThreadLocal<SentenceDetectorME> detector = ThreadLocal
			.withInitial(() -> new SentenceDetectorME(getModel()));

	private static synchronized SentenceModel getModel() {
		if (model == null) {
			try (InputStream in = OpenNLPSentence.class.getClassLoader().getResourceAsStream("en-sent.bin")) {
				if (in == null)
					throw new IOException("en-sent.bin is not on the classpath");
				model = new SentenceModel(in);
			} catch (IOException e) {
				Lang.error(e);
			}
		}
		return model;
	}

	@Override
	public void initialize(Properties config) {
		getModel();
	}

	@Override
	public void process(Document doc) {
		for (Span segment : doc.getSegmentation(Paragraph.class)) {
			String text = doc.coveredText(segment);
			for (opennlp.tools.util.Span s : detector.get().sentPosDetect(text))
				doc.addAnnotation(new Sentence(SOURCE, segment.start + s.getStart(), segment.start + s.getEnd()));
		}
	}
}
