/*
 * Picks which gateway client to build and returns it as a GwClientI. The username is first checked
 * against a pattern. Only a matching username that starts with "I", while the info middleware URL
 * system property is non-empty, yields a GwClientInfo, and it uses credentials taken from system
 * properties. Every other case yields a GwClientDefault with the caller's credentials, including a
 * null, empty or non-matching username.
 */
package zalmeno.asb.gw;

import it.actalis.ellips.capi.certdb.CertDB;
import it.actalis.ellips.capi.http.arubautils.URLCredentials;
import it.actalis.ellips.capi.http.arubautils.UrlClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GwClient {

	private static final Logger logger = LoggerFactory.getLogger(GwClient.class.getName());
	private static GwClientI instance = null;
	/**
	 * Read once when the class loads, so later changes to these system properties have no effect.
	 */
	private static String infomiddleware_user = System.getProperty("zalmeno.asb.infomiddleware.user");
	private static String infomiddleware_pwd = System.getProperty("zalmeno.asb.infomiddleware.pwd");

	public static GwClientI getInstance(UrlClient client, Logger logger, URLCredentials cred, CertDB cdb,
			boolean ignorecert, boolean enforcemode) {

		return getInstance(client,logger,cred,cdb,ignorecert,enforcemode,null);
		
	}

	public static GwClientI getInstance(UrlClient client, Logger logger, URLCredentials cred, CertDB cdb,
			boolean ignorecert, boolean enforcemode,String username) {

		// The default pattern matches "I" or "A" followed by exactly 16 letters or digits. "I"
		// plus 16 such characters matches, while 15 characters or a leading "B" does not.
		String regexusername = "^(I|A)[a-zA-Z0-9]{16}$";

		if (System.getProperty("zalmeno.asb.infomiddleware.userformat") != null
				&& !"".equals(System.getProperty("zalmeno.asb.infomiddleware.userformat"))) {
			regexusername = System.getProperty("zalmeno.asb.infomiddleware.userformat");
		}

		Pattern pattern = Pattern.compile(regexusername);

		if (username != null && !"".equals(username)) {

			Matcher m = pattern.matcher(username);

			if (m.matches()) {

				// usernames starting with "I" go through the info middleware when its url is configured
				if (System.getProperty("zalmeno.asb.infomiddleware.url") != null
						&& !"".equals(System.getProperty("zalmeno.asb.infomiddleware.url"))
						&& username.startsWith("I")) {

				// The caller's credentials are discarded here. A username starting with "A" keeps
				// them even when the middleware URL is set.
				cred = new URLCredentials(infomiddleware_user, infomiddleware_pwd, null,
						null);

				return new GwClientInfo(client, logger, cred, cdb, ignorecert, enforcemode);

				}

				return new GwClientDefault(client, logger, cred, cdb, ignorecert, enforcemode);

			} else {

				return new GwClientDefault(client, logger, cred, cdb, ignorecert, enforcemode);


			}

		}
		else {
			
			return new GwClientDefault(client, logger, cred, cdb, ignorecert, enforcemode);

			
		}

		

	}

}
