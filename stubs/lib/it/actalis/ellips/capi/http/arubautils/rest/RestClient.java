/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * RestClient: POST di un JSON tramite UrlClient.
 */
package it.actalis.ellips.capi.http.arubautils.rest;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.http.arubautils.RequestData;
import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;
import it.actalis.ellips.capi.http.arubautils.UrlReturn;

import java.nio.charset.StandardCharsets;

public class RestClient {

	private final UrlClient client;
	private final boolean ignorecert;

	public RestClient(UrlClient client, CertDB cdb, boolean ignorecert) {
		this.client = client;
		this.ignorecert = ignorecert;
	}

	public RestResponse sendRawJson(String url, byte[] json, URLCredentials cred) {
		RequestData rdata = new RequestData();
		rdata.setType("JSON");
		rdata.setPostdata(json);
		rdata.setIgnoreCert(ignorecert);
		UrlReturn ret = client.downloadUrl(url, rdata, cred);
		byte[] body = "OK".equals(ret.getStatus()) ? ret.getData() : ret.getErrordata();
		return new RestResponse(body == null ? null : new String(body, StandardCharsets.UTF_8),
				ret.getStatusMessage());
	}
}
