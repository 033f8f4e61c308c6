/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: esito dell'elenco delle credenziali.
 */
package it.arubapec.signservice;

public class CredentialListReturn extends GWReturn {
}
