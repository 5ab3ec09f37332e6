/*
 * Registers three Spark SQL functions that wrap TRS construction and provides unregister to drop
 * them again by name. TS_TRS_DEFAULT takes no input, TS_TRS_DEFAULT_STARTTIME takes an ISO-8601
 * duration, and TS_TRS also takes a start-time string. That string is parsed against many optional
 * ISO layouts, and any missing date, time or zone is filled with a default before the zoned start
 * time is built.
 */
package org.apache.spark.sql.types

import java.time._
import java.time.format.DateTimeFormatter._
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.{TemporalAccessor, TemporalQueries, TemporalQuery}

import com.ibm.research.time_series.core.utils.TRS

import org.apache.spark.sql.SparkSession

/** TimeSeries functions */
object TRSFunctions {

  /**
    * Register time series functions
    * @param spark sparkSession
    * @return none
    */
  def register(spark: SparkSession): Unit = {

    // TS_TRS_DEFAULT_STARTTIME - temporal series specification - take default start time
    spark.udf.register("TS_TRS_DEFAULT_STARTTIME",
      (granularityString: String) => {
        // Duration.parse throws for text that is not an ISO-8601 duration, so a bad granularity
        // fails the query.
        TRS.of(Duration.parse(granularityString))
      })

    // TS_TRS_DEFAULT - temporal series specification - default will be returned
    spark.udf.register("TS_TRS_DEFAULT",
      () => {
        TRS.ofDefault()
      })

    // TS_TRS - temporal series specification
    // granularityString is ISO8601 Duration
    // startTimeString is ISO8601 DateTime
    spark.udf.register("TS_TRS",
      (granularityString: String, startTimeString: String) => {
        // Each optional section is tried in turn and skipped if it does not match, so one
        // formatter accepts many layouts.
        val dtf = new DateTimeFormatterBuilder()
            .appendOptional(ISO_DATE_TIME)
            .appendOptional(ISO_ZONED_DATE_TIME)
            .appendOptional(ISO_OFFSET_DATE_TIME)
            .appendOptional(ISO_LOCAL_DATE_TIME)
            .appendOptional(ISO_INSTANT)
            .appendOptional(ISO_TIME)
            .appendOptional(ISO_OFFSET_DATE)
            .appendOptional(ISO_OFFSET_TIME)
            .appendOptional(ISO_DATE)
            .appendOptional(ISO_ORDINAL_DATE)
            .appendOptional(ISO_LOCAL_DATE)
            .appendOptional(ISO_LOCAL_TIME)
            .appendOptional(BASIC_ISO_DATE)
            .appendOptional(ISO_WEEK_DATE)
            .appendOptional(RFC_1123_DATE_TIME)
            .toFormatter()

        // parseBest returns the first query that succeeds: full input with a zone gives
        // ZonedDateTime, a date-only string falls through to LocalDate.
        val temporalAccessor = dtf.parseBest(startTimeString,
              new TemporalQuery[ZonedDateTime] {
                override def queryFrom(t: TemporalAccessor): ZonedDateTime = ZonedDateTime.from(t)
              },
              new TemporalQuery[LocalDateTime] {
                override def queryFrom(t: TemporalAccessor): LocalDateTime = LocalDateTime.from(t)
              },
              new TemporalQuery[LocalDate] {
                override def queryFrom(t: TemporalAccessor): LocalDate = LocalDate.from(t)
              },
              new TemporalQuery[LocalTime] {
                override def queryFrom(t: TemporalAccessor): LocalTime = LocalTime.from(t)
              })

        // A time-only input has no date, so LocalDate.MIN stands in.
        val localDate: LocalDate = Option(temporalAccessor.query(TemporalQueries.localDate())) match {
          case Some(ld) => ld
          case None => LocalDate.MIN
        }
        // A date-only input has no time, so it starts at midnight.
        val localTime = Option(temporalAccessor.query(TemporalQueries.localTime())) match {
          case Some(lt) => lt
          case None => LocalTime.MIN
        }

        // Local inputs carry no zone and are treated as UTC.
        val zonedId = Option(temporalAccessor.query(TemporalQueries.zoneId())) match {
          case Some(z) => z
          case None => ZoneId.of("UTC")
        }

        val zdt = ZonedDateTime.of(localDate, localTime, zonedId)
        TRS.of(Duration.parse(granularityString), zdt)
      })

  }

  /**
    * Un-register time series functions
    * @param spark sparkSession
    * @return none
    */
  def unregister(spark: SparkSession): Unit = {
    // Drops the same three names that register creates, one SQL statement each.
    Array("TS_TRS", "TS_TRS_DEFAULT_STARTTIME", "TS_TRS_DEFAULT").foreach(f => {
      spark.sql(s"drop temporary function $f")
    })
  }
}
