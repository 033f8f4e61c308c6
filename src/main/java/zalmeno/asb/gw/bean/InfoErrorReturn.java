package zalmeno.asb.gw.bean;

import it.arubapec.signservice.GWReturn;

/**
 * Esito del middleware InfoCert tradotto nei termini del gateway: status, return code e descrizione
 *
 */
public class InfoErrorReturn extends GWReturn {
}
