/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * URLCredentials: le credenziali HTTP basic di ogni richiesta.
 */
package it.actalis.ellips.capi.http.arubautils;

public class URLCredentials {

	final String user;
	final String password;

	public URLCredentials(String user, String password, String domain, String workstation) {
		this.user = user;
		this.password = password;
	}
}
