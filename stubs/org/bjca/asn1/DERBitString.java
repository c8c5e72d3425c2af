// Stand-in for BJCA's org.bjca.asn1.DERBitString (not to be had here): BouncyCastle's bit string underneath.
package org.bjca.asn1;

import org.bouncycastle.asn1.ASN1BitString;

public class DERBitString extends DERObject {

	private DERBitString(ASN1BitString bits) {
		super(bits);
	}

	public static DERBitString getInstance(Object obj) {
		return new DERBitString(ASN1BitString.getInstance(((DERObject) obj).getPrimitive()));
	}
}
