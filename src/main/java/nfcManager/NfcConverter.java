/*
 * Converts bytes to uppercase hex, two digits each: bytes 0x0A, 0xFF give "0AFF".
 */
package nfcManager;

public class NfcConverter {
    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
