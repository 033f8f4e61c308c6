/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta di firma in una
 * sessione aperta con create_session.
 */
package it.arubapec.signservice;

public class SessionSignRequest {

	private String session_id;
	private byte[] dataToSign;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public byte[] getDataToSign() {
		return dataToSign;
	}

	public void setDataToSign(byte[] dataToSign) {
		this.dataToSign = dataToSign;
	}
}
