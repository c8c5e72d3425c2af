// Stand-in for BJCA's org.bjca.asn1.ASN1Encodable (not to be had here): only what GenericCertificate uses.
package org.bjca.asn1;

public abstract class ASN1Encodable {

	public abstract DERObject toASN1Object();
}
