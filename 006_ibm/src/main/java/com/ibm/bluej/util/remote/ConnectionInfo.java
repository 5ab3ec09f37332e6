package com.ibm.bluej.util.remote;

import com.ibm.bluej.util.common.FileUtil;
import com.ibm.bluej.util.common.Pair;
import com.ibm.bluej.util.common.PropertyLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stores {@link RPCall} connection information in a directory.
 * 
 *
 */
public class ConnectionInfo {
	private static final int MAX_CONN_RELOADS = 100;
	private static final String EXTENSION = ".serverInfo";
	private static final boolean DEBUG = false;
	private String directory;
	private String serverName;
	private Random random = new Random();
	private ArrayList<Pair<String,Integer>> servers;
	public Function localServer;
	private int connectionReloads = 0;
	private static final String DEFAULT="default";
	
	@Override
	public String toString() {
		return serverName+" with connection files in "+directory;
	}
	
	private static Properties connectionInfoDirectory;
	private static synchronized Properties getConnectionInfoDirectoryProperties() {
		if (connectionInfoDirectory==null) {
			connectionInfoDirectory = PropertyLoader.getPropertiesWithSubstitutions(ConnectionInfo.class.getPackage().getName()+".connectionInfoDirectory");
		}
		return connectionInfoDirectory;
	}
	/**
	 * Returns the directory that should be used for the input server name.
	 * The mapping comes from the connectionInfoDirectory properties of this package;
	 * names without a mapping use the "default" entry.
	 * @param serverName
	 * @return
	 */
	public static String getDirectory(String serverName) {
		String dir = getConnectionInfoDirectoryProperties().getProperty(serverName);
		if (dir==null) {
			dir = getConnectionInfoDirectoryProperties().getProperty(DEFAULT);
		}
		return dir;
	}
	
	/* keep track of service(s) set to use locally */
	private static final Map<String, Function> localServers = new ConcurrentHashMap<>();
	public static void setLocal(String serverName, Function f) {
		localServers .put(serverName, f);
	}
	public static Function getLocal(String serverName) {
		return localServers.get(serverName);
	}
	
	public ConnectionInfo(String directory, String serverName) {
		this.directory = FileUtil.ensureSlash(directory);
		this.serverName = serverName;
		servers = new ArrayList<>();
		localServer = getLocal(serverName);
	}
	
	/**
	 * Create a ConnectionInfo for the given server name. 
	 * The directory to be used is specified by {@link ConnectionInfo#getDirectory(String)}.
	 * @param serverName - a unique name used to specify a server.
	 */
	public ConnectionInfo(String serverName) {
		this(getDirectory(serverName), serverName);
	}
	
	String getServerName() {
		return serverName;
	}
	
	public static void addConnectionInfo(String directory, String serverName, RPCListener listen) {
		directory=FileUtil.ensureSlash(directory);
		Pair<String,Integer> server = listen.getHostPort();
		
		int maxDash = 0;
		if ( FileUtil.exists(directory) ) {
			for (String f : new File(directory).list()) {
				if (f.startsWith(serverName)
						&& f.endsWith(ConnectionInfo.EXTENSION)
						&& f.lastIndexOf('-')!=-1) {
					int dashNdx = f.lastIndexOf('-');
					int dashNum = Integer.parseInt(f.substring(dashNdx+1,
							f.length()-ConnectionInfo.EXTENSION.length()));
					if ( dashNum > maxDash )
						maxDash = dashNum;
				}
			}
		}

		File conFile = new File(directory + serverName + "-" + (maxDash+1) + ConnectionInfo.EXTENSION);
		FileUtil.writeFileAsString(conFile, server.first+":"+server.second);
		FileUtil.ensureWorldReadable(conFile);
		conFile.deleteOnExit();
	}
	
	public static void addConnectionInfo(String serverName, RPCListener listen) {
		ConnectionInfo.addConnectionInfo(getDirectory(serverName),serverName,listen);
	}
	
	public synchronized List<Long> testServers( Object testCallObj ) {
		List<Long> responseTimes = new ArrayList<Long>();
		String[] files = new File(directory).list();
		for (String f : files == null ? new String[0] : files) {
			if (f.startsWith(serverName)
					&& f.endsWith(ConnectionInfo.EXTENSION)
					&& f.lastIndexOf('-')==serverName.length()) {
				try {
					String info = FileUtil.readFileAsString(directory+f).trim();
					int colon = info.lastIndexOf(':');
					String host = info.substring(0,colon);
					int port = Integer.parseInt(info.substring(colon+1));
					long time = System.currentTimeMillis();
					RPCall.call(host, port, testCallObj);
					
					responseTimes.add( System.currentTimeMillis() - time );
				} catch(Throwable t) { 
					System.err.println("failure on "+f);
					(new File(directory + f)).delete();
				}
			}
		}
		return responseTimes;
	}
	
	/** Returns the host and port of a randomly selected server, or null if none are found. */
	public synchronized Pair<String,Integer> randomServer() {

		if ( servers.isEmpty() ) {
			if ( connectionReloads > MAX_CONN_RELOADS )
				return null;
			connectionReloads++;
			String[] files = new File(directory).list();
			for (String f : files == null ? new String[0] : files) {
				if (f.startsWith(serverName)
						&& f.endsWith(ConnectionInfo.EXTENSION)
						&& f.lastIndexOf('-')==serverName.length()) {
					try {
						String info = FileUtil.readFileAsString(directory+f).trim();
						int colon = info.lastIndexOf(':');
						String host = info.substring(0,colon);
						int port = Integer.parseInt(info.substring(colon+1));
						servers.add(Pair.of(host, port));
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		if ( servers.isEmpty() ) {
			return null;
		}

		return servers.get(random.nextInt(servers.size()));
	}
	/**
	 * Remove the host from available servers. 
	 * Will try to select from a different server next random pick.
	 */
	public synchronized void removeServer(Pair<String, Integer> badServer) {
		servers.remove(badServer);
	}
	/** 
	 * Forget all servers and re-initialize. 
	 * Re-reads the local server setting.
	 * @return Number of servers now available.
	 */
	public synchronized int refreshServers() {
		servers.clear();
		connectionReloads--;
		randomServer();
		localServer = getLocal(serverName);
		return servers.size();
	}
	
	/**
	 * Forget all servers and re-initialize. 
	 * Re-reads the local server setting.
	 * Resets the max number of reloads so servers.isEmpty()==false is possible. 
	 * (Used agressively will generate load on the filesystem.)
	 */
	public synchronized void resetServers() {
		refreshServers();
		connectionReloads=0;
	}
}
