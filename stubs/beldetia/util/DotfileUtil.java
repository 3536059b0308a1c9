// Replacement for the toolkit's DotfileUtil: files in <user.home>/.beldetia/.
package beldetia.util;

import java.io.File;

/** The user's dot folder. */
public class DotfileUtil {

    /** Returns the named file in the user's dot folder. */
    public static File getDotFile(String name) {
        return new File(new File(System.getProperty("user.home"), ".beldetia"), name);
    }
}
