/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta di una password temporanea.
 */
package it.arubapec.signservice;

public class TempPwdRequest extends IdentityRequest {
}
