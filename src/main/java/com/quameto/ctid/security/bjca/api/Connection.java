/*
 * Holds one TCP connection opened with a 10-second connect timeout, keeping the socket and its two
 * streams in fields that the accessors hand out and close shuts. Either the constructor or the
 * method of the same name opens a connection. The method also returns the socket and replaces the
 * stored socket and streams.
 */
package com.quameto.ctid.security.bjca.api;

import cn.org.bjca.client.framework.io.DefaultInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

public class Connection {
	private Socket socket=null;
	private InputStream inputStream=null;
	private OutputStream outputStream=null;

	public Socket Connection(String host, int port)throws UnknownHostException, IOException{
		socket = new Socket();
		SocketAddress remoteAddr = new InetSocketAddress(host,port);
		socket.connect(remoteAddr,10*1000);
		inputStream = socket.getInputStream();
		outputStream=socket.getOutputStream();
		return socket;
	}

	public Connection(String host, int port)throws UnknownHostException, IOException{
		socket = new Socket();
		SocketAddress remoteAddr = new InetSocketAddress(host,port);
		socket.connect(remoteAddr,10*1000);
		inputStream = socket.getInputStream();
		outputStream=socket.getOutputStream();
	}	

	public DefaultInputStream getInputStream() throws IOException{
		// Each call wraps the same underlying stream in a new DefaultInputStream.
		return new DefaultInputStream(inputStream);
	}

	public OutputStream getOutputStream()throws IOException{
		return outputStream;
	}

	public void close() throws IOException{
		inputStream.close();
		outputStream.close();
		socket.close();
	}

	public Socket getSocket() {
		return socket;
	}
}
