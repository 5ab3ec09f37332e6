package com.ibm.event.datasource

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer

import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.CatalystTypeConverters
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.types._
import org.codehaus.janino.ClassBodyEvaluator

import com.ibm.event.EventException
import com.ibm.event.catalog.TypeMapping
import com.ibm.event.common.Logging

/**
 * row data container (one event table record) with type-specific MutableValue(s)
 */
class EventMutableRow(val schema: StructType, val inputSchemaStr: String = "")
    extends InternalRow with BaseGenericInternalRow with Logging {

  val inputSchema: StructType = if (inputSchemaStr.isEmpty) {
    schema
  } else validateAndCompareSchemas()

  val values = new Array[MutableValue](schema.length)

  var recordSize: Int = 0
  @transient var buffer: ByteBuffer = _
  var start: Int = 0
  var limit: Int = 0
  var variableFields: mutable.Seq[Int] = Array[Int]()
  val allowNulls = true

  // one extra byte per nullable column for the null indicator
  private val addNullOffset: scala.collection.immutable.IndexedSeq[Int] = {
    for (i <- 0 until inputSchema.length)
      yield inputSchema(i).dataType match {
      case IntegerType|ByteType|FloatType|ShortType|DoubleType|
           BooleanType|LongType|TimestampType|DateType|StringType|
           _: ArrayType | _: MapType =>
        addOffsetForNullable(inputSchema(i).nullable)
      case _ =>
        0
    }
  } :+ 0
  private var p = addNullOffset(0)
  private val fixedOffsets: scala.collection.immutable.IndexedSeq[Int] = {
    addNullOffset(0) +: (0 until schema.length).map { i =>
      schema(i).dataType match {
        case IntegerType =>
          p += 4 + addNullOffset(i + 1)
          values(i) = new MutableInt
          p
        case ByteType =>
          p = p + 1 + addNullOffset(i + 1)
          values(i) = new MutableByte
          p
        case FloatType =>
          p += 4 + addNullOffset(i + 1)
          values(i) = new MutableFloat
          p
        case ShortType =>
          p = p + 2 + addNullOffset(i + 1)
          values(i) = new MutableShort
          p
        case DoubleType =>
          p += 8 + addNullOffset(i + 1)
          values(i) = new MutableDouble
          p
        case BooleanType =>
          p = p + 1 + addNullOffset(i + 1)
          values(i) = new MutableBoolean
          p
        case LongType =>
          p += 8 + addNullOffset(i + 1)
          values(i) = new MutableLong
          p
        case TimestampType =>
          p += 8 + addNullOffset(i + 1)
          values(i) = new MutableLong
          p
        case DateType =>
          p += 4 + addNullOffset(i + 1)
          values(i) = new MutableInt
          p
        case StringType =>
          variableFields :+= i
          values(i) = new MutableVarchar
          p += addNullOffset(i + 1)
          p
        case _: ArrayType =>
          variableFields :+= i
          values(i) = new MutableArray
          p += addNullOffset(i + 1)
          p
        case _: MapType =>
          variableFields :+= i
          values(i) = new MutableMap
          p += addNullOffset(i + 1)
          p
        case _ =>
          variableFields :+= i
          values(i) = new MutableVarchar
          p += addNullOffset(i + 1)
          p
      }
    }
  }
  variableFields :+= schema.length

  def validateAndCompareSchemas(): StructType = {
    val columnTokens = inputSchemaStr.split(":")
    if (columnTokens.length != schema.fields.length) {
      throw new NoSuchFieldException("Mismatch in engine stride schema " +
          "and spark SQL schema in number of columns")
    }
    val fields = schema.fields
    val fieldInfo = ArrayBuffer[StructField]()
    var colpos = 0
    columnTokens.foreach(colstr => {
      var columnType = ""
      var columnNullability = false
      var innerInfo = colstr.substring(0, colstr.lastIndexOf(","))
      innerInfo match {
        case array if array.startsWith("Array") =>
          val arrInfo = innerInfo.split("\\(")
          val colInfo = arrInfo(1).split("\\[")
          val nullInfo = arrInfo(0).split("\\[")(1).split("\\]")
          columnType = s"Array(${colInfo(0)})"
          if (nullInfo(0) != "NotNull") {
            columnNullability = true
          }
        case map if map.startsWith("Map") =>
          val mapInfo = innerInfo.split("\\(")
          val keyInfo = mapInfo(1).split(",")(0).split("\\[")
          val valInfo = mapInfo(1).split(",")(1).split("\\[")
          val nullInfo = mapInfo(0).split("\\[")(1).split("\\]")
          columnType = s"Map(${keyInfo(0)},${valInfo(0)})"
          if (nullInfo(0) != "NotNull") {
            columnNullability = true
          }
        case _ =>
          val colInfo = innerInfo.split("\\[")
          val nullInfo = colInfo(1).split("\\]")
          columnType = colInfo(0)
          if (nullInfo(0) != "NotNull") {
            columnNullability = true
          }
      }

      val eventTypeForSchema =
        TypeMapping.getEventTypeForSchema(fields(colpos).dataType)
      if (eventTypeForSchema == columnType) {
        fieldInfo += StructField(fields(colpos).name,
          fields(colpos).dataType, columnNullability)
        colpos += 1
      } else {
        throw new NoSuchFieldException("Mismatch between stride " +
            "and scalaSQL schema " +
            "column types")
      }
    })
    val strideSchema = new StructType(fieldInfo.toArray[StructField])
    strideSchema
  }

  private def addOffsetForNullable(nullable: Boolean): Int =
    if (nullable && allowNulls) 1 else 0

  private def generateJavaCode() = {
    var from = 0
    val loop = variableFields.flatMap {
      j =>
        (from to j).map {
          i =>
            val fixedOffset = fixedOffsets(i);
            val prefix = s"offset=addedOffset+$fixedOffset+start;"
            if (i < j) {
              // fixed length columns
              val field = inputSchema(i)
              val nullable = field.nullable
              val getter = field.dataType match {
                case IntegerType => "buffer.getInt(offset)"
                case ByteType => "buffer.get(offset)"
                case FloatType => "buffer.getFloat(offset)"
                case ShortType => "buffer.getShort(offset)"
                case DoubleType => "buffer.getDouble(offset)"
                case BooleanType => "(buffer.get(offset)==0)? false: true"
                case LongType => "buffer.getLong(offset)"
                case TimestampType => "buffer.getLong(offset)"
                case DateType => "buffer.getInt(offset)"
              }
              if (nullable && allowNulls) {
                prefix +
                    s"""
              if(buffer.get(offset-1) == 0)
                values[$i].update($getter);
              """
              } else {
                prefix +
                    s"""
              values[$i].update($getter);
              """
              }
            } else if (i < inputSchema.length) {
              from = j + 1
              val field = inputSchema(i)
              field.dataType match {
                case StringType =>
                  if (field.nullable && allowNulls) {
                    prefix +
                        s"""
              if(buffer.get(offset-1) == 0 ){
                len=buffer.getInt(offset);
                bytes=java.util.Arrays.copyOfRange(buffer.array(), offset+java.lang.Integer.SIZE/8, offset+java.lang.Integer.SIZE/8+len);
                values[$i].update(bytes);
                addedOffset+=len+java.lang.Integer.SIZE/8;
              } else {
                addedOffset+=java.lang.Integer.SIZE/8;
              }
              """
                  } else {
                    prefix +
                        s"""
              len=buffer.getInt(offset);
              bytes=java.util.Arrays.copyOfRange(buffer.array(), offset+java.lang.Integer.SIZE/8, offset+java.lang.Integer.SIZE/8+len);
              values[$i].update(bytes);
              addedOffset+=len+java.lang.Integer.SIZE/8;
              """
                  }
              }
            } else {
              prefix
            }
        }
    }.mkString("\n")
    val code =
      s"""
     public int parse(MutableValue[] values, ByteBuffer buffer, int start)
     {
      int addedOffset=0;
      int offset=0;
      int  len=0;
      byte[] bytes=null;
      $loop
      return offset-start;
     }"""
    code
  }

  private def janinoCompile(code: String): GeneratedCodeBaseClass = {
    val evaluator = new ClassBodyEvaluator()
    evaluator.setParentClassLoader(getClass.getClassLoader)
    evaluator.setClassName("com.ibm.ev.datasource.GeneratedClass")
    evaluator.setDefaultImports(classOf[MutableValue].getName, classOf[ByteBuffer].getName)
    evaluator.setExtendedClass(classOf[GeneratedCodeBaseClass])
    try {
      evaluator.cook(code)
    } catch {
      case e: Exception =>
        val msg = s"failed to compile: $e\n" + code
        logError(msg, e)
        throw new EventException(msg, e)
    }
    evaluator.getClazz().newInstance().asInstanceOf[GeneratedCodeBaseClass]
  }

  private def parse() = {
    // Update the NULL values.
    var i = 0
    while (i < values.length) {
      values(i).isNull = true
      i += 1
    }
    parseSlow()
  }

  private def parseSlow() = {
    var from = 0
    var addedOffset = 0
    variableFields.flatMap {
      j =>
        (from to j).map {
          i =>
            val fixedOffset = fixedOffsets(i);
            val offset = addedOffset + fixedOffset + start;
            if (i < j) {
              // fixed length columns
              val field = inputSchema(i)
              lazy val skip = field.nullable && allowNulls &&
                  buffer.get(offset - 1) != 0
              field.dataType match {
                case IntegerType =>
                  if (!skip) values(i).update(buffer.getInt(offset))
                case ByteType =>
                  if (!skip) values(i).update(buffer.get(offset))
                case FloatType =>
                  if (!skip) values(i).update(buffer.getFloat(offset))
                case ShortType =>
                  if (!skip) values(i).update(buffer.getShort(offset))
                case DoubleType =>
                  if (!skip) values(i).update(buffer.getDouble(offset))
                case BooleanType =>
                  if (!skip) values(i).update(if (buffer.get(offset) == 0) {
                    false
                  } else {
                    true
                  })
                case LongType =>
                  if (!skip) values(i).update(buffer.getLong(offset))
                case TimestampType =>
                  if (!skip) values(i).update(buffer.getLong(offset))
                case DateType =>
                  if (!skip) values(i).update(buffer.getInt(offset))
                case _ =>
                  throw new EventException("should be a fixed length type")
              }
            } else if (i < inputSchema.length) {
              val field = inputSchema(i)
              field.dataType match {
                case mt: MapType =>
                  addedOffset = parseMapType(mt.keyType, mt.valueType,
                    mt.valueContainsNull, field.nullable,
                    offset, addedOffset, i)
                  from = j + 1

                case at: ArrayType =>
                  addedOffset = parseArrayType(at.elementType, at.containsNull,
                    field.nullable, offset, addedOffset, i)
                  from = j + 1

                case StringType =>
                  if (field.nullable && allowNulls &&
                      buffer.get(offset - 1) != 0) {
                    // null value: only the length field is skipped
                    addedOffset += 4
                  } else {
                    val len = buffer.getInt(offset)
                    val bytes = util.Arrays.copyOfRange(buffer.array(),
                      offset + 4, offset + 4 + len)
                    values(i).update(bytes)
                    addedOffset += (len + 4)
                  }
                  from = j + 1

                case _ =>
                  // the other variable-length types (binary, decimal, ...) are held as varchar
                  // and have no null indicator byte
                  val len = buffer.getInt(offset)
                  values(i).update(util.Arrays.copyOfRange(buffer.array(),
                    offset + 4, offset + 4 + len))
                  addedOffset += (len + 4)
                  from = j + 1
              }
            } else {
              recordSize = offset - start
            }
        }
    }
  }

  private def parseMapType(keyType: DataType, valType: DataType,
      valNullable: Boolean, nullable: Boolean,
      offset: Int, addOffset: Int, i: Int): Int = {
    var addedOffset = addOffset
    val intSize = getTypeSize(IntegerType)
    if (nullable && allowNulls &&
        buffer.get(offset - 1) != 0) {
      // field value is null
      addedOffset += intSize
    } else {
      val numVals = buffer.getInt(offset)
      val keyTypeForConv = keyType match {
        case TimestampType => LongType
        case DateType => IntegerType
        case _ => keyType
      }
      val valTypeForConv = valType match {
        case TimestampType => LongType
        case DateType => IntegerType
        case _ => valType
      }
      val converter = CatalystTypeConverters.createToCatalystConverter(
        MapType(keyTypeForConv, valTypeForConv, false))
      values(i) = new MutableMap
      val data = mutable.Map[Any, Any]()
      var elemOffset = offset + intSize
      var mapKey: Any = null
      var mapVal: Any = null
      var strKeyTotLen = 0
      var strValTotLen = 0
      for (n <- 0 until numVals) {
        // For key
        keyType match {
          case StringType =>
            val len = buffer.getInt(elemOffset)
            val bytes = util.Arrays.copyOfRange(buffer.array(),
              (elemOffset + intSize), (elemOffset + intSize + len))
            mapKey = new String(bytes, StandardCharsets.UTF_8)
            elemOffset = elemOffset + len + intSize
            strKeyTotLen += len
          case _ =>
            mapKey = getElementData(keyType, elemOffset)
            elemOffset += getTypeSize(keyType)
        }
        // For value
        var valNull: Boolean = false
        if (valNullable) {
          if (buffer.get(elemOffset) == 1) {
            valNull = true
          }
          elemOffset += 1
          addedOffset += 1
        }
        valType match {
          case StringType =>
            var len = 0
            if (valNull) {
              mapVal = null
            } else {
              len = buffer.getInt(elemOffset)
              val bytes = util.Arrays.copyOfRange(buffer.array(),
                (elemOffset + intSize), (elemOffset + intSize + len))
              mapVal = new String(bytes, StandardCharsets.UTF_8)
            }
            elemOffset = elemOffset + len + intSize
            strValTotLen += len
          case _ =>
            if (valNull) {
              mapVal = null
            } else {
              mapVal = getElementData(valType, elemOffset)
            }
            elemOffset += getTypeSize(valType)
        }

        data += (mapKey -> mapVal)
      }
      values(i).update(converter(data))
      val keyTypeSize = if (keyType == StringType) intSize else getTypeSize(keyType)
      val valTypeSize = if (valType == StringType) intSize else getTypeSize(valType)
      // Additional size of map = (keyType + valType) size * no. of elements +
      // string key and value bytes + size of the element count
      addedOffset += numVals * (keyTypeSize + valTypeSize) +
          strKeyTotLen + strValTotLen + intSize
    }
    addedOffset
  }

  private def getTypeSize(elementType: DataType): Int = {
    elementType match {
      case IntegerType => 4
      case ShortType => 2
      case LongType | TimestampType => 8
      case FloatType => 4
      case DoubleType => 8
      case BooleanType | ByteType => 1
      case DateType => 4
      case StringType => 4
    }
  }

  private def getElementData(elementType: DataType,
      colOffset: Int): Any = {
    elementType match {
      case IntegerType =>
        buffer.getInt(colOffset)
      case ShortType =>
        buffer.getShort(colOffset)
      case LongType | TimestampType =>
        buffer.getLong(colOffset)
      case FloatType =>
        buffer.getFloat(colOffset)
      case DoubleType =>
        buffer.getDouble(colOffset)
      case BooleanType =>
        if (buffer.get(colOffset) != 0) true else false
      case ByteType =>
        buffer.get(colOffset)
      case DateType =>
        buffer.getInt(colOffset)
      case StringType =>
        throw new EventException("String type not supported")
    }
  }

  private def parseArrayType(elementType: DataType, elemNullable: Boolean,
      nullable: Boolean, offset: Int,
      addOffset: Int, i: Int): Int = {
    var addedOffset = addOffset
    val intSize = getTypeSize(IntegerType)
    if (nullable && allowNulls &&
        buffer.get(offset - 1) != 0) {
      // field value is null
      addedOffset += intSize
    } else {
      val numVals = buffer.getInt(offset)
      val converter = elementType match {
        case DateType =>
          CatalystTypeConverters.createToCatalystConverter(
            ArrayType(IntegerType, false))
        case TimestampType =>
          CatalystTypeConverters.createToCatalystConverter(
            ArrayType(LongType, false))
        case _ =>
          CatalystTypeConverters.createToCatalystConverter(
            ArrayType(elementType, false))
      }
      val data = new Array[Any](numVals)
      var elemOffset = offset
      val typeSize = getTypeSize(elementType)
      values(i) = new MutableArray
      elemOffset += intSize
      elementType match {
        case StringType =>
          var len: Int = 0
          var totlen = 0
          var strOffset = offset
          for (n <- 0 until numVals) {
            var elemNull: Boolean = false
            strOffset += (len + intSize)
            if (elemNullable) {
              if (buffer.get(strOffset) == 1) {
                elemNull = true
                len = 0
              }
              strOffset += 1
              totlen += 1
            }
            if (!elemNull) {
              len = buffer.getInt(strOffset)
              val bytes = util.Arrays.copyOfRange(buffer.array(), strOffset + intSize,
                strOffset + intSize + len)
              data(n) = new String(bytes, StandardCharsets.UTF_8)
              totlen += len
            }
          }
          values(i).update(converter(data))
          addedOffset += (numVals * intSize) + totlen + intSize
        case _ =>
          for (n <- 0 until numVals) {
            var elemNull: Boolean = false
            if (elemNullable) {
              if (buffer.get(elemOffset) == 1) {
                elemNull = true
              }
              elemOffset += 1
              addedOffset += 1
            }
            if (!elemNull) {
              data(n) = getElementData(elementType, elemOffset)
            }
            elemOffset += typeSize
          }
          values(i).update(converter(data))
          addedOffset += numVals * typeSize + intSize
      }
    }
    addedOffset
  }

  def setBuffer(bf: ByteBuffer, st: Int, len: Int) = {
    buffer = bf
    start = st
    limit = st + len
    parse()
    this
  }

  def hasMoreRows: Boolean = (start + recordSize) < limit

  def advanceCursorSuccessful() = {
    start += recordSize
    if (start >= limit) {
      false
    } else {
      parse()
      true
    }
  }

  def numFields: Int = values.length

  def length: Int = values.length

  def toSeq: mutable.Seq[Any] =
    values.map(_.boxed)

  def setNullAt(i: Int): Unit = {
    values(i).isNull = true
  }

  def apply(i: Int): Any = values(i).boxed

  override def isNullAt(i: Int): Boolean = values(i).isNull

  override def copy(): GenericInternalRow = {
    val newValues = new Array[Any](values.length)
    var i = 0
    while (i < values.length) {
      newValues(i) = values(i).boxed // convert it to generic as it
      // boxes anyways this should be ok
      i += 1
    }
    new GenericInternalRow(newValues)
  }

  protected def genericGet(i: Int) = values(i).boxed

  def update(ordinal: Int, value: Any) {
    if (value == null) {
      setNullAt(ordinal)
    } else {
      values(ordinal).update(value)
    }
  }

  def setString(ordinal: Int, value: String) = update(ordinal, value)

  override def getString(ordinal: Int) = apply(ordinal).
      asInstanceOf[String]

  override def setInt(ordinal: Int, value: Int) {
    val currentValue = values(ordinal).asInstanceOf[MutableInt]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getInt(i: Int): Int = {
    values(i).asInstanceOf[MutableInt].value
  }

  override def setFloat(ordinal: Int, value: Float) {
    val currentValue = values(ordinal).asInstanceOf[MutableFloat]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getFloat(i: Int): Float = {
    values(i).asInstanceOf[MutableFloat].value
  }

  override def setBoolean(ordinal: Int, value: Boolean) {
    val currentValue = values(ordinal).asInstanceOf[MutableBoolean]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getBoolean(i: Int): Boolean = {
    values(i).asInstanceOf[MutableBoolean].value
  }

  override def setDouble(ordinal: Int, value: Double) {
    val currentValue = values(ordinal).asInstanceOf[MutableDouble]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getDouble(i: Int): Double = {
    values(i).asInstanceOf[MutableDouble].value
  }

  override def setShort(ordinal: Int, value: Short) {
    val currentValue = values(ordinal).asInstanceOf[MutableShort]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getShort(i: Int): Short = {
    values(i).asInstanceOf[MutableShort].value
  }

  override def setLong(ordinal: Int, value: Long) {
    val currentValue = values(ordinal).asInstanceOf[MutableLong]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getLong(i: Int): Long = {
    values(i).asInstanceOf[MutableLong].value
  }

  override def setByte(ordinal: Int, value: Byte) {
    val currentValue = values(ordinal).asInstanceOf[MutableByte]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getByte(i: Int): Byte = {
    values(i).asInstanceOf[MutableByte].value
  }

  def getAs[T](i: Int): T = values(i).boxed.asInstanceOf[T]

  def get(i: Int): Any = values(i).boxed
}
