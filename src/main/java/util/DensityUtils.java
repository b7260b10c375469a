package util;

import app.util.DisplayUtils;

/** The name some screens use for DisplayUtils (dp to pixels and back). */
public class DensityUtils extends DisplayUtils {
}
