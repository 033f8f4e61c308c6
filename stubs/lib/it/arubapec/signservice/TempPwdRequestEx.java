/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta estesa di una password temporanea.
 */
package it.arubapec.signservice;

public class TempPwdRequestEx extends IdentityRequest {
}
