package com.ibm.research.trl.jsa;

import static org.junit.Assert.assertEquals;

import com.ibm.lal.Sentence;

import java.util.ArrayList;
import java.util.List;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.util.XMLInputSource;
import org.junit.Test;

/** SentenceAnnotator alone, from its shipped descriptor. */
public class SentenceAnnotatorTest {

  /** Runs the descriptor (with the given parameter values set over its own) and returns the sentences. */
  static JCas run(String descriptor, String text, Object... nameValues) throws Exception {
    AnalysisEngineDescription desc = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
        new XMLInputSource(SentenceAnnotatorTest.class.getResource(descriptor)));
    for (int i = 0; i < nameValues.length; i += 2) {
      desc.getAnalysisEngineMetaData().getConfigurationParameterSettings()
          .setParameterValue((String) nameValues[i], nameValues[i + 1]);
    }
    AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(desc);
    JCas jcas = engine.newJCas();
    jcas.setDocumentText(text);
    engine.process(jcas);
    engine.destroy();
    return jcas;
  }

  static List<String> sentences(String text, Object... nameValues) throws Exception {
    JCas jcas = run("SentenceAnnotator.xml", text, nameValues);
    List<String> spans = new ArrayList<String>();
    FSIterator it = jcas.getAnnotationIndex(Sentence.type).iterator();
    while (it.hasNext()) {
      Sentence s = (Sentence) it.next();
      assertEquals(0, s.getChildren().size());
      assertEquals(0, s.getModifiers().size());
      spans.add("[" + s.getBegin() + "," + s.getEnd() + ")" + s.getCoveredText());
    }
    return spans;
  }

  @Test
  public void splitsAtDelimitersAndTrims() throws Exception {
    assertEquals("[[0,6)今日は晴れ。, [7,12)明日は雨。]", sentences("今日は晴れ。 明日は雨。").toString());
    // the BOM is skipped; the text after the last delimiter is a sentence
    assertEquals("[[1,7)今日は晴れ。, [7,10)明日は]", sentences("\uFEFF今日は晴れ。明日は").toString());
    // a run of 11 identical characters is trimmed, one of space/control or such a run at each end
    assertEquals("[[11,17)今日は晴れ。, [17,21)明日は雨]",
        sentences("===========今日は晴れ。明日は雨\t\n").toString());
    assertEquals("[[11,25)\n==========今日は]", sentences("===========\n==========今日は").toString());
  }

  @Test
  public void cutsOverlongSpans() throws Exception {
    // at the last backup delimiter that keeps each piece within the maximum
    assertEquals("[[0,6)あいうえお、, [6,12)かきくけこ、, [12,18)さしすせそ。]",
        sentences("あいうえお、かきくけこ、さしすせそ。", "MaximumSentenceLength", 10).toString());
    // every maximum length where there is none
    assertEquals("[[0,10)あいうえおかきくけこ, [10,20)さしすせそたちつてと, [20,23)なにぬ]",
        sentences("あいうえおかきくけこさしすせそたちつてとなにぬ", "MaximumSentenceLength", 10).toString());
  }

  @Test
  public void dropsShortAndIgnorableSpans() throws Exception {
    assertEquals("[[0,6)今日は晴れ。]", sentences("今日は晴れ。!!。雨。 \n",
        "IgnorableSentencePattern", "\\p{Punct}*。", "MinimumSentenceLength", 3).toString());
  }
}
