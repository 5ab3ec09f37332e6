package com.ibm.bluej.util.remote;

import com.ibm.bluej.util.io.RefactoringObjectInputStream;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.function.Function;

// this is the private imlpementation used by RPCListener 
class Connect<S,T> implements Runnable {

	Function<S,T> requestResponse;
	private Socket client = null;
	private ObjectInputStream ois = null;
	private ObjectOutputStream oos = null;
	private ServerSocket serverSock;
	private long createdAt;
	public Connect(Socket s, Function<S,T> requestResponse, ServerSocket ser) { 
		this.requestResponse = requestResponse;
		client = s;
		serverSock = ser;
		createdAt = System.currentTimeMillis();
	}
	@Override
	public void run() { 
		if ((System.currentTimeMillis() - createdAt) > 60000 ) {
			try { ois.close(); } catch (Throwable th) { }
			try { oos.close(); } catch (Throwable th) { }
			try { client.close(); } catch (Throwable th) { }				
			return;
		}
		try {
			try {
				// the order here is not a typo; sequencing is intentionally reversed 
				// relative to client-side.
				oos = new ObjectOutputStream(client.getOutputStream());
				ois = new RefactoringObjectInputStream(client.getInputStream()) {
					// a request holds plain values: refuse classes outside java.lang, java.util and the project's own
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!desc.getName().replaceFirst("^\\[+L", "").matches("\\[+[ZBCSIJFD]|java\\.lang\\.[^.]+|(java\\.util|com\\.ibm)\\..+"))
							throw new InvalidClassException(desc.getName(), "not allowed in an RPC request");
						return super.resolveClass(desc);
					}
				};

				@SuppressWarnings("unchecked")
				S in = (S)ois.readObject();
				T out = null;
				try { out = requestResponse.apply(in); } catch (RPCListener.ShutdownException se) { serverSock.close(); } 
				oos.writeObject(out);
				oos.flush();
			} catch (Throwable th) {
				th.printStackTrace();
				// ensure we return _something_ if possible
				try { oos.writeObject(th); oos.flush(); } catch (SocketException t) { t.printStackTrace(); } catch (Throwable t) { System.err.println("Couldn't even return the Exception."); t.printStackTrace(); }
				// read what is left of a refused request, or closing resets the connection before the reply is read
				try { byte[] rest = new byte[8192]; while (client.getInputStream().read(rest) != -1); } catch (Throwable t) { }
			}
		} finally {
			try { ois.close(); } catch (Throwable th) { }
			try { oos.close(); } catch (Throwable th) { }
			try { client.close(); } catch (Throwable th) { }
		}
	}
	
}
