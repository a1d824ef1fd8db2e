/*
 * Four static methods that ignore both arrays and always return the empty string.
 */
package app;

/**
 * Stands for the code that hid the app's string literals (byte arrays and a key). That code is not
 * part of the project and nothing here decodes: every call returns the empty string.
 */
public final class StringDecoder {

    /**
     * Private, so the class is never instantiated and is used only through its static methods.
     */
    private StringDecoder() {
    }

    public static String decode(byte[] data, byte[] key) {
        return "";
    }

    public static String decrypt(byte[] data, byte[] key) {
        return "";
    }

    public static String decryptString(byte[] data, byte[] key) {
        return "";
    }

    public static String deCryptSeconds(byte[] data, byte[] key) {
        return "";
    }
}
