// Stand-in for BJCA's org.bjca.asn1.ASN1Sequence (not to be had here): BouncyCastle's sequence underneath.
package org.bjca.asn1;

public class ASN1Sequence extends DERObject {

	ASN1Sequence(org.bouncycastle.asn1.ASN1Sequence sequence) {
		super(sequence);
	}

	public int size() {
		return ((org.bouncycastle.asn1.ASN1Sequence) primitive).size();
	}

	public DERObject getObjectAt(int index) {
		return of(((org.bouncycastle.asn1.ASN1Sequence) primitive).getObjectAt(index).toASN1Primitive());
	}
}
