/*
 * Stand-in (non il servizio reale) del gateway di firma remota (REST JSON: POST <url>/gw/<operazione>) e del
 * middleware di firma InfoCert (SOAP: POST <url>/infomiddleware, con credenziali HTTP basic), su 127.0.0.1.
 * Per i test e l'esempio. Ogni risposta e' calcolata dalla richiesta: firme vere con la chiave dell'utente,
 * il suo certificato, sessioni, password temporanee e token nuovi, KO per utente, password o OTP errati.
 * Utenti, chiavi e certificati: stubs/server/users.p12 (password "changeit"), creato una volta con keytool.
 */
package standin;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import it.arubapec.signservice.AutomaticSignatureControlReturn;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.Certificato;
import it.arubapec.signservice.CredentialListReturn;
import it.arubapec.signservice.GWReturn;
import it.arubapec.signservice.RetriveCredentialReturn;
import it.arubapec.signservice.SignResponse;
import it.arubapec.signservice.TempPwdResponseEx;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SignServiceStandIn {

	private static final char[] STOREPWD = "changeit".toCharArray();
	// utente, dominio, password (PIN), OTP, metodi di autenticazione; chiave e certificato in users.p12
	static final String[][] USERS = { { "IMARIOROSSI000001", "firma", "pin1234", "123456", "OTP,SMS" },
			{ "ALUCIABIANCHI0002", "firma", "pin5678", "654321", "OTP" } };
	// cosa chiede ogni operazione oltre a un utente noto
	private static final int PWD = 1, OTP = 2;
	private static final Map<String, Integer> CHECKS = Map.ofEntries(Map.entry("signop", PWD | OTP),
			Map.entry("create_session", PWD | OTP), Map.entry("certlistopauth", PWD), Map.entry("temppwd", PWD),
			Map.entry("temppwd_ext", PWD), Map.entry("verify_credential", PWD), Map.entry("verify_otp", OTP),
			Map.entry("test_otp", OTP), Map.entry("enable_automatic_signature", PWD | OTP),
			Map.entry("retrive_credential", PWD), Map.entry("credentials_query", PWD),
			Map.entry("sighHash", PWD | OTP), Map.entry("startTransactionSign", PWD | OTP));
	// operazioni del gateway che rispondono testo
	private static final Set<String> TEXT = Set.of("create_session", "close_session", "send_credential",
			"verify_credential", "verify_otp", "arssaudit");
	// fault del middleware per operazione: utente sconosciuto, PIN errato, OTP errato (codici 0001, 0002, 0003)
	private static final Map<String, String[][]> FAULTS = Map.of(
			"sighHash", new String[][] { { "GENE-0001", "PKBox generic error" },
					{ "GENE-0001", "Il PIN di firma non risulta corretto" }, { "GENE-0201", "Invalid OTP" } },
			"startTransactionSign", new String[][] { { "GENE-0201", "AccessDenied" },
					{ "GENE-0201", "Invalid PIN" }, { "GENE-0201", "Invalid OTP" } },
			"getCertificate", new String[][] { { "GENE-0102", "Nessun certificato trovato" } });
	private static final Map<String, String> RESULTS = Map.of("sighHash", "resultSignedHash", "getCertificate",
			"resultCertificate", "startTransactionSign", "startTransactionSignResult");

	private final KeyStore keystore = KeyStore.getInstance("PKCS12");
	private final ObjectMapper mapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);
	private final Map<String, String> sessions = new ConcurrentHashMap<>(); // id di sessione -> utente
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final String mwAuth;

	/** Avvia il server su una porta libera di 127.0.0.1; il middleware accetta solo mwUser/mwPwd. */
	public SignServiceStandIn(boolean https, String mwUser, String mwPwd) throws Exception {
		try (InputStream in = new FileInputStream("stubs/server/users.p12")) {
			keystore.load(in, STOREPWD);
		}
		mwAuth = "Basic " + Base64.getEncoder().encodeToString((mwUser + ":" + mwPwd).getBytes(StandardCharsets.UTF_8));
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
		if (https) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keystore, STOREPWD);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer httpsServer = HttpsServer.create(address, 0);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server = httpsServer;
		} else {
			server = HttpServer.create(address, 0);
		}
		server.createContext("/gw/", this::gateway);
		server.createContext("/infomiddleware", this::middleware);
		server.start();
	}

	public String url() {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void gateway(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring("/gw/".length());
		JsonNode req = mapper.readTree(ex.getRequestBody());
		JsonNode id = req.has("user") ? req : req.path("identity"); // create_session e auth_methods: Auth nuda
		Object answer;
		try {
			String[] user = op.equals("signop2") || op.equals("close_session") ? null
					: check(id.path("user").asText(), id.path("domain").asText(), id.path("userPWD").asText(),
							id.path("otpPwd").asText(), CHECKS.getOrDefault(op, 0));
			answer = answer(op, user, req);
		} catch (Refusal r) {
			GWReturn ko = new GWReturn();
			ko.setStatus("KO");
			ko.setReturn_code(r.code);
			ko.setDescription(r.getMessage());
			answer = TEXT.contains(op) || op.equals("auth_methods") ? r.getMessage() : ko;
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (answer == null) {
			reply(ex, 404, "text/plain", ("operazione sconosciuta: " + op).getBytes(StandardCharsets.UTF_8));
		} else if (TEXT.contains(op)) {
			reply(ex, 200, "text/plain", ((String) answer).getBytes(StandardCharsets.UTF_8));
		} else {
			reply(ex, 200, "application/json", mapper.writeValueAsBytes(answer));
		}
	}

	private Object answer(String op, String[] user, JsonNode req) throws Exception {
		switch (op) {
		case "signop":
		case "signop2":
			SignResponse signed = ok(new SignResponse());
			signed.setSignData(sign(op.equals("signop") ? user[0] : session(req), req.path("dataToSign").binaryValue()));
			return signed;
		case "create_session":
			String session = UUID.randomUUID().toString();
			sessions.put(session, user[0]);
			return session;
		case "close_session":
			session(req);
			sessions.remove(req.path("session_id").asText());
			return "OK";
		case "certlistop":
		case "certlistopauth":
			Certificato cert = new Certificato();
			cert.setId(user[0]);
			cert.setContent(keystore.getCertificate(user[0]).getEncoded());
			CertListResponse certs = ok(new CertListResponse());
			certs.setCertlist(new Certificato[] { cert });
			return certs;
		case "temppwd":
		case "temppwd_ext":
			TempPwdResponseEx tmp = ok(new TempPwdResponseEx());
			tmp.setTmppwd(String.format("%08d", random.nextInt(100000000)));
			return tmp;
		case "auth_methods":
			return user[4].split(",");
		case "send_credential":
		case "verify_credential":
		case "verify_otp":
		case "arssaudit":
			return "OK";
		case "test_otp":
			return ok(new GWReturn());
		case "enable_automatic_signature":
			return ok(new AutomaticSignatureControlReturn());
		case "retrive_credential":
			return ok(new RetriveCredentialReturn());
		case "credentials_query":
			return ok(new CredentialListReturn());
		default:
			return null;
		}
	}

	private String session(JsonNode req) throws Refusal {
		String user = sessions.get(req.path("session_id").asText());
		if (user == null) {
			throw new Refusal("0001", "KO-INVALID SESSION");
		}
		return user;
	}

	/** firma PKCS#1 v1.5 dei byte dati (l'hash) con la chiave dell'utente */
	private byte[] sign(String user, byte[] hash) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("NONEwithRSA");
		signature.initSign((PrivateKey) keystore.getKey(user, STOREPWD));
		signature.update(hash);
		return signature.sign();
	}

	private static <T extends GWReturn> T ok(T ret) {
		ret.setStatus("OK");
		ret.setReturn_code("0000");
		ret.setDescription("OK");
		return ret;
	}

	/** l'utente, se noto e se password e OTP richiesti sono giusti */
	private static String[] check(String user, String domain, String pwd, String otp, int checks) throws Refusal {
		for (String[] u : USERS) {
			if (u[0].equals(user) && u[1].equals(domain)) {
				if ((checks & PWD) != 0 && !u[2].equals(pwd)) {
					throw new Refusal("0002", "KO-INVALID PASSWORD");
				}
				if ((checks & OTP) != 0 && !u[3].equals(otp)) {
					throw new Refusal("0003", "KO-INVALID OTP");
				}
				return u;
			}
		}
		throw new Refusal("0001", "KO-INVALID USER");
	}

	private void middleware(HttpExchange ex) throws IOException {
		if (!mwAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"infomiddleware\"");
			reply(ex, 401, "text/plain", new byte[0]);
			return;
		}
		String xml;
		int status = 200;
		try {
			DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
			df.setNamespaceAware(true);
			Document doc = df.newDocumentBuilder().parse(ex.getRequestBody());
			String op = FAULTS.keySet().stream().filter(o -> doc.getElementsByTagNameNS("*", o).getLength() > 0)
					.findFirst().orElseThrow();
			Matcher id = Pattern.compile("\\[(.*)\\]_(.*)").matcher(text(doc, "identificativo"));
			id.matches();
			String result;
			try {
				String user = check(id.group(2), id.group(1), text(doc, "pinFirma"), text(doc, "numeroOtp"),
						CHECKS.getOrDefault(op, 0))[0];
				if (op.equals("sighHash")) {
					result = Base64.getEncoder().encodeToString(sign(user, Base64.getDecoder().decode(text(doc, "hashs"))));
				} else if (op.equals("getCertificate")) {
					result = Base64.getEncoder().encodeToString(keystore.getCertificate(user).getEncoded());
				} else {
					result = UUID.randomUUID().toString();
				}
				xml = "<ns2:" + op + "Response xmlns:ns2=\"http://signhash.webservice.ncfr.infocert.it/\"><"
						+ RESULTS.get(op) + ">" + result + "</" + RESULTS.get(op) + "></ns2:" + op + "Response>";
			} catch (Refusal r) {
				String[] fault = FAULTS.get(op)[Integer.parseInt(r.code) - 1];
				status = 500;
				xml = "<env:Fault><faultcode>env:Server</faultcode><faultstring>" + fault[1]
						+ "</faultstring><detail><ns2:WSFault xmlns:ns2=\"http://signhash.webservice.ncfr.infocert.it/\"><code>"
						+ fault[0] + "</code><message>" + fault[1] + "</message></ns2:WSFault></detail></env:Fault>";
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		reply(ex, status, "text/xml; charset=UTF-8",
				("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>" + xml
						+ "</env:Body></env:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private static String text(Document doc, String element) {
		return doc.getElementsByTagName(element).getLength() == 0 ? ""
				: doc.getElementsByTagName(element).item(0).getTextContent();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}
}
