/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta autenticata della lista dei certificati.
 */
package it.arubapec.signservice;

public class CertsListRequestAuth extends IdentityRequest {
}
