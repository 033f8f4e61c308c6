/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: richiesta estesa di una password temporanea: la stessa risposta di TempPwdResponse.
 */
package it.arubapec.signservice;

public class TempPwdResponseEx extends TempPwdResponse {
}
