/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * Certificate: un certificato X.509 letto dal suo testo Base64.
 */
package it.actalis.ellips.capi.core;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

public class Certificate {

	private final X509Certificate cert;

	public Certificate(byte[] base64) throws CertificateException {
		// il parser X.509 del JDK accetta solo DER o PEM, non il Base64 nudo
		byte[] der = Base64.getMimeDecoder().decode(base64);
		cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}

	public X509Certificate getInternalCert() {
		return cert;
	}
}
