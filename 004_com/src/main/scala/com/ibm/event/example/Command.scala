/*
 * Wraps a labelled by-name block so it runs each time execute is called.
 */
package com.ibm.event.example

/**
 * a command object in the command pattern
 */
case class Command(label: String)(op: => Unit) {
  def execute(): Unit = op
}
