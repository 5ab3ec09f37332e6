package com.ibm.event.common

import org.apache.log4j.Logger

/**
 * Logging for the event-store client: one log4j logger per class, messages built only when the
 * level is enabled.
 */
trait Logging {
  @transient private lazy val log: Logger = Logger.getLogger(getClass.getName.stripSuffix("$"))

  def logDebug(msg: => String): Unit = if (log.isDebugEnabled) log.debug(msg)
  def logInfo(msg: => String): Unit = if (log.isInfoEnabled) log.info(msg)
  def logWarning(msg: => String): Unit = log.warn(msg)
  def logError(msg: => String): Unit = log.error(msg)
  def logError(msg: => String, e: Throwable): Unit = log.error(msg, e)
}
