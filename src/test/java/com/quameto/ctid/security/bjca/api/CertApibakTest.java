/*
 * Puts CertApibak through the same kind of server and one shared socket as CertApiTest, reusing
 * its startServer, assertErrorCode and inTwoThreads. Its expectations differ from CertApi's in
 * places. A failed rawVerifyBytes gives 1 rather than -1, and an unknown application makes rawSign
 * throw Cert_Error and initSignServere give null. A failed detachedVerifyBytes throws instead of
 * giving null.
 */
package com.quameto.ctid.security.bjca.api;

import static com.quameto.ctid.security.bjca.api.CertApiTest.assertErrorCode;
import static com.quameto.ctid.security.bjca.api.CertApiTest.inTwoThreads;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class CertApibakTest {

	static final String app = CertApi.defaultAppName;
	static int port;
	static Socket sock;
	final CertApibak api = new CertApibak();
	final byte[] data = "待签名原文 data".getBytes();

	@BeforeClass
	public static void connect() throws Exception {
		port = CertApiTest.startServer();
		sock = CertApibak.initSignServere("127.0.0.1", port, app);
	}

	@AfterClass
	public static void close() throws Exception {
		sock.close();
	}

	@Test
	public void connectsWithEitherForm() throws Exception {
		assertTrue(api.checkSocket(sock));
		// The five-argument form must also give a usable socket, and it is closed here so that
		// only the shared socket stays open.
		Socket pooled = CertApibak.initSignServere("127.0.0.1", port, app, 1, 4);
		assertTrue(api.checkSocket(pooled));
		pooled.close();
		assertNull(CertApibak.initSignServere("127.0.0.1", port, "ffff"));
		assertErrorCode(errorCode.Cert_Error, () -> api.rawSign(sock, data, "ffff"));
	}

	@Test
	public void rawSignsAndVerifies() throws Exception {
		String sign = api.rawSign(sock, data, app);
		assertEquals(0, api.rawVerify(sock, data, sign, app));
		assertEquals(1, api.rawVerify(sock, "changed".getBytes(), sign, app));
		byte[] signBytes = api.rawSignBytes(sock, data, app);
		assertEquals(0, api.rawVerifyBytes(sock, data, signBytes, app));
		assertEquals(1, api.rawVerifyBytes(sock, "changed".getBytes(), signBytes, app));
	}

	@Test
	public void detachedSignsAndVerifies() throws Exception {
		String sign = api.detachedSign(sock, data, app);
		// detachedVerify here gives the application name as the serial, while detachedVerifyBytes
		// below gives the certificate's subject.
		assertEquals(app, api.detachedVerify(sock, data, sign).getSer_number());
		byte[] signBytes = api.detachedSignBytes(sock, data, app);
		GenericCertificate gen = api.detachedVerifyBytes(sock, data, signBytes);
		assertEquals("CN=7a2cfb9a51b8f24d,O=SVS stand-in", gen.getSubject());
		// The start time must match getCertInfo type 11 for the same certificate text.
		assertEquals(CertApibak.getCertInfo(gen.getX509Certificate_cert(), 11), gen.getStart_time());
		assertErrorCode(errorCode.Sign_No_Past, () -> api.detachedVerifyBytes(sock, "changed".getBytes(), signBytes));
	}

	@Test
	public void envelopeGivesThePlainTextBack() throws Exception {
		byte[] envelope = api.encryptEnvelopeBytes(sock, app, data);
		assertArrayEquals(data, api.decryptEnvelopeBytes(sock, envelope));
	}

	@Test
	public void unknownApplicationIsACertificateError() throws Exception {
		assertErrorCode(errorCode.Cert_Error, () -> api.rawSign(sock, data, "ffff"));
		assertErrorCode(errorCode.Cert_Error, () -> api.rawSign(sock, data, "ffff"));
		// After the failures above, signing and verifying with the default application must still
		// work.
		assertEquals(app, api.detachedVerify(sock, data, api.detachedSign(sock, data, app)).getSer_number());
	}

	@Test
	public void engineThatCannotStartIsATcpError() throws Exception {
		// Each of the four calls below must report TCP_Error while the properties are cleared, and
		// the finally block reconnects as CertApiTest does.
		SecurityEngineDeal.setProperties(null);
		try {
			String other = CertApi.defaultJMAppName;
			assertErrorCode(errorCode.TCP_Error, () -> api.rawSign(sock, data, other));
			assertErrorCode(errorCode.TCP_Error, () -> api.rawSignBytes(sock, data, other));
			assertErrorCode(errorCode.TCP_Error, () -> api.detachedSign(sock, data, other));
			assertErrorCode(errorCode.TCP_Error, () -> api.encryptEnvelopeBytes(sock, other, data));
		} finally {
			CertApibak.initSignServere("127.0.0.1", port, app).close();
		}
	}

	@Test
	public void twoThreadsSignWithTheirOwnUsersCertificates() throws Exception {
		String[] names = { app, CertApi.defaultJMAppName };
		// Each job makes its own CertApibak and both signs and verifies, so, unlike in
		// CertApiTest, signing also runs concurrently for the two users.
		inTwoThreads(i -> () -> {
			CertApibak own = new CertApibak();
			return own.rawVerify(sock, data, own.rawSign(sock, data, names[i % 2]), names[i % 2]);
		});
	}
}
