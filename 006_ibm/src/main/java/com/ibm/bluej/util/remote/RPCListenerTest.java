/*
 * Answers each request string with "Good work " prepended, listening on 9548 or the next free
 * port, then waits on the listener thread.
 */
package com.ibm.bluej.util.remote;

public class RPCListenerTest {
	public static void main(String[] args) throws Exception {
		RPCListener<String,String> listen= new RPCListener<String,String>(9548,(s)->"Good work "+s);
		listen.join();
	}
	
}
