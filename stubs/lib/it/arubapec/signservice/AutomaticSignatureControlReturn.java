/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: esito dell'abilitazione della firma automatica.
 */
package it.arubapec.signservice;

public class AutomaticSignatureControlReturn extends GWReturn {
}
