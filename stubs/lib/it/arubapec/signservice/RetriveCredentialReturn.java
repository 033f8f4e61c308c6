/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: esito della lettura delle credenziali.
 */
package it.arubapec.signservice;

public class RetriveCredentialReturn extends GWReturn {
}
