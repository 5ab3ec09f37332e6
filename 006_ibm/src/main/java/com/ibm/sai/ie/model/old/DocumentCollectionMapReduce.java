package com.ibm.sai.ie.model.old;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.PeriodicChecker;
import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;
import com.ibm.sai.ie.model.Document;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Support for running a map-reduce or an augment-reduce over a full
 * Document Collection (both single and multi-server).
 *
 * The input collection is assumed to be Document Files created by DocumentWriter.
 * Each server stores its own Data part file; the run method returns non null
 * only in the process that finds all part files present, and that process reads
 * all Data objects and reduces them to a single Data.
 *
 */
public class DocumentCollectionMapReduce
   {
   private static final String dataPartSuffix = "data.ser.gz";

   /**
    * Accepts only numbered Document files (e.g. 12.ser.gz), and of those only the ones
    * whose running count modulo modBy equals targetMod.
    */
   public static class FractionFileFilter implements FileFilter
      {
      public FractionFileFilter(int modBy, int targetMod)
         {
         this.modBy = modBy;
         this.targetMod = targetMod;
         }

      int count = 0;
      int modBy, targetMod;

      public boolean accept(final File f)
         {
         // The regex test comes first, so count only goes up for numbered files. The count is
         // raised before the mod, so the first match has count 1. With modBy 3, targetMod 0 takes
         // the 3rd and 6th files, and targetMod 1 takes the 1st and 4th. A targetMod outside
         // 0..modBy-1 accepts nothing. Which files are accepted depends on listing order, and each
         // run needs a fresh filter.
         return f.getName().matches("^[0-9]+\\.ser\\.gz$") && ++count % modBy == targetMod;
         }
      }

   /**
    * Parse the command line and run the map-reduce over the input Documents.
    */
   public static <Data> File run(ICorpusMapReduce<Data> mr, String args[])
      {
      return run(mr, null, args);
      }

   /**
    * Parse the command line and run the augment-reduce over the input Documents.
    */
   public static <Data> File run(ICorpusAugmentReduce<Data> ar, String args[])
      {
      return run(null, ar, args);
      }

   public static <Data> File run(ICorpusMapReduce<Data> mr, File corpusDir, File outputDir, int numServers, int myServerNum)
      {
      return run(mr, null, corpusDir, outputDir, numServers, myServerNum);
      }

   public static <Data> File run(ICorpusAugmentReduce<Data> ar, File corpusDir, File outputDir, int numServers, int myServerNum)
      {
      return run(null, ar, corpusDir, outputDir, numServers, myServerNum);
      }

   /**
    * Iterate over Documents from the DocumentCollection.  Use numServers, myServerNum to process 1 of numServers parts of the Document files.
    * Apply the mapping function supplied in mr (or the augment function supplied in ar).
    * Then, reduce all the per-thread results into a single Data object for this server.
    * Once all servers store their respective Data objects, the reduction for the entire DocumentCollection
    * can be done.
    */
   private static <Data> File run(ICorpusMapReduce<Data> mr, ICorpusAugmentReduce<Data> ar, File corpusDir, File outputDir, int numServers, int myServerNum)
      {
      // Names use a one-based server number. For example, myServerNum 0 with 4 servers gives
      // "1of4inprogress.ser.gz". This name does not end in dataPartSuffix, so it is never counted
      // as a finished part.
      String tempName = FileUtil.ensureSlash(outputDir.getAbsolutePath()) + (myServerNum + 1) + "of" + numServers + "inprogress.ser.gz";
      // Refuses to run over earlier output, so a part can never be written twice.
      if (FileUtil.exists(tempName))
         throw new Error("Already exists: " + tempName);

      String finalName = FileUtil.ensureSlash(outputDir.getAbsolutePath()) + (myServerNum + 1) + "of" + numServers + dataPartSuffix;
      if (FileUtil.exists(finalName))
         throw new Error("Already exists: " + finalName);

      if (mr != null && ar != null)
         throw new IllegalArgumentException("Either a Map-Reduce OR an Augment-Reduce may be supplied, but not both");
      BlockingThreadedExecutor threads = new BlockingThreadedExecutor(3);
      // Each worker thread keeps its own running Data, keyed by thread id, so threads never share
      // a partial result. Which thread gets which document is arbitrary, so reduceData must be
      // associative and commutative.
      final ConcurrentHashMap<Long, Data> threadData = new ConcurrentHashMap();

      PeriodicChecker report = new PeriodicChecker(5 * 60);
      for (final Document doc : new DocumentReader(corpusDir, new FractionFileFilter(numServers, myServerNum), false, null))
         {
         if (report.isTime())
            System.out.println("DocumentCollectionMapReduce.run: on document " + report.checkCount() + " at " + Lang.milliStr(report.elapsedTime()));

         threads.execute(new Runnable()
            {
            @Override
            public void run()
               {
               long id = Thread.currentThread().getId();
               Data drunning = threadData.get(id);
               Data ret = null;
               if (mr != null)
                  {
                  Data d = mr.mapToData(doc);
                  if (drunning != null)
                     ret = mr.reduceData(drunning, d);
                  else
                     ret = d;
                  }
               else
                  {
                  if (drunning == null)
                     ret = ar.initialData();
                  else
                     ret = drunning;
                  ret = ar.augmentData(doc, ret);
                  }
               // An augment that changes Data in place and returns the same object needs no put.
               if (ret != drunning)
                  threadData.put(id, ret);
               }
            });
         }
      threads.shutdown();

      // Merges the per-thread results. If this server's share had no documents, map-reduce leaves
      // null here and augment-reduce falls back to initialData().
      Data dprocess = null;
      for (Data d : threadData.values())
         {
         if (dprocess == null)
            dprocess = d;
         else
            {
            if (mr != null)
               dprocess = mr.reduceData(dprocess, d);
            else
               dprocess = ar.reduceData(dprocess, d);
            }
         }
      if (dprocess == null && ar != null)
         dprocess = ar.initialData();

      // The part is written under the temporary name, then renamed atomically. Other servers
      // counting parts therefore never see a half-written file.
      FileUtil.saveObjectAsFile(tempName, dprocess);
      try
         {
         Files.move(Paths.get(tempName), Paths.get(finalName), StandardCopyOption.ATOMIC_MOVE);
         }
      catch (IOException ioe)
         {
         Lang.error(ioe);
         }
      // Every server counts finished parts after storing its own. The one that sees all numServers
      // parts reduces them all.
      String[] files = outputDir.list();
      int finishedCount = 0;
      for (String file : files)
         if (file.endsWith(dataPartSuffix))
            finishedCount++;
      System.out.println("Finished data files = " + finishedCount + " of " + numServers);
      if (finishedCount == numServers)
         {
         Data allData = null;
         for (File f : outputDir.listFiles())
            {
            if (f.getName().endsWith(dataPartSuffix))
               {
               Data d = FileUtil.loadObjectFromFile(f);
               if (d == null && ar != null)
                  throw new Error("could not load " + f.getAbsolutePath());
               // In map-reduce mode a server whose share had no documents stores a null part.
               if (d == null)
                  continue;
               if (allData == null)
                  allData = d;
               else
                  {
                  if (mr != null)
                     allData = mr.reduceData(allData, d);
                  else
                     allData = ar.reduceData(allData, d);
                  }
               }
            }
         // The name comes from the reduced Data class, for example "HashMapfinal.ser.gz".
         File whole = new File(outputDir, allData.getClass().getSimpleName() + "final.ser.gz");
         FileUtil.saveObjectAsFile(whole, allData);
         System.out.println("Wrote whole as " + whole.getAbsolutePath());
         // Only the process that did the full reduction returns a file. All others return null.
         return whole;
         }
      return null;
      }

   private static <Data> File run(ICorpusMapReduce<Data> mr, ICorpusAugmentReduce<Data> ar, String args[])
      {
      Options options = new Options();
      options.addOption("inputDir", true, "document corpus directory");
      options.addOption("outputDir", true, "resulting data will be stored here");
      options.addOption("logDir", true, "stdout and stderr files for each process stored here");
      options.addOption("numServers", true, "the number servers used");
      options.addOption("myServerNumber", true, "the number of this process");
      CommandLineParser parser = new PosixParser();

      CommandLine cmd = null;
      try {cmd = parser.parse(options, args);}
      catch (ParseException pe)
         {
         Lang.error(pe);
         }

      String inputDir = cmd.getOptionValue("inputDir");
      String outputDir = FileUtil.ensureSlash(cmd.getOptionValue("outputDir"));
      // The defaults, one server numbered 0, process the whole corpus in one process.
      int numServers = Integer.parseInt(Lang.NVL(cmd.getOptionValue("numServers"), "1"));
      int myServerNum = Integer.parseInt(Lang.NVL(cmd.getOptionValue("myServerNumber"), "0"));
      String logDir = cmd.getOptionValue("logDir");
      if (logDir != null)
         {
         // Each server writes to its own log files, named by server number.
         System.setOut(FileUtil.getFilePrintStream(new File(logDir, "logOut" + myServerNum + ".txt").getAbsolutePath()));
         System.setErr(FileUtil.getFilePrintStream(new File(logDir, "logErr" + myServerNum + ".txt").getAbsolutePath()));
         }
      return run(mr, ar, new File(inputDir), new File(outputDir), numServers, myServerNum);
      }

   }
