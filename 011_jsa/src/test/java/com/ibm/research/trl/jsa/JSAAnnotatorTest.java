/*
 * Runs the JSA descriptors through SentenceAnnotatorTest.run and checks the structure they
 * produce. Words and bunsetsu must each tile every sentence, and the last word must be the
 * sentence head. Every modifier link must point to a word in the same sentence that lists the
 * modifier back. Without the sentence annotator, only the text up to the first CR is parsed.
 * Full-width conversion must change lex while spans still refer to the original text.
 */
package com.ibm.research.trl.jsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.lal.Bunsetsu;
import com.ibm.lal.Sentence;
import com.ibm.lal.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.tcas.Annotation;
import org.junit.Test;

/** The aggregate and JSAAnnotator without sentences, with the libJniJSA stand-in. */
public class JSAAnnotatorTest {

  /**
   * With in null, this lists every annotation of the type in index order; otherwise subiterator
   * yields only those within in's span, which is how one sentence's words are picked.
   */
  static List<Annotation> covered(JCas jcas, int type, Annotation in) {
    List<Annotation> list = new ArrayList<Annotation>();
    FSIterator it = in == null ? jcas.getAnnotationIndex(type).iterator() : jcas.getAnnotationIndex(type).subiterator(in);
    while (it.hasNext()) {
      list.add((Annotation) it.next());
    }
    return list;
  }

  /** The annotations tile [begin, end) exactly. */
  static void assertTiles(List<Annotation> parts, int begin, int end) {
    // Each part must start where the previous one ended and be non-empty, and the last must end at
    // end. For example, [0,2) then [2,3) tiles [0,3), while a gap or overlap fails the begin
    // check.
    for (Annotation a : parts) {
      assertEquals(begin, a.getBegin());
      assertTrue(a.getEnd() > begin);
      begin = a.getEnd();
    }
    assertEquals(end, begin);
  }

  @Test
  public void aggregateParsesEachSentence() throws Exception {
    final List<String> log = new ArrayList<String>();
    // A handler on the root logger catches the configuration messages logged while the engine is
    // set up; it is removed in finally so later tests do not keep collecting.
    Handler handler = new Handler() {
      public void publish(LogRecord r) { log.add(r.getMessage()); }
      public void flush() {}
      public void close() {}
    };
    Logger.getLogger("").addHandler(handler);
    JCas jcas;
    try {
      jcas = SentenceAnnotatorTest.run("JSAAggregate.xml", "今日は晴れ。 明日は雨。");
    } finally {
      Logger.getLogger("").removeHandler(handler);
    }
    // The log must hold a configuration line for each of these parameters, showing the values the
    // aggregate runs with.
    assertTrue(log.toString(), log.contains("IUSJ0031I: configuration parameter SystemDictionaryPath = null"));
    assertTrue(log.toString(), log.contains("IUSJ0031I: configuration parameter ConvertLexFullWidth = false"));

    List<Annotation> sentences = covered(jcas, Sentence.type, null);
    assertEquals(2, sentences.size());
    for (Annotation a : sentences) {
      Sentence s = (Sentence) a;
      List<Annotation> words = covered(jcas, Word.type, s);
      assertTiles(words, s.getBegin(), s.getEnd());
      assertTiles(covered(jcas, Bunsetsu.type, s), s.getBegin(), s.getEnd());
      // assertSame requires the head to be the very same feature structure as the last word, not
      // an equal copy.
      assertSame(words.get(words.size() - 1), s.getHead());
      for (Annotation wa : words) {
        Word w = (Word) wa;
        assertEquals("ja", w.getLang());
        if (w.getMod() != null) {
          assertTrue(words.contains(w.getMod()));
          boolean listed = false;
          // The modified word's modifier list must contain w by identity, so each link is checked
          // from both ends.
          for (int i = 0; i < w.getMod().getModifiers().size(); i++) {
            listed |= w.getMod().getModifiers().get(i) == w;
          }
          assertTrue(listed);
        }
      }
    }
    // the stand-in's words: runs of one script, in bunsetsu of a content word and what follows it
    assertEquals("今日", covered(jcas, Word.type, null).get(0).getCoveredText());
    // Bunsetsu 1 is the second one of the first sentence: "晴れ" with the full stop that follows it.
    assertEquals("晴れ。", covered(jcas, Bunsetsu.type, null).get(1).getCoveredText());
  }

  @Test
  public void withoutSentencesParsesUpToFirstCR() throws Exception {
    // Only "abc", before the first CR, is parsed; being the only word, it modifies nothing, and
    // its bunsetsu tile [0,3).
    JCas jcas = SentenceAnnotatorTest.run("JSAAnnotator.xml", "abc\r\ndef");
    List<Annotation> words = covered(jcas, Word.type, null);
    assertEquals(1, words.size());
    assertEquals("abc", words.get(0).getCoveredText());
    assertNull(((Word) words.get(0)).getMod());
    assertTiles(covered(jcas, Bunsetsu.type, null), 0, 3);

    // The BOM at 0 is skipped, so the words tile [1,5), "ab&c", up to the lone CR at 5.
    assertTiles(covered(SentenceAnnotatorTest.run("JSAAnnotator.xml", "\uFEFFab&c\rdef"), Word.type, null), 1, 5);
    // A text with an LF but no CR yields no words at all.
    assertEquals(0, covered(SentenceAnnotatorTest.run("JSAAnnotator.xml", "abc\ndef"), Word.type, null).size());
  }

  @Test
  public void convertsToFullWidthBeforeParsing() throws Exception {
    JCas jcas = SentenceAnnotatorTest.run("JSAAnnotator.xml", "AB ｶﾞ\r", "ConvertLexFullWidth", Boolean.TRUE);
    List<Annotation> words = covered(jcas, Word.type, null);
    assertTiles(words, 0, 5);
    String lex = "";
    for (Annotation w : words) {
      lex += ((Word) w).getLex();
    }
    assertEquals("ＡＢ\u3000カ゛", lex);
  }
}
