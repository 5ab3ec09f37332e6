package com.ibm.bluej.util.remote;

import com.ibm.bluej.util.parallel.BlockingThreadedExecutor;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

class FairService<S,T> extends Thread {
	
	public synchronized void add(Socket client, Function<S,T> requestResponse, ServerSocket serverSock) {
		String host = client.getInetAddress().getCanonicalHostName();
		
		LinkedBlockingQueue<Runnable> q = perHostQueues.get(host);
		if (q == null) {
			// create
			q = new LinkedBlockingQueue<Runnable>();
			perHostQueues.put(host, q);
		}
		// add
		q.add(new Connect<S,T>(client, requestResponse, serverSock));
	}
	
	private Map<String,LinkedBlockingQueue<Runnable>> perHostQueues
						= new ConcurrentHashMap<String,LinkedBlockingQueue<Runnable>>();
	private BlockingThreadedExecutor execer = new BlockingThreadedExecutor(3);
	
	@Override
	public void run() {
		// note this isn't exactly fair since we round-robin the host lists, 
		// not the client requests. on the other hand now we're almost certainly 
		// keeping all 3 threads busy, so could least get more throughput... 
		// we can worry about rebalancing for fairness later
		while (true) {
			for (LinkedBlockingQueue<Runnable> q : perHostQueues.values()) {
				if (!q.isEmpty()) {
					execer.execute(q.poll());
				}
			}
		}
	}
}
