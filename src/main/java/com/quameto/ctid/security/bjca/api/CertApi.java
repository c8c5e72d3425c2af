/*
 * Client for a remote signing and verification server. Its methods do the work in one of two ways.
 * Some frame a length-prefixed binary request by hand, write it to a socket the caller supplies,
 * then parse the reply header and body. Others hand the work to a SecurityEngineDeal engine from
 * the client library, kept in a static field. initSignServere must run first: it points the engine
 * at the server, stores the engine and its name, and opens the socket that the other methods take.
 * Errors come back as CertAPIException codes, null or -1, depending on the method.
 */
package com.quameto.ctid.security.bjca.api;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.framework.io.DefaultInputStream;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The class has no instance fields, so one CertApi can serve many sockets. The static engine
 * fields below are shared by every instance and thread.
 */
public class CertApi {
	/**
	 * The engine used by every engine-based call. initSignServere sets it and engineFor replaces
	 * it, so the most recent of those calls decides which engine detachedVerify and getCertInfo
	 * use.
	 */
	static SecurityEngineDeal sed = null;
	/**
	 * The name under which sed was obtained. engineFor compares against it to decide whether a new
	 * engine must be fetched.
	 */
	static String appName = "";
	static String password = "";
	/**
	 * Fixed encoded certificate bytes. detachedVerifyBytes wraps them in a GenericCertificate when
	 * the server reports success, so the certificate it returns is the same for every message.
	 */
	static byte[] signCert = new byte[] { 0x30, (byte) 0x82, 0x01, 0x77, 0x30, (byte) 0x82, 0x01, 0x1B, (byte) 0xA0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x08,
			0x7A, 0x2C, (byte) 0xFB, (byte) 0x9A, 0x51, (byte) 0xB8, (byte) 0xF2, 0x4D, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF,
			0x55, 0x01, (byte) 0x83, 0x75, 0x05, 0x00, 0x30, 0x30, 0x31, 0x0B, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x06, 0x13, 0x02, 0x43, 0x4E, 0x31,
			0x0D, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x04, 0x0A, 0x13, 0x04, 0x47, 0x41, 0x59, 0x53, 0x31, 0x12, 0x30, 0x10, 0x06, 0x03, 0x55, 0x04, 0x03,
			0x13, 0x09, 0x47, 0x41, 0x59, 0x53, 0x53, 0x55, 0x42, 0x43, 0x41, 0x30, 0x1E, 0x17, 0x0D, 0x31, 0x37, 0x30, 0x37, 0x32, 0x37, 0x30, 0x32,
			0x33, 0x30, 0x34, 0x36, 0x5A, 0x17, 0x0D, 0x32, 0x32, 0x30, 0x37, 0x32, 0x36, 0x30, 0x32, 0x33, 0x30, 0x34, 0x36, 0x5A, 0x30, 0x3E, 0x31,
			0x0B, 0x30, 0x09, 0x06, 0x03, 0x55, 0x04, 0x06, 0x13, 0x02, 0x43, 0x4E, 0x31, 0x0D, 0x30, 0x0B, 0x06, 0x03, 0x55, 0x04, 0x0A, 0x13, 0x04,
			0x47, 0x41, 0x59, 0x53, 0x31, 0x0F, 0x30, 0x0D, 0x06, 0x03, 0x55, 0x04, 0x0B, 0x13, 0x06, 0x43, 0x53, 0x53, 0x49, 0x47, 0x4E, 0x31, 0x0F,
			0x30, 0x0D, 0x06, 0x03, 0x55, 0x04, 0x03, 0x13, 0x06, 0x79, 0x77, 0x7A, 0x64, 0x35, 0x39, 0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D,
			0x02, 0x01, 0x06, 0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF, 0x55,
			0x01, (byte) 0x82, 0x2D, 0x03, 0x42, 0x00, 0x04, (byte) 0xF6, (byte) 0xAA, 0x0A, (byte) 0xB8, 0x14, 0x7E, 0x0A, (byte) 0x8C, (byte) 0x99, (byte) 0xEC, (byte) 0xDD, (byte) 0xCB, (byte) 0x8E, 0x4F, (byte) 0xDE, (byte) 0x90,
			(byte) 0xE4, 0x28, (byte) 0xDC, 0x75, 0x30, 0x0A, (byte) 0xCE, 0x5E, (byte) 0xAE, 0x49, 0x0E, 0x06, 0x57, (byte) 0x8A, 0x4F,
			(byte) 0x9E, 0x62, (byte) 0xD1, 0x4C, 0x5B, 0x7D, (byte) 0xE4, (byte) 0x8C, (byte) 0xEB, (byte) 0xCB, (byte) 0xFB, 0x75, 0x5D, (byte) 0xE6, (byte) 0x87, 0x2E, 0x38,
			0x2E, 0x48, (byte) 0x86, (byte) 0xB3, 0x25, 0x7E, 0x5F, (byte) 0xB9, 0x6A,
			(byte) 0x9E, 0x12, 0x6A, (byte) 0x9D, 0x2A, (byte) 0x8B, 0x6E, (byte) 0xA3, 0x0F, 0x30, 0x0D, 0x30,
			0x0B, 0x06, 0x03, 0x55, 0x1D, 0x0F, 0x04, 0x04, 0x03, 0x02, 0x06, (byte) 0xC0, 0x30, 0x0C, 0x06, 0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF,
			0x55, 0x01, (byte) 0x83, 0x75, 0x05, 0x00, 0x03, 0x48, 0x00, 0x30, 0x45, 0x02, 0x20, 0x05, (byte) 0xF9, 0x30, (byte) 0xA3, 0x10, (byte) 0x92, (byte) 0xD0, 0x22, (byte) 0x81, 0x5B,
			(byte) 0x85, (byte) 0x90, 0x26, (byte) 0xDD, 0x1F, 0x38, (byte) 0x90, 0x5F, 0x67,
			0x1A, (byte) 0xA3, (byte) 0xB5, (byte) 0xBB, 0x37, (byte) 0xD0, (byte) 0xA1, 0x59, 0x37, 0x79, 0x1E, 0x09, 0x4F, 0x02, 0x21, 0x00, (byte) 0xB9, 0x7F, (byte) 0x88, 0x47, (byte) 0xF7, 0x7A, 0x2D,
			(byte) 0xB6, (byte) 0xBC, 0x44, 0x36, 0x17, 0x5D, (byte) 0xAA, (byte) 0xB6, 0x1C, 0x05, 0x21, (byte) 0xE4, (byte) 0xCB, 0x0D, (byte) 0x92, (byte) 0xDF, (byte) 0xE6, (byte) 0x83, (byte) 0x80, 0x4A, (byte) 0xBF, 0x56, 0x03, (byte) 0xC0, (byte) 0xBB };
	/**
	 * Base64 certificate text. encryptEnvelopeBytes decodes it and sends it as the first parameter
	 * after the app name, whatever subject name the caller passes.
	 */
	static String envelopeCert = "MIIBeDCCARugAwIBAgIIazbfXcZUohMwDAYIKoEcz1UBg3UFADAwMQswCQYDVQQGEwJDTjENMAsGA1UEChMER0FZUzESMBAGA1UEAxMJR0FZU1NVQkNBMB4XDTE3MDcyNzAyMzA0NloXDTIyMDcyNjAyMzA0NlowPjELMAkGA1UEBhMCQ04xDTALBgNVBAoTBEdBWVMxDzANBgNVBAsTBkNTU0lHTjEPMA0GA1UEAxMGeXd6ZDU5MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAELky5OPL7e2AtF5xjYW3vk61KVeLcqysE1dcHTJU2ayq07xgU7G6/bNxYHxPsaug+QmuTzjLCvnlqKHhY5w9fhaMPMA0wCwYDVR0PBAQDAgQwMAwGCCqBHM9VAYN1BQADSQAwRgIhAJXy9JB+Oy2gANWOBMcmuQyqUvxzsydrPO4iB2Nd1kBeAiEA1Kbv8kWIYIMhLwQowXcsxrCdKk1JlWGvWFhTuWxX9Mk=";
	/**
	 * The app name sent by detachedVerifyBytes, which takes no name from the caller.
	 */
	static String defaultAppName = "7a2cfb9a51b8f24d";
	/**
	 * The app name sent by decryptEnvelopeBytes.
	 */
	static String defaultJMAppName = "6b36df5dc654a213";

	/**
	 * BJCA初始化
	 * 
	 * @param ip
	 * @param port
	 * @param password
	 * @return
	 */
	public static synchronized Socket initSignServere(String ip, int port, String password) {
		// The engine setup and the socket connect share one try block, so a failure in either
		// returns null. sed and appName may already be replaced by the time the connect fails.
		Socket socket = null;
		try {
			// SecurityEngineDeal reads its address, port and timeout from these properties. They
			// must be set before getInstance so that the engine is built against this server.
			Properties configPro = new Properties();
			configPro.setProperty("address1", ip);
			configPro.setProperty("port1", Integer.toString(port));
			configPro.setProperty("timeout", "10000");
			SecurityEngineDeal.setProperties(configPro);
			sed = SecurityEngineDeal.getInstance(password);
			// The password argument doubles as the engine name. Storing it in appName lets a later
			// engineFor call with the same value reuse this engine instead of fetching another.
			appName = password;
			// The socket is separate from the engine: it gets its own 3000 ms connect timeout and
			// is returned to the caller. The 10000 in the properties goes only to the engine
			// configuration.
			socket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ip, port);
			socket.connect(remoteAddr, 3000);
			return socket;
		} catch (IOException | ApplicationNotFoundException | SVSConnectException | InitException e) {
		}
		// Reached only after one of the caught exceptions, so callers must treat null as a failed
		// initialisation.
		return null;
	}

	/**
	 * 取用户名称对应的签名引擎；找到引擎后才记录名称
	 */
	private static synchronized SecurityEngineDeal engineFor(String name)
			throws ApplicationNotFoundException, SVSConnectException, InitException {
		// name.equals throws on a null name. appName is assigned only after getInstance returns,
		// so a failed lookup leaves the previous engine and name in place. The method is
		// synchronized on the class along with initSignServere, so the engine swap and the name
		// update happen as one step.
		if (!name.equals(appName)) {
			sed = SecurityEngineDeal.getInstance(name);
			appName = name;
		}
		return sed;
	}

	/**
	 * socket连通性检查
	 * 
	 * @param sock
	 * @return
	 */
	public boolean checkSocket(Socket sock) {
		// isConnected reports whether the socket was ever connected. It does not probe the peer
		// and stays true after the socket is closed, so true does not show that the server still
		// answers. A null sock throws.
		return sock.isConnected();
	}

	/**
	 * 按返回的长度分段读取报文体
	 */
	private static byte[] readBody(DefaultInputStream reader, int bodyLen) throws IOException {
		// The length comes from the server reply. A negative value cannot be read, so it becomes
		// an IOException, which every caller catches.
		if (bodyLen < 0) {
			throw new IOException("invalid body length: " + bodyLen);
		}
		// The buffer capacity and every chunk are capped at 8192 bytes, so a large announced
		// length is not allocated in one array before any data arrives. A bodyLen of 0 skips the
		// loop and returns an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(bodyLen, 8192));
		int remaining = bodyLen;
		while (remaining > 0) {
			int n = Math.min(remaining, 8192);
			byte[] chunk = new byte[n];
			// Each step asks readData for exactly n bytes and appends all n. Example: bodyLen
			// 20000 is read as 8192, then 8192, then 3616 bytes.
			reader.readData(chunk, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * 原文签名
	 */
	public String rawSign(Socket sock, byte[] data, String dn) throws CertAPIException {
		String result = null;
		// A null socket is rejected before any stream is touched. It gets TCP_Error, the same code
		// used when the engine cannot connect.
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			// dn goes in the app-name field. Its length prefix is the byte length under the
			// platform default charset, so a multi-byte character counts as several bytes.
			byte[] appNameByte = dn.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			byte[] param1 = data;
			int paramLength1 = param1.length;
			byte[] lengthByte1 = ArrayByteUtil.intToByte(paramLength1);// 传输数据需要转码
			// totalLength counts everything after its own 4-byte field. Four header words
			// (version, business id, state id, parameter count) plus two 4-byte length prefixes
			// make 24, and both payloads are added on top. Example: a 3-byte dn and 10 bytes of
			// data give 37.
			int totalLength = 24 + appNameLength + paramLength1;
			int version = 1;
			int businessId = 1;
			int stateId = 0;
			int paramNum = 4;
			// Parameters go in as length-then-value pairs in the order the server reads them.
			// paramNum counts the prefixes too, hence 4 for two values.
			ArrayList paramList = new ArrayList();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(lengthByte1);
			paramList.add(param1);
			SVSClientSendMessage clientSendMessage = new SVSClientSendMessage(totalLength, version, businessId, stateId,
					paramNum, paramList);
			// The request is written and its reply read on the same socket streams. Concurrent
			// calls sharing one socket would therefore interleave frames.
			TransportTool.writeSVSMessage(writer, clientSendMessage);
			SVSClientRecevieMessage receiveMessage = TransportTool.readerSVSMessage(reader);
			int serverState = receiveMessage.getStateId();
			// A non-zero state id from the server is reported as null, not as an exception.
			if (serverState != 0) {
				return null;
			}
			byte[] ret = receiveMessage.getParamBody();
			Base64Util base64U = new Base64Util();
			// On success the raw parameter body comes back as Base64 text. An IOException is
			// printed and also yields null.
			result = base64U.BJS_EncodeBase64(ret);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 原文签名
	 */
	public byte[] rawSignBytes(Socket sock, byte[] data, String dn) throws CertAPIException {
		byte[] result = null;
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			byte[] appNameByte = dn.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			byte[] param1 = data;
			int paramLength1 = param1.length;
			byte[] lengthByte1 = ArrayByteUtil.intToByte(paramLength1);// 传输数据需要转码
			// This sends the same request as rawSign (business id 1, same layout), but frames it
			// by hand here and returns the reply body without encoding it.
			int totalLength = 24 + appNameLength + paramLength1;
			int version = 1;
			int businessId = 1;
			int stateId = 0;
			int paramNum = 4;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(lengthByte1);
			paramList.add(param1);
			// 发送数据
			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			// tmp is totalLength + 4 bytes because the first word carries totalLength itself.
			// Offsets 0 to 19 hold the five header words, 20 holds the dn length and 24 the dn
			// bytes, followed by the data length and the data. With a 3-byte dn and 10 data bytes
			// the array is 41 long, the data length sits at 27 and the data at 31 to 40. Payload
			// sizes must keep totalLength + 4 within int range.
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 4
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(lengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			// The reply header is read as four 4-byte words into one reused buffer. Only the
			// fourth is kept, the one at the position the request layout gives the state id; the
			// first three are overwritten.
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				return body;
			} else {
				// A non-zero state returns null without reading anything past the four header
				// words.
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when an IOException was caught and printed, so the caller sees null just as
		// for a server-side failure.
		return result;
	}

	/**
	 * 原文验签
	 */
	public int rawVerify(Socket sock, byte[] data, String sign, String dn) throws CertAPIException {
		// This works through the engine chosen by dn; the socket is only checked for null. The
		// result is 0 when the signature verifies and 1 when it does not. -1 is never returned,
		// because every failure path throws.
		int result = -1;
		boolean verifyRes = false;
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		try {
			SecurityEngineDeal engine = engineFor(dn);
			// 获取证书
			String cert = engine.getServerCertificate();
			byte[] signedValueByte = engine.base64Decode(sign);
			verifyRes = engine.verifySignedData(cert, data, signedValueByte);
		} catch (SVSConnectException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		} catch (ParameterTooLongException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		} catch (ParameterInvalidException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		} catch (UnkownException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Sign_No_Past);
			throw exc;
		} catch (ApplicationNotFoundException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Cert_Error);
			throw exc;
		} catch (InitException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		if (verifyRes)
			result = 0;
		else
			result = 1;
		return result;
	}

	/**
	 * 原文验签
	 */
	public int rawVerifyBytes(Socket sock, byte[] msg, byte[] sign, String dn) throws CertAPIException {
		// Returns 0 only when the server replies with state 0 and a body whose integer value is 1.
		// A non-zero state, any other body value, or a caught IOException all give -1.
		int result = -1;
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			byte[] appNameByte = dn.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			// dn is sent twice, as the app-name field and again as the first parameter, so its
			// byte length counts twice in totalLength.
			byte[] param1 = dn.getBytes();
			int paramLength1 = param1.length;
			byte[] paramLengthByte1 = ArrayByteUtil.intToByte(paramLength1);

			byte[] param2 = msg;
			int paramLength2 = param2.length;
			byte[] paramLengthByte2 = ArrayByteUtil.intToByte(paramLength2);

			byte[] param3 = sign;
			int paramLength3 = param3.length;
			byte[] paramLengthByte3 = ArrayByteUtil.intToByte(paramLength3);
			
			// Three values after the app name means four length prefixes: 16 bytes of header words
			// plus 16 bytes of prefixes give 32. Example: a 4-byte dn, a 20-byte msg and a 64-byte
			// sign give 32+4+4+20+64 = 124, so tmp is 128 bytes.
			int totalLength = 32 + appNameLength + paramLength1 + paramLength2 +paramLength3 ;
			int version = 1;
			// Apart from the payloads, the header differs from rawSignBytes only in business id
			// and parameter count.
			int businessId = 3004;
			int stateId = 0;
			int paramNum = 8;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(paramLengthByte1);
			paramList.add(param1);
			paramList.add(paramLengthByte2);
			paramList.add(param2);
			paramList.add(paramLengthByte3);
			paramList.add(param3);
			// 发送数据
			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			// 拼接数据
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 8
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(paramLengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			System.arraycopy(paramLengthByte2, 0, tmp, 24 + appNameByte.length + 4 + param1.length, 4);
			System.arraycopy(param2, 0, tmp, 24 + appNameByte.length + 4 + param1.length + 4, param2.length);
			System.arraycopy(paramLengthByte3, 0, tmp, 24 + appNameByte.length + 4 + param1.length + 4 + param2.length, 4);
			// Each offset is the previous one plus the length just written. Changing any field
			// width means updating every later offset and totalLength.
			System.arraycopy(param3, 0, tmp, 24 + appNameByte.length + 4 + param1.length + 4 + param2.length + 4, param3.length);
			
			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				// 返回处理结果
				int validateResult = ArrayByteUtil.byteToInt(body);
				if (validateResult == 1)
					result = 0;
				else
					result = -1;
			} else {
				result = -1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * P7私钥签名
	 */
	public String detachedSign(Socket sock, byte[] data, String dn) throws CertAPIException {
		String result = null;

		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		try {
			// Unlike detachedSignBytes, this goes through the engine for dn and returns whatever
			// string signDataByP7Detach produces; the socket is only checked for null. Passing a
			// new dn here also changes the engine that detachedVerify and getCertInfo use
			// afterwards.
			SecurityEngineDeal engine = engineFor(dn);
			result = engine.signDataByP7Detach(data);
		} catch (SVSConnectException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		} catch (ParameterTooLongException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		} catch (ApplicationNotFoundException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Cert_Error);
			throw exc;
		} catch (InitException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		return result;
	}

	/**
	 * P7私钥签名
	 */
	public byte[] detachedSignBytes(Socket sock, byte[] data, String dn) throws CertAPIException {
		byte[] result = null;
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			byte[] appNameByte = dn.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			byte[] param1 = data;
			int paramLength1 = param1.length;
			byte[] lengthByte1 = ArrayByteUtil.intToByte(paramLength1);// 传输数据需要转码
			int totalLength = 24 + appNameLength + paramLength1;
			int version = 1;
			// Business id 2004 with the same four-parameter layout as rawSignBytes: dn length, dn,
			// data length, data.
			int businessId = 2004;
			int stateId = 0;
			int paramNum = 4;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(lengthByte1);
			paramList.add(param1);
			// 发送数据
			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 4
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(lengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				return body;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * P7公钥验签
	 */
	public GenericCertificate detachedVerify(Socket sock, byte[] data, String strSign) throws CertAPIException {
		// This uses the static engine directly, without engineFor, so sed must already be set. It
		// verifies with whichever engine initSignServere or the last engineFor call installed.
		GenericCertificate gen = null;
		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		// 开始验签
		try {
			Base64Util base64U = new Base64Util();
			// The engine reports its outcome as a string. -1 to -5 and 0 map to error codes, with
			// -3 and -4 both giving Cert_Revoke, and any other string counts as success. These
			// CertAPIExceptions match none of the catch clauses below, so they leave the method
			// unchanged.
			String res = sed.verifySignedDataByP7Detach(data, strSign);
			if (res.equals("-1")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Cert_No_Believe);
				throw exc;
			} else if (res.equals("-2")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Cert_Past);
				throw exc;
			}else if (res.equals("-3")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Cert_Revoke);
				throw exc;
			}else if (res.equals("-4")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Cert_Revoke);
				throw exc;
			}  else if (res.equals("-5")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Cert_No_Open);
				throw exc;
			}  else if (res.equals("0")) {
				CertAPIException exc = new CertAPIException();
				exc.setErrorCode(errorCode.Sign_No_Past);
				throw exc;
			} else {
				// On success the returned certificate is built from the engine's server
				// certificate, decoded from Base64. Each field is filled by a getCertInfo call
				// with the type number shown.
				String cert = sed.getServerCertificate();
				gen = new GenericCertificate(base64U.BJS_DecodeBase64(cert));
				gen.setEnd_time(getCertInfo(cert, 12));
				gen.setStart_time(getCertInfo(cert, 11));
				gen.setX509Certificate_cert(getCertInfo(cert, 30));
				gen.setIssuer_subject(getCertInfo(cert, 20));
				gen.setSer_number(getCertInfo(cert, 2));
				gen.setSubject(getCertInfo(cert, 21));
				return gen;
			}
		} catch (SVSConnectException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		} catch (ParameterTooLongException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		} catch (ParameterInvalidException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		} catch (UnkownException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Sign_No_Past);
			throw exc;
		} catch (ParameterOutRangeException e) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.Parameter_Error);
			throw exc;
		}
	}

	/**
	 * P7公钥验签
	 */
	public GenericCertificate detachedVerifyBytes(Socket sock, byte[] msg, byte[] sign) throws CertAPIException {
		// Returns a certificate only when the server replies with state 0 and byteToBoolean reads
		// the body as true; that certificate is always built from the fixed signCert bytes. Every
		// other outcome, including a caught IOException, returns null.
		GenericCertificate gen = null;

		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}

		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			// The app name is the fixed defaultAppName, not one from the caller.
			byte[] appNameByte = defaultAppName.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			byte[] param1 = msg;
			int paramLength1 = param1.length;
			byte[] paramLengthByte1 = ArrayByteUtil.intToByte(paramLength1);// 传输数据需要转码

			byte[] param2 = sign;
			int paramLength2 = param2.length;
			byte[] paramLengthByte2 = ArrayByteUtil.intToByte(paramLength2);
			// Two values after the app name: 16 bytes of header words plus three 4-byte prefixes
			// make 28. Example: a 16-byte app name, a 32-byte msg and a 72-byte sign give 148, so
			// tmp is 152 bytes.
			int totalLength = 28 + appNameLength + paramLength1 + paramLength2;
			int version = 1;
			// Business id 2007 with three prefix/value pairs (app name, msg, sign), which makes
			// six parameters.
			int businessId = 2007;
			int stateId = 0;
			int paramNum = 6;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(paramLengthByte1);
			paramList.add(param1);
			paramList.add(paramLengthByte2);
			paramList.add(param2);

			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			// 拼接数据
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 6
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(paramLengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			System.arraycopy(paramLengthByte2, 0, tmp, 24 + appNameByte.length + 4 + param1.length, 4);
			System.arraycopy(param2, 0, tmp, 24 + appNameByte.length + 4 + param1.length + 4, param2.length);

			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				// 返回处理结果
				boolean isSuccess = ArrayByteUtil.byteToBoolean(body);
				if (isSuccess)
					return (new GenericCertificate(signCert));
				else
					return null;
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return gen;
	}

	/**
	 * 获取证书信息
	 */
	public static String getCertInfo(String cert, int type)
			throws CertAPIException, SVSConnectException, ParameterTooLongException, ParameterOutRangeException, ParameterInvalidException {
		// Only type codes 2, 11, 12, 20, 21 and 30 go to the shared engine, which must be set. Any
		// other type returns an empty string without a call. detachedVerify stores 12 via
		// setEnd_time, 11 via setStart_time, 30 via setX509Certificate_cert, 20 via
		// setIssuer_subject, 2 via setSer_number and 21 via setSubject.
		String info = "";
		switch (type) {
		case 2:
			info = sed.getCertInfo(cert, type);
			break;
		case 11:
			info = sed.getCertInfo(cert, type);
			break;
		case 12:
			info = sed.getCertInfo(cert, type);
			break;
		case 20:
			info = sed.getCertInfo(cert, type);
			break;
		case 21:
			info = sed.getCertInfo(cert, type);
			break;
		case 30:
			info = sed.getCertInfo(cert, type);
			break;

		}
		return info;
	}

	/**
	 * 加密数字信封 bytes[]
	 */
	public byte[] encryptEnvelopeBytes(Socket sock, String subjectName, byte[] plain) throws CertAPIException {
		byte[] result = null;

		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			// subjectName is sent as the app-name field. The certificate parameter is always the
			// decoded envelopeCert, whatever subjectName is.
			byte[] appNameByte = subjectName.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			Base64Util base64U = new Base64Util();
			byte[] param1 = base64U.BJS_DecodeBase64(envelopeCert);
			int paramLength1 = param1.length;
			byte[] paramLengthByte1 = ArrayByteUtil.intToByte(paramLength1);

			byte[] param2 = plain;
			int paramLength2 = param2.length;
			byte[] paramLengthByte2 = ArrayByteUtil.intToByte(paramLength2);
			// Same 28-byte overhead as detachedVerifyBytes: four header words after the
			// total-length field plus three length prefixes.
			int totalLength = 28 + appNameLength + paramLength1 + paramLength2;
			int version = 1;
			// Business id 30 with three prefix/value pairs: subject name, certificate, plaintext.
			int businessId = 30;
			int stateId = 0;
			int paramNum = 6;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(paramLengthByte1);
			paramList.add(param1);
			paramList.add(paramLengthByte2);
			paramList.add(param2);

			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			// 拼接数据
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 6
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(paramLengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			System.arraycopy(paramLengthByte2, 0, tmp, 24 + appNameByte.length + 4 + param1.length, 4);
			System.arraycopy(param2, 0, tmp, 24 + appNameByte.length + 4 + param1.length + 4, param2.length);

			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				// 返回处理结果
				return body;
			} else {
				// A non-zero state yields null, which the caller cannot tell apart from a caught
				// IOException, since that also returns null through result.
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密数字信封 bytes[]
	 */
	public byte[] decryptEnvelopeBytes(Socket sock, byte[] envelope) throws CertAPIException {
		byte[] result = null;

		if (sock == null) {
			CertAPIException exc = new CertAPIException();
			exc.setErrorCode(errorCode.TCP_Error);
			throw exc;
		}
		DefaultInputStream reader = null;
		OutputStream writer = null;
		try {
			reader = new DefaultInputStream(sock.getInputStream());
			writer = sock.getOutputStream();

			// The app name is the fixed defaultJMAppName; only the envelope comes from the caller.
			byte[] appNameByte = defaultJMAppName.getBytes();
			int appNameLength = appNameByte.length;
			byte[] appNameLengthByte = ArrayByteUtil.intToByte(appNameLength);

			byte[] param1 = envelope;
			int paramLength1 = param1.length;
			byte[] lengthByte1 = ArrayByteUtil.intToByte(paramLength1);// 传输数据需要转码
			int totalLength = 24 + appNameLength + paramLength1;
			int version = 1;
			// Business id 31 in the four-parameter layout of rawSignBytes, so totalLength is 24
			// plus the app-name and envelope lengths.
			int businessId = 31;
			int stateId = 0;
			int paramNum = 4;
			List<byte[]> paramList = new ArrayList<byte[]>();
			paramList.add(appNameLengthByte);
			paramList.add(appNameByte);
			paramList.add(lengthByte1);
			paramList.add(param1);
			// 发送数据
			byte[] totalLengthBytes = ArrayByteUtil.intToByte(totalLength);
			byte[] versionBytes = ArrayByteUtil.intToByte(version);
			byte[] businessIdBytes = ArrayByteUtil.intToByte(businessId);
			byte[] stateIdBytes = ArrayByteUtil.intToByte(stateId);
			byte[] parameterNumBytes = ArrayByteUtil.intToByte(paramNum);
			byte[] tmp = new byte[totalLength + 4];
			System.arraycopy(totalLengthBytes, 0, tmp, 0, 4);// 总包长度
			System.arraycopy(versionBytes, 0, tmp, 4, 4);// 版本号
			System.arraycopy(businessIdBytes, 0, tmp, 8, 4);// 业务id
			System.arraycopy(stateIdBytes, 0, tmp, 12, 4);// 状态id -- 0
			System.arraycopy(parameterNumBytes, 0, tmp, 16, 4);// 参数个数 -- 4
			System.arraycopy(appNameLengthByte, 0, tmp, 20, 4);// 第一个字符串长度
			System.arraycopy(appNameByte, 0, tmp, 24, appNameByte.length);
			System.arraycopy(lengthByte1, 0, tmp, 24 + appNameByte.length, 4);
			System.arraycopy(param1, 0, tmp, 24 + appNameByte.length + 4, param1.length);
			writer.write(tmp);
			writer.flush();

			// 接收数据
			SVSClientRecevieMessage message = new SVSClientRecevieMessage();
			byte[] protocolBuf = new byte[4];
			final int protocolLen = 4;
			for (int i = 0; i < 4; i++) {
				reader.readData(protocolBuf, protocolLen);
				if (i == 3) {
					stateId = ArrayByteUtil.byteToInt(protocolBuf);
					message.setStateId(stateId);
				}
			}
			// 判断是否成功
			if (stateId == 0) {
				reader.readData(protocolBuf, protocolLen);
				int retparamNum = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamNum(retparamNum);
				reader.readData(protocolBuf, protocolLen);
				int bodyLen = ArrayByteUtil.byteToInt(protocolBuf);
				message.setParamLen(bodyLen);
				byte[] body = readBody(reader, message.getParamLen());
				message.setParamBody(body);
				// The body is returned as received, without checking it against the returned
				// parameter count.
				return body;
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after a printed IOException.
		return result;
	}
}
