/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: identita' dell'utente di firma.
 */
package it.arubapec.signservice;

public class Auth {

	private String user;
	private String userPWD;
	private String otpPwd;
	private String domain;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserPWD() {
		return userPWD;
	}

	public void setUserPWD(String userPWD) {
		this.userPWD = userPWD;
	}

	public String getOtpPwd() {
		return otpPwd;
	}

	public void setOtpPwd(String otpPwd) {
		this.otpPwd = otpPwd;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
