package text;

public final class StringChecks {

    /**
     * A string holds something other than blanks.
     */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }
}
