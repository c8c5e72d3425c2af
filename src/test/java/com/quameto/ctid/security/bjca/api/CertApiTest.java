/*
 * Runs CertApi against an SVSServer started in this JVM over one socket, opened before all tests
 * and closed after them, and checks results, the return codes of failed verifications and the
 * error codes in CertAPIException. The port and socket are static and shared by every test, while
 * JUnit gives each test a fresh CertApi. CertApibakTest reuses startServer, assertErrorCode and
 * inTwoThreads.
 */
package com.quameto.ctid.security.bjca.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.IntFunction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.org.bjca.client.security.SecurityEngineDeal;
import svs.SVSServer;

public class CertApiTest {

	static int port;
	static Socket sock;
	final CertApi api = new CertApi();
	final byte[] data = "待签名原文 data".getBytes();

	/** 在空闲端口启动替身 SVS 服务，返回端口 */
	static int startServer() throws Exception {
		SVSServer server = new SVSServer(0, CertApi.defaultAppName, CertApi.defaultJMAppName);
		Thread thread = new Thread(server);
		// A daemon thread, so the server never keeps the JVM running once the tests end.
		thread.setDaemon(true);
		thread.start();
		return server.getPort();
	}

	@BeforeClass
	public static void connect() throws Exception {
		port = startServer();
		sock = CertApi.initSignServere("127.0.0.1", port, CertApi.defaultAppName);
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
		// On this path a match gives 0 and altered data gives -1, whereas rawVerify below gives 1.
		assertEquals(0, api.rawVerifyBytes(sock, data, sign, CertApi.defaultAppName));
		assertEquals(-1, api.rawVerifyBytes(sock, "changed".getBytes(), sign, CertApi.defaultAppName));
		// The Base64 text from rawSign decodes to bytes that rawVerifyBytes accepts.
		byte[] fromText = Base64.getDecoder().decode(api.rawSign(sock, data, CertApi.defaultAppName));
		assertEquals(0, api.rawVerifyBytes(sock, data, fromText, CertApi.defaultAppName));
	}

	@Test
	public void detachedSignsAndVerifiesOnTheSocket() throws Exception {
		byte[] sign = api.detachedSignBytes(sock, data, CertApi.defaultAppName);
		assertNotNull(api.detachedVerifyBytes(sock, data, sign));
		// A mismatch gives null here rather than an exception, whereas detachedVerify throws
		// Sign_No_Past.
		assertNull(api.detachedVerifyBytes(sock, "changed".getBytes(), sign));
	}

	@Test
	public void envelopeGivesThePlainTextBack() throws Exception {
		byte[] envelope = api.encryptEnvelopeBytes(sock, CertApi.defaultAppName, data);
		assertArrayEquals(data, api.decryptEnvelopeBytes(sock, envelope));
	}

	@Test
	public void unknownApplicationIsRefusedByTheServer() throws Exception {
		// These methods report the refusal through their return value, null or -1, whereas
		// detachedSign throws Cert_Error.
		assertNull(api.rawSignBytes(sock, data, "ffff"));
		assertNull(api.rawSign(sock, data, "ffff"));
		assertEquals(-1, api.rawVerifyBytes(sock, data, new byte[1], "ffff"));
	}

	@Test
	public void rawSignsAndVerifiesThroughTheClientLibrary() throws Exception {
		String sign = api.rawSign(sock, data, CertApi.defaultAppName);
		assertEquals(0, api.rawVerify(sock, data, sign, CertApi.defaultAppName));
		assertEquals(1, api.rawVerify(sock, "changed".getBytes(), sign, CertApi.defaultAppName));
	}

	@Test
	public void detachedVerifyGivesTheSignersCertificate() throws Exception {
		String sign = api.detachedSign(sock, data, CertApi.defaultAppName);
		GenericCertificate gen = api.detachedVerify(sock, data, sign);
		assertEquals("CN=7a2cfb9a51b8f24d,O=SVS stand-in", gen.getSubject());
		assertEquals("7a2cfb9a51b8f24d", gen.getSer_number());
		assertEquals(CertApi.getCertInfo(gen.getX509Certificate_cert(), 11), gen.getStart_time());
		assertEquals(CertApi.getCertInfo(gen.getX509Certificate_cert(), 12), gen.getEnd_time());
		assertErrorCode(errorCode.Sign_No_Past, () -> api.detachedVerify(sock, "changed".getBytes(), sign));
	}

	@Test
	public void readsCertificateDetails() throws Exception {
		String cert = Base64.getEncoder().encodeToString(CertApi.signCert);
		// The type codes are 2 for the serial in hex, 11 and 12 for the start and end of validity
		// as yyyyMMddHHmmss, 20 for the issuer, 21 for the subject and 30 for the Base64 text
		// passed in.
		assertEquals("7a2cfb9a51b8f24d", CertApi.getCertInfo(cert, 2));
		assertEquals("20170727023046", CertApi.getCertInfo(cert, 11));
		assertEquals("20220726023046", CertApi.getCertInfo(cert, 12));
		assertEquals("C=CN,O=GAYS,CN=GAYSSUBCA", CertApi.getCertInfo(cert, 20));
		assertEquals("C=CN,O=GAYS,OU=CSSIGN,CN=ywzd59", CertApi.getCertInfo(cert, 21));
		assertEquals(cert, CertApi.getCertInfo(cert, 30));
	}

	@Test
	public void clientLibraryFailuresCarryTheirErrorCodes() {
		assertErrorCode(errorCode.Cert_Error, () -> api.detachedSign(sock, data, "ffff"));
		assertErrorCode(errorCode.Cert_Error, () -> api.detachedSign(sock, data, "ffff"));
		// Text that isn't Base64 is a Parameter_Error, while valid Base64 that is no signature of
		// data is Sign_No_Past.
		assertErrorCode(errorCode.Parameter_Error, () -> api.rawVerify(sock, data, "not base64!", CertApi.defaultAppName));
		assertErrorCode(errorCode.Sign_No_Past, () -> api.rawVerify(sock, data, "AAAA", CertApi.defaultAppName));
	}

	@Test
	public void engineThatCannotStartIsATcpError() throws Exception {
		// setProperties is static, so this setting stays for every later test unless it is undone,
		// which is what the finally block is for.
		SecurityEngineDeal.setProperties(null);
		try {
			assertErrorCode(errorCode.TCP_Error, () -> api.rawVerify(sock, data, "AAAA", CertApi.defaultJMAppName));
			assertErrorCode(errorCode.TCP_Error, () -> api.detachedSign(sock, data, CertApi.defaultJMAppName));
		} finally {
			// This runs even when an assertion fails. The new socket is closed at once, because
			// only the set-up that connecting does is wanted.
			CertApi.initSignServere("127.0.0.1", port, CertApi.defaultAppName).close();
		}
	}

	@Test
	public void twoThreadsVerifyWithTheirOwnUsersCertificates() throws Exception {
		String[] names = { CertApi.defaultAppName, CertApi.defaultJMAppName };
		String[] signs = { api.rawSign(sock, data, names[0]), api.rawSign(sock, data, names[1]) };
		// Both signatures are made first on this thread, so only verification runs concurrently.
		// Even jobs check the default application's signature and odd jobs the other's, each on a
		// new CertApi.
		inTwoThreads(i -> () -> new CertApi().rawVerify(sock, data, signs[i % 2], names[i % 2]));
	}

	/** 两个线程交替为两个用户各做 10 次，每次应得 0 */
	static void inTwoThreads(IntFunction<Callable<Integer>> job) throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		List<Future<Integer>> results = new ArrayList<Future<Integer>>();
		for (int i = 0; i < 20; i++) {
			results.add(pool.submit(job.apply(i)));
		}
		for (Future<Integer> result : results) {
			// get waits on the jobs in submission order and rethrows a job's exception inside an
			// ExecutionException, which fails the test.
			assertEquals(0, (int) result.get());
		}
		pool.shutdown();
	}

	/**
	 * Works like Runnable, but run may throw checked exceptions, so lambdas can call CertApi
	 * directly.
	 */
	interface Job {
		void run() throws Exception;
	}

	static void assertErrorCode(String code, Job job) {
		try {
			job.run();
			// fail throws AssertionError, which is an Error, so neither catch below takes it.
			fail("no CertAPIException");
		} catch (CertAPIException e) {
			assertEquals(code, e.getErrorCode());
		} catch (Exception e) {
			// Any other exception fails the test with that exception as the cause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void nullSocketIsATcpError() throws Exception {
		assertErrorCode(errorCode.TCP_Error, () -> api.rawSignBytes(null, data, CertApi.defaultAppName));
	}
}
