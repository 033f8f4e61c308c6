/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * UrlClient: il client HTTP(S) che il chiamante della libreria crea; fa una vera POST.
 */
package it.actalis.ellips.capi.http.arubautils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class UrlClient {

	public UrlReturn downloadUrl(String url, RequestData rdata, URLCredentials cred) {
		UrlReturn ret = new UrlReturn();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (rdata.ignorecert && conn instanceof HttpsURLConnection) {
				trustAll((HttpsURLConnection) conn);
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"SOAP".equals(rdata.type) ? "text/xml; charset=UTF-8" : "application/json");
			if (rdata.soapAction != null) {
				conn.setRequestProperty("SOAPAction", "\"" + rdata.soapAction + "\"");
			}
			if (cred != null && cred.user != null) {
				String userpwd = cred.user + ":" + cred.password;
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(userpwd.getBytes(StandardCharsets.UTF_8)));
			}
			try (OutputStream out = conn.getOutputStream()) {
				out.write(rdata.postdata);
			}
			ret.status_code = conn.getResponseCode();
			ret.statusMessage = conn.getResponseMessage();
			if (ret.status_code < 400) {
				ret.status = "OK";
				try (InputStream in = conn.getInputStream()) {
					ret.data = in.readAllBytes();
				}
			} else {
				ret.status = "KO";
				try (InputStream in = conn.getErrorStream()) {
					ret.errordata = in == null ? null : in.readAllBytes();
				}
			}
		} catch (IOException | GeneralSecurityException ex) {
			ret.statusMessage = ex.toString();
		}
		return ret;
	}

	private static void trustAll(HttpsURLConnection conn) throws GeneralSecurityException {
		TrustManager[] all = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, all, null);
		conn.setSSLSocketFactory(ssl.getSocketFactory());
		conn.setHostnameVerifier((host, session) -> true);
	}
}
