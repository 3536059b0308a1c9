// Replacement for the toolkit's ExternalFileLoader: opens files under the installation folder.
package beldetia.marvin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

/** A file beside the installation: the folder that holds the running jar, or the class folder. */
public class ExternalFileLoader {

    private final String path;

    /** The file at path (slash-separated) under the installation folder. */
    public ExternalFileLoader(String path) {
        this.path = path;
    }

    /** Opens the file, or returns null when it is missing. */
    public InputStream openFileOutJar() {
        try {
            File base = new File(ExternalFileLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File file = new File(base.isFile() ? base.getParentFile() : base, path);
            return file.isFile() ? new FileInputStream(file) : null;
        } catch (URISyntaxException | FileNotFoundException e) {
            return null;
        }
    }
}
