/*
 * Parses DER certificate bytes into the to-be-signed part, the signature algorithm and the
 * signature, and exposes certificate fields as strings. The constructor fills tbsCert, sigAlgId
 * and sig only when the bytes parse to a three-element sequence; otherwise they stay null. The
 * getters for subject, serial, issuer and the two dates recompute from tbsCert when it is set,
 * overwriting any value a setter stored, and return null when it is not. Setter values therefore
 * show through toString or the public fields, except X509Certificate_cert, whose getter returns
 * the stored value.
 */
package com.quameto.ctid.security.bjca.api;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.bjca.asn1.ASN1Encodable;
import org.bjca.asn1.ASN1Sequence;
import org.bjca.asn1.DERBitString;
import org.bjca.asn1.DERObject;
import org.bjca.asn1.pkcs.PKCSObjectIdentifiers;
import org.bjca.asn1.x509.AlgorithmIdentifier;
import org.bjca.asn1.x509.TBSCertificateStructure;
import org.bjca.asn1.x509.X509ObjectIdentifiers;
import org.bjca.jce.fastparser.DerUtil;

public class GenericCertificate extends ASN1Encodable implements
		 X509ObjectIdentifiers, PKCSObjectIdentifiers{

	public byte[] certBytes;

	public String subject;
	public String ser_number;
	public String issuer_subject;
	public String start_time;
	public String end_time;
	public String X509Certificate_cert;

	public ASN1Sequence seq;
	public TBSCertificateStructure tbsCert;
	public AlgorithmIdentifier sigAlgId;
	public DERBitString sig;


	public GenericCertificate(byte[] cert) {
		certBytes = cert;

		try {
			// A parse failure prints the stack trace and leaves seq null, so the object is still
			// built, with no parsed parts.
			seq=(ASN1Sequence)DerUtil.writeBytesToDERObj(cert);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(seq != null && seq.size()==3){
			tbsCert=TBSCertificateStructure.getInstance(seq.getObjectAt(0));
			sigAlgId=AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
			sig=DERBitString.getInstance(seq.getObjectAt(2));
		}
	}

	
	public String getSubject() {
		if(tbsCert == null){
			return null;
		}
		try {
			subject = tbsCert.getSubject().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSer_number() {
		if(tbsCert == null){
			return null;
		}
		try {
			// The serial is rendered in lowercase hex without leading zeros; for example, 255
			// becomes "ff".
			ser_number = tbsCert.getSerialNumber().getValue().toString(16);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ser_number;
	}

	public void setSer_number(String ser_number) {
		this.ser_number = ser_number;
	}

	public String getIssuer_subject() {
		if(tbsCert == null){
			return null;
		}
		try {
			issuer_subject = tbsCert.getIssuer().toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issuer_subject;
	}

	public void setIssuer_subject(String issuer_subject) {
		this.issuer_subject = issuer_subject;
	}

	public String getStart_time() {
		if(tbsCert == null){
			return null;
		}
		// Dates come out as fourteen digits from year to second, formatted in the JVM's default
		// time zone.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			start_time = dateformat.format(tbsCert.getStartDate().getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		if(tbsCert == null){
			return null;
		}
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			end_time = dateformat.format(tbsCert.getEndDate().getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getX509Certificate_cert() {
		return X509Certificate_cert;
	}

	@Override
	public String toString() {
		return "GenericCertificate [subject=" + subject + ", ser_number="
				+ ser_number + ", issuer_subject=" + issuer_subject
				+ ", start_time=" + start_time + ", end_time=" + end_time
				+ ", X509Certificate_cert=" + X509Certificate_cert + "]";
	}

	public void setX509Certificate_cert(String x509Certificate_cert) {
		X509Certificate_cert = x509Certificate_cert;
	}


	@Override
	public DERObject toASN1Object() {
		// Returns null, so this class supplies no ASN.1 form of its own.
		return null;
	}
}
