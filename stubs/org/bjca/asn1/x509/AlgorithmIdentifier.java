// Stand-in for BJCA's org.bjca.asn1.x509.AlgorithmIdentifier (not to be had here): BouncyCastle's underneath.
package org.bjca.asn1.x509;

import org.bjca.asn1.DERObject;

public class AlgorithmIdentifier extends DERObject {

	private AlgorithmIdentifier(org.bouncycastle.asn1.x509.AlgorithmIdentifier algorithm) {
		super(algorithm.toASN1Primitive());
	}

	public static AlgorithmIdentifier getInstance(Object obj) {
		return new AlgorithmIdentifier(org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(((DERObject) obj).getPrimitive()));
	}
}
