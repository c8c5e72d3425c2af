// Stand-in for BJCA's SVS client library SecurityEngineDeal (not to be had here): the members that
// CertApi and CertApibak call, each over a new connection to the SVS server named by setProperties
// (address1, port1, timeout), in the protocol of TransportTool. Certificates are parsed by BouncyCastle.
package cn.org.bjca.client.security;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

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
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import svs.SVSServer;

public class SecurityEngineDeal {

	private static Properties properties;

	private final byte[] appName;
	private final String certificate;

	private SecurityEngineDeal(String appName, byte[] certificate) {
		this.appName = appName.getBytes();
		this.certificate = new Base64Util().BJS_EncodeBase64(certificate);
	}

	public static void setProperties(Properties config) {
		properties = config;
	}

	public static SecurityEngineDeal getInstance(String appName)
			throws ApplicationNotFoundException, SVSConnectException, InitException {
		if (properties == null) {
			throw new InitException("SecurityEngineDeal.setProperties was never called");
		}
		byte[] cert = call(SVSServer.GET_CERTIFICATE, appName.getBytes());
		if (cert == null) {
			throw new ApplicationNotFoundException(appName);
		}
		return new SecurityEngineDeal(appName, cert);
	}

	/** 发送一个请求；服务端返回非零状态时为 null */
	private static byte[] call(int businessId, byte[]... params) throws SVSConnectException {
		List<byte[]> paramList = new ArrayList<byte[]>();
		int totalLength = 16;
		for (byte[] param : params) {
			paramList.add(ArrayByteUtil.intToByte(param.length));
			paramList.add(param);
			totalLength += 4 + param.length;
		}
		int timeout = Integer.parseInt(properties.getProperty("timeout"));
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(properties.getProperty("address1"),
					Integer.parseInt(properties.getProperty("port1"))), timeout);
			socket.setSoTimeout(timeout);
			TransportTool.writeSVSMessage(socket.getOutputStream(),
					new SVSClientSendMessage(totalLength, 1, businessId, 0, paramList.size(), paramList));
			SVSClientRecevieMessage answer = TransportTool.readerSVSMessage(new DefaultInputStream(socket.getInputStream()));
			return answer.getStateId() == 0 ? answer.getParamBody() : null;
		} catch (IOException e) {
			throw new SVSConnectException(e.toString());
		}
	}

	public String getServerCertificate() {
		return certificate;
	}

	public byte[] base64Decode(String data) throws ParameterInvalidException {
		try {
			return new Base64Util().BJS_DecodeBase64(data);
		} catch (IllegalArgumentException e) {
			throw new ParameterInvalidException(e.getMessage());
		}
	}

	private X509CertificateHolder parseCertificate(String cert) throws ParameterInvalidException {
		try {
			return new X509CertificateHolder(base64Decode(cert));
		} catch (IOException e) {
			throw new ParameterInvalidException(e.getMessage());
		}
	}

	public boolean verifySignedData(String cert, byte[] data, byte[] sign)
			throws ParameterTooLongException, ParameterInvalidException, UnkownException {
		X509CertificateHolder holder = parseCertificate(cert);
		try {
			Signature verifier = Signature.getInstance(SVSServer.SIGNATURE_ALGORITHM);
			verifier.initVerify(new JcaX509CertificateConverter().getCertificate(holder).getPublicKey());
			verifier.update(data);
			return verifier.verify(sign);
		} catch (GeneralSecurityException e) {
			throw new UnkownException(e.toString());
		}
	}

	public String signData(byte[] data) throws SVSConnectException, ParameterTooLongException {
		byte[] sign = signDataReByte(data);
		return sign == null ? null : new Base64Util().BJS_EncodeBase64(sign);
	}

	public byte[] signDataReByte(byte[] data) throws SVSConnectException, ParameterTooLongException {
		return call(1, appName, data);
	}

	public String signDataByP7Detach(byte[] data) throws SVSConnectException, ParameterTooLongException {
		byte[] sign = call(2004, appName, data);
		return sign == null ? null : new Base64Util().BJS_EncodeBase64(sign);
	}

	/** "1" 验证通过，"0" 验证失败 */
	public String verifySignedDataByP7Detach(byte[] data, String sign)
			throws SVSConnectException, ParameterTooLongException, ParameterInvalidException, UnkownException {
		byte[] valid = call(2007, appName, data, base64Decode(sign));
		if (valid == null) {
			throw new UnkownException("the server could not read the signature");
		}
		return ArrayByteUtil.byteToBoolean(valid) ? "1" : "0";
	}

	/** 2 序列号，11/12 有效期起止，20 颁发者，21 主体，30 Base64 证书 */
	public String getCertInfo(String cert, int type) throws ParameterOutRangeException, ParameterInvalidException {
		X509CertificateHolder holder = parseCertificate(cert);
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		switch (type) {
		case 2:
			return holder.getSerialNumber().toString(16);
		case 11:
			return dateformat.format(holder.getNotBefore());
		case 12:
			return dateformat.format(holder.getNotAfter());
		case 20:
			return holder.getIssuer().toString();
		case 21:
			return holder.getSubject().toString();
		case 30:
			return cert;
		default:
			throw new ParameterOutRangeException("certificate info type " + type);
		}
	}

	public byte[] encodeEnvelopedData(String cert, byte[] plain)
			throws SVSConnectException, ParameterTooLongException, ParameterInvalidException {
		byte[] envelope = call(30, appName, base64Decode(cert), plain);
		if (envelope == null) {
			throw new ParameterInvalidException("no application of the server holds that certificate");
		}
		return envelope;
	}

	public byte[] decodeEnvelopedData(byte[] envelope) throws SVSConnectException, ParameterTooLongException {
		return call(31, appName, envelope);
	}
}
