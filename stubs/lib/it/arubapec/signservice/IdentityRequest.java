/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: base comune (non della libreria originale) delle richieste che portano solo l'identita'.
 */
package it.arubapec.signservice;

public class IdentityRequest {

	private Auth identity;

	public Auth getIdentity() {
		return identity;
	}

	public void setIdentity(Auth identity) {
		this.identity = identity;
	}
}
