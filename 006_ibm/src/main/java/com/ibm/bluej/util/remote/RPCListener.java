package com.ibm.bluej.util.remote;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Pair;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * Listings on a port for RPC calls from {@link RPCall}.
 * 
 *
 * @param <S>
 * @param <T>
 */
public class RPCListener<S,T> extends Thread {
	
	public static class ShutdownException extends Error {
		private static final long serialVersionUID = 1L;
		public ShutdownException(String msg) { super(msg); }
	}

	private Function<S,T> requestResponse;
	private ServerSocket serverSock;
	private int port;
	private int maxThreads;
	
	/**
	 * @param port on which to listen for RPC requests
	 * @param requestResponse the function that maps from request representations to response representations
	 * @param maxThreads the largest number of functions that can be allowed to run simultaneously
	 * @throws IOException
	 */
	public RPCListener(int port, Function<S,T> requestResponse, int maxThreads) throws IOException {
		this.maxThreads = maxThreads;
		int maxTries = 100;
		while (true) {
			try {
				this.serverSock = new ServerSocket(port);
			} catch (IOException e) {
				maxTries--;
				if (maxTries==0) throw new IOException(e);
				port++;
				continue;
			} 
			break;
		}
		this.port = port;
		System.out.println("Server listening on port "+port);
		this.requestResponse = requestResponse;
		this.start();
	}
	
	public RPCListener(int port, Function<S,T> requestResponse) throws IOException {
		this(port, requestResponse, 3);
	}

	/* read the given file as a "host:port" single line, then extract / "host","port" as a Pair */
	public static Pair<String,Integer> readConnectionFile(String filename) {
		String conInfo = null;
		// first try as a resource, more likely to be exactly right if not null. If not read the file 
		try {
			conInfo = FileUtil.readResourceAsString(filename.substring(filename.lastIndexOf(File.separatorChar)));
		} catch (Throwable t) {/*ignore*/} 
		if ( conInfo == null )
			conInfo = FileUtil.readFileAsString(filename);
		if ( conInfo == null )
			throw new IllegalArgumentException("Cannot find the connection file: "+filename);
		conInfo = conInfo.trim();
		int colon = conInfo.lastIndexOf(':');
		return Pair.of(conInfo.substring(0,colon), Integer.parseInt(conInfo.substring(colon+1)));
	}
	
	/* write a file with a single line "host:port" */
	public void writeConnectionFile(String filename) {
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			File connectionFile = new File(filename);
			FileUtil.writeFileAsString(connectionFile, hostname+":"+port);
			FileUtil.ensureWorldReadable(connectionFile);
			connectionFile.deleteOnExit();
		} catch (UnknownHostException e) {
			System.err.println("Unknown host when trying to write connection file.");
			throw new IllegalStateException("Unknown host when trying to write connection file.", e);
		}
	}
	
	public Pair<String,Integer> getHostPort() {
		try {
			return Pair.of(InetAddress.getLocalHost().getHostName(),port);
		} catch (UnknownHostException e) {
			throw new Error(e);
		}
	}
	
	public int getPort() {
		return port;
	}
	
	@Override
	public void run() { 
		fairRun();
	}
	
	/* old "greedy" style:
	 * a request is just taken immediately off the port and handed to
	 * a thread pool which handles as it gets to it
	 */
	private void regularRun() {
		// just wait for connections
		// infinite loop on accept( is actually most efficient, as if we poll a non-existent connection, 
		// we have to incur the timeout/failure of that attempt to establish, then reset another.
		ExecutorService threadPool = new ThreadPoolExecutor( 
					1, maxThreads, 60000L, TimeUnit.MILLISECONDS,
					   new LinkedBlockingQueue<Runnable>());
		
		System.out.println("Waiting for connections.");
		while (true) {
			try {
				if (serverSock.isClosed()) {
					System.err.println("Shutting down listener.");
					System.out.println("Shutting down listener.");
					threadPool.shutdown();
					break;
				}
				Socket client = serverSock.accept();
				threadPool.execute(new Connect<S,T>(client, requestResponse, serverSock));
			} catch (Throwable t) {
				System.err.println(t);
			}
		}
	}
	
	/* more sophisticated / less greedy style:
	 * we multiplex requests through a set number of threads
	 * and we round robin over callers, so callers with large
	 * amounts of work to do can't crowd out their turn
	 * despite spawning more / earlier.
	 * 
	 * Also ends on a ShutdownException on the callSite
	 */
	private void fairRun() {
		// just wait for connections
		// infinite loop on accept( is actually most efficient, as if we poll a non-existent connection, 
		// we have to incur the timeout/failure of that attempt to establish, then reset another.
		
		FairService<S,T> service = new FairService<S,T>();
		service.setDaemon(true);
		service.start();
		
		System.out.println("Waiting for connections.");
		while (true) {
			try {
				if (serverSock.isClosed()) {
					System.err.println("Shutting down listener.");
					System.out.println("Shutting down listener.");
					break;
				}
				Socket client = serverSock.accept();
				service.add(client, requestResponse, serverSock);
			} catch (Throwable t) {
				System.err.println(t);
			}
		}
	}

}
