// Replacement for the toolkit's VersionInfo: the project's version as a constant.
package com.beldetia.version;

/** The version of the program. */
public class VersionInfo {

    private static final String VERSION = "1.0";

    /** Returns the version. */
    public static String getVersion() {
        return VERSION;
    }

    /** Returns the version as shown to users (also the name of its folder in the dot folder). */
    public static String getDisplayVersion() {
        return VERSION;
    }
}
