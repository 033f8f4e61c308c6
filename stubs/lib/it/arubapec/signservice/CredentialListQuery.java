/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: elenco delle credenziali memorizzate.
 */
package it.arubapec.signservice;

public class CredentialListQuery extends IdentityRequest {
}
