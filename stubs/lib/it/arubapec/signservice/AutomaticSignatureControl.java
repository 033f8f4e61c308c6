/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: abilitazione della firma automatica.
 */
package it.arubapec.signservice;

public class AutomaticSignatureControl extends IdentityRequest {
}
