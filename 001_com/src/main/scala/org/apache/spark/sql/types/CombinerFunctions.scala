/*
 * Exposes combiner objects to Spark SQL: register binds eight names to UDFs that each build a new
 * combiner per call, and unregister drops those names, so both name lists must stay in step.
 */
package org.apache.spark.sql.types
import com.ibm.research.time_series.spark_timeseries_sql.types._;
import org.apache.spark.sql.SparkSession

object CombinerFunctions {
    def register(spark: SparkSession): Unit = {
        // The SQL argument becomes the constructor's separator, so each call may use its own.
        spark.udf.register("TS_COMBINER_CONCATENATE", (sep: String) => { new ConcatenateCombinerType(sep) })
        spark.udf.register("TS_COMBINER_ADD", () => { new AddCombinerType() })
        spark.udf.register("TS_COMBINER_MUL", () => { new MultiplyCombinerType() })
        spark.udf.register("TS_COMBINER_MIN", () => { new MinCombinerType() })
        spark.udf.register("TS_COMBINER_MAX", () => { new MaxCombinerType() })
        spark.udf.register("TS_COMBINER_AVG", () => { new AvgCombinerType() })
        spark.udf.register("TS_COMBINER_FIRST", () => { new FirstCombinerType() })
        spark.udf.register("TS_COMBINER_LAST", () => { new LastCombinerType() })
    }

    def unregister(spark: SparkSession): Unit = {
        Array( "TS_COMBINER_CONCATENATE", "TS_COMBINER_ADD", "TS_COMBINER_MUL",
            "TS_COMBINER_MIN", "TS_COMBINER_MAX", "TS_COMBINER_AVG"
            , "TS_COMBINER_FIRST", "TS_COMBINER_LAST" ).foreach(f => {
            // Without IF EXISTS, Spark raises an error for an unregistered name, stopping the loop
            // there.
            spark.sql( s"drop temporary function ${f}")
        })
    }
}
