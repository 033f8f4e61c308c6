/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta della lista dei certificati.
 */
package it.arubapec.signservice;

public class CertsListRequest extends IdentityRequest {
}
