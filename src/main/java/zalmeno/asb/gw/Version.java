/*
 * Reports the library version as a fixed string from getVersion.
 */
package zalmeno.asb.gw;

public class Version {
    public static String getVersion() {
        return "1.4.0";
    }
}
