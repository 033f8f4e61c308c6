/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: lettura delle credenziali memorizzate.
 */
package it.arubapec.signservice;

public class RetriveCredential extends IdentityRequest {
}
