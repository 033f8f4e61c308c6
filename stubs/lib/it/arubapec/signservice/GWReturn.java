/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: esito di un'operazione del gateway.
 */
package it.arubapec.signservice;

public class GWReturn {

	private String status;
	private String return_code;
	private String description;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReturn_code() {
		return return_code;
	}

	public void setReturn_code(String return_code) {
		this.return_code = return_code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
