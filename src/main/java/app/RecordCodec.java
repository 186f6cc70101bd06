/*
 * Provides Base64 tables built the same way as in DataEncoder, along with helpers for reading text
 * lines, changing case and padding strings.
 */
package app;

import java.io.InputStreamReader;

public class RecordCodec {

    private static char[] alphabet = new char[64];

    private static byte[] decodeTable;

    static {
    char c;
    int i;
    for (i = 0, c = 'A'; c <= 'Z'; c++, i++) alphabet[i] = c;
    for (c = 'a'; c <= 'z'; c++, i++) alphabet[i] = c;
    for (c = '0'; c <= '9'; c++, i++) alphabet[i] = c;
    alphabet[i++] = '+';
    alphabet[i++] = '/';
    decodeTable = new byte[128];
    for (i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;
    for (i = 0; i < 64; i++) decodeTable[alphabet[i]] = (byte) i;
    }
    public RecordCodec() {

        String avBasePath = AstroConstants.dataDir + "SECTIONS/";
        String avTestPath = AstroConstants.testDataDir + "TEST/";

        IntTriple triple = new IntTriple(0, 0, 0);
        }

    /**
     * Reads one character at a time until '\n' or the end of the stream, then trims the result,
     * which also removes a trailing '\r'. It returns null at the end of the stream or on a read
     * error, and "" for a blank line.
     */
    public static String readLine(InputStreamReader reader) {
        StringBuffer buf = new StringBuffer("");
        try {
            int ch;
            if ((ch = reader.read()) != -1) {
                while (ch != -1 && ch != '\n') {
                    buf.append((char) ch);
                    ch = reader.read();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return buf.toString().trim();
    }

    public String capitalize(String val) {
        // Throws on an empty string, because charAt(0) needs at least one character.
        return String.valueOf(val.charAt(0)).toUpperCase() + val.substring(1).toLowerCase();
    }

    /**
     * Trims val first and leaves it as it is when len is not greater than the trimmed length. For
     * example, "ab" with len 5 becomes "ab___" when prefix is false, or "___ab" when prefix is
     * true.
     */
    public String pad(String val, int len, char chPad, boolean prefix) {
        StringBuffer buffer = new StringBuffer(val.trim());
        int size = buffer.length();
        if (len > 0 && len > size) {
            for (int i = 0; i <= len; ++i) {
                if (!prefix) {
                    if (i <= size) continue;
                    buffer.append(chPad);
                    continue;
                }
                if (i >= len - size) continue;
                buffer.insert(0, chPad);
            }
        }
        return buffer.toString();
    }
}
