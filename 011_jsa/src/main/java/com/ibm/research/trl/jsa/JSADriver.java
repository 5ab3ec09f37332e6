/*
 * Runs the JSAAggregate.xml descriptor on one text and prints a line for each Sentence, Bunsetsu
 * or Word annotation, giving its type, span and covered text. Sentence lines add the head's span,
 * and word lines add pos, lex and the span of the modified word.
 */
package com.ibm.research.trl.jsa;

import com.ibm.lal.Bunsetsu;
import com.ibm.lal.Sentence;
import com.ibm.lal.Word;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.uima.UIMAFramework;
import org.apache.uima.analysis_engine.AnalysisEngine;
import org.apache.uima.analysis_engine.AnalysisEngineDescription;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.XMLInputSource;

/**
 * Runs the aggregate JSAAggregate.xml (SentenceAnnotator, then JSAAnnotator) on a text and prints
 * its sentences, bunsetsu and words. Usage: JSADriver (text | UTF-8 file).
 */
public class JSADriver {

  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: JSADriver (text | UTF-8 file)");
      System.exit(1);
    }
    File file = new File(args[0]);
    // If a file by that name exists it is read as UTF-8; otherwise the argument itself is the
    // text. A text that happens to name an existing file is therefore read as that file.
    String text = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : args[0];

    // getResource resolves relative to this class's package, so the descriptor must sit beside the
    // class on the classpath.
    AnalysisEngineDescription desc = UIMAFramework.getXMLParser().parseAnalysisEngineDescription(
        new XMLInputSource(JSADriver.class.getResource("JSAAggregate.xml")));
    AnalysisEngine engine = UIMAFramework.produceAnalysisEngine(desc);
    JCas jcas = engine.newJCas();
    jcas.setDocumentText(text);
    engine.process(jcas);

    // UIMA's annotation index orders by begin, then longer spans first, so a sentence prints
    // before the bunsetsu and words inside it.
    FSIterator it = jcas.getAnnotationIndex().iterator();
    while (it.hasNext()) {
      Annotation a = (Annotation) it.next();
      String line = a.getType().getShortName() + " [" + a.getBegin() + "," + a.getEnd() + ") \"" + a.getCoveredText() + "\"";
      if (a instanceof Sentence && ((Sentence) a).getHead() != null) {
        Word head = ((Sentence) a).getHead();
        line += " head=[" + head.getBegin() + "," + head.getEnd() + ")";
      } else if (a instanceof Word) {
        Word w = (Word) a;
        line += " pos=" + w.getPos() + " lex=" + w.getLex();
        if (w.getMod() != null) {
          line += " mod=[" + w.getMod().getBegin() + "," + w.getMod().getEnd() + ")";
        }
      }
      // Other types, such as the document annotation covering the whole text, still get a line
      // built but are not printed.
      if (a instanceof Sentence || a instanceof Bunsetsu || a instanceof Word) {
        System.out.println(line);
      }
    }
    engine.destroy();
  }
}
