package beldetia.jep;

import beldetia.marvin.util.ExternalFileLoader;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens configuration files from the class path, the installation folder
 * and the user's dot folder.
 */
public class ConfigurationReader {

    /** Opens a resource of the class path; null when it is missing. */
    public static InputStream getResourceAsStream(Class cl, String path) {
        return cl.getResourceAsStream(path);
    }

    /** Opens a file under the installation folder; null when it is missing. */
    public static InputStream getConfigAsStream(String path) {
        return new ExternalFileLoader(path).openFileOutJar();
    }

    /** Opens a file in the user's dot folder; null when it is missing. */
    public static InputStream getUserConfigAsStream(String path) throws IOException {
        File file = DotfileUtil.getDotFile(path);
        return file.exists() ? new FileInputStream(file) : null;
    }
}
