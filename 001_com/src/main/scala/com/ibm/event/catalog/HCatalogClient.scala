package com.ibm.event.catalog

import org.apache.hadoop.hive.conf.HiveConf
import org.apache.hadoop.hive.metastore.HiveMetaStoreClient
import org.apache.hadoop.hive.metastore.api.Table

/** Reads table definitions from the Hive metastore the configuration names. */
class HCatalogClient(hiveConf: HiveConf) {
  private lazy val client = new HiveMetaStoreClient(hiveConf)

  def getHiveConf: HiveConf = hiveConf

  def getTable(database: String, table: String): Table = client.getTable(database, table)
}
