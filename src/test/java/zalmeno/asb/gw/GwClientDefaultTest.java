/*
 * Exercises the gateway operations of the client built by the six-argument GwClient.getInstance,
 * against the plain HTTP server that StandIns starts once per JVM, at its /gw path. Each test
 * fills request beans through StandIns.identity, calls the client and checks the returned status,
 * description or return code, for both accepted and wrong credentials. Some operations return a
 * bare String or String[] instead of a GWReturn, so their errors arrive as that text. All tests
 * share one server, so the sessions and temporary passwords they create stay on it for the whole
 * run.
 */
package zalmeno.asb.gw;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalmeno.asb.gw.StandIns.OTP;
import static zalmeno.asb.gw.StandIns.PIN;
import static zalmeno.asb.gw.StandIns.USER;
import static zalmeno.asb.gw.StandIns.identity;

import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.arubapec.signservice.ArssAudit;
import it.arubapec.signservice.AutomaticSignatureControl;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.CertsListRequest;
import it.arubapec.signservice.CertsListRequestAuth;
import it.arubapec.signservice.CloseSessionRequest;
import it.arubapec.signservice.CredentialListQuery;
import it.arubapec.signservice.RetriveCredential;
import it.arubapec.signservice.SendCredential;
import it.arubapec.signservice.SessionSignRequest;
import it.arubapec.signservice.SignRequest;
import it.arubapec.signservice.SignResponse;
import it.arubapec.signservice.StrongCredential;
import it.arubapec.signservice.TempPwdRequest;
import it.arubapec.signservice.TempPwdRequestEx;
import it.arubapec.signservice.TempPwdResponse;
import it.arubapec.signservice.TestCredential;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.slf4j.event.EventRecordingLogger;
import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.SubstituteLogger;

class GwClientDefaultTest {

	/**
	 * Reading StandIns.HTTP here triggers its class initialisation, so the server is up before any
	 * test runs.
	 */
	static final String GW = StandIns.HTTP.url() + "/gw";
	final GwClientI client = GwClient.getInstance(new UrlClient(), null, null, null, false, false);

	@Test
	void signatureVerifiesWithListedCertificate() throws Exception {
		CertsListRequest certsRequest = new CertsListRequest();
		certsRequest.setIdentity(identity(USER, null, null));
		// Listing certificates needs no PIN or OTP; the DER bytes of the first one are kept to
		// verify the signature and to compare with certlistopauth.
		byte[] cert = client.certlistop(GW, certsRequest).getCertlist()[0].getContent();
		SignRequest request = new SignRequest();
		request.setIdentity(identity(USER, PIN, OTP));
		request.setDataToSign(StandIns.hash("documento"));
		SignResponse signed = client.signop(GW, request);
		assertEquals("OK", signed.getStatus());
		assertTrue(StandIns.verifies(cert, request.getDataToSign(), signed.getSignData()));

		CertsListRequestAuth authRequest = new CertsListRequestAuth();
		authRequest.setIdentity(identity(USER, "sbagliata", null));
		// certlistopauth, unlike certlistop, checks the PIN: a wrong one yields the description
		// KO-INVALID PASSWORD, the right one the same certificate bytes.
		assertEquals("KO-INVALID PASSWORD", client.certlistopauth(GW, authRequest).getDescription());
		authRequest.setIdentity(identity(USER, PIN, null));
		assertArrayEquals(cert, client.certlistopauth(GW, authRequest).getCertlist()[0].getContent());
	}

	@Test
	void sessionSignsUntilClosed() throws Exception {
		// create_session returns a String that is the session id on success and the error text on
		// failure, so a wrong OTP comes back as KO-INVALID OTP.
		assertEquals("KO-INVALID OTP", client.create_session(GW, identity(USER, PIN, "000000")));
		SessionSignRequest request = new SessionSignRequest();
		request.setSession_id(client.create_session(GW, identity(USER, PIN, OTP)));
		request.setDataToSign(StandIns.hash("documento"));
		// signop2 carries no identity; the session id alone lets it sign.
		assertEquals("OK", client.signop2(GW, request).getStatus());
		CloseSessionRequest close = new CloseSessionRequest();
		close.setSession_id(request.getSession_id());
		assertEquals("OK", client.close_session(GW, close));
		assertEquals("KO-INVALID SESSION", client.signop2(GW, request).getDescription());
	}

	@Test
	void temporaryPasswords() throws Exception {
		TempPwdRequest request = new TempPwdRequest();
		request.setIdentity(identity(USER, PIN, null));
		TempPwdRequestEx requestEx = new TempPwdRequestEx();
		requestEx.setIdentity(request.getIdentity());
		String tmppwd = client.temppwd(GW, request).getTmppwd();
		// The temporary password is eight digits, and temppwd_ext with the same identity gives a
		// different one.
		assertTrue(tmppwd.matches("\\d{8}"));
		assertNotEquals(tmppwd, client.temppwd_ext(GW, requestEx).getTmppwd());
		request.setIdentity(identity(USER, "sbagliata", null));
		TempPwdResponse refused = client.temppwd(GW, request);
		assertEquals("KO", refused.getStatus());
		// A wrong PIN is reported as status KO with return code 0002, the same code
		// GwClientInfoTest expects for a wrong password on signop.
		assertEquals("0002", refused.getReturn_code());
	}

	@Test
	void credentialsAndOtp() throws Exception {
		assertArrayEquals(new String[] { "OTP", "SMS" }, client.auth_methods(GW, identity(USER, null, null)));
		// un solo valore dove e' atteso un array
		assertArrayEquals(new String[] { "KO-INVALID USER" }, client.auth_methods(GW, identity("ANESSUNO", null, null)));
		SendCredential send = new SendCredential();
		send.setIdentity(identity(USER, null, null));
		assertEquals("OK", client.send_credential(GW, send));
		StrongCredential strong = new StrongCredential();
		strong.setIdentity(identity(USER, PIN, OTP));
		assertEquals("OK", client.verify_credential(GW, strong));
		assertEquals("OK", client.verify_otp(GW, strong));
		TestCredential test = new TestCredential();
		test.setIdentity(strong.getIdentity());
		assertEquals("OK", client.test_otp(GW, test).getStatus());
		strong.setIdentity(identity(USER, "sbagliata", "000000"));
		test.setIdentity(strong.getIdentity());
		// With both PIN and OTP wrong, each operation reports a different credential:
		// verify_credential names the password, verify_otp the OTP, and test_otp returns code
		// 0003.
		assertEquals("KO-INVALID PASSWORD", client.verify_credential(GW, strong));
		assertEquals("KO-INVALID OTP", client.verify_otp(GW, strong));
		assertEquals("0003", client.test_otp(GW, test).getReturn_code());
	}

	@Test
	void automaticSignature() throws Exception {
		AutomaticSignatureControl control = new AutomaticSignatureControl();
		control.setIdentity(identity(USER, PIN, OTP));
		assertEquals("OK", client.enable_automatic_signature(GW, control).getStatus());
	}

	@Test
	void storedCredentials() throws Exception {
		RetriveCredential retrive = new RetriveCredential();
		retrive.setIdentity(identity(USER, PIN, null));
		assertEquals("OK", client.retrive_credential(GW, retrive).getStatus());
		CredentialListQuery query = new CredentialListQuery();
		query.setIdentity(retrive.getIdentity());
		assertEquals("OK", client.credentials_query(GW, query).getStatus());
	}

	@Test
	void audit() throws Exception {
		ArssAudit audit = new ArssAudit();
		audit.setIdentity(identity(USER, null, null));
		assertEquals("OK", client.arssaudit(GW, audit));
	}

	@Test
	void noServerIsAnIOException() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ArssAudit audit = new ArssAudit();
		audit.setIdentity(identity(USER, null, null));
		// Nothing listens on the port of the closed socket, so the failed POST reaches the caller
		// as an IOException from arssaudit rather than as a KO status.
		assertThrows(IOException.class, () -> client.arssaudit("http://127.0.0.1:" + port + "/gw", audit));
	}

	@Test
	void debugTraceHidesPasswords() throws Exception {
		LinkedBlockingQueue<SubstituteLoggingEvent> events = new LinkedBlockingQueue<>();
		System.setProperty("zalmeno.asb.gw.debug", "true");
		GwClientI traced = GwClient.getInstance(new UrlClient(),
				new EventRecordingLogger(new SubstituteLogger("trace", events, false), events), null, null, false, false);
		System.clearProperty("zalmeno.asb.gw.debug");
		StrongCredential strong = new StrongCredential();
		strong.setIdentity(identity(USER, PIN, OTP));
		traced.verify_credential(GW, strong);
		// Each event's argument array is printed and joined by newlines, so the log ends with the
		// arguments of the last event.
		String log = events.stream().map(e -> Arrays.toString(e.getArgumentArray())).collect(Collectors.joining("\n"));
		// PIN and OTP must appear only as five asterisks in the JSON trace, and the final trace
		// argument is the OK response.
		assertTrue(log.contains("\"userPWD\":\"*****\",\"otpPwd\":\"*****\""), log);
		assertFalse(log.contains(PIN) || log.contains(OTP), log);
		assertTrue(log.endsWith("[OK]"), log);
	}

	@Test
	void version() {
		assertEquals("1.4.0", Version.getVersion());
	}
}
