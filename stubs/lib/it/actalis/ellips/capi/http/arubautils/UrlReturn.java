/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * UrlReturn: esito di una POST. Status "OK" con i dati, "KO" con il corpo dell'errore
 * quando il server ha risposto con un errore, "ERROR" quando non e' giunta risposta.
 */
package it.actalis.ellips.capi.http.arubautils;

public class UrlReturn {

	String status = "ERROR";
	byte[] data;
	byte[] errordata;
	int status_code;
	String statusMessage;

	public String getStatus() {
		return status;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getErrordata() {
		return errordata;
	}

	public int getStatus_code() {
		return status_code;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
