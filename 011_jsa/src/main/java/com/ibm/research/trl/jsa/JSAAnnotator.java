/*
 * Runs a native Japanese parser over each Sentence annotation and turns its tagged output into
 * Word and Bunsetsu annotations in the CAS. initialize reads the dictionary, user-dictionary,
 * verbosity and full-width settings, and the native parser must start successfully there before
 * process is called. process hands each sentence's span to parse. parse calls jsaparse on the
 * span's text, walks the returned lal:w elements to assign character offsets, groups words into
 * Bunsetsu at segment markers, and links each word to the word whose id equals its mod attribute.
 * Native calls in initialize and process are serialized on the class object, so every instance in
 * the process shares one lock.
 */
package com.ibm.research.trl.jsa;

import com.ibm.lal.Bunsetsu;
import com.ibm.lal.Sentence;
import com.ibm.lal.Word;
import com.ibm.research.trl.util.MsgCat;
import com.ibm.research.trl.util.StringConverterJa;

import java.util.Vector;

import org.apache.uima.analysis_engine.ResultSpecification;
import org.apache.uima.analysis_engine.annotator.AnnotatorConfigurationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorContext;
import org.apache.uima.analysis_engine.annotator.AnnotatorContextException;
import org.apache.uima.analysis_engine.annotator.AnnotatorInitializationException;
import org.apache.uima.analysis_engine.annotator.AnnotatorProcessException;
import org.apache.uima.analysis_engine.annotator.Annotator_ImplBase;
import org.apache.uima.analysis_engine.annotator.JTextAnnotator;
import org.apache.uima.cas.FSIndex;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JFSIndexRepository;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.StringArray;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Annotator to apply JSA
 */
public class JSAAnnotator extends Annotator_ImplBase implements JTextAnnotator {

  /**
   * Name of configuration parameter that must be set to the System Dictionary Path for JSA
   */
  public static String PARAM_SYSTEM_DICTIONARY_PATH = "SystemDictionaryPath";

  /**
   * Name of configuration parameter for the User Dictionaries of JSA
   */
  public static String PARAM_USER_DICTIONARIES = "UserDictionaries";

  /**
   * Name of configuration parameter for the verbosity of JSA
   */
  public static String PARAM_VERBOSE = "Verbose";

  /**
   * Name of configuration parameter for the FullWidth conversion of LEX
   */
  public static String PARAM_CONVERT_LEX_FULL_WIDTH = "ConvertLexFullWidth";

  /**
   * Wrapper for the native library; initialize and process call it only while holding the
   * JSAAnnotator class lock.
   */
  private JniJSA jnijsa = null;
  /**
   * Verbosity from the Verbose parameter, 0 when unset; it is passed to jsainit, and any value
   * above 0 makes process print each sentence to standard output.
   */
  private int verbose = 0;
  /**
   * Stays null unless ConvertLexFullWidth is true; when set, parse converts the whole span text
   * before sending it to the native parser.
   */
  private StringConverterJa converter = null;

  private Logger logger = null;

  public void initialize(AnnotatorContext aContext) throws AnnotatorInitializationException, AnnotatorConfigurationException {
    super.initialize(aContext);
    try {
      logger = aContext.getLogger();
      jnijsa = new JniJSA();

      String jsa_dict_path = (String) aContext.getConfigParameterValue(PARAM_SYSTEM_DICTIONARY_PATH);
      logger.log(Level.INFO, MsgCat.getMsg("IUSJ0031I", PARAM_SYSTEM_DICTIONARY_PATH, jsa_dict_path));

      String[] user_dictionaries = (String[]) aContext.getConfigParameterValue(PARAM_USER_DICTIONARIES);
      // User dictionaries are joined into one comma-separated string, e.g. {"a.dic","b.dic"}
      // becomes "a.dic,b.dic"; with none configured it stays empty.
      String _user_dictionaries = "";
      if (user_dictionaries != null) {
        for (int k=0; k<user_dictionaries.length; k++) {
          _user_dictionaries += user_dictionaries[k];
          if (k != user_dictionaries.length-1) {
            _user_dictionaries += ",";
          }
        }
      }
      logger.log(Level.INFO, MsgCat.getMsg("IUSJ0031I", PARAM_USER_DICTIONARIES, _user_dictionaries));

      Integer _verbose = (Integer)aContext.getConfigParameterValue(PARAM_VERBOSE);
      if (_verbose != null) {
        verbose = _verbose.intValue();
      }
      logger.log(Level.INFO, MsgCat.getMsg("IUSJ0031I", PARAM_VERBOSE, _verbose));

      Boolean b = (Boolean)aContext.getConfigParameterValue(PARAM_CONVERT_LEX_FULL_WIDTH);
      logger.log(Level.INFO, MsgCat.getMsg("IUSJ0031I", PARAM_CONVERT_LEX_FULL_WIDTH, b));
      if (b != null) {
        if (b.booleanValue() == true)
          converter = new StringConverterJa();
      }

      // call jsainit()
      synchronized(JSAAnnotator.class) {
        // A non-zero return code from the native init counts as failure; the lock keeps this init
        // from overlapping another instance's init or parse.
        int rc = jnijsa.jsainit(jsa_dict_path, _user_dictionaries, verbose);
        if (rc != 0) {
          throw new AnnotatorInitializationException();
        }
      }
    } catch (AnnotatorContextException e) {
      // Parameter lookup errors are rethrown as initialization failures carrying the cause.
      throw new AnnotatorInitializationException(e);
    }
  }

  public void process(JCas aJCas, ResultSpecification aResultSpec)
    throws AnnotatorProcessException {

    String docText = aJCas.getDocumentText();
    int offset = 0;
    JFSIndexRepository indexes = aJCas.getJFSIndexRepository();
    FSIndex sentIndex = indexes.getAnnotationIndex(Sentence.typeIndexID);
    FSIterator sentIter = sentIndex.iterator();
    int sentence_processed = 0;
    // Sentences are visited in annotation-index order; sentence_processed counts them so the
    // fallback below runs only when the CAS holds none.
    while(sentIter.isValid()) {
      Sentence sent = (Sentence)sentIter.get();

      if (verbose > 0) {
        System.out.println(MsgCat.getMsg("IUSJ0050I",sent.getCoveredText()));
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, MsgCat.getMsg("IUSJ0050I",sent.getCoveredText()));
      }

      synchronized(JSAAnnotator.class) {
        parse(aJCas, jnijsa, docText, sent, sent.getBegin(), sent.getEnd());
      }
      sentence_processed++;
      sentIter.moveToNext();
    }

    // If there is no sentences come, recover the case by parsing up to the first CR
    if (sentence_processed == 0) {
      if (docText != null && docText.length() > 0) {
        int cr_position = 0;
        // A leading byte-order mark is skipped, so the parsed span starts at index 1; the CR
        // search still starts at 0, which cannot match the mark.
        if (docText.charAt(0) == 0xFEFF) {
          offset = 1; //skipping BOM
          cr_position = docText.indexOf((char)13);
        }
        else {
          cr_position = docText.indexOf((char)13);
        }
        // With no CR nothing is parsed at all; for "ab\rcd" the span is [0,2).
        if (cr_position >= 0) {
          synchronized(JSAAnnotator.class) {
            parse(aJCas, jnijsa, docText, null, offset, cr_position);
          }
        }
      }
    }
  }
       
  public void destroy() {
    synchronized(JSAAnnotator.class) {
    }
  }

  public void parse(JCas aJCas, JniJSA jnijsa, String docText, Sentence sent, int s_begin, int s_end) {
    // Every offset made here is s_begin plus a position counted in the parser's surface text, so
    // begin and bnst_begin start at s_begin.
    String docText_line = docText.substring(s_begin, s_end);
    int offset = s_begin;

    if (converter != null)
      docText_line = converter.convert(docText_line);

    String result = jnijsa.jsaparse(docText_line);
    Vector vw = new Vector();
    Vector vIdx = new Vector();
    Vector vMod = new Vector();
    // The loop reads each lal:w element's escaped body as the word's surface text and treats
    // lal:seg markers of type bnst as Bunsetsu boundaries.
    int lalw_position = result.indexOf("<lal:w");
    int begin = offset;
    int bnst_begin = offset;
    int num = 0;
    while (lalw_position >= 0) {
      // Start to parse the word
      if (result.substring(0,lalw_position).indexOf("<lal:seg type=\"bnst\"") > 0) {
        // A bnst marker between the previous word and this one closes the current Bunsetsu, from
        // bnst_begin to the end of the previous word; before the first word nothing is emitted,
        // since begin still equals offset.
        if (begin != offset) {
          Bunsetsu p = new Bunsetsu(aJCas);
          p.setBegin(bnst_begin);
          p.setEnd(begin);

		  p.setChildren(aJCas.getFSArray0L());
		  p.setModifiers(aJCas.getFSArray0L());
          // Spans whose end would lie past the document text are not indexed.
          if (p.getEnd() <= docText.length()) {
            p.addToIndexes();
          }
          bnst_begin = begin;
        }
      }

      String lalThisWord = result.substring(lalw_position);
      // lalw_position is reused, first for the end of the opening tag, then for the start of the
      // closing tag; a missing '>' or an empty surface stops the loop and keeps the words read so
      // far.
      lalw_position = lalThisWord.indexOf(">");
      if (lalw_position == -1) {
        break;
      }
      String strThisWord = lalThisWord.substring(lalw_position+1);
      lalThisWord = lalThisWord.substring(0,lalw_position);
      lalw_position = strThisWord.indexOf("</lal:w");
      if (lalw_position < 1) {
        break;
      }
      String strThisWord_escaped = strThisWord.substring(0,lalw_position);
      String strThisWord_original = restoreEscape(strThisWord_escaped);
      // Escaped surface text is longer than the text it stands for. For example, "&amp;" (5 chars)
      // restores to "&" (1 char), so gap_len is 4 and the word spans one document character.
      int gap_len = strThisWord_escaped.length() - strThisWord_original.length();
      Word w = new Word(aJCas);
      w.setLang("ja");
      // Modifiers start empty and grow later when other words point at this one through their mod
      // attribute.
      w.setModifiers(new FSArray(aJCas,0));
	  w.setChildren(aJCas.getFSArray0L());
      w.setPos(GetAttr(lalThisWord,"pos"));

      String lex = GetAttr(lalThisWord,"lex");
      if (gap_len > 0) {
        // the surface text contained escaped characters, so restore them in lex as well
        lex = restoreEscape(lex);
      }
      w.setLex(lex);
      w.setSem(GetAttr(lalThisWord,"sem"));
      String str_ftrs = GetAttr(lalThisWord,"ftrs");
      String str_bgh = GetAttr(lalThisWord,"bgh");
      w.setFtrs(str2strArray(aJCas,str_ftrs));
      w.setBgh(str2strArray(aJCas,str_bgh));
      GetAttr(lalThisWord,"mod");

      // first, find all lal:w tags.
      // for each lal:w tag, create Word instance.
      // into Word.begin/Word.end, store begin/end pair of Word                          /    in docText_line
      // into Word instance without mod this time, store corresponding "mod" into Vector      /    in result
      // at last, set mod and modifiers instance
      w.setBegin(begin);
      // The word spans the restored surface length; e.g. surface "&lt;a" is 5 escaped chars with
      // gap 3, so the word covers 2 document characters.
      w.setEnd(begin+lalw_position-gap_len);
      begin = begin + lalw_position-gap_len;
      num++;
      vw.add(w);
      // id and mod values go into lists parallel to vw, so links can be resolved once all words
      // exist.
      vIdx.add(GetAttr(lalThisWord,"id"));
      vMod.add(GetAttr(lalThisWord,"mod"));
      // The remaining markup is cut to start one character before the closing tag, so the next
      // prefix check sees only markup after this word.
      result = strThisWord.substring(lalw_position-1);
      lalw_position = result.indexOf("<lal:w");
    }

    // Closes the last Bunsetsu, from bnst_begin to the end of the final word, if any word was
    // read.
    if (begin != offset) {
      Bunsetsu p = new Bunsetsu(aJCas);
      p.setBegin(bnst_begin);
      p.setEnd(begin);

	  p.setChildren(aJCas.getFSArray0L());
	  p.setModifiers(aJCas.getFSArray0L());
      if (p.getEnd() <= docText.length()) {
        p.addToIndexes();
      }
    }

    // to make modifier and mod link
    for (int i=0; i<vw.size(); i++) {
      // For each word, the first word whose id equals its mod becomes its target: w0 is appended
      // to that word's modifiers and its mod points there. FSArray has a fixed size, so the array
      // is rebuilt one larger with the old entries copied. A word whose mod matches no id gets no
      // mod set.
      Word w0 = (Word)vw.get(i);
      String mod0 = (String)vMod.get(i);
      for (int j=0; j<vw.size(); j++) {
        Word w1 = (Word)vw.get(j);
        String idx1 = (String)vIdx.get(j);
        if (mod0.equals(idx1)) {
          FSArray new_modifiers = new FSArray(aJCas,w1.getModifiers().size()+1);
          for (int ci=0; ci < w1.getModifiers().size(); ci++) {
            new_modifiers.set(ci,w1.getModifiers().get(ci));
          }
          new_modifiers.set(w1.getModifiers().size(),w0);
          w1.setModifiers(new_modifiers);
          w0.setMod(w1);
          break;
        }
      }
      // Each word is indexed after its link is tried, and only if it ends within the document
      // text.
      if (w0.getEnd() <= docText.length()) {
        w0.addToIndexes();
      }
    }
    if (sent != null && vw.size() > 0) {
      // The sentence head is the last word parsed in it.
      Word wl = (Word)vw.get(vw.size()-1);
      if (wl != null) {
        sent.setHead(wl); // set headword for sentences
      }
    }
  }

  private String restoreEscape(String text) {
    // Replaces the five XML entity references with their characters, &amp; first.
    text = text.replaceAll("&amp;","&");
    text = text.replaceAll("&quot;","\"");
    text = text.replaceAll("&lt;","<");
    text = text.replaceAll("&gt;",">");
    text = text.replaceAll("&apos;","'");

    return text;
  }

  /**
   * Returns the text between the quotes of attr="..." in the tag, e.g. attr "pos" on <lal:w
   * pos="N" gives "N"; an attribute not found gives the empty string.
   */
  private String GetAttr(String text, String attr) {
    // this method get specified attribute from lal:w tag
    // we assume here that all lal:w tags emitted have all attributes.
    // if someone changes the format of JSA output attribute of lal:w, 
    // this method might have problem.
    int index = text.indexOf(attr+"=\"");
    int close;
    if(index >= 0) {
      // close is the first quote after the opening one, made absolute by adding back the offset
      // where the value starts.
      close = text.substring(index+attr.length()+2).indexOf("\"")+index+attr.length()+2;
      if(close >= 0) {
        return text.substring(index+attr.length()+2, close);
      }
    }
    return "";
  }

  /**
   * Splits a comma-separated value into a StringArray in two passes, first counting the pieces to
   * size the fixed-length array, then filling it; e.g. "a,b,c" gives 3 elements and "" gives an
   * empty array. Both loops stop at a comma in first position of the remaining text, so that rest
   * is stored whole as the last element.
   */
  private StringArray str2strArray(JCas aJCas, String str) {
    String tmp_str = str;
    int num=1; 
    int comma;
    if(str.equals("")) {
      return new StringArray(aJCas,0);
    }
    for(comma=tmp_str.indexOf(","); comma>0; comma=tmp_str.indexOf(",")) {
      num++;
      tmp_str = tmp_str.substring(comma+1);
    }
    StringArray strarray = new StringArray(aJCas,num);
    num=0;
    tmp_str = str;
    for(comma=tmp_str.indexOf(","); comma>0; comma=tmp_str.indexOf(",")) {
      strarray.set(num,tmp_str.substring(0,comma));
      num++;
      tmp_str = tmp_str.substring(comma+1);
    }
    strarray.set(num,tmp_str);
    return strarray;
  }

}
