package com.selrorel.adplus.common.utils;

import android.util.Base64;

import com.selrorel.adplus.sdk.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {
    static char[] tab_enc = Constants.CODEC_TAB_ENC.toCharArray();
    static char[] tab_dec = Constants.CODEC_TAB_DEC.toCharArray();

    // Base64-encodes the text, then substitutes each character through the table pair
    public static String encode(String text) {
        String encoded = null;
        try {
            char[] chars = android.util.Base64.encodeToString(text.getBytes
                    ("UTF-8"), Base64.DEFAULT)
                    .toCharArray();
            StringBuffer buffer = new StringBuffer();
            int i;
            for (i = 0; i < chars.length; ++i) {
                for (int j = 0; j < tab_dec.length; ++j) {
                    if (chars[i] == tab_dec[j]) {
                        buffer.append(tab_enc[j]);
                    }
                }
            }

            encoded = buffer.toString();
        } catch (UnsupportedEncodingException e) {

        }
        return encoded;
    }

    public static String decode(String text) {
        try {
            StringBuffer buffer = new StringBuffer();
            char[] chars = text.toCharArray();
            int i;
            for (i = 0; i < chars.length; ++i) {
                for (int j = 0; j < tab_enc.length; ++j) {
                    if (chars[i] == tab_enc[j]) {
                        buffer.append(tab_dec[j]);
                    }
                }
            }

            byte[] bytes = Base64.decode(buffer.toString(), Base64.DEFAULT);
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return null;

    }

    public static String getFileMD5(File file) {
        try (InputStream stream = new FileInputStream(file)) {
            byte[] buffer = new byte[0x400];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }

                digest.update(buffer, 0, read);
            }

            return Codec.toHexString(digest.digest());
        } catch (Exception e) {

        }
        return null;

    }

    public static String getMd5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes("UTF-8"));
            return toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    private static char[] hexChar = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        int i;
        for (i = 0; i < bytes.length; ++i) {
            builder.append(Codec.hexChar[(bytes[i] & 240) >>> 4]);
            builder.append(Codec.hexChar[bytes[i]   & 15]);
        }

        return builder.toString();
    }

    // The first 4 bytes are bit-inverted; the rest are XORed with the low byte of the available count
    public static void decode(InputStream input, OutputStream output) throws
            IOException {
        if (input != null && output != null) {
            BufferedInputStream is = new BufferedInputStream(input);
            BufferedOutputStream os = new BufferedOutputStream(output);
            int count = is.available();
            if (count > 0) {
                byte xor = (byte) (count);
                byte[] buf = new byte[4];
                int off = is.read(buf, 0, buf.length);
                byte[] data = ByteUtils.not(buf, 0, off);
                os.write(data, 0, data.length);

                buf = new byte[ByteUtils.BUFF_SIZE];
                while (true) {
                    count = is.read(buf, 0, buf.length);
                    if (count == -1) {
                        break;
                    }

                    data = ByteUtils.xor(buf, 0, count, xor);
                    os.write(data, 0, data.length);
                }
            }

            os.flush();
            os.close();
            is.close();
        }
    }

    static class ByteUtils {
        final static byte XOR = -1;
        final static int BUFF_SIZE = 0x2800;

        public static byte[] not(byte[] source, int offset, int length) {
            byte[] out = new byte[length];
            int i = 0;
            while (i < source.length && i < length) {
                out[i] = ((byte) ((source[i] ^ XOR)));
                ++i;
            }

            return out;
        }


        public static byte[] xor(byte[] source, int offset, int length, byte xor) {
            byte[] out = new byte[length];
            int i = 0;
            while (i < source.length && i < length) {
                out[i] = ((byte) ((source[i] ^ xor)));
                ++i;
            }

            return out;
        }

    }
}
