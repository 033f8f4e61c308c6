/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * RequestData: il corpo di una POST e come inviarlo.
 */
package it.actalis.ellips.capi.http.arubautils;

public class RequestData {

	String soapAction;
	String type;
	byte[] postdata;
	boolean ignorecert;

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPostdata(byte[] postdata) {
		this.postdata = postdata;
	}

	/** se true accetta anche un certificato del server che non si puo' verificare */
	public void setIgnoreCert(boolean ignorecert) {
		this.ignorecert = ignorecert;
	}
}
