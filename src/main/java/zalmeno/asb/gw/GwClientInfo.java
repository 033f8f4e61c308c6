/*
 * Implements the gateway client operations by posting SOAP envelopes to a signing middleware whose
 * address comes from a JVM system property. The sign, certificate and temporary-password calls all
 * follow one path. A *Xml helper builds the envelope with escaped user values, and the injected
 * UrlClient posts it with the stored credentials. The shared DocumentBuilderFactory parses the
 * reply, and the expected result element or a SOAP fault (mapped by getErrorReturn) is copied onto
 * the response bean. Each response starts as a generic KO failure, so an exception or an
 * unrecognised reply returns that default. The other overrides answer locally with fixed values
 * and make no network call.
 */
package zalmeno.asb.gw;

import zalmeno.asb.gw.bean.InfoErrorReturn;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.certdb.CertDBException;
import it.actalis.ellips.capi.core.Certificate;
import it.actalis.ellips.capi.http.arubautils.RequestData;
import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.actalis.ellips.capi.http.arubautils.UrlReturn;
import it.arubapec.signservice.ArssAudit;
import it.arubapec.signservice.Auth;
import it.arubapec.signservice.AutomaticSignatureControl;
import it.arubapec.signservice.AutomaticSignatureControlReturn;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.Certificato;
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

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/*
 CONFIGURATION PARAMETERS FOR INFOCERT MIDDLEWARE CLIENT FACADE.
 INFOMIDDLEWARE_URL
 jdk parameter example: -Dzalmeno.asb.infomiddleware.url=http://127.0.0.1:44444/signservice_ncfr/
 */

public class GwClientInfo extends GwClientI {

    /**
     * Fallback logger, used when no logger is passed to the constructor and for the warning raised
     * while configuring the parser factory.
     */
    private static final org.slf4j.Logger defaultLogger = LoggerFactory.getLogger(GwClientInfo.class.getName());
    /**
     * Static, so the logger given to the most recently constructed instance is the one every
     * instance writes to.
     */
    private static org.slf4j.Logger logger = null;
    /**
     * Transport for every middleware request; it is supplied by the constructor and used as is.
     */
    UrlClient client;
    /**
     * Read once when the class loads; every request is posted here whatever baseurl the caller
     * passes, and it stays null if the property is unset.
     */
    private static String infomiddleware_url = System.getProperty("zalmeno.asb.infomiddleware.url");
    /**
     * Default factory, hence not namespace-aware: tag lookups below match literal prefixed names
     * such as env:Fault, not namespace URIs.
     */
    private static DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();

    static {
        try {
            // middleware responses are plain SOAP: refuse DOCTYPE declarations to block external entities
            df.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // If the parser lacks this feature, only a warning is logged and parsing goes on with
            // the factory's default settings.
            defaultLogger.warn("Impossibile disabilitare DOCTYPE: " + e.getMessage());
        }
    }

    /**
     * Set per instance from the zalmeno.asb.gw.debug property; it is true only when the property
     * is exactly the text true, and false when the property is absent.
     */
    boolean debug = false;
    /**
     * Handed unchanged to every downloadUrl call; the single-argument constructor leaves it null.
     */
    URLCredentials cred;
    boolean enforcemode;

    /**
     * Delegates with the default logger, no credentials, no certificate database, ignorecert false
     * and enforce mode on.
     */
    public GwClientInfo(UrlClient client) throws CertDBException {
        this(client, defaultLogger, null, null, false, true);
    }

    /**
     * Replaces the class-wide logger, so building one instance changes the logger of every
     * existing instance; a null logger falls back to the default.
     */
    public GwClientInfo(UrlClient client, org.slf4j.Logger logger, URLCredentials cred, CertDB cdb, boolean ignorecert, boolean enforcemode) {
        this.client = client;
        if (logger != null) {
            GwClientInfo.logger = logger;
        } else {
            GwClientInfo.logger = defaultLogger;
        }
        this.cred = cred;
        this.enforcemode = enforcemode;

        if (System.getProperties().getProperty("zalmeno.asb.gw.debug") != null) {
            debug = System.getProperties().getProperty("zalmeno.asb.gw.debug").equals("true");
        }
    }

    @Override
    public void setEnforceMode(boolean enforce) {
        this.enforcemode = enforce;
    }

    @Override
    public SignResponse signop(String baseurl, SignRequest request) throws java.io.IOException {

        // Pre-filled as the generic failure 0001, so any path that doesn't reach a recognised
        // reply returns exactly this.
        SignResponse response = new SignResponse();
        response.setStatus("KO");
        response.setDescription("Errore generico");
        response.setReturn_code("0001");

        // The middleware identity is the domain in brackets followed by the user: domain d1 and
        // user u1 give [d1]_u1.
        String identificativo = "[" + request.getIdentity().getDomain() + "]_" + request.getIdentity().getUser();
        String numeroOtp = request.getIdentity().getOtpPwd();
        String pinFirma = request.getIdentity().getUserPWD();
        // The list only ever holds the single dataToSign value, so one hash is signed per call.
        List<byte[]> hashs = new ArrayList<byte[]>();
        // A missing dataToSign ends the call before any network traffic, returning the generic
        // failure.
        if (request.getDataToSign() != null) {
            byte[] hash = request.getDataToSign();
            hashs.add(hash);
        } else {
            response.setStatus("KO");
            response.setDescription("Errore generico");
            response.setReturn_code("0001");
            return response;
        }
        String strXml = "";

        InputStream xmlres = null;
        try {
            strXml = signopXml(identificativo, numeroOtp, pinFirma, hashs);
            RequestData rdata = new RequestData();
            // The request goes out with an empty SOAPAction and the envelope encoded as UTF-8
            // bytes.
            rdata.setSoapAction("");
            rdata.setType("SOAP");
            rdata.setPostdata(strXml.getBytes("UTF-8"));
            UrlReturn ret = client.downloadUrl(infomiddleware_url, rdata, cred);
            // Parsing goes ahead only when the status is OK, or when it is KO and an error body
            // came back (the way SOAP faults arrive). For example, KO with no error data is logged
            // and stays the generic failure.
            if (!ret.getStatus().equals("OK") && (!ret.getStatus().equals("KO") || ret.getErrordata() == null)) {
                logger.error("Chiamato metodo sighHash esito negativo status: " + ret.getStatus() + " status code: " + ret.getStatus_code() + " status message: " + ret.getStatusMessage());
                response.setStatus("KO");
                response.setDescription("Errore generico");
                response.setReturn_code("0001");
            } else {
                String strXmlRes = "";
                // A normal reply carries data; in the KO-with-body case the error body is parsed
                // instead. If both are null, building the String throws, and the catch returns the
                // generic failure.
                if (ret.getData() != null) {
                    strXmlRes = new String(ret.getData(), "UTF-8");
                } else {
                    strXmlRes = new String(ret.getErrordata(), "UTF-8");
                }
                xmlres = new ByteArrayInputStream(strXmlRes.getBytes(Charset.forName("UTF-8")));
                // A fresh builder from the shared factory carries the DOCTYPE refusal, so a reply
                // containing a DOCTYPE fails to parse and ends in the catch.
                DocumentBuilder db = df.newDocumentBuilder();
                Document doc = db.parse(xmlres);
                /* principio errori */
                if (doc.getElementsByTagName("env:Fault").getLength() > 0) {
                    InfoErrorReturn inforeturn = getErrorReturn(doc);
                    response.setStatus(inforeturn.getStatus());
                    response.setReturn_code(inforeturn.getReturn_code());
                    response.setDescription(inforeturn.getDescription());
                } else if (doc.getElementsByTagName("resultSignedHash").getLength() > 0) {
                    response.setStatus("OK");
                    response.setDescription("OK");
                    response.setReturn_code("0000");
                    response.setSignData(Base64.decode(doc.getElementsByTagName("resultSignedHash").item(0).getTextContent()));
                } else {
                    response.setStatus("KO");
                    response.setDescription("Generic error");
                    response.setReturn_code("0001");
                }
            }
        } catch (Exception ex) {
            response.setStatus("KO");
            response.setDescription("Errore generico");
            response.setReturn_code("0001");
            logger.error("Eccezione: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closing is best effort: an error while closing is swallowed and doesn't change the
            // response.
            if (xmlres != null) {
                try {
                    xmlres.close();
                } catch (Exception doNothing) {
                }
            }
        }
        return response;
    }

    @Override
    public SignResponse signop2(String baseurl, SessionSignRequest request) throws java.io.IOException {
        SignResponse response = new SignResponse();
        response.setStatus("KO");
        response.setReturn_code("0001");
        response.setDescription("NOT IMPLEMENTED");
        return response;

    }

    @Override
    public CertListResponse certlistop(String baseurl, CertsListRequest request) throws java.io.IOException {
        // Follows the same request, acceptance and fault-mapping path as signop, but the
        // certificate lookup needs only the identity, with no OTP or PIN.
        CertListResponse response = new CertListResponse();
        response.setStatus("KO");
        response.setDescription("Errore generico");
        response.setReturn_code("0001");

        // Uses the same bracketed domain-and-user identity format as the sign call.
        String identificativo = "[" + request.getIdentity().getDomain() + "]_" + request.getIdentity().getUser();
        String strXml = "";

        InputStream xmlres = null;
        try {
            strXml = certlistopXml(identificativo);
            RequestData rdata = new RequestData();
            rdata.setSoapAction("");
            rdata.setType("SOAP");
            rdata.setPostdata(strXml.getBytes("UTF-8"));
            UrlReturn ret = client.downloadUrl(infomiddleware_url, rdata, cred);
            // Same acceptance rule as the sign call: OK, or KO carrying an error body to parse.
            if (!ret.getStatus().equals("OK") && (!ret.getStatus().equals("KO") || ret.getErrordata() == null)) {
                logger.error("Chiamato metodo getCertificate esito negativo status: " + ret.getStatus() + " status code: " + ret.getStatus_code() + " status message: " + ret.getStatusMessage());
                response.setStatus("KO");
                response.setDescription("Errore generico");
                response.setReturn_code("0001");
            } else {
                String strXmlRes = "";
                if (ret.getData() != null) {
                    strXmlRes = new String(ret.getData(), "UTF-8");
                } else {
                    strXmlRes = new String(ret.getErrordata(), "UTF-8");
                }
                xmlres = new ByteArrayInputStream(strXmlRes.getBytes(Charset.forName("UTF-8")));
                // The factory's DOCTYPE refusal applies here too; a rejected reply ends in the
                // catch as the generic failure.
                DocumentBuilder db = df.newDocumentBuilder();
                Document doc = db.parse(xmlres);
                /* principio errori */
                if (doc.getElementsByTagName("env:Fault").getLength() > 0) {
                    InfoErrorReturn inforeturn = getErrorReturn(doc);
                    response.setStatus(inforeturn.getStatus());
                    response.setReturn_code(inforeturn.getReturn_code());
                    response.setDescription(inforeturn.getDescription());
                } else if (doc.getElementsByTagName("resultCertificate").getLength() > 0) {
                    response.setStatus("OK");
                    response.setDescription("OK");
                    response.setReturn_code("0000");
                    Certificate cer = new Certificate(doc.getElementsByTagName("resultCertificate").item(0).getTextContent().getBytes());
                    Certificato[] certs = new Certificato[1];
                    certs[0] = new Certificato();
                    certs[0].setContent(cer.getInternalCert().getEncoded());
                    certs[0].setId("AS0INFO");
                    response.setCertlist(certs);
                } else {
                    response.setStatus("KO");
                    response.setDescription("Generic error");
                    response.setReturn_code("0001");
                }
            }
        } catch (Exception ex) {
            response.setStatus("KO");
            response.setDescription("Errore generico");
            response.setReturn_code("0001");
            logger.error("Eccezione: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (xmlres != null) {
                try {
                    xmlres.close();
                } catch (Exception doNothing) {
                }
            }
        }
        return response;
    }

    @Override
    public CertListResponse certlistopauth(String baseurl, CertsListRequestAuth request) throws java.io.IOException {
        CertListResponse response = new CertListResponse();
        response.setStatus("KO");
        response.setDescription("Not implemented");
        response.setReturn_code("0001");
        return response;
    }

    @Override
    public String close_session(String baseurl, CloseSessionRequest request) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;

    }

    @Override
    public String create_session(String baseurl, Auth identity) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;
    }

    @Override
    public TempPwdResponse temppwd(String baseurl, TempPwdRequest request) throws java.io.IOException {
        // This response carries no return code: on every path only the status and the description
        // are set.
        TempPwdResponse response = new TempPwdResponse();
        response.setStatus("KO");
        response.setDescription("Errore generico");

        // Builds the same bracketed identity, and takes the OTP and signing PIN from the request
        // identity.
        String identificativo = "[" + request.getIdentity().getDomain() + "]_" + request.getIdentity().getUser();
        String numeroOtp = request.getIdentity().getOtpPwd();
        String pinFirma = request.getIdentity().getUserPWD();

        String strXml = "";

        InputStream xmlres = null;
        try {
            // Asks the middleware to start a signing transaction, using the identity, OTP and PIN.
            strXml = temppwdXml(identificativo, numeroOtp, pinFirma);
            RequestData rdata = new RequestData();
            rdata.setSoapAction("");
            rdata.setType("SOAP");
            rdata.setPostdata(strXml.getBytes("UTF-8"));
            UrlReturn ret = client.downloadUrl(infomiddleware_url, rdata, cred);
            if (!ret.getStatus().equals("OK") && (!ret.getStatus().equals("KO") || ret.getErrordata() == null)) {
                logger.error("Chiamato metodo startTransactionSign esito negativo status: " + ret.getStatus() + " status code: " + ret.getStatus_code() + " status message: " + ret.getStatusMessage());
                response.setStatus("KO");
                response.setDescription("Errore generico");
            } else {
                String strXmlRes = "";
                if (ret.getData() != null) {
                    strXmlRes = new String(ret.getData(), "UTF-8");
                } else {
                    strXmlRes = new String(ret.getErrordata(), "UTF-8");
                }
                xmlres = new ByteArrayInputStream(strXmlRes.getBytes(Charset.forName("UTF-8")));
                DocumentBuilder db = df.newDocumentBuilder();
                Document doc = db.parse(xmlres);
                /* principio errori */
                if (doc.getElementsByTagName("env:Fault").getLength() > 0) {
                    // Only the status and the description are copied from the mapped fault,
                    // because this response has no return code field set here.
                    InfoErrorReturn inforeturn = getErrorReturn(doc);
                    response.setStatus(inforeturn.getStatus());
                    response.setDescription(inforeturn.getDescription());
                } else if (doc.getElementsByTagName("startTransactionSignResult").getLength() > 0) {
                    response.setStatus("OK");
                    response.setDescription("OK");
                    response.setTmppwd(doc.getElementsByTagName("startTransactionSignResult").item(0).getTextContent());
                } else {
                    response.setStatus("KO");
                    response.setDescription("Generic error");
                }
            }
        } catch (Exception ex) {
            response.setStatus("KO");
            response.setDescription("Errore generico");
            logger.error("Eccezione: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (xmlres != null) {
                try {
                    xmlres.close();
                } catch (Exception doNothing) {
                }
            }
        }
        return response;
    }

    @Override
    public String arssaudit(String baseurl, ArssAudit request) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;
    }

    @Override
    public TempPwdResponseEx temppwd_ext(String baseurl, TempPwdRequestEx request) throws java.io.IOException {
        TempPwdResponseEx response = new TempPwdResponseEx();
        response.setStatus("KO");
        response.setDescription("NOT IMPLEMENTED");
        return response;
    }

    @Override
    public String send_credential(String baseurl, SendCredential request) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;
    }

    @Override
    public String verify_credential(String baseurl, StrongCredential request) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;
    }

    @Override
    public String verify_otp(String baseurl, StrongCredential request) throws java.io.IOException {
        String response = "KO-NOT IMPLEMENTED";
        return response;
    }

    @Override
    public AutomaticSignatureControlReturn enable_automatic_signature(String baseurl, AutomaticSignatureControl request) throws java.io.IOException {
        AutomaticSignatureControlReturn response = new AutomaticSignatureControlReturn();
        response.setReturn_code("0001");
        response.setStatus("KO");
        response.setDescription("NOT IMPLEMENTED");
        return response;
    }

    @Override
    public RetriveCredentialReturn retrive_credential(String baseurl, RetriveCredential retrive_request) throws java.io.IOException {
        RetriveCredentialReturn response = new RetriveCredentialReturn();
        response.setReturn_code("0001");
        response.setStatus("KO");
        response.setDescription("NOT IMPLEMENTED");
        return response;
    }

    @Override
    public String[] auth_methods(String baseurl, Auth identity) throws java.io.IOException {
        // Always advertises OTP as the single authentication method, without asking the
        // middleware.
        String[] response = new String[1];
        response[0] = "OTP";
        return response;
    }

    // escapes a value for use as XML element text
    private static String escapeXml(String value) {
        // The ampersand is replaced first so the entities added by later replacements aren't
        // escaped again: a<b&c becomes a&lt;b&amp;c. A null value becomes the text null through
        // String.valueOf.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Builds the sighHash envelope with escaped identity, OTP and PIN. The hash goes in as Base64,
     * whose alphabet needs no escaping; only the first hash is sent, and an empty list gives an
     * empty hashs element.
     */
    private String signopXml(String identificativo, String numeroOtp, String pinFirma, List<byte[]> hashs) {
        String hashstr = "";
        if (hashs.size() > 0) {
            hashstr = new String(Base64.encode(hashs.get(0)));
        }
        StringBuilder strXml = new StringBuilder();
        strXml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sig=\"http://signhash.webservice.ncfr.infocert.it/\">\n");
        strXml.append("<soapenv:Header/>\n");
        strXml.append("<soapenv:Body>\n");
        strXml.append("<sig:sighHash>\n");
        strXml.append("<identificativo>" + escapeXml(identificativo) + "</identificativo>\n");
        strXml.append("<numeroOtp>" + escapeXml(numeroOtp) + "</numeroOtp>\n");
        strXml.append("<pinFirma>" + escapeXml(pinFirma) + "</pinFirma>\n");
        strXml.append("<hashs>" + hashstr + "</hashs>\n");
        strXml.append("</sig:sighHash>\n");
        strXml.append("</soapenv:Body>\n");
        strXml.append("</soapenv:Envelope>");
        return strXml.toString();
    }

    private String signop2Xml(String identificativo, String numeroOtp, String pinFirma, List<byte[]> hashs) {

        String hashstr = new String(Base64.encode(hashs.get(0)));
        StringBuilder strXml = new StringBuilder();
        strXml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sig=\"http://signhash.webservice.ncfr.infocert.it/\">\n");
        strXml.append("<soapenv:Header/>\n");
        strXml.append("<soapenv:Body>\n");
        strXml.append("<sig:sighHash>\n");
        strXml.append("<identificativo>" + escapeXml(identificativo) + "</identificativo>\n");
        strXml.append("<numeroOtp>" + escapeXml(numeroOtp) + "</numeroOtp>\n");
        strXml.append("<pinFirma>" + escapeXml(pinFirma) + "</pinFirma>\n");
        strXml.append("<hashs>" + hashstr + "</hashs>\n");
        strXml.append("</sig:sighHash>\n");
        strXml.append("</soapenv:Body>\n");
        strXml.append("</soapenv:Envelope>");
        return strXml.toString();
    }

    /**
     * Builds the getCertificate envelope, which carries only the escaped identity.
     */
    private String certlistopXml(String identificativo) {
        StringBuilder strXml = new StringBuilder();
        strXml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sig=\"http://signhash.webservice.ncfr.infocert.it/\">\n");
        strXml.append("<soapenv:Header/>\n");
        strXml.append("<soapenv:Body>\n");
        strXml.append("<sig:getCertificate>\n");
        strXml.append("<identificativo>" + escapeXml(identificativo) + "</identificativo>\n");
        strXml.append("</sig:getCertificate>\n");
        strXml.append("</soapenv:Body>\n");
        strXml.append("</soapenv:Envelope>");
        return strXml.toString();
    }

    /**
     * Builds the startTransactionSign envelope, with the same escaped identity, OTP and PIN as the
     * sign request but no hash.
     */
    private String temppwdXml(String identificativo, String numeroOtp, String pinFirma) {
        StringBuilder strXml = new StringBuilder();
        strXml.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sig=\"http://signhash.webservice.ncfr.infocert.it/\">\n");
        strXml.append("<soapenv:Header/>\n");
        strXml.append("<soapenv:Body>\n");
        strXml.append("<sig:startTransactionSign>\n");
        strXml.append("<identificativo>" + escapeXml(identificativo) + "</identificativo>\n");
        strXml.append("<numeroOtp>" + escapeXml(numeroOtp) + "</numeroOtp>\n");
        strXml.append("<pinFirma>" + escapeXml(pinFirma) + "</pinFirma>\n");
        strXml.append("</sig:startTransactionSign>\n");
        strXml.append("</soapenv:Body>\n");
        strXml.append("</soapenv:Envelope>");
        return strXml.toString();
    }

    /**
     * Returns the text of a faultcode child under env:Fault. The break leaves only the inner loop,
     * so with several faults the last match wins, and no match gives an empty string.
     */
    private String faultGetCode(Document doc) {
        String retval = "";
        NodeList nlstfault = doc.getElementsByTagName("env:Fault");
        for (int i = 0; i < nlstfault.getLength(); i++) {
            NodeList nlstfaultchild = nlstfault.item(i).getChildNodes();
            for (int f = 0; f < nlstfaultchild.getLength(); f++) {
                if (nlstfaultchild.item(f).getNodeName().equals("faultcode")) {
                    retval = nlstfaultchild.item(f).getTextContent();
                    break;
                }
            }
        }
        return retval;
    }

    /**
     * Starts from the generic failure and refines it from the first code and first message
     * elements anywhere in the document. The message is upper-cased, so the keyword tests ignore
     * case.
     */
    private InfoErrorReturn getErrorReturn(Document doc) {
        InfoErrorReturn errret = new InfoErrorReturn();
        errret.setReturn_code("0001");
        errret.setStatus("KO");
        errret.setDescription("Generic error");
        String faultcodeinfo = "";
        NodeList faultcode = doc.getElementsByTagName("code");
        if (faultcode.getLength() > 0) {
            faultcodeinfo = faultcode.item(0).getTextContent();
        }
        String faultmessageinfo = "";
        NodeList faultmsg = doc.getElementsByTagName("message");
        if (faultmsg.getLength() > 0) {
            faultmessageinfo = faultmsg.item(0).getTextContent().toUpperCase();
        }
        // errore generico server infocert
        if (faultcodeinfo.equals("GENE-0001")) {
            // errore password utente
            if (faultmessageinfo.contains("IL PIN DI FIRMA")) {
                // Code GENE-0001 with a message about the signing PIN maps to 0002 (invalid
                // password); a message with neither keyword keeps the generic 0001 default.
                errret.setReturn_code("0002");
                errret.setStatus("KO");
                errret.setDescription("KO-INVALID PASSWORD");
            } else if (faultmessageinfo.contains("PKBOX GENERIC ERROR")) {
                // A PKBOX generic error keeps code 0001 but is reported with the distinct status
                // KO-INFOSESSION instead of plain KO.
                errret.setReturn_code("0001");
                errret.setStatus("KO-INFOSESSION");
                errret.setDescription("KO-INVALID USER");
            }
        } else if (faultcodeinfo.equals("GENE-0201")) {
            // For GENE-0201 the message decides the code: ACCESSDENIED gives 0001, INVALID PIN
            // 0002 and INVALID OTP 0003. For example, the message Invalid OTP upper-cases to
            // INVALID OTP and gives 0003.
            if (faultmessageinfo.contains("ACCESSDENIED")) {
                errret.setReturn_code("0001");
                errret.setStatus("KO");
                errret.setDescription("KO-INVALID USER");
            } else if (faultmessageinfo.contains("INVALID PIN")) {
                errret.setReturn_code("0002");
                errret.setStatus("KO");
                errret.setDescription("KO-INVALID PASSWORD");
            } else if (faultmessageinfo.contains("INVALID OTP")) {
                errret.setReturn_code("0003");
                errret.setStatus("KO");
                errret.setDescription("Otp Credential Invalido Or Blocked");
            }
            // utente sconosciuto
        } else if (faultcodeinfo.equals("GENE-0102")) {
            // GENE-0102 with a no-certificate-found message is reported as an unknown user; other
            // GENE-0102 messages keep the default.
            if (faultmessageinfo.contains("NESSUN CERTIFICATO TROVATO")) {
                errret.setReturn_code("0001");
                errret.setStatus("KO");
                errret.setDescription("KO-INVALID USER");
            }
            // altro errore generico
        } else {
            // Any other code, including the empty string when the fault has no code element,
            // yields the generic failure.
            errret.setReturn_code("0001");
            errret.setStatus("KO");
            errret.setDescription("Generic error");
        }
        return errret;
    }

    @Override
    public String getInfoMiddlewareUrl() {
        // Returns the value read from the system property at class load, or null if the property
        // was unset.
        return infomiddleware_url;
    }

    @Override
    public CredentialListReturn credentials_query(String baseurl, CredentialListQuery credential_query) throws java.io.IOException {
        CredentialListReturn retval = new CredentialListReturn();
        retval.setReturn_code("0001");
        retval.setStatus("KO");
        retval.setDescription("NOT IMPLEMENTED");
        return retval;
    }

    @Override
    public GWReturn test_otp(String baseurl, TestCredential test_credential) throws java.io.IOException {
        GWReturn retval = new GWReturn();
        retval.setReturn_code("0001");
        retval.setStatus("KO");
        retval.setDescription("NOT IMPLEMENTED");
        return retval;
    }
}
