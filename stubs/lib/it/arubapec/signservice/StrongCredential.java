/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: verifica di password o OTP.
 */
package it.arubapec.signservice;

public class StrongCredential extends IdentityRequest {
}
