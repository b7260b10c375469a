package util;

/** The name YellowpageList uses for AppUtils. */
public class CommonUtil extends AppUtils {
}
