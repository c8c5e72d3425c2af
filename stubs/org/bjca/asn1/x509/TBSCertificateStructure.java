// Stand-in for BJCA's org.bjca.asn1.x509.TBSCertificateStructure (not to be had here):
// the "to be signed" part of an X.509 certificate, parsed by BouncyCastle's TBSCertificate.
package org.bjca.asn1.x509;

import org.bjca.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;

public class TBSCertificateStructure extends DERObject {

	private final TBSCertificate tbs;

	private TBSCertificateStructure(TBSCertificate tbs) {
		super(tbs.toASN1Primitive());
		this.tbs = tbs;
	}

	public static TBSCertificateStructure getInstance(Object obj) {
		return new TBSCertificateStructure(TBSCertificate.getInstance(((DERObject) obj).getPrimitive()));
	}

	public X500Name getSubject() {
		return tbs.getSubject();
	}

	public ASN1Integer getSerialNumber() {
		return tbs.getSerialNumber();
	}

	public X500Name getIssuer() {
		return tbs.getIssuer();
	}

	public Time getStartDate() {
		return tbs.getStartDate();
	}

	public Time getEndDate() {
		return tbs.getEndDate();
	}
}
