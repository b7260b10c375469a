package k5;

import java.net.URLDecoder;

/**
 * Turns a url-encoded (UTF-8) string back into text, for AppUtils.decodeString.
 */
public class StringDecoder {

    public static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (Exception e) {
            System.out.println("print info exception = " + e.toString());
            return encoded;
        }
    }
}
