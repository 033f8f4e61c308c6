/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta di firma.
 */
package it.arubapec.signservice;

public class SignRequest extends IdentityRequest {

	private byte[] dataToSign;

	public byte[] getDataToSign() {
		return dataToSign;
	}

	public void setDataToSign(byte[] dataToSign) {
		this.dataToSign = dataToSign;
	}
}
