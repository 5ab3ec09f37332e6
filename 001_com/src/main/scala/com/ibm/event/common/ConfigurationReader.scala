package com.ibm.event.common

/**
 * If HOME is unset, getenv gives null and that entry becomes "null/"; HOME is read once, on first
 * use.
 */
object ConfigurationReader extends ConfigurationReaderImpl(Array(

  // deployment situation: external configuration directory
  "/bluspark/external_conf/",

  // various testing situations

  // general (e.g. running in bluspark/conf/)
  "./",
  "conf/",

  "../../data/libs/conf/",

  // home directory and intTest source set in shared project
  System.getenv("HOME") + "/",
  "target/scala-2.11/it-classes/conf/",
  "../../target/scala-2.11/test-classes/conf/",

  // and test source set (unit tests) in shared project
  "target/scala-2.11/test-classes/conf/",

  "/usr/iop/current/bluspark/conf/"
))
