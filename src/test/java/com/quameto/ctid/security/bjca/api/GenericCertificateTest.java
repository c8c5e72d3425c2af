/*
 * Builds GenericCertificate from DER certificate bytes and checks the serial, subject, issuer and
 * validity times it reads for each certificate. Bytes that form no certificate give a null
 * subject.
 */
package com.quameto.ctid.security.bjca.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;

import cn.org.bjca.client.utils.Base64Util;

public class GenericCertificateTest {

	@Test
	public void readsTheDetailsOfCertApisSigningCertificate() {
		GenericCertificate cert = new GenericCertificate(CertApi.signCert);
		// Changing the default zone after construction shifts the start time by 12 hours, so times
		// are formatted in the default zone when the getter runs. The UTC zone set next stays the
		// JVM default afterwards.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
		assertEquals("20170727143046", cert.getStart_time()); // 下午的时间按24小时制
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("C=CN,O=GAYS,OU=CSSIGN,CN=ywzd59", cert.getSubject());
		assertEquals("7a2cfb9a51b8f24d", cert.getSer_number());
		assertTrue(cert.getIssuer_subject().contains("CN=GAYSSUBCA"));
		assertEquals("20170727023046", cert.getStart_time());
		assertEquals("20220726023046", cert.getEnd_time());
	}

	@Test
	public void eachCertificateKeepsItsOwnDetails() {
		GenericCertificate sign = new GenericCertificate(CertApi.signCert);
		GenericCertificate envelope = new GenericCertificate(new Base64Util().BJS_DecodeBase64(CertApi.envelopeCert));
		GenericCertificate notDer = new GenericCertificate(new byte[] { 0x30, 0x05, 0x02 });
		assertEquals("7a2cfb9a51b8f24d", sign.getSer_number());
		assertEquals("6b36df5dc654a213", envelope.getSer_number());
		assertNull(notDer.getSubject());
	}
}
