/*
 * Stand-in della libreria it.arubapec.signservice, non servita da alcun registro: registrazione di audit.
 */
package it.arubapec.signservice;

public class ArssAudit extends IdentityRequest {
}
