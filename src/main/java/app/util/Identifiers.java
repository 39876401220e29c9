package app.util;

public class Identifiers {
    /**
     * Id of a message built on this device before the server knows it.
     */
    public static String newLocalId() {
        return CryptoUtil.generateUuid();
    }
}
