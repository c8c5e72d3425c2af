// Stand-in for BJCA's org.bjca.asn1.pkcs.PKCSObjectIdentifiers (not to be had here): GenericCertificate uses none of its constants.
package org.bjca.asn1.pkcs;

public interface PKCSObjectIdentifiers {
}
