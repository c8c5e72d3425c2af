// Stand-in for BJCA's org.bjca.jce.fastparser.DerUtil (not to be had here): DER bytes to an ASN.1 object, by BouncyCastle.
package org.bjca.jce.fastparser;

import java.io.IOException;

import org.bjca.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Primitive;

public class DerUtil {

	public static DERObject writeBytesToDERObj(byte[] der) throws IOException {
		return DERObject.of(ASN1Primitive.fromByteArray(der));
	}
}
