/*
 * Declares the operations shared by GwClientDefault and GwClientInfo, which the GwClient factory
 * chooses between and returns as this type. Each remote operation takes the gateway URL as its
 * first argument together with a single request object, so the target gateway is chosen on each
 * call rather than stored in the instance. Each one declares IOException. Results come back as
 * typed response objects or as plain strings, and auth_methods returns an array.
 */
package zalmeno.asb.gw;

import it.arubapec.signservice.ArssAudit;
import it.arubapec.signservice.Auth;
import it.arubapec.signservice.AutomaticSignatureControl;
import it.arubapec.signservice.AutomaticSignatureControlReturn;
import it.arubapec.signservice.CertListResponse;
import it.arubapec.signservice.CertsListRequest;
import it.arubapec.signservice.CertsListRequestAuth;
import it.arubapec.signservice.CloseSessionRequest;
import it.arubapec.signservice.CredentialListQuery;
import it.arubapec.signservice.CredentialListReturn;
import it.arubapec.signservice.GWReturn;
import it.arubapec.signservice.RetriveCredential;
import it.arubapec.signservice.RetriveCredentialReturn;
import it.arubapec.signservice.SendCredential;
import it.arubapec.signservice.SessionSignRequest;
import it.arubapec.signservice.SignRequest;
import it.arubapec.signservice.SignResponse;
import it.arubapec.signservice.StrongCredential;
import it.arubapec.signservice.TempPwdRequest;
import it.arubapec.signservice.TempPwdRequestEx;
import it.arubapec.signservice.TempPwdResponse;
import it.arubapec.signservice.TempPwdResponseEx;
import it.arubapec.signservice.TestCredential;

import java.io.IOException;

public abstract class GwClientI {
	
	
	public abstract CredentialListReturn credentials_query(String gwurl, CredentialListQuery credentialListQuery)
			throws IOException ;

	public abstract String verify_otp(String gwurl, StrongCredential credential) throws IOException;

	public abstract String verify_credential(String gwurl, StrongCredential credential) throws IOException;

	public abstract String send_credential(String gwurl, SendCredential sendCredential) throws IOException;

	public abstract TempPwdResponse temppwd(String gwurl, TempPwdRequest tempPwdRequest) throws IOException;

	public abstract TempPwdResponseEx temppwd_ext(String gwurl, TempPwdRequestEx temppwdrequestex) throws IOException;

	public abstract String close_session(String gwurl, CloseSessionRequest closeSessionRequest) throws IOException;

	public abstract CertListResponse certlistop(String gwurl, CertsListRequest certsListRequest) throws IOException;

	public abstract CertListResponse certlistopauth(String gwurl, CertsListRequestAuth certsListRequest)
			throws IOException;

	/**
	 * Takes a SessionSignRequest, whereas signop below takes a plain SignRequest. Both return a
	 * SignResponse.
	 */
	public abstract SignResponse signop2(String gwurl, SessionSignRequest signRequest) throws IOException;

	public abstract SignResponse signop(String gwurl, SignRequest signRequest) throws IOException;

	/**
	 * The only operation that returns an array of strings. It takes the same Auth object as
	 * create_session.
	 */
	public abstract String[] auth_methods(String gwurl, Auth auth) throws IOException;

	public abstract String create_session(String gwurl, Auth auth) throws IOException;

	public abstract AutomaticSignatureControlReturn enable_automatic_signature(String gwurl,
			AutomaticSignatureControl automaticSignatureControl) throws IOException;

	public abstract String arssaudit(String gwurl, ArssAudit arssAuditAuth) throws IOException;

	public abstract RetriveCredentialReturn retrive_credential(String gwurl, RetriveCredential retrieveCredential)
			throws IOException;

	public abstract GWReturn test_otp(String gwurl, TestCredential testCredential) throws IOException;

	/**
	 * Unlike the remote operations, this takes no arguments and declares no IOException, so
	 * implementations must answer it from their own state.
	 */
	public abstract String getInfoMiddlewareUrl();

	/**
	 * Lets the enforcement flag that the GwClient factory passes at construction be changed later
	 * on the same instance.
	 */
	public abstract void setEnforceMode(boolean enforce);
	
	
}
