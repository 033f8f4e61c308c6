/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: un certificato dell'utente (DER).
 */
package it.arubapec.signservice;

public class Certificato {

	private String id;
	private byte[] content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
