// Stand-in for BJCA's org.bjca.asn1.x509.X509ObjectIdentifiers (not to be had here): GenericCertificate uses none of its constants.
package org.bjca.asn1.x509;

public interface X509ObjectIdentifiers {
}
