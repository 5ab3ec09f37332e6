/*
 * Starts the gateway server in a child JVM with the test's classpath and has it report its port as
 * a four-byte int over a local callback socket. The test then checks that the port accepts a
 * connection. Finally it closes the child's stdin and expects the child to exit with status 0
 * within 30 seconds.
 */
package com.ibm.event.api.python

import java.io.DataInputStream
import java.net.{InetAddress, ServerSocket, Socket}
import java.util.concurrent.TimeUnit

import org.junit.Assert._
import org.junit.Test

class PythonEventGatewayServerTest {
  @Test def reportsTheGatewayPortAndExitsWhenStdinCloses(): Unit = {
    val callback = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
    val java = System.getProperty("java.home") + "/bin/java"
    val process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
      "com.ibm.event.api.python.PythonEventGatewayServer", "--callback-host=127.0.0.1",
      s"--callback-port=${callback.getLocalPort}").redirectErrorStream(true).start()
    val reply = callback.accept()
    val port = new DataInputStream(reply.getInputStream).readInt()
    reply.close()
    callback.close()
    new Socket("127.0.0.1", port).close()
    process.getOutputStream.close()
    assertTrue(process.waitFor(30, TimeUnit.SECONDS))
    assertEquals(0, process.exitValue())
  }
}
