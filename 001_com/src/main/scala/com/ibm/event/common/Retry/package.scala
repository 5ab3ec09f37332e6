package com.ibm.event.common

import scala.concurrent.duration._

package object Retry extends Logging {

  /**
   * Exponential backoff function.
   *
   * @param r number of retries
   * @param p base duration
   * @return 2 to the power of the number of retries times base duration
   */
  def exponentialBackoff(r: Int, p: Duration): Duration = {
    // Example: r = 3 and p = 100 ms give 8 * 100 ms = 800 ms.
    math.pow(2, r).round * p
  }

  /**
   * Simple function to detect wether a retry is needed.
   *
   * @param r value to check
   * @tparam T type of input value
   * @return always false
   */
  def isRetry[T](r: T): Boolean = {
    false
  }

  /**
   * Retry executing the input function fn for the given number of retries if exception is thrown
   * or retryOnResult returns true
   *
   * @param maxRetry number of retries
   * @param retryOnResult function determining if result of fn requires another attempt
   * @param fn function to retry
   * @tparam T return type of fn
   * @return return value of fn
   */
  @scala.annotation.tailrec
  def retry[T](maxRetry: Int, retryOnResult: T => Boolean = isRetry[T] _)
                             (fn: => T): T = {
    // The attempt is held in an Option so the recursive call stays outside try/catch, which
    // @tailrec requires.
    val result = try {
      Some(fn)
    } catch {
      case e: Exception =>
        // If max retry is hit, throw exception
        if (maxRetry <= 1) throw e

        // Otherwise log messsage and retry
        logDebug(e.getMessage + " (Retrying...)")
        None
    }

    result match {
      case None => retry(maxRetry - 1, retryOnResult)(fn)
      // maxRetry counts total attempts; at 1, the last result is returned even if retryOnResult
      // rejects it.
      case Some(x) if (retryOnResult(x) && maxRetry > 1) => retry(maxRetry - 1, retryOnResult)(fn)
      case Some(x) => x
    }
  }
}
