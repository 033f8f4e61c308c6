/*
 * Esempio: avvia lo stand-in del gateway di firma (stubs/server) e, tramite GwClient.getInstance,
 * elenca il certificato di un utente e firma l'hash di un documento.
 * mvn -q test-compile exec:java   (mvn test-compile exec:java -Dzalmeno.asb.gw.debug=true mostra anche la traccia)
 */
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.arubapec.signservice.Auth;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.CertsListRequest;
import it.arubapec.signservice.SignRequest;
import it.arubapec.signservice.SignResponse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import standin.SignServiceStandIn;
import zalmeno.asb.gw.GwClient;
import zalmeno.asb.gw.GwClientI;

public class Example {

	public static void main(String[] args) throws Exception {
		// false starts the server over plain HTTP (HttpsTest passes true for its HTTPS one); the
		// two strings are the middleware credentials it checks, which StandIns mirrors in the
		// zalmeno.asb.infomiddleware.user and pwd properties.
		SignServiceStandIn standin = new SignServiceStandIn(false, "middleware", "middleware");
		// Every client call below takes this gateway URL as its first argument.
		String gw = standin.url() + "/gw";
		// http solo verso 127.0.0.1 e senza enforce mode; con https: enforcemode true
		GwClientI client = GwClient.getInstance(new UrlClient(), null, null, null, false, false);

		// One identity serves both calls; listing certificates needs only the user, while signop
		// is also sent the PIN and OTP.
		Auth identity = new Auth();
		identity.setUser("IMARIOROSSI000001");
		identity.setDomain("firma");
		identity.setUserPWD("pin1234");
		identity.setOtpPwd("123456");

		CertsListRequest certsRequest = new CertsListRequest();
		certsRequest.setIdentity(identity);
		CertListResponse certs = client.certlistop(gw, certsRequest);
		// Index 0 assumes the list holds at least one certificate; its content is DER, which the
		// X.509 factory parses directly.
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(certs.getCertlist()[0].getContent()));
		System.out.println("certlistop: " + certs.getStatus() + ", " + certs.getCertlist()[0].getId() + ": "
				+ cert.getSubjectX500Principal());

		SignRequest signRequest = new SignRequest();
		signRequest.setIdentity(identity);
		// What is signed is the 32-byte SHA-256 digest of the text, not the text itself.
		signRequest.setDataToSign(MessageDigest.getInstance("SHA-256")
				.digest("Documento da firmare".getBytes(StandardCharsets.UTF_8)));
		SignResponse signed = client.signop(gw, signRequest);
		// NONEwithRSA hashes nothing, so it checks the signature against the 32 digest bytes
		// exactly as they were sent to signop.
		Signature check = Signature.getInstance("NONEwithRSA");
		check.initVerify(cert);
		check.update(signRequest.getDataToSign());
		System.out.println("signop: " + signed.getStatus() + ", firma " + Base64.getEncoder().encodeToString(signed.getSignData()));
		System.out.println("la firma si verifica con il certificato: " + check.verify(signed.getSignData()));
		standin.stop();
	}
}
