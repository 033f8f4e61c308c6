/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: prova dell'OTP.
 */
package it.arubapec.signservice;

public class TestCredential extends IdentityRequest {
}
