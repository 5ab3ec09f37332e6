/*
 * An exception type whose only data is the message passed to Exception.
 */
package com.ibm.event.oltp

class EventContextException(str : String) extends Exception(str)
