// Stand-in for the BJCA SVS signature server (not to be had here). It speaks the binary protocol that
// CertApi writes (see README), on 127.0.0.1, a thread a connection, request after request. At start it
// makes, for each application name, an RSA key pair and a self-signed certificate whose serial number is
// the name read as hex; BouncyCastle does all the cryptography.
// Start: java svs.SVSServer PORT APPNAME...
package svs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import cn.org.bjca.client.framework.io.DefaultInputStream;
import cn.org.bjca.client.utils.ArrayByteUtil;

public class SVSServer implements Runnable {

	/** The signature of business ids 1 and 3004, and of the client library's verifySignedData. */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	/** The stand-ins' own business id: the named application's certificate (DER). */
	public static final int GET_CERTIFICATE = 9901;

	private final ServerSocket listener;
	private final Map<String, KeyPair> keys = new LinkedHashMap<String, KeyPair>();
	private final Map<String, X509Certificate> certificates = new LinkedHashMap<String, X509Certificate>();

	public SVSServer(int port, String... appNames) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		long now = System.currentTimeMillis();
		for (String appName : appNames) {
			KeyPair pair = generator.generateKeyPair();
			X500Name name = new X500Name("CN=" + appName + ",O=SVS stand-in");
			ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(pair.getPrivate());
			X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, new BigInteger(appName, 16),
					new Date(now - 86400000L), new Date(now + 365 * 86400000L), name, pair.getPublic()).build(signer);
			keys.put(appName, pair);
			certificates.put(appName, new JcaX509CertificateConverter().getCertificate(holder));
		}
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		String[] appNames = new String[args.length - 1];
		System.arraycopy(args, 1, appNames, 0, appNames.length);
		SVSServer server = new SVSServer(Integer.parseInt(args[0]), appNames);
		System.out.println("SVS stand-in server on 127.0.0.1:" + server.getPort() + " for " + server.keys.keySet());
		server.run();
	}

	public void run() {
		while (true) {
			try {
				final Socket socket = listener.accept();
				Thread connection = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
				connection.setDaemon(true);
				connection.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try {
			DefaultInputStream in = new DefaultInputStream(socket.getInputStream());
			byte[] field = new byte[4];
			while (true) {
				try {
					in.readData(field, 4);
				} catch (EOFException e) {
					return;
				}
				byte[] request = new byte[ArrayByteUtil.byteToInt(field)];
				in.readData(request, request.length);
				ByteBuffer buf = ByteBuffer.wrap(request);
				buf.getInt(); // 版本号
				int businessId = buf.getInt();
				byte[] body = null;
				try {
					buf.getInt(); // 状态id
					buf.getInt(); // 参数个数
					List<byte[]> params = new ArrayList<byte[]>();
					while (buf.hasRemaining()) {
						byte[] param = new byte[buf.getInt()];
						buf.get(param);
						params.add(param);
					}
					body = answer(businessId, params);
				} catch (Exception e) {
					// 未知应用、未知业务或读不懂的参数：非零状态
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(ArrayByteUtil.intToByte(body == null ? 12 : 20 + body.length));
				out.write(ArrayByteUtil.intToByte(1));
				out.write(ArrayByteUtil.intToByte(businessId));
				out.write(ArrayByteUtil.intToByte(body == null ? 1 : 0));
				if (body != null) {
					out.write(ArrayByteUtil.intToByte(2));
					out.write(ArrayByteUtil.intToByte(body.length));
					out.write(body);
				}
				out.writeTo(socket.getOutputStream());
			}
		} catch (Exception e) {
			// 连接中断
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private byte[] answer(int businessId, List<byte[]> params) throws Exception {
		String appName = new String(params.get(0));
		KeyPair pair = keys.get(appName);
		X509Certificate certificate = certificates.get(appName);
		if (pair == null) {
			throw new IllegalArgumentException("unknown application " + appName);
		}
		switch (businessId) {
		case 1: // 原文签名
			Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
			signer.initSign(pair.getPrivate());
			signer.update(params.get(1));
			return signer.sign();
		case 3004: // 原文验签，证书为第二个参数所指应用的证书
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(certificates.get(new String(params.get(1))).getPublicKey());
			verifier.update(params.get(2));
			boolean valid;
			try {
				valid = verifier.verify(params.get(3));
			} catch (GeneralSecurityException e) {
				valid = false;
			}
			return ArrayByteUtil.intToByte(valid ? 1 : 0);
		case 2004: // P7 分离签名
			CMSSignedDataGenerator signedGenerator = new CMSSignedDataGenerator();
			signedGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(pair.getPrivate()), certificate));
			signedGenerator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
			return signedGenerator.generate(new CMSProcessableByteArray(params.get(1)), false).getEncoded();
		case 2007: // P7 分离验签，用签名所带的证书
			return new byte[] { (byte) (verifyDetached(params.get(1), params.get(2)) ? 1 : 0) };
		case 30: // 数字信封，接收者为证书序列号相同的应用
			BigInteger serial = Certificate.getInstance(params.get(1)).getSerialNumber().getValue();
			X509Certificate recipient = null;
			for (X509Certificate each : certificates.values()) {
				if (each.getSerialNumber().equals(serial)) {
					recipient = each;
				}
			}
			CMSEnvelopedDataGenerator envelopedGenerator = new CMSEnvelopedDataGenerator();
			envelopedGenerator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
			return envelopedGenerator.generate(new CMSProcessableByteArray(params.get(2)),
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).build()).getEncoded();
		case 31: // 解数字信封
			return new CMSEnvelopedData(params.get(1)).getRecipientInfos().get(new JceKeyTransRecipientId(certificate))
					.getContent(new JceKeyTransEnvelopedRecipient(pair.getPrivate()));
		case GET_CERTIFICATE:
			return certificate.getEncoded();
		default:
			throw new IllegalArgumentException("unknown business id " + businessId);
		}
	}

	private static boolean verifyDetached(byte[] msg, byte[] sign) throws Exception {
		CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(msg), sign);
		for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
			Iterator<X509CertificateHolder> certs = signed.getCertificates().getMatches(signer.getSID()).iterator();
			try {
				if (!certs.hasNext() || !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certs.next()))) {
					return false;
				}
			} catch (CMSException e) {
				return false;
			}
		}
		return signed.getSignerInfos().size() > 0;
	}
}
