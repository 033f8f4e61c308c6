/*
 * Checks how GwClient.getInstance picks GwClientInfo from the user name, and how that client works
 * against the middleware endpoint of the shared server. Calls pass an empty gateway URL, since
 * this client posts to the URL read from zalmeno.asb.infomiddleware.url. The tests then check that
 * middleware faults come back as GWReturn status, return code and description, and that a wrong
 * middleware password gives a generic error.
 */
package zalmeno.asb.gw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zalmeno.asb.gw.StandIns.OTP;
import static zalmeno.asb.gw.StandIns.PIN;
import static zalmeno.asb.gw.StandIns.USER;
import static zalmeno.asb.gw.StandIns.identity;

import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.arubapec.signservice.Auth;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.CertsListRequest;
import it.arubapec.signservice.GWReturn;
import it.arubapec.signservice.SignRequest;
import it.arubapec.signservice.SignResponse;
import it.arubapec.signservice.TempPwdRequest;
import it.arubapec.signservice.TempPwdResponse;

import org.junit.jupiter.api.Test;

class GwClientInfoTest {

	static final String MW = StandIns.HTTP.url() + "/infomiddleware";

	/**
	 * The seventh argument, the user name, decides which client getInstance builds.
	 */
	static GwClientI forUser(String username) {
		return GwClient.getInstance(new UrlClient(), null, null, null, false, false, username);
	}

	static SignRequest signRequest(Auth identity) throws Exception {
		SignRequest request = new SignRequest();
		request.setIdentity(identity);
		request.setDataToSign(StandIns.hash("documento"));
		return request;
	}

	static TempPwdRequest tempPwdRequest(Auth identity) {
		TempPwdRequest request = new TempPwdRequest();
		request.setIdentity(identity);
		return request;
	}

	/**
	 * All three fields are compared as one string, so a failure shows them together; a null code
	 * prints as null.
	 */
	static void assertReturn(String status, String code, String description, GWReturn ret) {
		assertEquals(status + " " + code + " " + description,
				ret.getStatus() + " " + ret.getReturn_code() + " " + ret.getDescription());
	}

	@Test
	void clientChoice() {
		assertEquals(MW, assertInstanceOf(GwClientInfo.class, forUser(USER)).getInfoMiddlewareUrl());
		assertInstanceOf(GwClientDefault.class, forUser("AMARIOROSSI000001"));
		// Only USER matches the default format: changing its first letter, dropping its digits or
		// passing null all give GwClientDefault.
		assertInstanceOf(GwClientDefault.class, forUser("IMARIOROSSI"));
		assertInstanceOf(GwClientDefault.class, forUser(null));
		// The userformat property replaces the default pattern when the client is built; it is
		// cleared in finally so later tests see the default again.
		System.setProperty("zalmeno.asb.infomiddleware.userformat", "^I[a-z]+$");
		try {
			assertInstanceOf(GwClientInfo.class, forUser("Imario"));
			assertInstanceOf(GwClientDefault.class, forUser(USER));
		} finally {
			System.clearProperty("zalmeno.asb.infomiddleware.userformat");
		}
		// An empty middleware URL makes even USER fall back to GwClientDefault.
		System.setProperty("zalmeno.asb.infomiddleware.url", "");
		try {
			assertInstanceOf(GwClientDefault.class, forUser(USER));
		} finally {
			// Restored rather than cleared, because StandIns sets it only once, in its static
			// block.
			System.setProperty("zalmeno.asb.infomiddleware.url", MW);
		}
	}

	@Test
	void signatureVerifiesWithMiddlewareCertificate() throws Exception {
		GwClientI client = forUser(USER);
		CertsListRequest certsRequest = new CertsListRequest();
		certsRequest.setIdentity(identity(USER, null, null));
		CertListResponse certs = client.certlistop("", certsRequest);
		assertEquals("AS0INFO", certs.getCertlist()[0].getId());
		SignRequest request = signRequest(identity(USER, PIN, OTP));
		SignResponse signed = client.signop("", request);
		assertReturn("OK", "0000", "OK", signed);
		assertTrue(StandIns.verifies(certs.getCertlist()[0].getContent(), request.getDataToSign(), signed.getSignData()));
	}

	@Test
	void temporaryPasswordIsANewToken() throws Exception {
		GwClientI client = forUser(USER);
		TempPwdResponse first = client.temppwd("", tempPwdRequest(identity(USER, PIN, OTP)));
		assertEquals("OK", first.getStatus());
		assertNotEquals(first.getTmppwd(), client.temppwd("", tempPwdRequest(identity(USER, PIN, OTP))).getTmppwd());
	}

	@Test
	void faultsBecomeGatewayErrors() throws Exception {
		GwClientI client = forUser(USER);
		// Unknown user gives status KO-INFOSESSION with code 0001; wrong password KO with 0002;
		// wrong OTP KO with 0003 and the middleware's own text.
		assertReturn("KO-INFOSESSION", "0001", "KO-INVALID USER", client.signop("", signRequest(identity("INESSUNO", PIN, OTP))));
		assertReturn("KO", "0002", "KO-INVALID PASSWORD", client.signop("", signRequest(identity(USER, "sbagliata", OTP))));
		assertReturn("KO", "0003", "Otp Credential Invalido Or Blocked",
				client.signop("", signRequest(identity(USER, PIN, "000000"))));
		assertReturn("KO", null, "KO-INVALID USER", client.temppwd("", tempPwdRequest(identity("INESSUNO", PIN, OTP))));
		assertReturn("KO", null, "KO-INVALID PASSWORD", client.temppwd("", tempPwdRequest(identity(USER, "sbagliata", OTP))));
		CertsListRequest certsRequest = new CertsListRequest();
		certsRequest.setIdentity(identity("INESSUNO", null, null));
		assertReturn("KO", "0001", "KO-INVALID USER", client.certlistop("", certsRequest));
		// This client offers no sessions; create_session answers KO-NOT IMPLEMENTED.
		assertEquals("KO-NOT IMPLEMENTED", client.create_session("", identity(USER, PIN, OTP)));
	}

	@Test
	void wrongMiddlewareCredentialsGiveGenericError() throws Exception {
		// The URLCredentials given here are used for the middleware in place of the mwuser/mwpwd
		// properties, so the server refuses them and signop answers KO 0001 Errore generico.
		GwClientI client = new GwClientInfo(new UrlClient(), null, new URLCredentials("mwuser", "sbagliata", null, null),
				null, false, false);
		assertReturn("KO", "0001", "Errore generico", client.signop("", signRequest(identity(USER, PIN, OTP))));
	}
}
