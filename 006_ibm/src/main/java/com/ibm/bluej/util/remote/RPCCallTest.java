/*
 * Sends "random" to an RPC listener on localhost port 9548 and prints the reply.
 */
package com.ibm.bluej.util.remote;

public class RPCCallTest {
	public static void main(String[] args) {
		System.out.println(RPCall.call("localhost", 9548, "random"));
	}
}
