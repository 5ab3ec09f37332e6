/*
 * Registers a Spark SQL data source under the short name "time_series" that loads a file (CSV
 * unless "source_format" says otherwise) and turns its timestamp and value columns into time
 * series rows. The provider requires the "timestamp" and "value" options. A "key" option selects a
 * relation that yields one row per key with its series; without it, one relation builds a single
 * series from every record. Both relations reload the file in buildScan, may build a TRS from
 * "granularity" and "start_time", and hand everything to TimeSeriesDataFrame.create. Start times
 * accept many ISO and RFC 1123 forms, with a missing date, time or zone filled by defaults.
 */
package com.ibm.research.time_series.spark_timeseries_sql.datasources

import java.time._
import java.time.format.{DateTimeFormatter, DateTimeFormatterBuilder}
import java.time.temporal.{TemporalAccessor, TemporalQueries, TemporalQuery}

import com.ibm.research.time_series.core.exceptions.TSException
import com.ibm.research.time_series.core.utils.TRS
import com.ibm.research.time_series.spark_timeseries_sql.utils.api.java.TimeSeriesDataFrame
import org.apache.spark.rdd.RDD
import org.apache.spark.sql.functions.lit
import org.apache.spark.sql.sources.{BaseRelation, DataSourceRegister, RelationProvider, TableScan}
import org.apache.spark.sql.types.SqlTimeSeries.AnyTimeSeriesUDT
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SQLContext}

class TimeSeriesDataSourceV1 extends RelationProvider with DataSourceRegister {
    override def createRelation(sqlContext: SQLContext, parameters: Map[String, String]): BaseRelation = {
        // The check runs when the relation is created, so a missing option fails with TSException
        // before any data is read.
        if (!parameters.contains("timestamp") || !parameters.contains("value")) {
            throw new TSException("timestamp and value data source options must be specified")
        }

        // Only the presence of "key" matters here; its value is read later as a column name.
        if (parameters.get("key").isDefined) {
            return new MultiTimeSeriesDataSourceRelationV1(sqlContext, parameters)
        }

        new TimeSeriesDataSourceRelationV1(sqlContext, parameters)
    }

    override def shortName(): String = "time_series"
}

// assumes csv like format
class MultiTimeSeriesDataSourceRelationV1(SQLContextIn: SQLContext, parameters: Map[String, String]) extends BaseRelation with TableScan {

    override def sqlContext: SQLContext = SQLContextIn

    /**
     * This load serves only schema's key type check; buildScan loads the same path again on its
     * own.
     */
    private val df = sqlContext.read.options(parameters)
        .format(parameters.getOrElse("source_format", "csv"))
        .load(parameters("path"))

    override def schema: StructType = {
        // determine the key type
        val dataType = df.head().getAs[Any](parameters("key")) match {
            case _:String => StringType
            case _:Int => IntegerType
            case _:Long => LongType
            case _ => throw new IllegalArgumentException("key type must be a string, integer or long")
        }
        StructType(Seq(
            StructField(parameters("key"), dataType),
            StructField(parameters.getOrElse("name", "time_series"), new AnyTimeSeriesUDT())
        ))
    }

    override def buildScan(): RDD[Row] = {
        val csv = sqlContext.read.options(parameters)
            .format(parameters.getOrElse("source_format", "csv"))
            .load(parameters("path"))

        // Missing halves get defaults: granularity only starts at the epoch string
        // "1970-01-01T00:00:00Z", start time only uses a granularity of "PT0.001S" (one
        // millisecond), and with neither a null TRS goes to create.
        val trs = (parameters.get("granularity"), parameters.get("start_time")) match {
            case (Some(granularityStr), Some(startTimeStr)) => strToTRS(granularityStr, startTimeStr)
            case (Some(granularityStr), None) => strToTRS(granularityStr, Instant.EPOCH.toString)
            case (None, Some(startTimeStr)) => strToTRS(Duration.ofMillis(1).toString, startTimeStr)
            case _ => null
        }

        // The key, timestamp and value options are column names in the loaded frame.
        TimeSeriesDataFrame.create(csv, parameters("key"), parameters("timestamp"), parameters("value"), trs).rdd
    }

    /**
     * Builds a formatter of optional ISO and RFC 1123 sections so that many input forms parse,
     * then fills any missing date, time or zone with defaults before building the TRS.
     */
    private def strToTRS(granularityString: String, startTimeString: String) = {
        val dtf = new DateTimeFormatterBuilder()
            .appendOptional(DateTimeFormatter.ISO_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_ZONED_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_INSTANT)
            .appendOptional(DateTimeFormatter.ISO_TIME)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_DATE)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_TIME)
            .appendOptional(DateTimeFormatter.ISO_DATE)
            .appendOptional(DateTimeFormatter.ISO_ORDINAL_DATE)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_TIME)
            .appendOptional(DateTimeFormatter.BASIC_ISO_DATE)
            .appendOptional(DateTimeFormatter.ISO_WEEK_DATE)
            .appendOptional(DateTimeFormatter.RFC_1123_DATE_TIME)
            .toFormatter
        // parseBest tries the queries in order (zoned date-time, local date-time, date, time) and
        // returns the first that succeeds; if none fits, a DateTimeParseException is thrown.
        val temporalAccessor = dtf.parseBest(startTimeString, new TemporalQuery[ZonedDateTime] {
            def queryFrom(temporal: TemporalAccessor): ZonedDateTime = {
                ZonedDateTime.from(temporal)
            }
        }, new TemporalQuery[LocalDateTime] {
            override def queryFrom(temporal: TemporalAccessor): LocalDateTime = {
                LocalDateTime.from(temporal)
            }
        }, new TemporalQuery[LocalDate] {
            override def queryFrom(temporal: TemporalAccessor): LocalDate = {
                LocalDate.from(temporal)
            }
        }, new TemporalQuery[LocalTime] {
            override def queryFrom(temporal: TemporalAccessor): LocalTime = {
                LocalTime.from(temporal)
            }
        })
        // Each query returns null when the parsed value lacks that field, so Option turns absence
        // into a default. For example, a date-only string has no time or zone and becomes midnight
        // UTC on that date.
        val localDate = Option(temporalAccessor.query(TemporalQueries.localDate())) match {
            case Some(ld) => ld
            case _ => LocalDate.of(1970, 1, 1)
        }
        val localTime = Option(temporalAccessor.query(TemporalQueries.localTime())) match {
            case Some(lt) => lt
            // A time-only input keeps its time on 1970-01-01, the default date above.
            case _ => LocalTime.MIN
        }
        val zonedId = Option(temporalAccessor.query(TemporalQueries.zoneId())) match {
            case Some(z) => z
            case _ => ZoneId.of("UTC")
        }
        val zdt = ZonedDateTime.of(localDate, localTime, zonedId)
        // Duration.parse needs ISO-8601 duration text such as "PT1M" and throws
        // DateTimeParseException otherwise.
        TRS.of(Duration.parse(granularityString), zdt)
    }
}

// assumes csv like format
class TimeSeriesDataSourceRelationV1(SQLContextIn: SQLContext, parameters: Map[String, String]) extends BaseRelation with TableScan {

    override def sqlContext: SQLContext = SQLContextIn

    /**
     * One column only, since every record belongs to the same series.
     */
    override def schema: StructType = {
        StructType(Seq(
            StructField(parameters.getOrElse("name", "time_series"), new AnyTimeSeriesUDT())
        ))
    }

    override def buildScan(): RDD[Row] = {
        // we insert a column of all the same value using lit("k") to key all records to the same time
        // series
        val uuid = java.util.UUID.randomUUID.toString
        // A random UUID is used as the column name so that the added key cannot clash with a
        // column already in the file.
        val csv = sqlContext.read.options(parameters)
            .format(parameters.getOrElse("source_format", "csv"))
            .load(parameters("path"))
            .withColumn(uuid, lit("k"))

        // Same defaulting as the multi-series relation: epoch start for granularity only, one
        // millisecond for start time only, and null when neither is given.
        val trs = (parameters.get("granularity"), parameters.get("start_time")) match {
            case (Some(granularityStr), Some(startTimeStr)) => strToTRS(granularityStr, startTimeStr)
            case (Some(granularityStr), None) => strToTRS(granularityStr, Instant.EPOCH.toString)
            case (None, Some(startTimeStr)) => strToTRS(Duration.ofMillis(1).toString, startTimeStr)
            case _ => null
        }

        // create is keyed by the synthetic UUID column, so all records form one series. The select
        // keeps only the column named after the value option plus "_time_series" (value "temp"
        // gives "temp_time_series") and drops the key.
        TimeSeriesDataFrame.create(csv, uuid, parameters("timestamp"), parameters("value"), trs)
            .select(s"${parameters("value")}_time_series").rdd
    }

    /**
     * Same parsing and defaulting as strToTRS in MultiTimeSeriesDataSourceRelationV1; a change to
     * one should be made in both.
     */
    private def strToTRS(granularityString: String, startTimeString: String) = {
        val dtf = new DateTimeFormatterBuilder()
            .appendOptional(DateTimeFormatter.ISO_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_ZONED_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
            .appendOptional(DateTimeFormatter.ISO_INSTANT)
            .appendOptional(DateTimeFormatter.ISO_TIME)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_DATE)
            .appendOptional(DateTimeFormatter.ISO_OFFSET_TIME)
            .appendOptional(DateTimeFormatter.ISO_DATE)
            .appendOptional(DateTimeFormatter.ISO_ORDINAL_DATE)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_DATE)
            .appendOptional(DateTimeFormatter.ISO_LOCAL_TIME)
            .appendOptional(DateTimeFormatter.BASIC_ISO_DATE)
            .appendOptional(DateTimeFormatter.ISO_WEEK_DATE)
            .appendOptional(DateTimeFormatter.RFC_1123_DATE_TIME)
            .toFormatter
        val temporalAccessor = dtf.parseBest(startTimeString, new TemporalQuery[ZonedDateTime] {
            def queryFrom(temporal: TemporalAccessor): ZonedDateTime = {
                ZonedDateTime.from(temporal)
            }
        }, new TemporalQuery[LocalDateTime] {
            override def queryFrom(temporal: TemporalAccessor): LocalDateTime = {
                LocalDateTime.from(temporal)
            }
        }, new TemporalQuery[LocalDate] {
            override def queryFrom(temporal: TemporalAccessor): LocalDate = {
                LocalDate.from(temporal)
            }
        }, new TemporalQuery[LocalTime] {
            override def queryFrom(temporal: TemporalAccessor): LocalTime = {
                LocalTime.from(temporal)
            }
        })
        val localDate = Option(temporalAccessor.query(TemporalQueries.localDate())) match {
            case Some(ld) => ld
            case _ => LocalDate.of(1970, 1, 1)
        }
        val localTime = Option(temporalAccessor.query(TemporalQueries.localTime())) match {
            case Some(lt) => lt
            case _ => LocalTime.MIN
        }
        val zonedId = Option(temporalAccessor.query(TemporalQueries.zoneId())) match {
            case Some(z) => z
            case _ => ZoneId.of("UTC")
        }
        val zdt = ZonedDateTime.of(localDate, localTime, zonedId)
        TRS.of(Duration.parse(granularityString), zdt)
    }
}
