package zalmeno.asb.gw;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.certdb.CertDBException;
import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.actalis.ellips.capi.http.arubautils.rest.RestClient;
import it.actalis.ellips.capi.http.arubautils.rest.RestResponse;
import it.arubapec.signservice.ArssAudit;
import it.arubapec.signservice.Auth;
import it.arubapec.signservice.AutomaticSignatureControl;
import it.arubapec.signservice.AutomaticSignatureControlReturn;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.CertsListRequest;
import it.arubapec.signservice.CertsListRequestAuth;
import it.arubapec.signservice.CloseSessionRequest;
import it.arubapec.signservice.CredentialListQuery;
import it.arubapec.signservice.CredentialListReturn;
import it.arubapec.signservice.GWReturn;
import it.arubapec.signservice.RetriveCredential;
import it.arubapec.signservice.RetriveCredentialReturn;
import it.arubapec.signservice.SendCredential;
import it.arubapec.signservice.SessionSignRequest;
import it.arubapec.signservice.SignRequest;
import it.arubapec.signservice.SignResponse;
import it.arubapec.signservice.StrongCredential;
import it.arubapec.signservice.TempPwdRequest;
import it.arubapec.signservice.TempPwdRequestEx;
import it.arubapec.signservice.TempPwdResponse;
import it.arubapec.signservice.TempPwdResponseEx;
import it.arubapec.signservice.TestCredential;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client REST JSON verso il gateway di firma remota
 *
 */
public class GwClientDefault extends GwClientI {
	/**
	 * Fallback logger, used when the constructors receive a null logger.
	 */
	private static final Logger defaultLogger = LoggerFactory.getLogger(GwClientDefault.class.getName());
	/**
	 * Static, so each construction replaces the logger for every instance of this class, not only
	 * the new one.
	 */
	private static Logger logger = null;
	/**
	 * Kept only as given; the HTTP work goes through rsclient, which is built from this same
	 * client.
	 */
	UrlClient client;

	/**
	 * Single REST transport shared by all operations; it is built once in the constructor with the
	 * certificate store and the certificate-check flag.
	 */
	RestClient rsclient = null;

	/**
	 * Configured in the constructor before any writer or reader is derived from it, so all of them
	 * share the NON_NULL and single-value-as-array settings.
	 */
	ObjectMapper mapper = new ObjectMapper();
	/**
	 * Untyped writer, used for requests that have no dedicated typed writer (close_session,
	 * create_session, temppwd, arssaudit, temppwd_ext, send_credential, verify_credential,
	 * verify_otp, retrive_credential).
	 */
	ObjectWriter writer = null;
	ObjectWriter writer_signreq = null;
	ObjectWriter writer_ses_signreq = null;
	ObjectWriter writer_certlist = null;
	ObjectWriter writer_certlist_auth = null;
	ObjectWriter writer_auto_sign_control = null;
	ObjectWriter writer_credentials_query = null;
	ObjectWriter writer_auth_methods = null;
	ObjectWriter writer_authext_methods = null;
	ObjectWriter writer_credential_list_return = null;
	ObjectWriter writer_testcredential = null;

	/**
	 * Shared by certlistop and certlistopauth, since both replies are read as CertListResponse.
	 */
	ObjectReader reader_certlist = null;
	ObjectReader reader_signresponse = null;
	ObjectReader reader_tmppwdext = null;
	ObjectReader reader_tmppwd = null;
	ObjectReader reader_auto_sign_control = null;
	ObjectReader reader_retrive_credential = null;
	/**
	 * Reads the auth_methods reply; with ACCEPT_SINGLE_VALUE_AS_ARRAY, a bare JSON string is also
	 * accepted and becomes a one-element array.
	 */
	ObjectReader reader_string_array = null;
	ObjectReader reader_credential_list_return = null;

	/**
	 * Reads the generic gateway result returned by test_otp.
	 */
	ObjectReader reader_gwreturn = null;

	/**
	 * Set only from the zalmeno.asb.gw.debug system property; when true, every operation logs the
	 * masked request and the raw reply.
	 */
	boolean debug = false;

	/**
	 * Passed unchanged to every sendRawJson call, so all operations authenticate the same way; it
	 * may be null, as it is in the one-argument constructor.
	 */
	URLCredentials cred;

	/**
	 * When true, any non-HTTPS base URL is rejected, including loopback hosts; when false, plain
	 * HTTP is allowed only for localhost and 127.0.0.1.
	 */
	boolean enforcemode;

	/**
	 * Crea un nuovo gestore per interrogare il servizio
	 *
	 * @param client
	 * @throws CertDBException
	 */
	public GwClientDefault(UrlClient client) throws CertDBException {
		// Uses the default logger, no credentials, no certificate store, false for the
		// certificate-check flag, and enforcemode true, so until setEnforceMode(false) is called
		// only HTTPS base URLs are accepted.
		this(client, defaultLogger, null, null, false, true);
	}

	/**
	 * Crea un nuovo gestore per interrogare il servizio
	 *
	 * @param client      Instanza del client http da utilizzare
	 * @param logger      Logger
	 * @param cred        Credenziali da utilizzare eventualmente per autenticarsi con
	 *                    il client
	 * @param cdb         Certificati radice dei server
	 * @param ignorecert  flag passato al RestClient per la verifica dei certificati
	 * @param enforcemode se true rifiuta ogni connessione non HTTPS, anche verso
	 *                    localhost
	 */
	public GwClientDefault(UrlClient client, Logger logger, URLCredentials cred, CertDB cdb, boolean ignorecert,
			boolean enforcemode) {

		this.client = client;
		// A null logger falls back to defaultLogger, so the static logger field is never left null
		// after construction.
		if (logger != null) {
			GwClientDefault.logger = logger;
		} else {
			GwClientDefault.logger = defaultLogger;
		}
		this.cred = cred;
		this.enforcemode = enforcemode;
		// The certificate store and the ignorecert flag are handed to RestClient as they are; this
		// class does not use them again.
		rsclient = new RestClient(client, cdb, ignorecert);
		// Null fields of request objects are left out of the JSON entirely instead of being sent
		// as null.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// accetta un singolo valore dove e' atteso un array
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		// Writers and readers take a snapshot of the mapper configuration when they are created,
		// so the two configuration calls above must come first; settings applied after this point
		// would not reach them.
		writer = mapper.writer();
		writer_signreq = mapper.writerFor(SignRequest.class);
		writer_ses_signreq = mapper.writerFor(SessionSignRequest.class);
		writer_certlist = mapper.writerFor(CertsListRequest.class);
		writer_certlist_auth = mapper.writerFor(CertsListRequestAuth.class);

		writer_auto_sign_control = mapper.writerFor(AutomaticSignatureControl.class);
		writer_credentials_query = mapper.writerFor(CredentialListQuery.class);
		writer_auth_methods = mapper.writerFor(Auth.class);
		writer_credential_list_return = mapper.writerFor(CredentialListReturn.class);
		writer_testcredential=mapper.writerFor(TestCredential.class);

		reader_certlist = mapper.readerFor(CertListResponse.class);
		reader_signresponse = mapper.readerFor(SignResponse.class);
		reader_tmppwdext = mapper.readerFor(TempPwdResponseEx.class);
		reader_tmppwd = mapper.readerFor(TempPwdResponse.class);
		reader_auto_sign_control = mapper.readerFor(AutomaticSignatureControlReturn.class);
		reader_retrive_credential = mapper.readerFor(RetriveCredentialReturn.class);
		reader_string_array = mapper.readerFor(String[].class);
		reader_credential_list_return = mapper.readerFor(CredentialListReturn.class);

		reader_gwreturn = mapper.readerFor(GWReturn.class);

		// Only the exact string "true" enables debug logging; any other value, for example "TRUE"
		// or "1", leaves it false, and a missing property keeps the default false.
		if (System.getProperties().getProperty("zalmeno.asb.gw.debug") != null) {
			this.debug = System.getProperties().getProperty("zalmeno.asb.gw.debug").equals("true");
		}

	}

	/**
	 * Changes the transport check for every later call on this instance; calls already past their
	 * check are not affected.
	 */
	@Override
	public void setEnforceMode(boolean enforce) {
		enforcemode = enforce;

	}

	/**
	 * Serializes the SignRequest with its typed writer, posts it to baseurl/signop and reads the
	 * reply as a SignResponse. The flow shown here (transport check, send, optional debug log,
	 * null check, read, wrap) is repeated by every operation below, which differ only in path,
	 * writer and reader.
	 */
	@Override
	public SignResponse signop(String baseurl, SignRequest request) throws IOException {
		// A base URL that starts with HTTPS in any case skips the check entirely and is never
		// parsed here.
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			// Parsing happens outside the try block, so a malformed URL raises
			// MalformedURLException, itself an IOException, directly instead of being wrapped as
			// "Impossibile Interrogare il server".
			URL url = new URL(baseurl);
			// Enforce mode is tested before the host, so in that mode even a plain-HTTP loopback
			// URL is refused.
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			// The empty branch lets plain HTTP through only for these two exact host strings; any
			// other host, including another spelling of loopback, is refused below.
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		SignResponse response = new SignResponse();

		try {
			byte[] object = writer_signreq.writeValueAsBytes(request);
			// The same credentials object is sent with every operation; the endpoint path is
			// appended without checking whether baseurl already ends with a slash.
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/signop", object, cred);
			if (debug) {
				// The request is logged only after masking, while the reply data is logged as
				// received.
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			// A reply without data is turned into an IOException carrying the transport message;
			// the catch below then wraps it once more.
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {

				response = reader_signresponse.readValue(restResp.getResponseData());

				return response;

			}
		} catch (Exception ex) {
			// Catches everything, including the IOException thrown just above and JSON mapping
			// errors, so callers always see one wrapper whose cause holds the real error.
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Same flow as signop for a session-based request: SessionSignRequest through its own typed
	 * writer, posted to baseurl/signop2, reply read with the same SignResponse reader.
	 */
	@Override
	public SignResponse signop2(String baseurl, SessionSignRequest request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		SignResponse response = new SignResponse();

		try {

			byte[] object = writer_ses_signreq.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/signop2", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {

				response = reader_signresponse.readValue(restResp.getResponseData());

				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Posts a CertsListRequest to baseurl/certlistop and reads the reply as CertListResponse.
	 */
	@Override
	public CertListResponse certlistop(String baseurl, CertsListRequest request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		CertListResponse response = new CertListResponse();
		try {
			byte[] object = writer_certlist.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/certlistop", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_certlist.readValue(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Authenticated variant of certlistop: it posts a CertsListRequestAuth to
	 * baseurl/certlistopauth and reads the reply with the same CertListResponse reader.
	 */
	@Override
	public CertListResponse certlistopauth(String baseurl, CertsListRequestAuth request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		CertListResponse response = null;
		try {
			byte[] object = writer_certlist_auth.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/certlistopauth", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_certlist.readValue(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Posts the request through the untyped writer to baseurl/close_session and returns the reply
	 * body as a String, without parsing it as JSON.
	 */
	@Override
	public String close_session(String baseurl, CloseSessionRequest request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(request);

			RestResponse restResp = rsclient.sendRawJson(baseurl + "/close_session", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Posts the Auth identity through the untyped writer, not writer_auth_methods, to
	 * baseurl/create_session and returns the raw reply text, which the caller interprets.
	 */
	@Override
	public String create_session(String baseurl, Auth identity) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(identity);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/create_session", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Posts a TempPwdRequest through the untyped writer to baseurl/temppwd and reads the reply as
	 * TempPwdResponse.
	 */
	@Override
	public TempPwdResponse temppwd(String baseurl, TempPwdRequest request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		TempPwdResponse response = new TempPwdResponse();
		try {

			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/temppwd", object, cred);

			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_tmppwd.readValue(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts the audit request through the untyped writer to baseurl/arssaudit and returns the
	 * reply body as a String.
	 */
	@Override
	public String arssaudit(String baseurl, ArssAudit request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/arssaudit", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {

				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;
			}

		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Extended temporary-password call: it posts the request through the untyped writer to
	 * baseurl/temppwd_ext and reads the reply with the TempPwdResponseEx reader.
	 */
	@Override
	public TempPwdResponseEx temppwd_ext(String baseurl, TempPwdRequestEx request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		TempPwdResponseEx response = new TempPwdResponseEx();

		try {
			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/temppwd_ext", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_tmppwdext.readValue(restResp.getResponseData());
				return response;
			}

		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts a SendCredential through the untyped writer to baseurl/send_credential and returns the
	 * reply body as a String.
	 */
	@Override
	public String send_credential(String baseurl, SendCredential request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/send_credential", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Posts a StrongCredential to baseurl/verify_credential and returns the reply text.
	 */
	@Override
	public String verify_credential(String baseurl, StrongCredential request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/verify_credential", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);
		}
	}

	/**
	 * Takes the same StrongCredential type as verify_credential but posts it to
	 * baseurl/verify_otp, returning the reply text.
	 */
	@Override
	public String verify_otp(String baseurl, StrongCredential request) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String response = null;
		try {
			byte[] object = writer.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/verify_otp", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = new String(restResp.getResponseData());
				return response;
			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts an AutomaticSignatureControl through its typed writer to
	 * baseurl/enable_automatic_signature and reads the reply as AutomaticSignatureControlReturn.
	 */
	@Override
	public AutomaticSignatureControlReturn enable_automatic_signature(String baseurl, AutomaticSignatureControl request)
			throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		AutomaticSignatureControlReturn response = new AutomaticSignatureControlReturn();

		try {
			byte[] object = writer_auto_sign_control.writeValueAsBytes(request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/enable_automatic_signature", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_auto_sign_control.readValue(restResp.getResponseData());
				return response;

			}

		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts the RetriveCredential request through the untyped writer to baseurl/retrive_credential
	 * and reads the reply as RetriveCredentialReturn.
	 */
	@Override
	public RetriveCredentialReturn retrive_credential(String baseurl, RetriveCredential retrive_request)
			throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		RetriveCredentialReturn response = new RetriveCredentialReturn();

		try {
			byte[] object = writer.writeValueAsBytes(retrive_request);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/retrive_credential", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_retrive_credential.readValue(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts the Auth identity through its typed writer to baseurl/auth_methods and reads the reply
	 * as a String array; a reply holding a single JSON string becomes an array of length one.
	 */
	@Override
	public String[] auth_methods(String baseurl, Auth identity) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		String[] response = null;

		try {
			byte[] object = writer_auth_methods.writeValueAsBytes(identity);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/auth_methods", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
			}

			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_string_array.readValue(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * No middleware URL is held by this client, so the result is always an empty string, whatever
	 * base URLs the operations use.
	 */
	@Override
	public String getInfoMiddlewareUrl() {
		return "";
	}

	/**
	 * Posts a CredentialListQuery to baseurl/credentials_query and reads the reply as
	 * CredentialListReturn.
	 */
	@Override
	public CredentialListReturn credentials_query(String baseurl, CredentialListQuery credential_query)
			throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		CredentialListReturn response = new CredentialListReturn();
		try {
			byte[] object = writer_credentials_query.writeValueAsBytes(credential_query);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/credentials_query", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
				// This repeats the masked request at debug level; it is still logged only when the
				// debug flag is on.
				logger.debug("{}", obfuscatePassword(object));
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_credential_list_return.readValue(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Posts a TestCredential through its typed writer to baseurl/test_otp and reads the reply as a
	 * GWReturn.
	 */
	@Override
	public GWReturn test_otp(String baseurl, TestCredential test_credential) throws IOException {
		if (!baseurl.toUpperCase().startsWith("HTTPS")) {
			URL url = new URL(baseurl);
			if (enforcemode) {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
			if (url.getHost().equals("localhost") || url.getHost().equals("127.0.0.1")) {

			} else {
				logger.error("Tentativo di connessione a un GW non sicuro");
				throw new IOException("Remote signature Must Be Secure...");
			}
		}
		GWReturn response = new GWReturn();
		try {
			byte[] object = writer_testcredential.writeValueAsBytes(test_credential);
			RestResponse restResp = rsclient.sendRawJson(baseurl + "/test_otp", object, cred);
			if (debug) {
				logger.info("{}", obfuscatePassword(object));
				logger.info("{}", restResp.getResponseData());
				logger.debug("{}", obfuscatePassword(object));
			}
			if (restResp.getResponseData() == null) {
				logger.error("Nessun risposta dal server: " + restResp.getMessage());
				throw new IOException(restResp.getMessage());
			} else {
				response = reader_gwreturn.readValue(restResp.getResponseData());
				return response;

			}
		} catch (Exception ex) {
			throw new IOException("Impossibile Interrogare il server", ex);

		}
	}

	/**
	 * Decodes the JSON request as UTF-8 and masks the first quoted value after each known key, in
	 * this order: userPWD, delegated_password, otpPwd, newpassword, applicationpassword, value.
	 * Each offset passed to replaceToken is the key length plus 3, which skips the key, its
	 * closing quote, the colon and the value's opening quote in compact JSON; for example,
	 * "userPWD" is 7 characters, giving 10. Only the first occurrence of each key is handled. Any
	 * exception during masking makes the method return an empty string instead of the request
	 * text.
	 */
	private String obfuscatePassword(byte[] request) {
		String strReturn = new String(request, StandardCharsets.UTF_8);
		try {
			int i = 0;
			if ((i = strReturn.indexOf("userPWD")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 10, strReturn);
			}
			if ((i = strReturn.indexOf("delegated_password")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 21, strReturn);
			}
			if ((i = strReturn.indexOf("otpPwd")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 9, strReturn);
			}
			if ((i = strReturn.indexOf("newpassword")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 14, strReturn);
			}
			if ((i = strReturn.indexOf("applicationpassword")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 22, strReturn);
			}

			// "value" is matched anywhere in the text, so this also fires when the substring
			// appears inside another key or value.
			if ((i = strReturn.indexOf("value")) != -1) {
				// search end of token
				strReturn = replaceToken(i, 8, strReturn);
			}

			return strReturn;
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Takes the value from index+tokenSize up to the next quote-comma, or, when the rest of the
	 * text has none, up to the next quote-brace. It then replaces every quoted occurrence of that
	 * value in the whole string with five asterisks. Example: in {"userPWD":"abc","x":1}, index is
	 * 2 and the value starts at 12; the rest "abc","x":1} has a quote-comma at offset 3, so the
	 * value is abc and the result is {"userPWD":"*****","x":1}.
	 */
	private String replaceToken(int index, int tokenSize, String strReturn) {
		String password;
		String toEnd = "\",";
		if (strReturn.substring(index + tokenSize).indexOf("\",") == -1) {
			toEnd = "\"}";

		}
		password = strReturn.substring(index + tokenSize,
				index + tokenSize + strReturn.substring(index + tokenSize).indexOf(toEnd));
		strReturn = strReturn.replace("\"" + password + "\"", "\"" + "*****" + "\"");
		return strReturn;
	}

}
