package util;

import app.util.DisplayUtils;

/** The name YellowpageList uses for DisplayUtils. */
public class DensityUtil extends DisplayUtils {
}
