/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: chiusura di una sessione di firma.
 */
package it.arubapec.signservice;

public class CloseSessionRequest {

	private String session_id;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
}
