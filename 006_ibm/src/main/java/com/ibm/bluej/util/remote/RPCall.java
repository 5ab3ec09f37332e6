package com.ibm.bluej.util.remote;

import com.ibm.bluej.util.common.Lang;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.io.RefactoringObjectInputStream;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RPCall {

	public static final int DEFAULT_TIMEOUT = 60000;

	public static Object call(ConnectionInfo conn, Object callobj, int timeout) {
		if (conn.localServer != null) {
			return conn.localServer.apply(callobj);
		}
		while (true) {
			Pair<String,Integer> p = conn.randomServer();
			if (p == null) {
				throw new RuntimeException("No known connections. "+conn.toString());
			}

			try {
				return call(p.first, p.second,callobj,timeout);
			} catch (ConnectionException e) {
				try {
					System.err.println("WARNING: Connection failure with "+p+"; re-attempting after 30 seconds... "+e.getCause().getMessage());
					conn.removeServer(p);
					Thread.sleep(30000);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					throw e;
				}
			}

		}
	}
	
	/**
	 * Attempt to make the remote call via {@link RPCall#call(String, int, Object)}.
	 * In the process of making the call, 1st consult {@link ConnectionInfo#localServer} (via {@link ConnectionInfo#getLocal(String)}}.
	 * If no local server has been set, then get a random connection from the {@link ConnectionInfo#randomServer()}.
	 * If the specific server causes a connection failure, then try with the next random server (removing the failed server from available servers).
	 * It is assumed that any request is valid to run on any server.
	 * The number of attempts that can be made will be limited by {@link ConnectionInfo#MAX_CONN_RELOADS} 
	 * @param conn - the specified ConnectionInfo
	 * @param callobj
	 * @return
	 */
	public static Object call(ConnectionInfo conn, Object callobj) {
		if (conn.localServer != null) {
			return conn.localServer.apply(callobj);
		}
		while (true) {
			Pair<String,Integer> p = conn.randomServer();
			if (p == null) {
				throw new RuntimeException("No "+conn.toString());
			}

			try {
				return call(p.first, p.second,callobj);
			} catch (ConnectionException e) {
				System.err.println("WARNING: Connection failure with "+p+"; re-attempting"+e.getCause().getMessage());
				conn.removeServer(p);
			}

		}
	}

	public static class ConnectionException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public ConnectionException(Throwable e) {super(e);}
	}

	/**
	 * Send an object to a remote function to evaluate.
	 * The {@link RPCall} request <code>callObj</code> is sent over the connection, and the result used to construct the response {@link Object}.
	 * The thread will block on the socket read until a result is received (or the read times out). 
	 * 
	 * @param host the remote host that owns the remote function
	 * @param port the port on the host to contact 
	 * @param callobj the data structure that the remote RPCListener is expecting to use to decide how to act
	 * @param timeout the number of millis to attempt to connect / read on the socket 
	 * @return
	 * @see #call(String, int, Object)
	 */
	public static Object call(String host, int port, Object callobj, int timeout) {
		ObjectInputStream in = null;
		ObjectOutputStream out = null;
		Object result = null;
		
		Socket evalSock = new Socket();
		try {
			try {
				evalSock.connect(new InetSocketAddress(host,port),timeout);
			} catch (UnknownHostException uhe) {
				// name misconfiguration, strip off to the local FQDN
				// will get overriden for IP based hosts
				evalSock.connect(new InetSocketAddress(host.substring(0,host.indexOf('.')),port),timeout);
			}
			evalSock.setSoTimeout(timeout); // read timeout of <timeout> millis for reading data in
			in = new RefactoringObjectInputStream(evalSock.getInputStream());
			out = new ObjectOutputStream(evalSock.getOutputStream());

			out.writeObject(callobj);
			out.flush();

			result = in.readObject();

			in.close(); out.close(); evalSock.close();
		} catch (SocketTimeoutException ste) {
			throw new ConnectionException(ste);
		} catch (Throwable e) {
			throw new ConnectionException(e);
		} finally {
			try { evalSock.close(); } catch (IOException ignored) {}
		}

		if (result instanceof Throwable)
			return Lang.error((Throwable)result);	

		return result;
	}

	/**
	 * Send an object to a remote function to evaluate, using {@link RPCall#DEFAULT_TIMEOUT}.
	 * @param host
	 * @param port
	 * @param callobj
	 * @return
	 * @see #call(String, int, Object, int)
	 */
	public static Object call(String host, int port, Object callobj) {
		return RPCall.call(host, port, callobj, DEFAULT_TIMEOUT);
	}
}
