/*
 * Looks up coordination nodes through a Curator wrapper and reads comma-separated server lists
 * from ConfigurationReader. getSequentialChild returns the first child whose stored data equals a
 * name. The ensemble methods split their configured string on commas and trim each entry.
 */
package com.ibm.event.coordination

import scala.collection.JavaConversions._
import scala.collection.mutable.ArrayBuffer

import com.ibm.event.common.{ConfigurationReader, Logging}

class ZkUtil extends Logging {

  private val connectionList = new ArrayBuffer[String]()

  def getSequentialChild(curator: Curator, path: String, name: String) : Option[String] = {

    // A missing parent yields None before getChildren is called on it.
    if (curator.hasNode(path) == false) {
     return None
    }

    val children =  curator.getChildren(path)
    // first child whose stored data equals the given name
    children.find { child =>
      val data = curator.getData(path + DaemonRegistryImpl.SEPARATOR + child)
      data == name
    }
  }

  def getZKEnsemble() = {
    ConfigurationReader.zkEnsembleString.split(",")
      .map(server => server.trim())
  }

  def getEnsemble() = {
    ConfigurationReader.ensembleServerList.split(",").map(server => server.trim());
  }

  def getLegacyEnsemble() = {
    ConfigurationReader.legacyEnsembleServerList.split(",").map(server => server.trim());
  }

  val BLUSPARK_PROD_PATH = "/usr/iop/current/bluspark/mobileAdQs/leader.txt"
}
