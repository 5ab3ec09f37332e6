package com.ibm.event.datasource

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.util.Arrays

import org.apache.spark.sql.catalyst.InternalRow
import org.apache.spark.sql.catalyst.CatalystTypeConverters
import org.apache.spark.sql.catalyst.expressions._
import org.apache.spark.sql.types._

import scala.collection.mutable.ArrayBuffer

import org.codehaus.janino.ClassBodyEvaluator

import com.ibm.event.catalog.TypeMapping
import com.ibm.event.common.Logging
import com.ibm.event.EventException

/**
 * A mutable row that is populated by parsing records of the engine's binary format
 * held in a ByteBuffer.
 * @param schema the Spark SQL schema of the row
 * @param inputSchemaStr the engine schema as a string giving the type and nullability
 *                       of each column
 */
class DB2EventMutableRow(val schema: StructType,
    val inputSchemaStr: String = "") extends InternalRow with BaseGenericInternalRow with Logging  {

  val inputSchema = if (inputSchemaStr.isEmpty) {
    schema
  } else {
    validateAndCompareSchemas()
  }

  /** The array of mutable row buffers for all columns in the row */
  val values: Array[MutableValue] = new Array[MutableValue](schema.length)

  /** The size of record parsed in a particular parser invoke. */
  var recordSize = 0

  /** the buffer holding the serialized records */
  @transient var buffer: ByteBuffer = _

  /** the start offset of a record in ByteBuffer against position 0 of buffer;
    * could point to a position larger than zero for new buffer immediately
    * pulled from engine
    */
  var start = 0

  /** the first invalid location in buffer; could be smaller than the end of
    * buffer for new buffer immediately pulled from engine
    */
  var limit = 0

  /** the positions of variable fields in the row */
  var variableFields: scala.collection.mutable.Seq[Int] = Array[Int]()

  /** a flag to control if nulls can be expected or not */
  val allowNulls = true

  /**
   * Returns one byte for the null marker of a nullable field when nulls are allowed, else 0
  */
  private def addOffsetForNullable(nullable: Boolean): Int = {
    if (nullable && allowNulls) 1 else 0
  }

  /** Add an additional byte for each nullable field */
  private val addNullOffset = Range(0, inputSchema.length).map{
    case i =>
      val field = inputSchema(i)
      field.dataType match {
      case IntegerType => addOffsetForNullable(field.nullable)
      case ByteType => addOffsetForNullable(field.nullable)
      case FloatType => addOffsetForNullable(field.nullable)
      case ShortType => addOffsetForNullable(field.nullable)
      case DoubleType => addOffsetForNullable(field.nullable)
      case BooleanType => addOffsetForNullable(field.nullable)
      case LongType => addOffsetForNullable(field.nullable)
      case TimestampType => addOffsetForNullable(field.nullable)
      case DateType => addOffsetForNullable(field.nullable)
      case StringType => addOffsetForNullable(field.nullable)
      case BinaryType => addOffsetForNullable(field.nullable)
      case _: DecimalType => addOffsetForNullable(field.nullable)
      case _: ArrayType => addOffsetForNullable(field.nullable)
      case _: MapType => addOffsetForNullable(field.nullable)
      case _ => 0
    }
    } :+ 0

  /** The initial offset to the tuple data, includes space needed for null markers
    * the length of the inputSchema can differ from the length of the schema */
  private var p = addNullOffset(0)

  /** the fixed offsets of all fixed-width columns; the variable offsets
    * will start at p + all-fixed-width-columns, and subsequently need
    * to account for the actual size of each variable width column
    */
  private val fixedOffsets =
    addNullOffset(0) +:
      Range(0, schema.length).map {
      case i =>
        val field = schema(i)
        field.dataType match {
        case IntegerType =>
          p += 4 + addNullOffset(i + 1)
          values(i) = new MutableInt
          p

        case ByteType =>
          p += 1 + addNullOffset(i + 1)
          values(i) = new MutableByte
          p

        case FloatType =>
          p += 4 + addNullOffset(i + 1)
          values(i) = new MutableFloat
          p

        case ShortType =>
          p += 2 + addNullOffset(i + 1)
          values(i) = new MutableShort
          p

        case DoubleType =>
          p += 8 + addNullOffset(i + 1)
          values(i) = new MutableDouble
          p

        case BooleanType =>
          p += 1 + addNullOffset(i + 1)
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
         values(i) = new DB2MutableVarchar
          p += addNullOffset(i + 1)
          p

        case BinaryType =>
          variableFields :+= i
          values(i) = new DB2MutableBinary
          p += addNullOffset(i + 1)
          p

        case _: DecimalType =>
          variableFields :+= i
          values(i) = new DB2MutableDecimal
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
          values(i) = new DB2MutableVarchar
          p += addNullOffset(i + 1)
          p
      }
    }

  variableFields :+= schema.length

  def validateAndCompareSchemas(): StructType = {

  val columnTokens = inputSchemaStr.split(":")
  if (columnTokens.length != schema.fields.length)
    throw new NoSuchFieldException(s"Mismatch in engine stride schema and" +
      s" spark SQL schema in number of columns")

  val fields = schema.fields
  var fieldInfo = ArrayBuffer[StructField]()
  var colpos = 0

  for(colstr <- columnTokens) {

    var columnType = ""
    var columnNullability = false
    val innerInfo = colstr.substring(0, colstr.lastIndexOf(","))

    innerInfo match {
      case s if s.startsWith("Array") =>
        val arrInfo = innerInfo.split("\\(")
        val colInfo = arrInfo(1).split("\\[")
        val nullInfo = (arrInfo(0).split("\\["))(1).split("\\]")

        columnType = s"Array(${colInfo(0)})"
        if (!nullInfo(0).equals("NotNull"))
            columnNullability = true
      case s if s.startsWith("Map") =>
        val mapInfo = innerInfo.split("\\(")
        val keyInfo = (mapInfo(1).split(","))(0).split("\\[")
        val valInfo = (mapInfo(1).split(","))(1).split("\\[")
        val nullInfo = (mapInfo(0).split("\\["))(1).split("\\]")
        columnType = s"Map(${keyInfo(0)},${valInfo(0)})"
        if (!nullInfo(0).equals("NotNull"))
          columnNullability = true
      case _ =>
        val colInfo = innerInfo.split("\\[")
        val nullInfo = colInfo(1).split("\\]")
        columnType = colInfo(0)
        if (!nullInfo(0).equals("NotNull"))
          columnNullability = true
    }

    TypeMapping.getEventTypeForSchema(fields(colpos).dataType) match {
      case t if t == columnType =>
        fieldInfo += new StructField(fields(colpos).name, fields(colpos).dataType, columnNullability)
        colpos += 1
      case _ =>
        throw new NoSuchFieldException(s"Mismatch between stride and scalaSQL schema column types")
      }
    }
    val strideSchema = new StructType(fieldInfo.toArray)
    strideSchema
  }

  private def generateJavaCode(): String = {
    var from: Int = 0
    val loop = variableFields.flatMap { j =>
      (from to j).map {
        case i =>
          val fixedOffset = fixedOffsets(i)
          if (i < j) {
            // fixed width types
            inputSchema(i) match {

              case StructField(n, IntegerType | DateType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.getInt(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.getInt(offset));\n              "
                }
              case StructField(n, ByteType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.get(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.get(offset));\n              "
                }
              case StructField(n, FloatType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.getFloat(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.getFloat(offset));\n              "
                }
              case StructField(n, ShortType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.getShort(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.getShort(offset));\n              "
                }
              case StructField(n, DoubleType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.getDouble(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.getDouble(offset));\n              "
                }
              case StructField(n, BooleanType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update((buffer.get(offset)==0)? false: true);\n              "
                } else {
                  str1 + s"\n              values[$i].update((buffer.get(offset)==0)? false: true);\n              "
                }
              case StructField(n, LongType | TimestampType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0)\n                values[$i].update(buffer.getLong(offset));\n              "
                } else {
                  str1 + s"\n              values[$i].update(buffer.getLong(offset));\n              "
                }
            }
          } else if (i < inputSchema.length) {
            from = j + 1
            // variable width types
            inputSchema(i) match {
              case StructField(n, StringType, nullable, _) =>
                val str1 = s"offset=addedOffset+$fixedOffset+start;"
                if (nullable && allowNulls) {
                  str1 + s"\n              if(buffer.get(offset-1) == 0 ){\n                len=buffer.getInt(offset);\n                bytes=java.util.Arrays.copyOfRange(buffer.array(), offset+java.lang.Integer.SIZE/8, offset+java.lang.Integer.SIZE/8+len);\n                values[$i].update(bytes);\n                addedOffset+=len+java.lang.Integer.SIZE/8;\n              } else {\n                addedOffset+=java.lang.Integer.SIZE/8;\n              }\n              "
                } else {
                  str1 + s"\n              len=buffer.getInt(offset);\n              bytes=java.util.Arrays.copyOfRange(buffer.array(), offset+java.lang.Integer.SIZE/8, offset+java.lang.Integer.SIZE/8+len);\n              values[$i].update(bytes);\n              addedOffset+=len+java.lang.Integer.SIZE/8;\n              "
                }
            }
          } else {
            s"""offset=addedOffset+$fixedOffset+start;"""
          }
      }
    }.mkString("\n")

    val evaluatorCode = s"""
     public int parse(MutableValue[] values, ByteBuffer buffer, int start)
     {
      int addedOffset=0;
      int offset=0;
      int  len=0;
      byte[] bytes=null;
      ${loop}
      return offset-start;
     }"""

    evaluatorCode
  }

  private def janinoCompile(code: String): GeneratedCodeBaseClass = {
    val evaluator = new ClassBodyEvaluator()
    evaluator.setParentClassLoader(getClass.getClassLoader)
    evaluator.setClassName("com.ibm.ev.datasource.GeneratedClass")
    evaluator.setDefaultImports(
      classOf[MutableValue].getName, classOf[ByteBuffer].getName)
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
    values.foreach(v => v.isNull = true)
     parseSlow()
   }

  /**
   * Parse the current record in the byte buffer and populate the mutable values of the
   * row. Also records the size of the parsed record in recordSize.
   */
  private def parseSlow() = {
    var from: Int = 0
    // Extra offset accumulated from the variable width data parsed so far
    var addedOffset: Int = 0
    variableFields.flatMap { j =>
      (from to j).map {
        case i =>
          val offset = addedOffset + fixedOffsets(i) + start
          if (i < j) {
            // fixed width types
            inputSchema(i) match {
              case field @ StructField(_, IntegerType | DateType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                  values(i).update(buffer.getInt(offset))
              case field @ StructField(_, ByteType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                 values(i).update(buffer.get(offset))
              case field @ StructField(_, FloatType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                  values(i).update(buffer.getFloat(offset))
              case field @ StructField(_, ShortType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                values(i).update(buffer.getShort(offset))
              case field @ StructField(_, DoubleType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                values(i).update(buffer.getDouble(offset))
              case field @ StructField(_, BooleanType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                values(i).update((if (buffer.get(offset) == 0) false else true))
              case field @ StructField(_, LongType | TimestampType, _, _) =>
                if (!field.nullable || !allowNulls || buffer.get(offset - 1) == 0)
                values(i).update(buffer.getLong(offset))
              case _ =>
                throw new EventException("should be a fixed length type")
            }
          } else if (i < inputSchema.length) {
            // variable width types
            inputSchema(i) match {
              case StructField(_, MapType(keyType, valType, valNullable), nullable, _) =>
                addedOffset = parseMapType(keyType, valType,
                  valNullable, nullable, offset, addedOffset, i)
                from = j + 1
              case StructField(_, ArrayType(elementType, containsNull), nullable, _) =>
                addedOffset = parseArrayType(elementType, containsNull,
                  nullable, offset, addedOffset, i)
                from = j + 1
              case field @ StructField(_, StringType, _, _) =>
                if (field.nullable && allowNulls && buffer.get(offset - 1) != 0 ) {
                  addedOffset += 4
                } else {
                  val len = buffer.getInt(offset)
                  val bytes = Arrays.copyOfRange(buffer.array(),
                    offset + 4, offset + 4 + len)
                  values(i).update(bytes)
                  addedOffset += len + 4
                }
                from = j + 1
            }
          } else {
            recordSize = offset - start
          }
      }
    }
  }

  /* Handle parse for MapType attribute
  */
  private def parseMapType(keyType: DataType,
                           valType: DataType,
                           valNullable: Boolean,
                           nullable: Boolean,
                           offset: Int,
                           addOffset: Int,
                           i: Int): Int = {
    var addedOffset = addOffset
    val intSize = getTypeSize(IntegerType)
    if (nullable && allowNulls && buffer.get(offset - 1) != 0 ) {
      addedOffset += intSize
    } else {
      val numVals = buffer.getInt(offset)
      val keyDataType = keyType match {
        case TimestampType => LongType
        case DateType  => IntegerType
        case _ => keyType
      }

      val valDataType = valType match {
        case TimestampType => LongType
        case DateType  => IntegerType
        case _ => valType
      }
      val converter = CatalystTypeConverters.createToCatalystConverter(
          MapType(keyDataType, valDataType, false))
      values(i) = new MutableMap
      val data = scala.collection.mutable.Map[Any, Any]()
      var elemOffset = offset + intSize
      var mapKey: Any = null
      var mapVal: Any = null
      var strKeyTotLen = 0
      var strValTotLen = 0
      for(n <- 0 until numVals) {
        keyType match {
          case StringType =>
            val len = buffer.getInt(elemOffset)
            val bytes = java.util.Arrays.copyOfRange(buffer.array(),
              elemOffset + intSize, elemOffset + intSize + len)
            mapKey = new String(bytes, StandardCharsets.UTF_8)
            elemOffset += len + intSize
            strKeyTotLen  += len;
          case _ =>
            mapKey = getElementData(keyType, elemOffset)
            elemOffset += getTypeSize(keyType)
        }
        var valNull = false;
        if (valNullable) {
          if ( buffer.get(elemOffset) == 1 ) {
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
              val bytes = java.util.Arrays.copyOfRange(buffer.array(),
                elemOffset + intSize, elemOffset + intSize + len)
              mapVal = new String(bytes, StandardCharsets.UTF_8)
            }
            elemOffset += len + intSize
            strValTotLen  += len;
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
      val keyTypeSize = if ( keyType.equals(StringType) ) intSize
        else getTypeSize(keyType)      
      val valTypeSize = if ( valType.equals(StringType) ) intSize
        else getTypeSize(valType)
      addedOffset += numVals*(keyTypeSize+valTypeSize) + strKeyTotLen + strValTotLen + intSize
    }
    addedOffset
  }

  /* Get fixed type size
  */
  private def getTypeSize(elementType: DataType) = elementType match {
    case IntegerType => 4
    case ShortType => 2
    case LongType => 8
    case FloatType => 4
    case DoubleType => 8
    case BooleanType => 1
    case ByteType => 1
    case DateType => 4
    case TimestampType => 8
    case StringType => 4
  }

  /* Fetch the actual array element data
   */
  private def getElementData(elementType: DataType,
                             colOffset: Int): Any = elementType match {
    case IntegerType => buffer.getInt(colOffset)
    case ShortType => buffer.getShort(colOffset)
    case LongType => buffer.getLong(colOffset)
    case FloatType => buffer.getFloat(colOffset)
    case DoubleType => buffer.getDouble(colOffset)
    case BooleanType => if (buffer.get(colOffset) == 0) false else true
    case ByteType => (buffer.get(colOffset))
    case DateType => buffer.getInt(colOffset)
    case TimestampType => buffer.getLong(colOffset)
    case StringType => throw new EventException("String type not supported")
  }

  /* Handle parse for ArrayType attribute
  */
  private def parseArrayType(elementType: DataType,
                             elemNullable: Boolean,
                             nullable: Boolean,
                             offset: Int,
                             addOffset: Int,
                             i: Int): Int = {

    var addedOffset = addOffset
    val intSize = getTypeSize(IntegerType)
    if ( nullable && allowNulls && buffer.get(offset - 1) != 0 ) {
      addedOffset += intSize
    } else {
      val numVals = buffer.getInt(offset)
      val converter = elementType match {
        case DateType => CatalystTypeConverters.createToCatalystConverter(
          ArrayType(IntegerType, false))
        case TimestampType => CatalystTypeConverters.createToCatalystConverter(
          ArrayType(LongType, false))
        case _ => CatalystTypeConverters.createToCatalystConverter(
          ArrayType(elementType, false))
      }
      val data = new Array[Any](numVals)
      var elemOffset = offset
      val typeSize = getTypeSize(elementType)
      values(i) = new MutableArray
      elemOffset += intSize
      elementType match {
        case StringType =>
          var len = 0
          var totlen = 0
          var strOffset = offset
          for(n <- 0 until numVals) {
            var elemNull = false;
            strOffset += len + intSize
            if (elemNullable) {
              if ( buffer.get(strOffset) == 1 ) {
                elemNull = true
                len = 0
              }
              strOffset += 1
              totlen += 1    // addedOffset update
            }
            if (!elemNull) {
             len = buffer.getInt(strOffset)
             val bytes = java.util.Arrays.copyOfRange(buffer.array(),
              strOffset + intSize, strOffset + intSize + len)
              data(n) = new String(bytes, StandardCharsets.UTF_8)
              totlen += len
            }
          }
          values(i).update(converter(data))
          addedOffset += numVals*intSize + totlen + intSize
        case _ =>
          for(n <- 0 until numVals) {
            var elemNull = false
 
            if (elemNullable) {
              if ( buffer.get(elemOffset) == 1 ) {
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
          addedOffset += numVals*typeSize + intSize
      }
    }
    addedOffset
  }

  def setBuffer(bf: ByteBuffer, st: Int, len: Int): DB2EventMutableRow = {
    buffer = bf
    start = st
    limit = st + len
    parse()
    this
  }

  def hasMoreRows: Boolean = start + recordSize < limit

  /** Advance to next record */
  def advanceCursorSuccessful(): Boolean = {
    start += recordSize
    if (start < limit) {
      parse()
      true
    } else {
      false
    }
  }

  def numFields: Int = values.length

  def length: Int = values.length

  def toSeq: scala.collection.mutable.Seq[Any] = {
    // force materialization to standard values so that caller need not know anything
    // about the mutable byte buffers underneath
    values.map(_.boxed)
  }

  /** Marks the column at the given position as null */
  def setNullAt(i: Int): Unit = {
    values(i).isNull = true
  }

  def apply(i: Int): Any = values(i).boxed

  override def isNullAt(i: Int): Boolean = values(i).isNull

  /**
   * Make a copy of the current [[DB2EventMutableRow]] object.  This object
   * is copying just the data refs from the underlying row.  It does not
   * provide a deep copy.
   */
  override def copy(): GenericInternalRow = {
    val newValues = new Array[Any](values.length)
    for (i <- 0 until values.length) {
      newValues(i) = values(i).boxed
    }
    new GenericInternalRow(newValues)
  }

  protected def genericGet(i: Int) = values(i).boxed

  def update(ordinal: Int, value: Any): Unit = {
    if (value == null) {
      setNullAt(ordinal)
    } else {
      values(ordinal).update(value)
    }
  }

  def setString(ordinal: Int, value: String): Unit = {
    update(ordinal, value)
  }

  override def getString(ordinal: Int): String = {
    apply(ordinal).asInstanceOf[String]
  }

  def setBinary(ordinal: Int, value: Array[Byte]): Unit = {
    val currentValue = values(ordinal).asInstanceOf[DB2MutableBinary]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getBinary(i: Int): Array[Byte] = {
    values(i).asInstanceOf[DB2MutableBinary].value
  }

  def setDecimal(ordinal: Int, value: Decimal): Unit = {
    val currentValue = values(ordinal).asInstanceOf[DB2MutableDecimal]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getDecimal(i: Int, precision: Int, scale: Int): Decimal = {
    values(i).asInstanceOf[DB2MutableDecimal].value
  }

  override def setInt(ordinal: Int, value: Int): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableInt]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getInt(i: Int): Int = {
    values(i).asInstanceOf[MutableInt].value
  }

  override def setFloat(ordinal: Int, value: Float): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableFloat]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getFloat(i: Int): Float = {
    values(i).asInstanceOf[MutableFloat].value
  }

  override def setBoolean(ordinal: Int, value: Boolean): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableBoolean]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getBoolean(i: Int): Boolean = {
    values(i).asInstanceOf[MutableBoolean].value
  }

  override def setDouble(ordinal: Int, value: Double): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableDouble]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getDouble(i: Int): Double = {
    values(i).asInstanceOf[MutableDouble].value
  }

  override def setShort(ordinal: Int, value: Short): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableShort]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getShort(i: Int): Short = {
    values(i).asInstanceOf[MutableShort].value
  }

  override def setLong(ordinal: Int, value: Long): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableLong]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getLong(i: Int): Long = {
    values(i).asInstanceOf[MutableLong].value
  }

  override def setByte(ordinal: Int, value: Byte): Unit = {
    val currentValue = values(ordinal).asInstanceOf[MutableByte]
    currentValue.isNull = false
    currentValue.value = value
  }

  override def getByte(i: Int): Byte = {
    values(i).asInstanceOf[MutableByte].value
  }

  def getAs[T](i: Int): T =
    values(i).boxed.asInstanceOf[T]

  def get(i: Int): Any =
    values(i).boxed
}
