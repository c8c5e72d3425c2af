/*
 * A command-line run of each CertApi operation once against a given SVS server, printing every
 * result, with the text to sign taken as UTF-8 bytes. A CertAPIException stops the run and prints
 * its error code.
 */
package example;

import java.net.Socket;

import com.quameto.ctid.security.bjca.api.CertAPIException;
import com.quameto.ctid.security.bjca.api.CertApi;
import com.quameto.ctid.security.bjca.api.GenericCertificate;

/**
 * Runs each CertApi job once against an SVS server. Arguments: HOST PORT APPNAME TEXT
 */
public class CertApiExample {

	public static void main(String[] args) throws Exception {
		String app = args[2];
		byte[] data = args[3].getBytes("UTF-8");
		CertApi api = new CertApi();
		Socket sock = CertApi.initSignServere(args[0], Integer.parseInt(args[1]), app);
		// checkSocket is only called when a socket came back, but the calls after it run either
		// way.
		System.out.println("connected: " + (sock != null && api.checkSocket(sock)));
		try {
			String sign = api.rawSign(sock, data, app);
			System.out.println("rawSign: " + sign);
			System.out.println("rawVerify: " + api.rawVerify(sock, data, sign, app));
			byte[] signBytes = api.rawSignBytes(sock, data, app);
			System.out.println("rawSignBytes: " + signBytes.length + " bytes");
			System.out.println("rawVerifyBytes: " + api.rawVerifyBytes(sock, data, signBytes, app));
			String p7 = api.detachedSign(sock, data, app);
			System.out.println("detachedSign: " + p7.length() + " characters of Base64");
			// detachedVerify throws on failure, so signer is set past this line and its
			// certificate is reused below. detachedVerifyBytes can instead give null, hence the
			// check further down.
			GenericCertificate signer = api.detachedVerify(sock, data, p7);
			System.out.println("detachedVerify: " + signer);
			byte[] p7Bytes = api.detachedSignBytes(sock, data, app);
			System.out.println("detachedSignBytes: " + p7Bytes.length + " bytes");
			GenericCertificate gen = api.detachedVerifyBytes(sock, data, p7Bytes);
			System.out.println("detachedVerifyBytes: " + (gen == null ? null : gen.getSubject() + ", serial " + gen.getSer_number()));
			byte[] envelope = api.encryptEnvelopeBytes(sock, app, data);
			System.out.println("encryptEnvelopeBytes: " + envelope.length + " bytes");
			System.out.println("decryptEnvelopeBytes: " + new String(api.decryptEnvelopeBytes(sock, envelope), "UTF-8"));
			String cert = signer.getX509Certificate_cert();
			// Types 2, 11, 12, 20 and 21 give the serial, the start and end of validity, the
			// issuer and the subject.
			for (int type : new int[] { 2, 11, 12, 20, 21 }) {
				System.out.println("getCertInfo " + type + ": " + CertApi.getCertInfo(cert, type));
			}
		} catch (CertAPIException e) {
			System.out.println("CertAPIException, errorCode " + e.getErrorCode());
		}
	}
}
