/*
 * Registers and drops a Spark SQL function, TS_TIMESTAMP, that turns a date-time string or a
 * java.sql.Timestamp into epoch milliseconds. Strings go through a formatter built from optional
 * ISO and RFC patterns, the richest type that can be built from the parse is chosen, and missing
 * date, time or zone parts get defaults before conversion. unregister drops the function by the
 * same name that register uses.
 */
package org.apache.spark.sql.types
import java.sql.Timestamp
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.{TemporalAccessor, TemporalQuery}
import java.time.{LocalDate, LocalTime, ZoneId, ZonedDateTime}

import com.ibm.research.time_series.core.exceptions.TSException
import org.apache.spark.sql.SparkSession

object TimeFunctions {
  def register(spark: SparkSession): Unit = {
    spark.udf.register("TS_TIMESTAMP",
      (timestamp: Any) => {
        timestamp match {
          case t: String =>
            // Use the java.time parser to auto-detect the format.
            val dtf = new DateTimeFormatterBuilder()
              .appendOptional(java.time.format.DateTimeFormatter.ISO_DATE_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_ZONED_DATE_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_INSTANT)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_OFFSET_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_ORDINAL_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_LOCAL_TIME)
              .appendOptional(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.ISO_WEEK_DATE)
              .appendOptional(java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME)
              .toFormatter()

            // parseBest tries the queries in the order given, ZonedDateTime, LocalDateTime,
            // LocalDate, then LocalTime, and returns the first that succeeds; a string that fits
            // no pattern, or no query, throws a DateTimeException.
            val temporalAccessor = dtf.parseBest(
              t,
              new TemporalQuery[ZonedDateTime] {
                // ZonedDateTime.from needs a zone or offset, so zone-less strings fail this query
                // and fall through to the next one.
                override def queryFrom(temporal: TemporalAccessor): ZonedDateTime = {
                  ZonedDateTime.from(temporal)
                }
              },
              new TemporalQuery[java.time.LocalDateTime] {
                override def queryFrom(temporal: TemporalAccessor): java.time.LocalDateTime =
                  java.time.LocalDateTime.from(temporal)
              },
              new TemporalQuery[java.time.LocalDate] {
                override def queryFrom(temporal: TemporalAccessor): java.time.LocalDate =
                  java.time.LocalDate.from(temporal)
              },
              new TemporalQuery[java.time.LocalTime] {
                override def queryFrom(temporal: TemporalAccessor): java.time.LocalTime =
                  java.time.LocalTime.from(temporal)
              })

            // Missing parts take defaults: a bare time gets the date 1970-01-01, a bare date gets
            // midnight, and a value without a zone is read as UTC. Example: "2020-03-05" parses as
            // a LocalDate, becomes 2020-03-05T00:00Z, and returns 1583366400000.
            val localDate = Option(temporalAccessor.query(java.time.temporal.TemporalQueries.localDate()))
              .getOrElse(LocalDate.of(1970, 1, 1))
            val localTime = Option(temporalAccessor.query(java.time.temporal.TemporalQueries.localTime()))
              .getOrElse(LocalTime.MIN)
            val zonedId = Option(temporalAccessor.query(java.time.temporal.TemporalQueries.zoneId()))
              .getOrElse(ZoneId.of("UTC"))

            val zdt = ZonedDateTime.of(localDate, localTime, zonedId)
            zdt.toInstant.toEpochMilli
          // A Timestamp already identifies an instant, so it converts directly and no zone default
          // applies.
          case t: Timestamp =>
            t.toInstant.toEpochMilli
          // Any other value type is rejected with a TSException.
          case _ =>
            throw new TSException("TS_TIMESTAMP only can take String or Timestamp")
        }
      })
  }

  /**
   * Drops each name in this list, which has to match the names registered above.
   */
  def unregister(spark: SparkSession): Unit = {
    Array("TS_TIMESTAMP")
      .foreach(f => spark.sql(s"drop temporary function $f"))
  }
}
