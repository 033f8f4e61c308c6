/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * RestResponse: il corpo della risposta (null quando non e' giunta risposta) e il messaggio.
 */
package it.actalis.ellips.capi.http.arubautils.rest;

public class RestResponse {

	private final String responseData;
	private final String message;

	RestResponse(String responseData, String message) {
		this.responseData = responseData;
		this.message = message;
	}

	public String getResponseData() {
		return responseData;
	}

	public String getMessage() {
		return message;
	}
}
