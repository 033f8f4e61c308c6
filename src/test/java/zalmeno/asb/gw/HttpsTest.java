/*
 * Runs signop against a second, HTTPS server started once for the class and stopped after it, with
 * clients built from different TLS flags.
 */
package zalmeno.asb.gw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zalmeno.asb.gw.StandIns.OTP;
import static zalmeno.asb.gw.StandIns.PIN;
import static zalmeno.asb.gw.StandIns.USER;
import static zalmeno.asb.gw.StandIns.identity;

import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.arubapec.signservice.SignRequest;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.SignServiceStandIn;

class HttpsTest {

	static final String HTTP_GW = StandIns.HTTP.url() + "/gw";
	static SignServiceStandIn https;
	final SignRequest request = new SignRequest();

	@BeforeAll
	static void start() throws Exception {
		// true starts this server over HTTPS; its certificate is not one the JVM can verify, as
		// unverifiedCertificateIsRefused shows.
		https = new SignServiceStandIn(true, "mwuser", "mwpwd");
	}

	@AfterAll
	static void stop() {
		https.stop();
	}

	/**
	 * JUnit builds a new instance per test, so each test signs with a fresh request holding the
	 * same identity and hash.
	 */
	HttpsTest() throws Exception {
		request.setIdentity(identity(USER, PIN, OTP));
		request.setDataToSign(StandIns.hash("documento"));
	}

	@Test
	void enforceModeSignsOverHttps() throws Exception {
		GwClientI client = GwClient.getInstance(new UrlClient(), null, null, null, true, true);
		assertEquals("OK", client.signop(https.url() + "/gw", request).getStatus());
	}

	@Test
	void plainHttpOnlyToLocalhostOutsideEnforceMode() throws Exception {
		GwClientI client = GwClient.getInstance(new UrlClient(), null, null, null, true, true);
		assertThrows(IOException.class, () -> client.signop(HTTP_GW, request));
		client.setEnforceMode(false);
		assertEquals("OK", client.signop(HTTP_GW, request).getStatus());
		IOException refused = assertThrows(IOException.class, () -> client.signop("http://gateway.example/gw", request));
		assertEquals("Remote signature Must Be Secure...", refused.getMessage());
	}

	@Test
	void unverifiedCertificateIsRefused() {
		GwClientI client = GwClient.getInstance(new UrlClient(), null, null, null, false, true);
		// Without the fifth flag the TLS check fails and signop throws IOException.
		assertThrows(IOException.class, () -> client.signop(https.url() + "/gw", request));
	}
}
