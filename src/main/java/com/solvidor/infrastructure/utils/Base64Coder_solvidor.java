package com.solvidor.infrastructure.utils;

/**
 * A Base64 Encoder/Decoder.
 * <p>
 * This class is used to encode and decode data in Base64 format.
 */

public class Base64Coder_solvidor {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] encodeTable = new char[64];

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static byte[] decodeTable;

    // Initialize the tables
    static {
        int i = 0;
        for(char c = 'A'; c <= 'Z'; c++) encodeTable[i++] = c;
        for(char c = 'a'; c <= 'z'; c++) encodeTable[i++] = c;
        for(char c = '0'; c <= '9'; c++) encodeTable[i++] = c;
        encodeTable[i++] = '+';
        encodeTable[i++] = '/';

        // The table covers only ASCII codes 0 to 127; every character outside the Base64 alphabet
        // maps to -1, which decode rejects.
        decodeTable = new byte[128];
        for(i=0; i<decodeTable.length; i++) decodeTable[i] = -1;
        for(i=0; i<64; i++) decodeTable[encodeTable[i]]=(byte)i;
    }

    /**
     * Decodes a string from Base64 format.
     * 
     * @param s
     *            a Base64 String to be decoded.
     * @return A String containing the decoded data.
     */
    public static String decodeString(String s) {
        // The decoded bytes are turned into text with the platform default charset.
        return new String(decode(s));
    }

    /**
     * Encodes a string into Base64 format. No blanks or line breaks are
     * inserted.
     * 
     * @param s
     *            a String to be encoded.
     * @return A String with the Base64 encoded data.
     */
    public static String encodeString(String s) {
        // The bytes come from the platform default charset, the same one decodeString uses.
        return new String(encode(s.getBytes()));
    }

    /**
     * Decodes a byte array from Base64 format.
     * 
     * @param s
     *            a Base64 String to be decoded.
     * @return An array containing the decoded data bytes.
     */
    public static byte[] decode(String s) {
        return decode(s.toCharArray());
    }

    /**
     * Decodes a byte array from Base64 format
     * 
     * @param in
     *            a character array containing the Base64 encoded data.
     * @return An array containing the decoded data bytes.
     */
    public static byte[] decode(char[] in) {
        int iLen = in.length;
        // The length is checked before the '=' padding is stripped, so unpadded input such as
        // "TWE" is rejected.
        if (iLen%4 != 0) throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        while (iLen > 0 && in[iLen-1] == '=') iLen--;
        // Example: "TWE=" leaves iLen 3 after stripping, so oLen is 9/4 = 2 bytes.
        int oLen = (iLen*3) / 4;
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++];
            int i1 = in[ip++];
            // Missing trailing characters in the last group count as 'A' (value 0). The op < oLen
            // checks below drop the extra bytes this produces.
            int i2 = ip < iLen ? in[ip++] : 'A';
            int i3 = ip < iLen ? in[ip++] : 'A';
            // Checked before the table lookup because decodeTable has only 128 entries.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int b0 = decodeTable[i0];
            int b1 = decodeTable[i1];
            int b2 = decodeTable[i2];
            int b3 = decodeTable[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            int o0 = ( b0 <<2) | (b1>>>4);
            int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
            int o2 = ((b2 & 3)<<6) | b3;
            out[op++] = (byte)o0;
            if (op<oLen) out[op++] = (byte)o1;
            if (op<oLen) out[op++] = (byte)o2;
        }
        return out;
    }

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are
     * inserted.
     * 
     * @param in
     *            an array containing the data bytes to be encoded.
     * @return A character array with the Base64 encoded data.
     */
    public static char[] encode(byte[] in) {
        return encode(in, in.length);
    }

    /**
     * Encodes a byte array into Base64 format. No blanks or line breaks are
     * inserted.
     * 
     * @param in
     *            an array containing the data bytes to be encoded.
     * @param iLen
     *            number of bytes to process in <code>in</code>.
     * @return A character array with the Base64 encoded data.
     */
    public static char[] encode(byte[] in, int iLen) {
        // Example: iLen 5 gives oDataLen 22/3 = 7 and oLen (7/3)*4 = 8, so the last character is
        // '='.
        int oDataLen = (iLen*4+2)/3;       // output length without padding
        int oLen = ((iLen+2)/3)*4;         // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            // & 0xff makes signed bytes unsigned before shifting, so 0x80 becomes 128 rather than
            // -128.
            int i0 = in[ip++] & 0xff;
            // Missing bytes count as 0 so the final group still yields four 6-bit values; the
            // positions past oDataLen become '='.
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = encodeTable[o0];
            out[op++] = encodeTable[o1];
            out[op] = op < oDataLen ? encodeTable[o2] : '='; op++;
            out[op] = op < oDataLen ? encodeTable[o3] : '='; op++;
        }
        return out;
    }
}
