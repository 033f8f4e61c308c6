/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 */
package it.actalis.ellips.capi.certdb;

public class CertDBException extends Exception {

	private static final long serialVersionUID = 1L;
}
