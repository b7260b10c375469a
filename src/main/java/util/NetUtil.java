package util;

import app.util.NetworkUtils;

/** The name YellowpageList uses for NetworkUtils. */
public class NetUtil extends NetworkUtils {
}
