/*
 * Turns a CSV file into batches of Spark Rows typed by a given StructType, converting on a
 * background Future and handing the batches to a caller on request. Construction checks the output
 * directory, the batch size and the column types, deletes old failure files, estimates how many
 * batches to convert at once, opens the file and starts two background writers that drain queues
 * of failed lines and failure descriptions to disk. startReadingInFile groups lines into batches
 * and converts each window of batches in parallel into a shared map keyed by batch number, then
 * queues those numbers. getNextConvertedBatches polls the numbers and removes their batches from
 * the map, and Common supplies the codec, memory figures and the parallelism estimate.
 */
package com.ibm.event.ingest

import java.io.{BufferedWriter, File, FileWriter}
import java.nio.charset.CodingErrorAction
import java.sql.Timestamp
import java.sql.Date
import java.text.{ParseException, SimpleDateFormat}
import java.util.ArrayList
import java.util.concurrent.{ArrayBlockingQueue, BlockingQueue, ConcurrentHashMap, ConcurrentLinkedQueue, TimeUnit}

import org.apache.spark.sql.Row
import org.apache.spark.sql.types._

import scala.collection.JavaConversions._
import scala.collection.mutable
import scala.concurrent.duration.Duration
import scala.concurrent.{Await, Future, blocking}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.io.{BufferedSource, Codec, Source}

/**
 * The default cause None.orNull passes null to Exception, so an instance built with only a message
 * has no cause.
 */
case class DataFormatException(private val message: String = "",
                               private val cause: Throwable = None.orNull)
    extends Exception(message, cause)

/**
 * Thrown while the output paths are derived, when the failed-rows directory is missing or cannot
 * be written.
 */
case class NoWritePermissionException(private val message: String = "",
                                      private val cause: Throwable = None.orNull)
    extends Exception(message, cause)

/**
 * Thrown during construction when any column's data type is not in supportedDataTypes.
 */
case class UnsupportedDataTypeException(private val message: String = "",
                                        private val cause: Throwable = None.orNull)
    extends Exception(message, cause)

/**
 * The constructor body runs top to bottom, so the order of the checks, deletions and
 * initialisations below matters: init must run last because it needs the queues, the file names
 * and dataConversionParallelism.
 */
class Converter(csvFile: String,
                failedRowsDir: String,
                csvSeparator: Char,
                linesPerBatch: Int,
                batchColumns: StructType,
                color: Boolean = false) {

  /**
   * Set to failedRows once the whole file has been read, so it stays 0 while reading is in
   * progress.
   */
  var totalFailedRows = 0

  /**
   * Example: csvFile "/data/in.csv" with failedRowsDir "/tmp" on a '/' platform gives
   * "/tmp/in.csv.FAILEDROWS" and "/tmp/in.csv.DESCRIPTION".
   */
  val (failedRowsFileName, failedRowsDescFileName) = {
    // A path without the separator yields the whole string as the base name.
    val basename = (csvFile split File.separatorChar).last

    val failedRowsDirObject = new File(failedRowsDir)

    // Runs before any queue or writer exists, so a bad directory stops construction without
    // starting threads.
    if (!failedRowsDirObject.exists() || !failedRowsDirObject.canWrite) {
      throw new NoWritePermissionException(
        s"Unable to write to directory $failedRowsDir for failed rows. Please specify a " +
          s"directory with write permission")
    }

    (s"$failedRowsDir${File.separatorChar}$basename.FAILEDROWS",
     s"$failedRowsDir${File.separatorChar}$basename.DESCRIPTION")
  }

  // initialize failed rows file
  private def deleteFile(fileName: String): Unit = {
    // Leftover output must go because BQueueWriter opens an existing file in append mode, which
    // would keep earlier failures in front of new ones.
    val file = new File(fileName)
    if (file.exists()) {
      file.delete()
    }
  }

  // Each file is deleted before init starts its writer, so the writer creates it fresh.
  deleteFile(failedRowsFileName)
  /**
   * Holds "lineNumber<separator>line" entries for failed lines; put blocks when its 10240 slots
   * are full, so conversion threads wait for the writer.
   */
  private val failedRowsCache      = BQueueReader.init
  deleteFile(failedRowsDescFileName)
  private val failedRowsDescCache  = BQueueReader.init
  /**
   * Assigned in init and awaited once the file has been read completely.
   */
  private var failedRowsWrite: Future[Boolean] = null
  private var failedRowsDescWrite: Future[Boolean] = null

  /**
   * Incremented from parallel conversion threads under the SimpleReader object's lock.
   */
  private var goodRows   = 0L
  private var failedRows = 0L

  // grouped in init and the step of lineSequenceNumber both need a positive batch size.
  if (linesPerBatch < 1) {
    throw new IllegalArgumentException(s"Cannot have $linesPerBatch rows per batch")
  }

  /**
   * Matches the cases that convertBatch knows how to parse.
   */
  val supportedDataTypes = List(IntegerType,
                                ByteType,
                                FloatType,
                                ShortType,
                                DoubleType,
                                BooleanType,
                                LongType,
                                StringType,
                                DateType,
                                TimestampType)

  /**
   * All offending fields are collected so that one exception lists every one of them.
   */
  val illegalColumns = batchColumns.fields.filter(e => !supportedDataTypes.contains(e.dataType))

  private def getColDetails(field: StructField): String =
    s"name=${field.name} type=${field.dataType} nullable=${field.nullable} metadata=${field.metadata}"

  if (illegalColumns.nonEmpty) {
    throw UnsupportedDataTypeException(
      s"Found the following unsupported columns:\n${illegalColumns.map(getColDetails).mkString("\n")}")
  }

  private val reader                  = SimpleReader
  /**
   * Computed before init because init uses it as the window size for the line iterator.
   */
  private val dataConversionParallelism = Common.guessOptimalDataGenThreads(csvFile, linesPerBatch)
  // open the file and start the failed row writers
  init
  def getDataConversionParallelism: Int = {
    dataConversionParallelism
  }
  def getSuccessfullyReadRows: Long = {
    goodRows
  }
  def getFailedToReadRows: Long = {
    failedRows
  }

  /**
   * Creates the bounded queues shared between conversion threads and the writers, and adds lines
   * to them.
   */
  private object BQueueReader {
    /**
     * The header goes in first, so a writer draining this queue writes it before any failure line.
     */
    def init(csvHeader: String): BlockingQueue[String] = {
      val blockingQueue = new ArrayBlockingQueue[String](1024)
      // put the header there first
      blockingQueue.put(csvHeader)

      blockingQueue
    }

    def init: BlockingQueue[String] = {
      new ArrayBlockingQueue[String](1024 * 10)
    }

    /**
     * Appends a newline so the writer can write entries as they stand; put blocks while the queue
     * is full.
     */
    def append(blockingQueue: BlockingQueue[String],
               line: String): Unit = {
      blockingQueue.put(s"$line\n")
    }
  }

  private object BQueueWriter {
    /**
     * Runs on a Future until reader.fileReadComplete becomes true, taking one entry at a time only
     * when the queue is non-empty, so take never waits on an idle queue. Once the flag is set it
     * drains whatever is left and closes the file.
     */
    def startWritingBlockingQueue(fileName: String,
                                  blockingQueue: BlockingQueue[String]): Unit = {
      val file   = new File(fileName)
      val append = file.exists
      val writer = new BufferedWriter(new FileWriter(file, append))

      while (!reader.fileReadComplete) {
        if (!blockingQueue.isEmpty) {
          val buffer = blockingQueue.take()
          writer.write(buffer)
        }
        // A 100 ns pause between polls keeps the loop from spinning without a break.
        Thread.sleep(0, 100)
      }

      // file read complete, dump the queue and close file
      val remaining = new ArrayList[String]()
      if (blockingQueue != null) {
        // drainTo moves every remaining entry in one step, including those added just before the
        // flag flipped.
        blockingQueue.drainTo(remaining)
      }
      val iterator =
        if (remaining != null) remaining.iterator()
        else null
      if (iterator != null) {
        iterator.foreach(e => writer.write(e))
      }
      writer.close()
    }
  }

  /**
   * Holds the reading state shared by the reader Future, the conversion threads and the callers of
   * Converter.
   */
  private object SimpleReader {

    implicit val codec = Common.codec

    /**
     * Converts one batch of raw lines into Rows. A line that has the wrong field count or fails to
     * parse is counted, sent to both failure queues and left out of the result.
     */
    def convertBatch(startingLineNumber: Int, batch: Seq[String], sep: Char): Seq[Row] = {

      // Example: start 201 with linesPerBatch 100 gives 201..301; zip stops at the batch length,
      // so a final short batch gets only as many numbers as it has lines.
      val lineNumbers = startingLineNumber to (startingLineNumber + linesPerBatch) by 1

      val result = (lineNumbers zip batch).map({
        case (lineNumber, line) => {
          var isRowValid = true
          var row: Row = null

          try {
            val fields           = batchColumns.fields
            // Example: "1,a,2" with ',' counts 2 separators, so 3 values.
            val values: Int      = (line.count(_ == sep)) + 1
            if (fields.length != values) {
              isRowValid = false
              val errorMessage =
                s"schema does not match data ${fields.length} ${values}. Input line number ${lineNumber}: " +
                  s"\nSchema:\n${fields.map(getColDetails).mkString("\n")}\n$line"
              BQueueReader.append(failedRowsDescCache, errorMessage)
            } else {

              // split drops trailing empty strings: "1,a," gives 2 pieces for 3 fields, and the
              // loop pads it back to 3, so the last field becomes "" and falls under the null
              // rule.
              var stringRow = line.split(sep)
              // padding with empty strings
              while (stringRow.length != fields.length) {
                stringRow = stringRow ++ Array("")
              }

              row = Row.fromSeq(
                (batchColumns.fields zip stringRow)
                  .map({
                    case (field, str) => {
                    try {
                      // An empty value becomes null for a nullable field and is an error
                      // otherwise.
                      if (str.equals("")) {
                        if (field.nullable) null
                        else
                          throw new Exception(
                            s"Null found for non-nullable field ${field.name} at line number "
                              + (lineNumber) + "\n")
                      } else
                        (field.dataType match {
                          case IntegerType =>
                            try {
                              str.toInt
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  s"Expected IntegerType for field ${field.name} " +
                                    s"but found ${str}")
                            }
                          case ByteType =>
                            try {
                              str.toByte
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  s"Expected ByteType for field ${field.name} " +
                                    s"but found $str")
                            }
                          case FloatType =>
                            try {
                              str.toFloat
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  s"Expected FloatType for field ${field.name} " +
                                    s"but found $str")
                            }
                          case ShortType =>
                            try {
                              str.toShort
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  "Expected ShortType for field " +
                                    s"${field.name} but found $str")
                            }
                          case DoubleType =>
                            try {
                              str.toDouble
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  "Expected DoubleType for field" +
                                    s" ${field.name} but found $str")
                            }
                          case LongType =>
                            try {
                              str.toLong
                            } catch {
                              case e: NumberFormatException =>
                                throw new NumberFormatException(
                                  s"Expected LongType for field ${field.name}" +
                                    s" but found $str")
                            }
                          case TimestampType => {
                            // A new format per value keeps every parallel conversion thread on its
                            // own instance.
                            val format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss")
                            try {
                              new Timestamp(format.parse(str).getTime)
                            } catch {
                              case e: ParseException =>
                                throw new ParseException(
                                  s"Expected TimestampType for field ${field.name} in " +
                                    s"format ${format.toPattern} but found $str",
                                  e.getErrorOffset)
                            }
                          }
                          case DateType => {
                            val format = new SimpleDateFormat("yyyy-MM-dd")
                            try {
                              new Date(format.parse(str).getTime)
                            } catch {
                              case e: ParseException =>
                                throw new ParseException(s"Expected DateType for field ${field.name} " +
                                  s"in format ${format.toPattern} but found $str",
                                  e.getErrorOffset)
                            }
                          }
                          // Scala's toBoolean accepts only "true" or "false", ignoring case.
                          case BooleanType =>
                            try {
                              str.toBoolean
                            } catch {
                              case e: IllegalArgumentException =>
                                throw new IllegalArgumentException(
                                  s"Expected BooleanType for field ${field.name} " +
                                    s"but found $str")
                            }
                          case StringType => str
                          case _ =>
                            throw new Exception(
                              s"Unexpected data encountered ${(field, str)} at line " +
                                s"number $lineNumber")
                        })
                    } catch {
                      // Newlines in the message become "@" so each description stays on one line,
                      // e.g. "line number 7 error@Expected IntegerType for field age but found x".
                      // None only fills the slot, because the whole row is discarded.
                      case e: Throwable => {
                        isRowValid = false
                        val errorMessage =
                          (List(s"line number ${lineNumber} error") ++ e.getMessage
                            .split("\n")).mkString("@")
                        BQueueReader.append(failedRowsDescCache, errorMessage)
                        None
                      }
                    }
                    }
                  }))
            } // end of if-else

            // count good and failed rows
            if (isRowValid) {
              // Each line is counted exactly once, as good or failed.
              this.synchronized { goodRows += 1 }
            } else {
              this.synchronized {
                failedRows += 1
                val failedRow = s"$lineNumber$csvSeparator$line"
                BQueueReader.append(failedRowsCache, failedRow)
              }

              // empty row marks the line as invalid
              row = Row()
            }
          } catch {
            // Any other failure prints its message and drops the line without counting it.
            case e: Throwable => {
              println(e.getMessage())
              // empty row marks the line as invalid
              row = Row()
            }
          }
          row
        }
      })
      // Empty Rows mark rejected lines, so removing them leaves only converted ones.
      result.filter(r => r.size > 0).toIndexedSeq
    }

    /**
     * ConcurrentHashMap seen as a mutable.Map through JavaConversions; reading a missing key with
     * apply yields an empty IndexedSeq.
     */
    val sequencedBatchesMap: mutable.Map[Int, IndexedSeq[Row]] =
      new ConcurrentHashMap[Int, IndexedSeq[Row]]() withDefaultValue IndexedSeq[Row]()
    /**
     * Batch numbers whose Rows are already in the map, in the order they became ready.
     */
    val nextSetOfConvertedBatchSequenceNumbers =
      new ConcurrentLinkedQueue[Int]()
    var pauseReading                                    = true
    /**
     * Starts true and is cleared by init before the writers start, because the writers stop once
     * it is true.
     */
    @volatile var fileReadComplete                      = true
    /**
     * The error that ended reading before the end of the file, if any.
     */
    @volatile var readError: Throwable                  = null
    var numberOfBatchesRead                             = 0
    var fileSource: BufferedSource                      = null
    private def pause: Unit                             = { pauseReading = true }
    def isFileComplete: Boolean                         = fileReadComplete
    def closeFile: Unit                                 = fileSource.close()
    /**
     * Lines grouped into batches, then grouped again into windows of batches.
     */
    var iterator: Iterator[String]#GroupedIterator[String]#GroupedIterator[Seq[String]] = null
    /**
     * First line number of each batch: with linesPerBatch 100 this yields 1, 101, 201, ...
     */
    val lineSequenceNumber                              = (1 to Int.MaxValue - 1 by linesPerBatch).iterator
    /**
     * Batch numbers 1, 2, 3, ... used as keys of sequencedBatchesMap.
     */
    val batchSequenceNumbers                            = (1 to Int.MaxValue - 1).iterator
    /**
     * Rebuilds the ready queue from the map's keys in ascending order, under this object's lock.
     */
    def resetConvertedBatchesPointer: Unit = {
      this.synchronized({
        nextSetOfConvertedBatchSequenceNumbers.clear()
        nextSetOfConvertedBatchSequenceNumbers.addAll(
          sequencedBatchesMap.keys.toList.sortWith(_ < _))
      })
    }
    var convertedBatchIterator: Iterator[IndexedSeq[Row]] = null
    var fileReaderFuture: Future[Unit]                  = null
  }

  def getNumberOfBatchesReady: Int = {
    reader.nextSetOfConvertedBatchSequenceNumbers.size
  }

  /**
   * True once reading has finished and every ready batch number has been taken; if an error ended
   * the reading, that error is thrown then instead.
   */
  def isConversionFullyConsumed = {
    val consumed = reader.isFileComplete && reader.nextSetOfConvertedBatchSequenceNumbers.isEmpty
    if (consumed && reader.readError != null) throw reader.readError
    consumed
  }

  def clearConvertedBatches = {
    reader.sequencedBatchesMap.clear()
    reader.nextSetOfConvertedBatchSequenceNumbers.clear()
  }

  /**
   * Under the Converter's lock it returns at most the number of ready batches: asking for 5 with 3
   * ready gives 3. The isEmpty check still returns an empty batch if the queue empties between the
   * size check and the poll.
   */
  def getNextConvertedBatches(numberOfBatches: Int = 1): List[IndexedSeq[Row]] = this.synchronized {
    (1 to (math.min(numberOfBatches, reader.nextSetOfConvertedBatchSequenceNumbers.size)))
      .map(_ =>
        if (reader.nextSetOfConvertedBatchSequenceNumbers.isEmpty) {
          IndexedSeq[Row]()
        } else {
          // get the batch sequence number
          val batchSeqNumber = reader.nextSetOfConvertedBatchSequenceNumbers.poll()
          // apply falls back to the map's default, an empty IndexedSeq, if the batch is missing.
          val batch          = reader.sequencedBatchesMap(batchSeqNumber)
          reader.sequencedBatchesMap.remove(batchSeqNumber)
          batch
      })
      .toList
  }

  /**
   * Starts a Future that reads windows and converts them while not paused and input remains,
   * backing off while heap use is at or above 80%. At end of input it marks the read complete,
   * closes the file, waits up to 5 s for each failure writer and prints a summary.
   */
  def startReadingInFile: Unit = {
    reader.fileReaderFuture = Future {
      reader.pauseReading = false
      val memPctThrottleThreshold = 80.0

      // an exception from hasNext ends the reading like the end of the file, and is kept in
      // readError so that the read is not taken as complete
      var iteratorN = try {
        reader.iterator.hasNext
      } catch {
        case e: Throwable => reader.readError = e; false
      }

      // will pause when someone sets the pauseReading boolean
      while (!reader.pauseReading && iteratorN) {
        if (Common.getPctMemInUse < memPctThrottleThreshold) {
          // convert the batches to IndexedSeq Row objects
          val batches                  = reader.iterator.next()
          val numberOfBatches          = batches.size
          val batchNumbers             = (1 to numberOfBatches) map (e => reader.batchSequenceNumbers.next)
          val lineNumbers              = (1 to numberOfBatches) map (e => reader.lineSequenceNumber.next)
          (lineNumbers zip batchNumbers zip batches).par
            .foreach({
              case ((lineNumber, batchNumber), batch) =>
                // Batches go into the map before their numbers are queued, so a consumer never
                // polls a number whose batch is absent.
                reader.sequencedBatchesMap.put(batchNumber,
                  reader.convertBatch(lineNumber, batch, csvSeparator).toIndexedSeq)
            })

          reader.nextSetOfConvertedBatchSequenceNumbers.addAll(batchNumbers)
          this.synchronized { reader.numberOfBatchesRead += numberOfBatches }

        } else {
          println(
            s"Found memory usage in JVM of this application to be too high: ${math
              .round(Common.getPctMemInUse)} % . Sleeping")
          // Sleeps 1 s and checks memory again without consuming input.
          Thread.sleep(1000, 0)
        }
        iteratorN = try {
          reader.iterator.hasNext
        } catch {
          case e: Throwable => reader.readError = e; false
        }
      }

      // we reach here when pauseReading = true or file is completely read
      if (!iteratorN) {
        // Setting this flag also makes both writer loops drain their queues and close.
        reader.fileReadComplete = true
        reader.fileSource.close
      }
      iteratorN = try {
        reader.iterator.hasNext
      } catch {
        case _: Throwable => false
      }

      // now wait
      while (!reader.pauseReading && !reader.fileReadComplete && reader.nextSetOfConvertedBatchSequenceNumbers.size < 1) {
        Thread.sleep(1000, 0)
      }

      if (reader.fileReadComplete) {
        totalFailedRows = getFailedToReadRows.toInt
        // Await.result throws if a writer has not finished within 5 s, which fails this Future
        // before the summary is printed.
        Await.result(failedRowsDescWrite, Duration(5000, TimeUnit.MILLISECONDS))
        Await.result(failedRowsWrite, Duration(5000, TimeUnit.MILLISECONDS))
        // With color set, the counts are wrapped in console colour codes and reset at the end.
        System.out.println(s"Reading of $csvFile " +
          s"${if (reader.readError == null) "completed" else s"failed (${reader.readError})"}; " +
          s"${if (color) Console.MAGENTA else ""}successfully parsed rows = " +
          s"${goodRows} ${if (color) Console.RED else ""}" +
          s"failed rows = ${failedRows} ." +
          s"${
            if (failedRows > 0) {
              " See " + new File(failedRowsFileName).getCanonicalPath +
                " for the failed rows and " + new File(failedRowsDescFileName).getCanonicalPath +
                " for the description of each failure"
            } else {
              ""
            }
          }${Console.RESET}")
      }
    }
  }

  private def init: Unit = {
    // Opens the CSV file and builds the line iterator before clearing the completion flag, then
    // starts both writers.
    reader.fileSource = Source.fromFile(new File(csvFile))

    val window = dataConversionParallelism
    // Window and step are equal, so windows do not overlap: with 100 lines per batch and window 4,
    // each next gives up to 4 batches of up to 100 lines, and the last may be shorter.
    reader.iterator = reader.fileSource.getLines().grouped(linesPerBatch).sliding(window, window)
    // Must be cleared before the writers start, otherwise their loops would end at once.
    reader.fileReadComplete = false

    // spawn the async writers for failed rows
    // blocking: each writer holds a pool thread until the read completes, so the global pool
    // adds threads for the reader instead of starving it on a machine with few cores
    failedRowsWrite = Future {
      blocking(BQueueWriter.startWritingBlockingQueue(failedRowsFileName, failedRowsCache))
      true
    }

    failedRowsDescWrite = Future {
      blocking(BQueueWriter.startWritingBlockingQueue(failedRowsDescFileName, failedRowsDescCache))
      true
    }
  }

}

/**
 * Shared helpers for timing, heap figures, the UTF-8 codec and the parallelism estimate.
 */
object Common {

  /**
   * Evaluates the block once and returns its result with elapsed seconds; 1.5e9 ns gives 1.5.
   */
  def time[R](block: => R): (R, Double) = {
    val t0     = System.nanoTime()
    val result = block // call-by-name
    val t1     = System.nanoTime()
    val duration: Double = (t1 - t0) / 1e9 // in seconds
    (result, duration)
  }

  /**
   * Each figure is integer-divided to whole megabytes.
   */
  def printMemStats: Unit = {
    val mb      = 1024 * 1024
    val runtime = Runtime.getRuntime
    println("Mem stats:")
    println("** Used Memory:  " + (runtime.totalMemory - runtime.freeMemory) / mb)
    println("** Free Memory:  " + runtime.freeMemory / mb)
    println("** Total Memory: " + runtime.totalMemory / mb)
    println("** Max Memory:   " + runtime.maxMemory / mb)
  }

  def getMaxMemoryInMB: Double = {
    math.round(Runtime.getRuntime().maxMemory().toDouble / 1024.0 / 1024.0)
  }

  /**
   * Used heap as a percentage of maximum heap: 512 MB used of 2048 MB gives 25.0.
   */
  def getPctMemInUse: Double = {
    100.0 * ((Runtime.getRuntime().totalMemory().toDouble - Runtime.getRuntime().freeMemory()
      .toDouble) / 1024.0 / 1024.0) / getMaxMemoryInMB
  }

  private val ENCODING = "UTF-8"
  /**
   * REPLACE puts the replacement character in place of bad or unmappable bytes instead of
   * throwing.
   */
  implicit val codec = {
    val codec = Codec(ENCODING)
    // replace bad encoding bytes in files being read
    codec.onMalformedInput(CodingErrorAction.REPLACE)
    codec.onUnmappableCharacter(CodingErrorAction.REPLACE)
    codec
  }

  /**
   * Returns max(1, min(cores/2, ceil(0.1 × (heap − 2 × file size) / firstBatchSizeInBytes))).
   * Example: 8 cores, 4096 MB heap, a 100 MB file and a 1 MB first batch give ceil(389.6) = 390,
   * capped at 4. A heap below twice the file size gives 1.
   */
  def guessOptimalDataGenThreads(fileName: String, linesPerBatch: Int,
                                 targetJVMSizeInMB: Double = getMaxMemoryInMB): Int = {

    val file         = new File(fileName)
    val source       = Source.fromFile(file)(codec)

    lazy val linesIterator = source.getLines.grouped(linesPerBatch)

    val (lineSize, estimatedCharCountPerLine) = Common.estimateLineSizeAndCharCount(file)
    val fileSizeInBytes              = file.length()
    val targetJVMSizeInBytes         = targetJVMSizeInMB*1024*1024
    val firstBatchSizeInBytes        = if(linesIterator.hasNext) {
      val lines = linesIterator.next().flatMap(_.getBytes(ENCODING)).map(_.toLong)
      // an empty first batch counts as zero bytes
      if(lines.isEmpty) 0 else lines.reduce(_+_)
    } else 0
    val totalNumberOfBatchesToBeRead = math.ceil(fileSizeInBytes/(linesPerBatch*lineSize)).toInt
    val memoryAvailableForConversionInBytes = targetJVMSizeInBytes - (2 * fileSizeInBytes)
    val scaleDownFactor = 0.1

    // Counts logical processors, so halving it aims at one conversion thread per physical core on
    // hyperthreaded machines.
    val numberOfCPUHyperthreads = Runtime.getRuntime.availableProcessors()
    val numberOfBatchesToReadAtOnce: Int = math.max(1.0,math.min(numberOfCPUHyperthreads/2.0,
      math.ceil((scaleDownFactor * memoryAvailableForConversionInBytes) / firstBatchSizeInBytes))).toInt

    source.close

    numberOfBatchesToReadAtOnce
  }

  /**
    * Method to determine the size of the first line of a csv file.
    * Will implicitly use the codec set in this object.
    * @param f input file
    * @return size of the first line and its estimated character count
    */
  def estimateLineSizeAndCharCount(f: java.io.File): (Double,Int) = {
    // Reads only the first line; an empty file returns (0.0, 0).
    val src = Source.fromFile(f)
    var lineCount: Double = 0.0
    var lineSize: Double  = 0.0
    var estimatedCharCountPerLine  = 0
    try {
      lazy val lines        = src.getLines
      if(lines.hasNext) {
        val line                         = lines.next()
        lineSize                         = line.size
        // split("") gives one element per character, e.g. "abc" gives 3, while an empty first line
        // still gives 1.
        estimatedCharCountPerLine        = line.split("").size
      }
    } finally {
      src.close
    }
    (lineSize,estimatedCharCountPerLine)
  }
}
