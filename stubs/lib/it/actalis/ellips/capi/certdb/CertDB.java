/*
 * Stand-in della libreria Actalis (it.actalis.ellips), non servita da alcun registro.
 * CertDB: archivio dei certificati radice; la libreria lo passa soltanto a RestClient.
 */
package it.actalis.ellips.capi.certdb;

public class CertDB {
}
