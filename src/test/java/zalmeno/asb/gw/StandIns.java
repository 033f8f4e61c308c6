/*
 * Shared fixtures: one HTTP server per JVM, the user, PIN and OTP it accepts, an Auth builder, a
 * SHA-256 helper and a raw RSA check of signatures.
 */
package zalmeno.asb.gw;

import it.arubapec.signservice.Auth;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;

import standin.SignServiceStandIn;

/** Lo stand-in HTTP comune ai test; imposta il middleware prima che GwClient e GwClientInfo siano caricati. */
final class StandIns {

	static final String USER = "IMARIOROSSI000001", PIN = "pin1234", OTP = "123456";
	static final SignServiceStandIn HTTP;

	static {
		try {
			HTTP = new SignServiceStandIn(false, "mwuser", "mwpwd");
		} catch (Exception e) {
			// A failed start aborts class loading; any later use of StandIns then throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("zalmeno.asb.infomiddleware.url", HTTP.url() + "/infomiddleware");
		System.setProperty("zalmeno.asb.infomiddleware.user", "mwuser");
		System.setProperty("zalmeno.asb.infomiddleware.pwd", "mwpwd");
	}

	/**
	 * user, pwd or otp may be null; the domain is always firma.
	 */
	static Auth identity(String user, String pwd, String otp) {
		Auth identity = new Auth();
		identity.setUser(user);
		identity.setDomain("firma");
		identity.setUserPWD(pwd);
		identity.setOtpPwd(otp);
		return identity;
	}

	static byte[] hash(String text) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	}

	/** true se signature e' la firma di hash con la chiave del certificato (DER) */
	static boolean verifies(byte[] certificate, byte[] hash, byte[] signature) throws Exception {
		// NONEwithRSA does not hash again, so the hash argument is matched byte for byte against
		// what was signed.
		Signature check = Signature.getInstance("NONEwithRSA");
		check.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate)));
		check.update(hash);
		return check.verify(signature);
	}
}
