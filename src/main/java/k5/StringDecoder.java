package k5;

/**
 * Stands for the app's decoder of its hidden strings (used only by AppUtils.decodeString, which
 * nothing calls). The project does not decode the app's hidden strings, so this decodes nothing.
 */
public class StringDecoder {

    public static String decode(String encoded) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }
}
