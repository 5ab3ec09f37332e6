/*
 * Translates column types between Spark SQL DataTypes and the type names used by the event store
 * catalog, DB2 catalog metadata and a short two-letter notation, and packs dates and timestamps
 * into integer bit fields. String-to-Spark mapping goes through getSimpleSparkTypeForSchema and
 * DB2Type2Spark, while the getEventType methods go from Spark to strings and recurse into array
 * and map element types. Unknown types in either direction throw EventException instead of falling
 * back to a default. getQuotedString normalizes identifiers using the case-sensitivity setting
 * from ConfigurationReader. No member keeps state between calls.
 */
package com.ibm.event.catalog

import java.sql.{ Date => SQLDate }
import java.sql.{ Timestamp => SQLTimestamp }
import java.time.LocalDate

import com.ibm.event.EventException
import com.ibm.event.common.ConfigurationReader

import org.apache.spark.sql.types._

object TypeMapping {

  /**
   * convert IBM Event Store column type to the corresponding Spark types
   *
   * @param t the IBM Event Store column type in string representation
   * @return the corresponding Spark types
   */
  def getSimpleSparkTypeForSchema(t: String): DataType = {
    // Matching is exact and case-sensitive, so "int4" throws. Several names collapse onto one
    // Spark type, so mapping back through getEventTypeForSchema does not restore the original
    // name; for example, "VarString" becomes StringType and comes back as "String".
    t match {
      case "Int8" => LongType
      case "Int4" => IntegerType
      case "Int2" => ShortType
      case "Int1" => ByteType
      case "String" => StringType
      case "Double" => DoubleType
      case "Real" => FloatType
      case "Date" => DateType
      case "Boolean" => BooleanType
      case "TimeStamp" => TimestampType

      case "FixLenString" => StringType
      case "VarString" => StringType
      case "VersionTime" => LongType

      // special IBM Event Store types mapped to integer and long values
      case "BluDate" => IntegerType
      case "BluTimeStamp"=>LongType
      case "TSN" => LongType

      case _ => throw new EventException(s"Unrecognized IBM Event Store type: $t")
    }
  }

  /**
   * Scalar DB2 names are matched first, and db2MetaType is consulted only when db2Type matches
   * none of them. "A" builds an array from db2ArrayType, and "L" builds a map keyed by
   * db2MapKeyType with db2ArrayType as its value type. Length, scale and codepage are passed into
   * that recursion, so a DECIMAL element keeps its precision. Array elements and map values are
   * always declared non-nullable.
   */
  def DB2Type2Spark(db2Type:String, db2MetaType:String="", db2ArrayType:String="",
      db2MapKeyType: String="", db2ColLength:Int=0, db2ColScale:Int=0,
      db2ColCodepage:Int=1) :DataType = {
    return db2Type match {
      case "BOOLEAN" => BooleanType
      case "DATE" => DateType
      case "DOUBLE" => DoubleType
      case "REAL" => FloatType
      case "INTEGER" => IntegerType
      case "BIGINT" => LongType
      case "SMALLINT" => ShortType
      // Cases are tried in order, so this guarded case must stay above the plain CHARACTER/VARCHAR
      // case, or codepage 0 would map to StringType. Callers that omit the codepage get the
      // default 1 and therefore StringType.
      case "CHARACTER" | "VARCHAR" if db2ColCodepage == 0 => BinaryType // character data without a codepage is binary
      case "BLOB" => BinaryType
      case "CHARACTER" | "VARCHAR" =>StringType
      case "CLOB" => StringType
      case "GRAPHIC" | "VARGRAPHIC" | "DBCLOB" => StringType
      case "XML" => StringType
      case "TIMESTAMP" => TimestampType
      case "TIME" => TimestampType
      // Precision comes from db2ColLength and scale from db2ColScale, so DECIMAL(10,2) metadata
      // gives DecimalType(10,2). DECFLOAT metadata carries a byte size rather than a precision, so
      // it maps to Spark's system default decimal type.
      case "DECIMAL" => DecimalType(db2ColLength, db2ColScale)
      case "DECFLOAT" => DecimalType.SYSTEM_DEFAULT
      case default => {
        if (db2MetaType=="A"){
          ArrayType(DB2Type2Spark(db2ArrayType, db2ColLength=db2ColLength,
              db2ColScale=db2ColScale, db2ColCodepage=db2ColCodepage), false)
        } else if (db2MetaType=="L"){
          val keyType=DB2Type2Spark(db2MapKeyType, db2ColLength=db2ColLength,
              db2ColScale=db2ColScale, db2ColCodepage=db2ColCodepage)
          // Only integer and string keys are accepted; a BIGINT key, for example, maps to LongType
          // and reaches the throw.
          keyType match {
            case IntegerType => MapType(keyType,
                DB2Type2Spark(db2ArrayType, db2ColLength=db2ColLength,
                    db2ColScale=db2ColScale, db2ColCodepage=db2ColCodepage), false)
            case StringType => MapType(keyType,
                DB2Type2Spark(db2ArrayType, db2ColLength=db2ColLength,
                    db2ColScale=db2ColScale, db2ColCodepage=db2ColCodepage), false)
            case default => throw new EventException(
                "Unsupported DB2 Type as map key : + " + db2MapKeyType)
          }
        } else {
          throw new EventException(
              "Unsupported DB2 Type in DB2 Schema mapping : + " + db2Type)
        }
      }
    }
  }

  // packs year, month and day into bit fields of a single int
  def SparkDate2DB2Int(sparkDate : SQLDate) :Int = {
    // Day takes bits 0-4 (1..31 fits in 5 bits), month bits 5-8 and year bit 9 upward. For
    // 2021-03-15: 2021<<9 = 1034752, 3<<5 = 96, plus 15 gives 1034863.
    val YEAR_SHIFT : Short = 9
    val MONTH_SHIFT : Short = 5
    val DAY_SHIFT : Short = 0

    // toLocalDate reads the date's year, month and day as seen in the JVM default time zone.
    val lDate: LocalDate = sparkDate.toLocalDate()

    val year : Int = lDate.getYear()
    val month : Int = lDate.getMonthValue()
    val day : Int = lDate.getDayOfMonth()

    val dateValue : Int = (year << YEAR_SHIFT) | (month << MONTH_SHIFT) | (day << DAY_SHIFT)
    return dateValue
  }

  // packs year, month, day, seconds of day and microseconds into bit fields of a single long
  def SparkTimeStamp2DB2Long(sparkTimeStamp : SQLTimestamp) :Long = {
    val SECONDS_PER_MINUTE : Short = 60
    val MINUTES_PER_HOUR : Short = 60
    // The date fields come from the timestamp's epoch milliseconds turned into a java.sql.Date, so
    // they follow the default time zone like the time fields below.
    val sparkDate : SQLDate = new SQLDate(sparkTimeStamp.getTime())
    val lDate: LocalDate = sparkDate.toLocalDate()
    val year : Int = lDate.getYear()
    val month : Int = lDate.getMonthValue()
    val day : Int = lDate.getDayOfMonth()

    val hour = sparkTimeStamp.toLocalDateTime().getHour()
    val min = sparkTimeStamp.toLocalDateTime().getMinute()
    val sec = sparkTimeStamp.toLocalDateTime().getSecond()
    // Microseconds (0..999999) fit in the 20-bit field at bits 0-19.
    val microSeconds = sparkTimeStamp.toLocalDateTime().getNano()/1000

    // Seconds of the day range from 0 to 86399 and fit in the 20 bits between 20 and 39.
    val totalSeconds = (hour * SECONDS_PER_MINUTE * MINUTES_PER_HOUR) + (min * SECONDS_PER_MINUTE) + sec

    val HI_YEAR_SHIFT: Short           = 49
    val HI_MONTH_SHIFT: Short          = 45
    val HI_DAY_SHIFT: Short            = 40
    val HI_SECOND_SHIFT: Short         = 20
    val HI_MSECOND_SHIFT: Short        = 0
    var hi: Long = 0

    // In Scala '-' binds tighter than '<<', so each step ORs in a field and shifts by the gap to
    // the next field's start. This leaves year at bit 49 upward, month at 45-48, day at 40-44,
    // seconds at 20-39 and microseconds at 0-19. The final shift by 0 changes nothing.
    hi = (hi | year) << HI_YEAR_SHIFT - HI_MONTH_SHIFT
    hi = (hi | month) << HI_MONTH_SHIFT - HI_DAY_SHIFT
    hi = (hi | day) << HI_DAY_SHIFT - HI_SECOND_SHIFT
    hi = (hi | totalSeconds) << HI_SECOND_SHIFT - HI_MSECOND_SHIFT
    hi = (hi | microSeconds) << HI_MSECOND_SHIFT

    return hi
  }

  /**
   * convert Spark types to the corresponding IBM Event Store column type
   *
   * @param t the Spark DataType
   * @param nullable describe if the corresponding IBM Event Store column is nullable
   * @return the corresponding IBM Event Store column type in string representation
   */
  def getEventTypeForSchema(t: DataType, nullable: Boolean): String = {
    // Scalars get the marker after the type name, but containers get it right after "Array" or
    // "Map". ArrayType(IntegerType, true) with nullable false gives "Array[NotNull](Int4[Null])".
    // Map keys are always marked [NotNull].
    val nullCode = if (nullable) "[Null]" else "[NotNull]"
    val typeCode = t match {
      case ArrayType(elementType, containsNull) =>
        "Array" + nullCode + "(" + getEventTypeForSchema(elementType, containsNull) + ")"
      case MapType(keyType, valueType, valueContainsNull) =>
        "Map" + nullCode + "(" + getEventTypeForSchema(keyType, false) +
          "," + getEventTypeForSchema(valueType, valueContainsNull) + ")"
      case _ => getEventTypeForSchema(t) + nullCode
    }

    typeCode
  }

  /**
   * convert Spark types to the corresponding IBM Event Store column type,
   * without a nullability marker
   *
   * @param t the Spark DataType
   * @return the corresponding IBM Event Store column type in string representation
   */
  def getEventTypeForSchema(t: DataType): String = {
    // Containers nest without markers, so MapType(StringType, LongType) gives "Map(String,Int8)".
    val typeCode = t match {
      case ByteType => "Int1"
      case ShortType => "Int2"
      case IntegerType => "Int4"
      case LongType => "Int8"
      case StringType => "String"
      case DoubleType => "Double"
      case DateType => "Date"
      case TimestampType => "TimeStamp"
      case FloatType => "Real"
      case BooleanType => "Boolean"
      case ArrayType(elementType, _) => "Array(" + getEventTypeForSchema(elementType) + ")"
      case MapType(keyType, valueType, _) => "Map(" + getEventTypeForSchema(keyType) +
        "," + getEventTypeForSchema(valueType) + ")"
      case _ => throw new EventException("Unsupported Spark Type: " + t.typeName)
    }

    typeCode
  }

  /**
   * Scalars get DB2-style names, with Byte and Short both becoming SmallInt. Element types go
   * through getEventTypeForSchema, though, so ArrayType(IntegerType) yields "Array(Int4)".
   */
  def getEventTypeForDB2Schema(t: DataType): String = {
    val typeCode = t match {
      case ByteType => "SmallInt"
      case ShortType => "SmallInt"
      case IntegerType => "Integer"
      case LongType => "BigInt"
      case StringType => "Varchar"
      case DoubleType => "Double"
      case DateType => "Date"
      case TimestampType => "TimeStamp"
      case FloatType => "Real"
      case BooleanType => "Boolean"
      case ArrayType(elementType, _) => "Array(" + getEventTypeForSchema(elementType) + ")"
      case MapType(keyType, valueType, _) => "Map(" + getEventTypeForSchema(keyType) +
        "," + getEventTypeForSchema(valueType) + ")"
      case _ => throw new EventException("Unsupported Spark Type: " + t.typeName)
    }

    typeCode
  }

  /**
   * Nullable columns get no suffix and non-nullable ones get "[NN]". Dates share I4 and timestamps
   * share I8 with integers and longs. MapType(StringType, LongType, true) with nullable false
   * gives "MA[NN](VS[NN],I8)".
   */
  def getEventTypeForSiql(t: DataType, nullable: Boolean): String = {
    val nullCode = if (nullable) "" else "[NN]"
    val typeCode = t match {
      case ByteType => "I1" + nullCode
      case ShortType => "I2" + nullCode
      case IntegerType => "I4" + nullCode
      case LongType => "I8" + nullCode
      case DoubleType => "DO" + nullCode
      case DateType => "I4" + nullCode
      case TimestampType => "I8" + nullCode
      case FloatType => "RE" + nullCode
      case BooleanType => "BO" + nullCode
      case StringType => "VS" + nullCode
      case ArrayType(elementType, containsNull) =>
        "AR" + nullCode + "(" + getEventTypeForSiql(elementType, containsNull) + ")"
      case MapType(keyType, valueType, valueContainsNull) =>
        "MA" + nullCode + "(" + getEventTypeForSiql(keyType, false) +
          "," + getEventTypeForSiql(valueType, valueContainsNull) + ")"
      case _ => throw new EventException("Unsupported Spark Type: " + t.typeName)
    }

    typeCode
  }

  /**
   * convert some Scala types to the corresponding Spark types
   *
   * @param t the Scala type in string representation
   * @return the corresponding Spark types
   */
  def getSparkTypeForScala(t: String): DataType = {
    // Only the lowercase names "long" and "integer" are recognized; anything else throws.
    t match {
      case "long" => LongType
      case "integer" => IntegerType

      case _ => throw new EventException(s"Unrecognized IBM Event Store type: $t")
    }
  }

  /**
   * to handle the case sensitivity issues for database name, table name, column names etc.
   *
   * @param s the string to be accessed with case sensitivity
   * @param quoted if true, the string will be quoted by `"`
   * @return the processed string for the purpose of case sensitivity
   */
  def getQuotedString(s: String, quoted: Boolean): String = {
    var ret = s
    // An empty s makes s.head throw NoSuchElementException. A name wrapped in single quotes keeps
    // its case whatever the configuration says: "'MyTab'" becomes MyTab, or "MyTab" in double
    // quotes when quoted is true. A lone "'" becomes the empty string.
    if ((s.head == '\'') && (s.last == '\'')) {
      ret = ret.dropRight(1).drop(1)
      if (quoted) {
        ret = "\"" + ret + "\""
      }
    } else {
      // With case sensitivity on, an unquoted name keeps its case and is double-quoted only on
      // request. With it off, the name is upper-cased ("myTab" becomes MYTAB) and is never quoted,
      // whatever the quoted flag says.
      if (ConfigurationReader.getCaseSensitive) {
        if (quoted) {
          ret  = "\"" +ret + "\""
        }
      } else {
        ret = ret.toUpperCase()
      }
    }
    ret
  }
}
