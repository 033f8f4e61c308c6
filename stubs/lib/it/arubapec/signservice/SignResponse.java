/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: esito di una firma.
 */
package it.arubapec.signservice;

public class SignResponse extends GWReturn {

	private byte[] signData;

	public byte[] getSignData() {
		return signData;
	}

	public void setSignData(byte[] signData) {
		this.signData = signData;
	}
}
