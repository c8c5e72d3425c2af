// Stand-in for BJCA's org.bjca.asn1.DERObject (not to be had here): an ASN.1 value, parsed by BouncyCastle.
package org.bjca.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class DERObject {

	protected final ASN1Primitive primitive;

	protected DERObject(ASN1Primitive primitive) {
		this.primitive = primitive;
	}

	public static DERObject of(ASN1Primitive primitive) {
		if (primitive instanceof org.bouncycastle.asn1.ASN1Sequence) {
			return new ASN1Sequence((org.bouncycastle.asn1.ASN1Sequence) primitive);
		}
		return new DERObject(primitive);
	}

	public ASN1Primitive getPrimitive() {
		return primitive;
	}
}
