/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: lista dei certificati dell'utente.
 */
package it.arubapec.signservice;

public class CertListResponse extends GWReturn {

	private Certificato[] certlist;

	public Certificato[] getCertlist() {
		return certlist;
	}

	public void setCertlist(Certificato[] certlist) {
		this.certlist = certlist;
	}
}
