/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: invio della credenziale (OTP) all'utente.
 */
package it.arubapec.signservice;

public class SendCredential extends IdentityRequest {
}
