/*
 * Reads JSON-line instances of UnrelatedSSPTPassages.InstanceWithAlt in shuffled order and batches
 * them into SQuAD-style files. Each batch becomes two files with the same ids and questions,
 * differing only in which passage is the context. Each Datum holds one paragraph with one
 * question, where the blank is replaced by [BLANK]. The answer is the first occurrence of the
 * blank text in that context. With version "v2.0" each question also carries is_impossible.
 */
package com.ibm.research.ai.pretraining.explore;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.common.PropertyStruct;
import com.ibm.bluej.util.common.Span;
import com.ibm.bluej.util.io.MultiFileLineShuffler;
import com.ibm.sai.ie.model.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Convert what we have here over to the SQuAD format as documented
 * for mrqa instances.  Two streams are written, one using the original
 * passage and one using the alternate passage, to the passage/altPassage
 * subdirectories.
 */
public class SQuADFormat
  {
  private static final boolean debug = false;

  public static final String V1 = "1.1";
  /**
   * Only this value changes the output, adding is_impossible; any other version string, V1
   * included, gives plain questions.
   */
  public static final String V2 = "v2.0";

  public Datum[] data;
  public String version;

  public SQuADFormat()
    {
    }

  public static Pair<Datum[], Datum[]>
  getDatums(Collection<UnrelatedSSPTPassages.InstanceWithAlt> instances, String idPrefix, String version)
    {
    List<Datum> passage = new ArrayList<>();
    List<Datum> altPassage = new ArrayList<>();
    int dndx = 0;
    for (UnrelatedSSPTPassages.InstanceWithAlt i : instances)
      {
      try
        {
        // Both Datums are built before either is added, so when one throws the instance is left
        // out of both lists and the two outputs stay aligned.
        Datum pas = new Datum(idPrefix + dndx, i, V2.equals(version), false);
        Datum altPas = new Datum(idPrefix + dndx, i, V2.equals(version), true);
        passage.add(pas);
        altPassage.add(altPas);
        // The counter advances only for kept instances. With prefix "30", ids run "300", "301" and
        // so on with no gaps.
        ++dndx;
        }
      catch (Exception e)
        {
        e.printStackTrace();
        System.err.println("WARNING Skipping instance: " + e.getMessage());
        }
      }
    return Pair.of(passage.toArray(new Datum[passage.size()]),
                   altPassage.toArray(new Datum[altPassage.size()]));
    }

  public static final String BLANK_TOKEN = "[BLANK]";
  public SQuADFormat(Datum[] data, String version)
    {
    this.version = version;
    this.data = data;
    }

  public static class Datum
    {
    public String title;
    public Paragraph[] paragraphs;

    public Datum()
      {
      }

    public Datum(String id, UnrelatedSSPTPassages.InstanceWithAlt inst, boolean includeUnanswerable, boolean useAltPassage)
      {
      String passage = useAltPassage ? inst.altPassage : inst.passage;
      this.title = "";
      Paragraph p = new Paragraph();
      p.context = passage;
      paragraphs = new Paragraph[] { p };
      // QAS2 adds the instance's is_impossible flag to the question.
      QAS qas = includeUnanswerable ? new QAS2(inst.isImpossible) : new QAS();
      p.qas = new QAS[] { qas };
      // Cuts the blank out of the query. For "Paris is in France" with blank 0..5, this gives
      // "[BLANK] is in France".
      qas.question = inst.query.substring(0, inst.blank.start) + BLANK_TOKEN + inst.query.substring(inst.blank.end);
      qas.id = id;

      Answer answer = new Answer();
      // Finds the blank text in whichever passage was chosen, not only in the alternate one.
      List<Span> ps = inst.getAltPassageSpans(passage);
      if (ps.isEmpty())
        System.err.println("Bad instance, no passage span: " + inst.toString());
      // Throws when empty; getDatums then skips the instance.
      Span passageSpan = ps.get(0);
      // The offset and the answer text both come from the chosen passage, so the answer text is
      // the exact substring at answer_start.
      answer.answer_start = passageSpan.start;
      answer.text = passageSpan.substring(passage);
      qas.answers = new Answer[] { answer };
      }
    }

  public static class Paragraph
    {
    public String context;
    public QAS[] qas;
    }

  public static class QAS
    {
    public Answer[] answers;
    public String id;
    public String question;
    }

  public static class QAS2 extends QAS
    {
    public boolean is_impossible;

    public QAS2(boolean is_impossible)
      {
      this.is_impossible = is_impossible;
      }
    }

  public static class Answer
    {
    public int answer_start;
    public String text;
    }

  public static class Options extends PropertyStruct
    {
    private static final long serialVersionUID = 1L;

    public String in;
    public String out;
    public String version = V1;

    /**
     * A value of 0 or less means no limit.
     */
    public int maxInstances = -1;
    public int instancesPerFile = 100000;
    }

  public static void run(Options opts) 
    {
    // Filled up to instancesPerFile; writeBatch empties it after each write.
    Collection<UnrelatedSSPTPassages.InstanceWithAlt> instances = new ArrayList<>(opts.instancesPerFile);
    int fileNum = 0, totalInstances = 0;
    PeriodicChecker report = new PeriodicChecker(60);
    for (String line : new MultiFileLineShuffler(opts.in))
      {
      if (report.isTime())
        System.out.println("On instance " + report.checkCount());
      UnrelatedSSPTPassages.InstanceWithAlt inst = JSONUtil.fromJSON(line, UnrelatedSSPTPassages.InstanceWithAlt.class);
      instances.add(inst);
      // A batch is written as soon as it holds instancesPerFile instances.
      if (instances.size() >= opts.instancesPerFile)
        {
        totalInstances += writeBatch(instances, ++fileNum, opts);
        }
      
      // totalInstances only grows when a batch is written, so the limit is checked at batch
      // boundaries. With a limit of 150000 and 100000 per file, reading stops after the second
      // full batch.
      if (opts.maxInstances > 0 && totalInstances >= opts.maxInstances)
        break;
      }
    // Writes the last partial batch. After a maxInstances stop the list has just been cleared, so
    // nothing more is written.
    if (!instances.isEmpty())
      totalInstances += writeBatch(instances, ++fileNum, opts);
    System.out.println("Total instances = " + totalInstances);
    }

  /** Writes the batch as passage/fileNum.json.gz and altPassage/fileNum.json.gz, empties it and returns its size. */
  private static int writeBatch(Collection<UnrelatedSSPTPassages.InstanceWithAlt> instances, int fileNum, Options opts)
    {
    // The prefix is the file number followed by "0", e.g. "30" for file 3, so ids in different
    // files start differently.
    Pair<Datum[], Datum[]> datas = getDatums(instances, fileNum+ "0", opts.version);
    SQuADFormat sfPas = new SQuADFormat(datas.first, opts.version);
    SQuADFormat sfAltPas = new SQuADFormat(datas.second, opts.version);

    // Now write
    FileUtil.writeFileAsString(new File(new File(opts.out, "passage"), fileNum + ".json.gz"),
                               JSONUtil.toJSON(sfPas));
    FileUtil.writeFileAsString(new File(new File(opts.out, "altPassage"), fileNum + ".json.gz"),
                               JSONUtil.toJSON(sfAltPas));

    instances.clear();
    // Counts only the instances that produced Datums, not the ones skipped by getDatums.
    return sfPas.data.length;
    }

  public static void main(String[] args)
    {
    Options opts = new Options();
    opts.fromCommandLine(args);
    run(opts);
    }
  }
