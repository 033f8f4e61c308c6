/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: una nuova password temporanea.
 */
package it.arubapec.signservice;

public class TempPwdResponse extends GWReturn {

	private String tmppwd;

	public String getTmppwd() {
		return tmppwd;
	}

	public void setTmppwd(String tmppwd) {
		this.tmppwd = tmppwd;
	}
}
