package com.quameto.ctid.security.bjca.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import svs.SVSServer;

public class CertApiTest {

	static Socket sock;
	final CertApi api = new CertApi();
	final byte[] data = "待签名原文 data".getBytes();

	@BeforeClass
	public static void startServer() throws Exception {
		SVSServer server = new SVSServer(0, CertApi.defaultAppName, CertApi.defaultJMAppName);
		Thread thread = new Thread(server);
		thread.setDaemon(true);
		thread.start();
		sock = CertApi.initSignServere("127.0.0.1", server.getPort(), CertApi.defaultAppName);
	}

	@AfterClass
	public static void close() throws Exception {
		sock.close();
	}

	@Test
	public void connects() {
		assertTrue(api.checkSocket(sock));
	}

	@Test
	public void rawSignsAndVerifiesOnTheSocket() throws Exception {
		byte[] sign = api.rawSignBytes(sock, data, CertApi.defaultAppName);
		assertEquals(0, api.rawVerifyBytes(sock, data, sign, CertApi.defaultAppName));
		assertEquals(-1, api.rawVerifyBytes(sock, "changed".getBytes(), sign, CertApi.defaultAppName));
		byte[] fromText = Base64.getDecoder().decode(api.rawSign(sock, data, CertApi.defaultAppName));
		assertEquals(0, api.rawVerifyBytes(sock, data, fromText, CertApi.defaultAppName));
	}

	@Test
	public void detachedSignsAndVerifiesOnTheSocket() throws Exception {
		byte[] sign = api.detachedSignBytes(sock, data, CertApi.defaultAppName);
		assertNotNull(api.detachedVerifyBytes(sock, data, sign));
		assertNull(api.detachedVerifyBytes(sock, "changed".getBytes(), sign));
	}

	@Test
	public void envelopeGivesThePlainTextBack() throws Exception {
		byte[] envelope = api.encryptEnvelopeBytes(sock, CertApi.defaultAppName, data);
		assertArrayEquals(data, api.decryptEnvelopeBytes(sock, envelope));
	}

	@Test
	public void unknownApplicationIsRefusedByTheServer() throws Exception {
		assertNull(api.rawSignBytes(sock, data, "ffff"));
		assertNull(api.rawSign(sock, data, "ffff"));
		assertEquals(-1, api.rawVerifyBytes(sock, data, new byte[1], "ffff"));
	}

	@Test
	public void nullSocketIsATcpError() throws Exception {
		try {
			api.rawSignBytes(null, data, CertApi.defaultAppName);
			fail();
		} catch (CertAPIException e) {
			assertEquals(errorCode.TCP_Error, e.getErrorCode());
		}
	}
}
