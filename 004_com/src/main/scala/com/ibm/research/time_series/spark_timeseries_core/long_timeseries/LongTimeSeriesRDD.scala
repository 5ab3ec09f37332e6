/*
 * Holds a time series as a Spark pair RDD keyed by Long tick, which is shuffled onto a
 * TimePartitioner and sorted by tick inside each partition, and builds transforms, slices,
 * resampling and joins on top of it. Each windowed operation first asks WindowExtractor for
 * boundary records of every partition, indexed by partition number. It then runs a per-partition
 * function that appends the neighbouring records and evaluates only this partition's own tick
 * range, so results near partition edges still see their neighbours. Joins first move one side
 * onto the other's time partitioning. They then pair both sides through a full outer join of
 * MetaValue pairs, fill missing sides with the interpolators, and filter by join type. The
 * companion's builders derive start and end by collecting the sorted data when the TimeFactor
 * marks them as -1.
 */
package com.ibm.research.time_series.spark_timeseries_core.long_timeseries

import com.ibm.research.time_series.core.core_transforms.map.MapTransformers
import com.ibm.research.time_series.core.core_transforms.segmentation.GenericSegmentationTransformers
import com.ibm.research.time_series.core.transform.{BinaryTransform, UnaryTransform}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.partitioner.{TimeFactor, TimePartitioner}

import com.ibm.research.time_series.core.scala_api.TSFunctionUtils._
import com.ibm.research.time_series.core.scala_api.utils.Implicits.Observations
import com.ibm.research.time_series.core.constants.ResultingTimeStamp.START_OF_WINDOW
import com.ibm.research.time_series.core.constants.Padding.RIGHT
import com.ibm.research.time_series.core.constants.Padding
import com.ibm.research.time_series.core.constants.ResultingTimeStamp
import com.ibm.research.time_series.core.scala_api.utils.Implicits.{Observation, _}
import com.ibm.research.time_series.core.utils.{ObservationCollection, Segment}
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.windowing.WindowExtractor
import org.apache.spark.{Partition, Partitioner, RangePartitioner, TaskContext}
import com.ibm.research.time_series.spark_timeseries_core.utils.FunctionConverterUtils._
import com.ibm.research.time_series.spark_timeseries_core.long_timeseries.transform.TransformFunctions
import org.apache.spark.rdd.{RDD, ShuffledRDD}

import scala.reflect.ClassTag
import scala.collection.JavaConversions._

/**
  * A time series backed by an RDD of (time tick, value) pairs that is partitioned by time
  */

class LongTimeSeriesRDD[VALUE: ClassTag](tf: TimeFactor, parent: RDD[(Long,VALUE)])
  extends Serializable {

  /**
   * Bounds, time factor and zone are read from tf once at construction; getEnd serves below as the
   * range end of the last partition.
   */
  val getStart = tf.getStart
  val getEnd = tf.getEnd
  val timeFactor = tf
  val getZonedDateTime = tf.getZonedDateTime
  /**
   * The time-partitioned, per-partition-sorted pair RDD from which every operation starts.
   */
  val rdd = parent

  /**
    * Collects the [[Observation]]s into a [[ObservationCollection]]
    */
  def collect: ObservationCollection[VALUE] = {
    // Pulls every pair to the driver, so the whole series must fit in driver memory; each pair
    // becomes one Observation of its tick and value.
    Observations(rdd.collect.map(x => Observation(x._1, x._2)): _*)
  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] with type VALUEOUT
    */
  def map[VALUEOUT : ClassTag](f: VALUE => VALUEOUT): LongTimeSeriesRDD[VALUEOUT] = {
    // Routed through transform, so the mapping gets the same per-partition evaluation, and the
    // same rebuilt partitioning, as any UnaryTransform.
    transform(MapTransformers.unaryMap[VALUE,VALUEOUT](f))
  }
  /**
    * Returns a new [[LongTimeSeriesRDD]] with type VALUEOUT
    */
  def mapObservation[VALUEOUT : ClassTag](f: Observation[VALUE] => Observation[VALUEOUT]): LongTimeSeriesRDD[VALUEOUT] = {
    transform(MapTransformers.unaryMapObservation[VALUE,VALUEOUT](f))
  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] with that only contains elements that satisfy the given predicate
    */
  def filter(f: VALUE => Boolean): LongTimeSeriesRDD[VALUE] = {
    // Also evaluated through transform; dropped values leave gaps in ticks rather than renumbering
    // them.
    transform(MapTransformers.filter[VALUE](f))
  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] that contains [[Segment]]s of the series with the length of the
    * window. Segments are separated by step elements.
    */
  def segment(window: Long, step: Long = 1, enforceSize: Boolean = true): LongTimeSeriesRDD[Segment[VALUE]] = {

    // Segments are counted in records; through transform, records borrowed from the next partition
    // let a segment cross a partition edge when the transformer reports a window.
    transform(GenericSegmentationTransformers.segment[VALUE](window, step, enforceSize))
  }

  /**
   * window and step are in ticks, unlike segment; padding and the timestamp rule go unchanged to
   * the segmentation transformer, defaulting to right padding and the window start.
   */
  def segmentByTime(window: Long, step: Long, padding: Padding = RIGHT, resultingTimeStamp: ResultingTimeStamp = START_OF_WINDOW): LongTimeSeriesRDD[Segment[VALUE]] = {

      transform(GenericSegmentationTransformers.segmentByTime(window, step, padding, resultingTimeStamp))
  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] of [[Segment]]s around every value that satisfies the given predicate,
    * reaching leftDelta back and rightDelta forward in time.
    */
  def segmentByAnchor(f: VALUE => Boolean)(leftDelta: Long, rightDelta: Long): LongTimeSeriesRDD[Segment[VALUE]] = {
        // Both maps are indexed by partition number: partition i reads its history from entry i -
        // 1 and its future from entry i + 1.
        val historyMap = WindowExtractor.historyTimeWindows(this, leftDelta)
        val futureMap = WindowExtractor.futureTimeWindows(this, rightDelta)

        // preservesPartitioning is true because ticks are not changed while building each
        // partition's input.
        val rddSegmented = this.rdd.mapPartitionsWithIndex((index, part) => {
          // Materialised because the partition is read three times: for head, for last and for the
          // concatenation.
          val partAsArray = part.toArray
          // Partition 0 has no earlier neighbour, so anchors there can only reach back to its own
          // first tick.
          val leftDeltaValues = if (index != 0) historyMap(index - 1)  else Array.empty[(Long,VALUE)]
          // The last partition is the one whose successor index equals the map size; it has no
          // later neighbour.
          val rightDeltaValues = if (index + 1 != futureMap.size) futureMap(index + 1) else Array.empty[(Long,VALUE)]

          // Neighbour records widen the input but the range is this partition's own first and last
          // tick, so each anchor is emitted once, by its owning partition. If the history entry
          // holds ticks 7..9 and the partition starts at 10, an anchor at 10 can still take 7..9
          // into its segment.
          if (partAsArray.isEmpty) Iterator.empty
          else TransformFunctions.transformSeries(leftDeltaValues ++ partAsArray ++ rightDeltaValues,
            partAsArray.head._1, partAsArray.last._1 ,
            GenericSegmentationTransformers.segmentByAnchor[VALUE](f, leftDelta, rightDelta))
        },true)

          // The single-argument rdd range-partitions the result and replaces the time factor with
          // a non-time one built from the collected first and last ticks.
          LongTimeSeriesRDD.rdd[Segment[VALUE]](rddSegmented)
    }

  /**
    * Returns a new [[LongTimeSeriesRDD]] that contains only elements within the specified start and end period
    */
  def slice(start: Long, end: Long, preservePartitions: Boolean = true): LongTimeSeriesRDD[VALUE] = {

    // Requires the parent to carry a TimePartitioner, since the cast is unchecked; start and end
    // are mapped to the partitions that hold them.
    val timePartitioner = parent.partitioner.get.asInstanceOf[TimePartitioner]
    val startPartition = timePartitioner.getPartition(start)
    val endPartition = timePartitioner.getPartition(end)

    // Partitions outside the start..end partition range yield nothing, those strictly inside pass
    // through whole, and only the boundary partitions are filtered by tick.
    val filtered= parent.mapPartitionsWithIndex((index, partI) => {
      if (index >= startPartition && index <= endPartition) {
        if (index == startPartition) {
          partI.filter(x => x._1 >= start && (index != endPartition || x._1 <= end))
        } else if (index == endPartition) {
          partI.filter(_._1 <= end)
        } else {
          partI
        }
      } else {
        Iterator.empty
      }
    },true)

    // Keeping the partitions reuses the old time factor and avoids a shuffle. Otherwise a
    // TimeFactor bounded by start and end is built; because both bounds are set, rdd reshuffles
    // without collecting.
    if (preservePartitions) {
      new LongTimeSeriesRDD[VALUE](this.timeFactor, filtered)
    } else {
      LongTimeSeriesRDD.rdd[VALUE](new TimeFactor(timeFactor.getZonedDateTime,timeFactor.getPeriod,start,end,timeFactor.getTimestampType),filtered)
    }

  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] with type VALUEOUT.
    *
    * The [[UnaryTransform]] is evaluated on each partition together with the records of the following window.
    */
  def transform[VALUEOUT: ClassTag](unaryTransform: UnaryTransform[VALUE, VALUEOUT]): LongTimeSeriesRDD[VALUEOUT] = {

    // Records that extend the following partition's start by the transform's window, one entry per
    // partition index.
    val windowsMap = WindowExtractor.futureTimeWindows(this, unaryTransform.getWindow)

    val rddEvaluated: RDD[(Long, VALUEOUT)] = parent.mapPartitionsWithIndex((index, partition_i) => {

      // An empty partition yields nothing, so head and last below are read only from non-empty
      // arrays.
      if (!partition_i.hasNext) {
        Iterator.empty
      } else {

        val partToArray = partition_i.toArray
        // A zero window needs no look-ahead, and the last partition has no successor to borrow
        // from.
        val currentWindow = if (unaryTransform.getWindow != 0 && index + 1 != windowsMap.size) windowsMap(index + 1)
        else Array[(Long, VALUE)]()

        // With a window, starts are aligned to the step so each step point belongs to one
        // partition. With step 10, partition 0 floors its first tick 1007 to 1000, and a later
        // partition ceils 1013 to 1020.
        val start: Long = if (unaryTransform.getWindow == 0) {
          partToArray.head._1
        } else if(index == 0) {
          windowsMap(0)(0)._1 / unaryTransform.getStep * unaryTransform.getStep
        } else {
          math.ceil(windowsMap(index)(0)._1.toDouble / unaryTransform.getStep).toLong * unaryTransform.getStep
        }
        // Ends one tick before the next partition's first windowed tick, e.g. 1999 when that
        // partition starts at 2000, so adjacent ranges abut without overlap; the last range runs
        // to the series end.
        val end: Long = if (unaryTransform.getWindow == 0) {
          partToArray.last._1
        } else if (index + 1 != windowsMap.size) {
          windowsMap(index + 1)(0)._1 - 1L
        } else {
          tf.getEnd
        }

        // The borrowed records are appended after this partition's own, keeping tick order, so
        // outputs near the end of the range can draw on values past it.
        TransformFunctions.transformSeries(partToArray ++ currentWindow, start, end, unaryTransform)
      }

    })

    // The output goes through rdd again with a TimeFactor holding the same fields; since start and
    // end are already known, it is reshuffled without being collected.
    LongTimeSeriesRDD.rdd[VALUEOUT](new TimeFactor(tf.getZonedDateTime, tf.getPeriod, tf.getStart, tf.getEnd,tf.getTimestampType), rddEvaluated)

  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] with type OUTPUT.
    *
    * The [[BinaryTransform]] is evaluated on each partition of the join of this and the argument [[LongTimeSeriesRDD]].
    */

  def transform[VALUE2: ClassTag, VALUEOUT: ClassTag](ltsRDD : LongTimeSeriesRDD[VALUE2])
                                 (binaryTransform : BinaryTransform[VALUE,VALUE2,VALUEOUT])
  : LongTimeSeriesRDD[VALUEOUT] = {
    // Each map is built from its own input's partitioning, but both are looked up below by the
    // joined RDD's partition index.
    val leftWindowMap = WindowExtractor.futureTimeWindows(this, binaryTransform.getWindow)
    val rightWindowMap = WindowExtractor.futureTimeWindows(ltsRDD, binaryTransform.getWindow)

    // performJoin does not branch on its joinType, so the empty string still gives the pairing of
    // every tick found on either side.
    val joined = LongTimeSeriesRDD.performJoin(this, ltsRDD)("")
    // Reshuffles the union-based join onto a TimePartitioner, so partition indexes line up with
    // ticks again.
    val joinedTSRDD = LongTimeSeriesRDD.rdd(joined.timeFactor,joined.rdd)

    val rddEvaluated = joinedTSRDD.rdd.mapPartitionsWithIndex((index,part) => {

      // An empty partition contributes nothing and spares the head and last reads below.
      if(part.isEmpty) {
        Iterator.empty
      } else {
        val partArray = part.toArray

        // The look-ahead pair comes from the same next index for both sides, and it is left out
        // entirely for a zero window or for the last partition.
        val (leftWindow, rightWindow) = if (binaryTransform.getWindow != 0 && index + 1 != leftWindowMap.size)
          (leftWindowMap(index + 1), rightWindowMap(index + 1))
        else (Array.empty[(Long, VALUE)], Array.empty[(Long, VALUE2)])

        // Start and end follow the same rules as the unary transform, but they are aligned on the
        // left input's window entries.
        val start: Long = if (binaryTransform.getWindow == 0) {
          partArray.head._1
        } else if (index == 0) {
          leftWindowMap(0)(0)._1 / binaryTransform.getStep * binaryTransform.getStep
        } else {
          math.ceil(leftWindowMap(index)(0)._1.toDouble / binaryTransform.getStep).toLong * binaryTransform.getStep
        }
        val end: Long = if (binaryTransform.getWindow == 0) {
          partArray.last._1
        } else if (index + 1 != leftWindowMap.size) {
          leftWindowMap(index + 1)(0)._1 - 1L
        } else {
          tf.getEnd
        }

        // Each side keeps only ticks where it was present; for example, the pair at tick 5 with a
        // missing right value adds 5 to left only. That side's look-ahead records are then
        // appended.
        val left: Array[(Long, VALUE)] = partArray.map(d => (d._1, d._2._1)).filter(!_._2.wasNull)
          .map(d => (d._1, d._2.value)) ++ leftWindow
        val right: Array[(Long, VALUE2)] = partArray.map(d => (d._1, d._2._2)).filter(!_._2.wasNull)
          .map(d => (d._1, d._2.value)) ++ rightWindow

        // Both sides are evaluated together over this partition's range.
        TransformFunctions.bTransformSeries(left, right, start, end, binaryTransform)
      }

    },true)
    // Keeps this series' time factor and the joined partitioning as they are, without another
    // shuffle.
    new LongTimeSeriesRDD[VALUEOUT](this.timeFactor,rddEvaluated)
  }

  /**
    * Returns a new [[LongTimeSeriesRDD]] resampled at the given period, filling values with the interpolator.
    */
  def resample(period: Long, historySize: Int, futureSize: Int,
               interpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE, extraPass: Boolean = false):
  LongTimeSeriesRDD[VALUE] = {

    // Unlike transform, these windows are counted in records, futureSize after and historySize
    // before each partition.
    val futureWindowsMap = WindowExtractor.futureRecordWindows(this, futureSize)
    val historyWindowsMap = WindowExtractor.historyRecordWindows(this, historySize)

    val rddEvaluated = parent.mapPartitionsWithIndex((index, partition_i) => {
      if(!partition_i.hasNext){
        partition_i
      } else {
        // History records are borrowed only on an extra pass, and never for partition 0.
        val historyWindow = if (extraPass && index != 0) historyWindowsMap(index - 1) else Array[(Long, VALUE)]()
        val futureWindow = if (index + 1 != futureWindowsMap.size) futureWindowsMap(index + 1) else Array[(Long, VALUE)]()

        // Concatenating with arrays materialises the partition iterator in tick order.
        val all = historyWindow ++  partition_i ++ futureWindow

        // startRange is the first observation tick of the partition aligned to the period

        val (startRange, endRange) = {
          // Aligned to the period as in transform; with period 60, partition 0 floors 125 to 120,
          // and a later partition ceils 125 to 180.
          val startRange = if (index == 0) futureWindowsMap(0)(0)._1 / period * period
          else Math.ceil(futureWindowsMap(index)(0)._1.toDouble / period).toLong * period

          // Here the last partition is detected through the parent's partition count instead of
          // the map size.
          val endRange = if (index + 1 != parent.getNumPartitions) futureWindowsMap(index + 1)(0)._1 - 1 else tf.getEnd

          (startRange, endRange)
        }

        val (startSeries, endSeries) = {
          // On an extra pass the series range is stretched back to the first borrowed history
          // tick, while the end stays at endRange.
          val startSeries = if (extraPass && index != 0) historyWindowsMap(index - 1)(0)._1 else startRange
          (startSeries, endRange)
        }

        // no resampled point falls into this partition
        if (startRange > endRange) {
          // For example, a partition starting at tick 125 before one starting at 170 gets
          // startRange 180 and endRange 169, so it emits nothing.
          Array[(Long, VALUE)]().iterator
        } else {
          // The combined records and the stretched range are passed, along with the period and
          // window sizes, so the interpolator can see neighbours across partition edges.
          TransformFunctions.resampleSeries(all, startSeries, endSeries,interpolator,period,
            historySize, futureSize)
        }
      }

    },true)

    // Reuses the original time factor, and the partitioning is preserved.
    new LongTimeSeriesRDD[VALUE](tf, rddEvaluated)

  }

  /**
   * VALUE2 and OUTPUT have no ClassTag bound, so AnyRef tags are supplied; the "inner"
   * partitioning step moves the later-starting side onto the earlier one's time factor.
   */
  def innerJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                                   (biMap :  (VALUE,VALUE2) => OUTPUT) : LongTimeSeriesRDD[OUTPUT]= {

  implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
  implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

  val (leftTS,rightTS) = LongTimeSeriesRDD.determineTimePartitioning(this,tsRDD)("inner")

  /**
   * The Spark join keeps only ticks present on both sides and pairs every duplicate with every
   * match. Its output order inside a partition is not by tick, hence the sort before biMap.
   */
  val rddJoined: RDD[(Long,OUTPUT)] = leftTS.rdd.join(rightTS.rdd).mapPartitions(part => {
      part.toArray.sortBy(_._1).map(x => (x._1,biMap(x._2._1,x._2._2))).toIterator
    },preservesPartitioning = true)

  // Carries the left aligned series' time factor, with the partitioning preserved.
  new LongTimeSeriesRDD[OUTPUT](leftTS.timeFactor,rddJoined)

  }

  /**
   * Joins into tuples and then splits them with two maps, so both returned series hold exactly the
   * shared ticks.
   */
  def innerAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2]) : (LongTimeSeriesRDD[VALUE],LongTimeSeriesRDD[VALUE2]) =
  {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    val vtagThis = LongTimeSeriesRDD.fakeClassTag[VALUE]

    val joined = this.innerJoin(tsRDD)((x,y) => (x,y))

    (joined.map(_._1),joined.map(_._2))
  }

  /**
   * By default there is no history or future and both interpolators return null, which the Option
   * wrapping in fullJoin turns into None.
   */
  def fullAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                (implicit historySize: Int = 0, futureSize: Int = 0,
                 leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => null.asInstanceOf[VALUE],
                 rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : (LongTimeSeriesRDD[Option[VALUE]],LongTimeSeriesRDD[Option[VALUE2]]) =
  {
    val joined = this.fullJoin(tsRDD)((x,y) => (x,y))(historySize,futureSize,leftInterpolator,rightInterpolator)

    (joined.map(_._1),joined.map(_._2))
  }

  /**
   * Missing values that the interpolator leaves null become None through Option; present values
   * become Some.
   */
  def fullJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                             (biMap :  (Option[VALUE],Option[VALUE2]) => OUTPUT)
                             (implicit history: Int = 0, future: Int = 0,
                               leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => null.asInstanceOf[VALUE],
                               rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : LongTimeSeriesRDD[OUTPUT] = {

    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

    // biMap is adapted to the raw-valued form temporalJoin calls, and the join type string selects
    // the branch in interpolateArrays.
    LongTimeSeriesRDD.temporalJoin[VALUE,VALUE2,OUTPUT](this, tsRDD)((x: VALUE, y:VALUE2) => biMap(Option(x),Option(y)))("full")(history,future,leftInterpolator,rightInterpolator)
  }

  /**
   * Same tuple split as fullAlign; only the right side can be None, because the left keeps its raw
   * values.
   */
  def leftAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                 (implicit historySize: Int = 0, futureSize: Int = 0,
                  rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : (LongTimeSeriesRDD[VALUE],LongTimeSeriesRDD[Option[VALUE2]]) =
  {
    val joined = this.leftJoin(tsRDD)((x,y) => (x,y))(historySize,futureSize,rightInterpolator)
    (joined.map(_._1),joined.map(_._2))
  }

  /**
   * Only the right side is interpolated, so only the right interpolator is taken and it is passed
   * by name; the left one keeps its null default.
   */
  def leftJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                                                     (biMap :  (VALUE,Option[VALUE2]) => OUTPUT)
                                                     (implicit history: Int = 0, future: Int = 0,
                                                       rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : LongTimeSeriesRDD[OUTPUT] = {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

    // Only y is wrapped in Option, so a left value reaches biMap as stored, while a null right
    // becomes None.
    LongTimeSeriesRDD.temporalJoin[VALUE,VALUE2,OUTPUT](this, tsRDD)((x: VALUE, y:VALUE2) => biMap(x,Option(y)))("left")(history,future,interpolatorRight = rightInterpolator)

  }

  /**
   * Mirror of leftAlign: the left side is interpolated and may come back as None.
   */
  def rightAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                  (implicit historySize: Int = 0, futureSize: Int = 0,
                   leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => null.asInstanceOf[VALUE]) : (LongTimeSeriesRDD[Option[VALUE]],LongTimeSeriesRDD[VALUE2]) =
  {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    val vtagThis = LongTimeSeriesRDD.fakeClassTag[VALUE]

    val joined = this.rightJoin(tsRDD)((x,y) => (x,y))(historySize,futureSize,leftInterpolator)
    (joined.map(_._1),joined.map(_._2))
  }

  /**
   * Mirror of leftJoin, with the left interpolator and only x wrapped in Option.
   */
  def rightJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                                                      (biMap :  (Option[VALUE],VALUE2) => OUTPUT)
                                                      (implicit history : Int = 0, future : Int = 0,
                                                       leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => null.asInstanceOf[VALUE]) : LongTimeSeriesRDD[OUTPUT] = {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

    LongTimeSeriesRDD.temporalJoin[VALUE,VALUE2,OUTPUT](this, tsRDD)((x: VALUE, y:VALUE2) => biMap(Option(x),y))("right")(history,future,leftInterpolator)

  }

  /**
   * Splits the "left_outer" join into two series; only the right values are Options.
   */
  def leftOuterAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                      (implicit historySize: Int = 0, futureSize: Int = 0,
                       rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : (LongTimeSeriesRDD[VALUE],LongTimeSeriesRDD[Option[VALUE2]]) =
  {

    val joined = this.leftOuterJoin(tsRDD)((x,y) => (x,y))(historySize,futureSize,rightInterpolator)
    (joined.map(_._1),joined.map(_._2))
  }

  /**
   * Same wiring as leftJoin but with join type "left_outer", which in interpolateArrays keeps only
   * the entries flagged wasNull on the right.
   */
  def leftOuterJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                                                          (biMap :  (VALUE,Option[VALUE2]) => OUTPUT)
                                                          (implicit history: Int = 0, future: Int = 0,
                                                           rightInterpolator: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : LongTimeSeriesRDD[OUTPUT] = {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

    LongTimeSeriesRDD.temporalJoin[VALUE,VALUE2,OUTPUT](this, tsRDD)((x: VALUE, y:VALUE2) => biMap(x,Option(y)))("left_outer")(history,future,interpolatorRight = rightInterpolator)

  }

  /**
   * Splits the "right_outer" join into two series; only the left values are Options.
   */
  def rightOuterAlign[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                       (implicit historySize: Int = 0, futureSize: Int = 0,
                        leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z: Long) => null.asInstanceOf[VALUE]) : (LongTimeSeriesRDD[Option[VALUE]],LongTimeSeriesRDD[VALUE2]) =
    {

      implicit val vtag= LongTimeSeriesRDD.fakeClassTag[VALUE2]
      val vtagThis = LongTimeSeriesRDD.fakeClassTag[VALUE]

      val joined = this.rightOuterJoin(tsRDD)((x,y) => (x,y))(historySize,futureSize,leftInterpolator)
      (joined.map(_._1),joined.map(_._2))
    }

  /**
   * leftInterpolator has no default here, so a caller that omits the implicit list needs an
   * implicit function of that type in scope.
   */
  def rightOuterJoin[VALUE2,OUTPUT](tsRDD : LongTimeSeriesRDD[VALUE2])
                                                           (biMap :  (Option[VALUE],VALUE2) => OUTPUT)
                                                           (implicit history: Int = 0, future: Int = 0,
                                                            leftInterpolator: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE): LongTimeSeriesRDD[OUTPUT] = {
    implicit val vtag = LongTimeSeriesRDD.fakeClassTag[VALUE2]
    implicit val otag = LongTimeSeriesRDD.fakeClassTag[OUTPUT]

    LongTimeSeriesRDD.temporalJoin[VALUE,VALUE2,OUTPUT](this, tsRDD)((x: VALUE, y:VALUE2) => biMap(Option(x),y))("right_outer")(history,future,leftInterpolator)

  }

  /**
   * Reads a partition straight from the underlying RDD.
   */
  def compute(split: Partition, context: TaskContext): Iterator[(Long,VALUE)] = {
    parent.iterator(split, context)
  }

  /**
   * Exposes the underlying RDD's partitions unchanged.
   */
  protected def getPartitions: Array[Partition] = {
    parent.partitions
  }

}

/**
 * Builders that put pair RDDs onto a TimePartitioner, plus the join machinery shared by the join
 * methods.
 */
object LongTimeSeriesRDD extends Serializable {

  /**
   * Reduces each Observation to a (tick, value) pair and leaves partitioning to rdd; the default
   * factor is seconds with millisecond timestamps.
   */
  def fromObservations[VALUE:ClassTag](observations: RDD[Observation[VALUE]])(implicit timeFactor: TimeFactor = TimeFactor.second(timeStampType = TimeFactor.TimeStampType.MILLISECOND)): LongTimeSeriesRDD[VALUE] = {
    rdd(timeFactor,observations.map(obs => (obs.timeTick,obs.value)))
  }

  def rdd[VALUE: ClassTag](timeFactor: TimeFactor, pairRDD: RDD[(Long,VALUE)]): LongTimeSeriesRDD[VALUE] = {

    // A start or end of -1 means the bounds are unknown, so they are measured from the data before
    // the TimePartitioner is built.
    val (tf: TimeFactor,part: Partitioner) = if (timeFactor.getStart == -1  || timeFactor.getEnd == -1) {
      val rangePart = new RangePartitioner(pairRDD.partitions.length,pairRDD,ascending = true)
      // The range partitioner orders partitions by tick and setKeyOrdering sorts each partition,
      // so the collected array is sorted overall. For ticks {40, 10, 25}, it yields start 10 and
      // end 40.
      val sortedRDD =  new ShuffledRDD[Long,VALUE,VALUE](pairRDD,rangePart).setKeyOrdering(implicitly[Ordering[Long]])
      val collected = sortedRDD.collect
      val newTimeFactor = new TimeFactor(timeFactor.getZonedDateTime,timeFactor.getPeriod, collected(0)._1,collected(collected.length-1)._1,timeFactor.getTimestampType)

      (newTimeFactor, new TimePartitioner(newTimeFactor))
    } else {
      (timeFactor, new TimePartitioner(timeFactor))
    }

    // The final shuffle sorts every partition by tick, the order that the head and last reads in
    // the transforms depend on.
    new LongTimeSeriesRDD[VALUE](tf, new ShuffledRDD[Long,VALUE,VALUE](pairRDD,part).setKeyOrdering(implicitly[Ordering[Long]]))
  }

  /**
   * Used when there is no time factor; the measured range becomes a non-time factor.
   */
  def rdd[VALUE: ClassTag](pairRDD: RDD[(Long,VALUE)]): LongTimeSeriesRDD[VALUE] = {
    val rangePart = new RangePartitioner(pairRDD.partitions.length,pairRDD,ascending = true)
    val sortedRDD =  new ShuffledRDD[Long,VALUE,VALUE](pairRDD,rangePart).setKeyOrdering(implicitly[Ordering[Long]])
    val collected = sortedRDD.collect
    val timeFactor = TimeFactor.nonTime(collected(0)._1,collected(collected.length-1)._1)
    // With both bounds now set, the two-argument rdd reshuffles the sorted data again but does not
    // collect a second time.
    rdd[VALUE](timeFactor,sortedRDD)
  }

  /*
      A value taken part in an outer join. A value that went missing on one side of the join is
      represented with the wasNull flag.
   */
  class MetaValue[T](tVal: T, isNull: Boolean = false) extends Serializable {
    /**
     * Set when this side had no record at the tick; value is then null.
     */
    val wasNull = isNull
    val value = tVal
  }

  /*
      Joins two series in time according to joinType, interpolating values that are missing on one side.
   */
  protected def temporalJoin[VALUE: ClassTag, VALUE2: ClassTag, OUTPUT: ClassTag]
  (tsRdd1: LongTimeSeriesRDD[VALUE], tsRdd2: LongTimeSeriesRDD[VALUE2])
  (biMap :  (VALUE,VALUE2) => OUTPUT)
  (joinType: String)
  (historySize: Int, futureSize: Int,
   interpolatorLeft: (ObservationCollection[VALUE],ObservationCollection[VALUE],Long) => VALUE = (x: ObservationCollection[VALUE], y: ObservationCollection[VALUE], z : Long) => null.asInstanceOf[VALUE],
   interpolatorRight: (ObservationCollection[VALUE2],ObservationCollection[VALUE2],Long) => VALUE2 = (x: ObservationCollection[VALUE2], y: ObservationCollection[VALUE2], z: Long) => null.asInstanceOf[VALUE2]) : LongTimeSeriesRDD[OUTPUT] = {

    // The partitioning must be settled first, because the window maps and the joined partitions
    // are indexed by the aligned series' partition numbers.
    val (leftTS,rightTS) = determineTimePartitioning(tsRdd1,tsRdd2)(joinType)
    val joinedTSRdd = performJoin(leftTS,rightTS)(joinType)

    // Record-count windows are taken for both sides, so interpolation can reach values in
    // neighbouring partitions.
    val futureWindowsMapLeft = WindowExtractor.futureRecordWindows(leftTS, futureSize)
    val historyWindowsMapLeft = WindowExtractor.historyRecordWindows(leftTS, historySize)

    val futureWindowsMapRight = WindowExtractor.futureRecordWindows(rightTS, futureSize)
    val historyWindowsMapRight = WindowExtractor.historyRecordWindows(rightTS, historySize)

    val evaluated: RDD[(Long, OUTPUT)] = joinedTSRdd.rdd.mapPartitionsWithIndex((index, partition) => {
      if(!partition.hasNext) {
        Iterator.empty
      } else {
        val partArray = partition.toArray
        // Partition 0 has no history on either side.
        val (leftHistoryWindow, rightHistoryWindow) = if (index != 0)
          (historyWindowsMapLeft(index - 1),historyWindowsMapRight(index - 1))
        else (Array[(Long, VALUE)](),Array[(Long, VALUE2)]())

        // The left future map's size decides for both sides whether this is the last partition.
        val (leftFutureWindow, rightFutureWindow) = if (index + 1 != futureWindowsMapLeft.size)
          (futureWindowsMapLeft(index + 1),futureWindowsMapRight(index + 1))
        else (Array[(Long, VALUE)](),Array[(Long, VALUE2)]())

        // Both arrays come from the same joined pairs and are sorted by tick, so position k holds
        // the same tick on each side.
        val l = partArray.map(d => (d._1, d._2._1)).sortBy(_._1)
        val r = partArray.map(d => (d._1, d._2._2)).sortBy(_._1)
        val (left,right) =
          interpolateArrays(l,r)(leftHistoryWindow, leftFutureWindow, rightHistoryWindow, rightFutureWindow)(joinType)(historySize, futureSize, interpolatorLeft, interpolatorRight)
        // The pairing is by position, so interpolateArrays must return equally ordered arrays of
        // matching ticks; the tick is taken from the left entry, and biMap gets null where a side
        // stayed unfilled.
        left.zip(right).map(d => (d._1._1,biMap(d._1._2.value,d._2._2.value))).toIterator
      }
    },true)
    // Uses the left aligned series' time factor with the joined partitioning preserved.
    new LongTimeSeriesRDD[OUTPUT](leftTS.timeFactor, evaluated)
  }

  private def interpolateArrays[T: ClassTag, T2: ClassTag]
  (left: Array[(Long, MetaValue[T])], right: Array[(Long, MetaValue[T2])])
  (leftHistory: Array[(Long, T)], leftFuture: Array[(Long, T)],rightHistory: Array[(Long, T2)], rightFuture: Array[(Long, T2)])
  (joinType: String)
  (historySize: Int, futureSize: Int,
   interpolatorLeft: (ObservationCollection[T],ObservationCollection[T],Long) => T,
   interpolatorRight: (ObservationCollection[T2],ObservationCollection[T2],Long) => T2) : (Array[(Long, MetaValue[T])],Array[(Long, MetaValue[T2])]) = {

    // The left kinds fill only the right side's gaps, using the right neighbours and the right
    // interpolator.
    if (joinType == "left" || joinType == "left_outer") {
      val interpRight = TransformFunctions.interpolateNulls(right,
        rightHistory, rightFuture)(historySize, futureSize, interpolatorRight)

      if (joinType == "left") {
        // A "left" join keeps every tick where the left value exists, and the filled right side is
        // matched to those entries.
        val syncedLeft = left.filter(!_._2.wasNull)

        val syncedRight = TransformFunctions.filterWithInnerJoin(syncedLeft, interpRight)

        (syncedLeft, syncedRight)
      } else {
        // A "left_outer" join keeps the right entries still flagged wasNull after filling, and the
        // left side is matched to them.
        val syncedRight = interpRight.filter(_._2.wasNull)
        val syncedLeft = TransformFunctions.filterWithInnerJoin(syncedRight, left)

        (syncedLeft, syncedRight)

      }
    } else if (joinType == "right" || joinType == "right_outer") {
      // The right kinds mirror the left ones, with the roles of the two sides swapped.
      val interpLeft = TransformFunctions.interpolateNulls(left,
        leftHistory, leftFuture)(historySize, futureSize, interpolatorLeft)

      if (joinType == "right") {
        val syncedRight = right.filter(!_._2.wasNull)
        val syncedLeft = TransformFunctions.filterWithInnerJoin(syncedRight, interpLeft)

        (syncedLeft,syncedRight)

      } else {
        val syncedLeft =  interpLeft.filter(_._2.wasNull)
        val syncedRight = TransformFunctions.filterWithInnerJoin(syncedLeft, right)

        (syncedLeft,syncedRight)

      }
    } else if (joinType == "full") {

      // A full join fills both sides and keeps every tick that appears on either side.
      val interpLeft = TransformFunctions.interpolateNulls(left,
        leftHistory, leftFuture)(historySize, futureSize, interpolatorLeft)
      val interpRight = TransformFunctions.interpolateNulls(right,
        rightHistory, rightFuture)(historySize, futureSize, interpolatorRight)

      (interpLeft, interpRight)
    } else {
      (left, right)
    }

  }

  /**
   * Both inputs must carry a TimePartitioner. The side that starts later is reshuffled onto the
   * earlier side's time factor, but left joins only ever move the right input and right joins only
   * the left one.
   */
  private def determineTimePartitioning[VALUE: ClassTag, VALUE2: ClassTag]
  (tsRdd1: LongTimeSeriesRDD[VALUE], tsRdd2: LongTimeSeriesRDD[VALUE2])
  (joinType: String) : (LongTimeSeriesRDD[VALUE], LongTimeSeriesRDD[VALUE2]) = {
    val tp1 = tsRdd1.rdd.partitioner.get.asInstanceOf[TimePartitioner]
    val tp2 = tsRdd2.rdd.partitioner.get.asInstanceOf[TimePartitioner]

    if (joinType == "full" || joinType == "inner") {
      // For example, left starting at 100 and right at 50 moves the left series onto the right's
      // factor; equal starts leave both untouched.
      if (tp1.start < tp2.start) {
        (tsRdd1, LongTimeSeriesRDD.rdd(tsRdd1.timeFactor, tsRdd2.rdd))
      } else if (tp2.start < tp1.start) {
        (LongTimeSeriesRDD.rdd(tsRdd2.timeFactor, tsRdd1.rdd), tsRdd2)
      } else {
        (tsRdd1, tsRdd2)
      }
    } else if (joinType == "left" || joinType == "left_outer") {
      // Here a later-starting left keeps its own factor even though the right starts earlier.
      if (tp1.start < tp2.start) {
        (tsRdd1, LongTimeSeriesRDD.rdd(tsRdd1.timeFactor, tsRdd2.rdd))
      } else {
        (tsRdd1, tsRdd2)
      }
    } else { // right and right outer
      // This is the mirror case: only the left input can be moved onto the right's factor.
      if (tp2.start < tp1.start) {
        (LongTimeSeriesRDD.rdd(tsRdd2.timeFactor, tsRdd1.rdd), tsRdd2)
      } else {
        (tsRdd1, tsRdd2)
      }
    }

  }

  /**
   * Every tick found on either side appears once per matching pair, flagged as missing on
   * whichever side lacked it, and the result is wrapped without reshuffling.
   */
  protected def performJoin[VALUE: ClassTag, VALUE2: ClassTag]
  (tsRdd1: LongTimeSeriesRDD[VALUE], tsRdd2: LongTimeSeriesRDD[VALUE2])
  (joinType: String) : LongTimeSeriesRDD[(MetaValue[VALUE],MetaValue[VALUE2])] = {
    // full outer join of both series
    val rdd = tsRdd1.rdd.rightOuterJoin(tsRdd2.rdd).mapValues(d => {
        // The right outer rows keep only ticks absent on the left. For left {1:a, 2:b} and right
        // {2:x, 3:y}, this gives 3:(null, y), and the left outer part adds 1:(a, null) and 2:(b,
        // x).
        val option = if (d._1.isEmpty) new MetaValue[VALUE](null.asInstanceOf[VALUE],isNull = true) else new MetaValue[VALUE](d._1.get)
        (option,new MetaValue[VALUE2](d._2))
      }).filter(_._2._1.wasNull).union( // keeping only the keys missing on the left, the left outer join covers all others
        tsRdd1.rdd.leftOuterJoin(tsRdd2.rdd).mapValues(d => {
          // Ticks with no right record get a null right value with wasNull set.
          val option = if (d._2.isEmpty) new MetaValue[VALUE2](null.asInstanceOf[VALUE2],isNull = true) else new MetaValue[VALUE2](d._2.get)
          (new MetaValue[VALUE](d._1),option)
        }))
    new LongTimeSeriesRDD[(MetaValue[VALUE], MetaValue[VALUE2])](tsRdd1.timeFactor,rdd)
  }

  /**
   * Returns AnyRef's ClassTag cast to T, so arrays built through it are object arrays whatever T
   * is.
   */
  protected def fakeClassTag[T]: ClassTag[T] = ClassTag.AnyRef.asInstanceOf[ClassTag[T]]

}
