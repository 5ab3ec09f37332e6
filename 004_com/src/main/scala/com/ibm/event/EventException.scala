package com.ibm.event

/**
 * General exception raised during event source, table and IBM Db2 Event Store connection management,
 * and query execution.
 *
 * @param message String message with info on the conditions that caused the exception.
 * @param cause   Throwable indicating the cause of this exception if chained, null if this is a root error.
 */
class EventException(message: String, cause: Throwable) extends Exception(message, cause) {
  def this(message: String) = this(message, null)
}
