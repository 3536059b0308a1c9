// Replacement for the toolkit's ConfigTools: reads query molecules through MolImporter in query mode.
package beldetia.util;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Query molecule helpers. */
public class ConfigTools {

    /**
     * Returns the query molecule of a SMARTS string, or the first molecule of the file the text names
     * (absolute, or relative to dir). The second argument is not used.
     */
    public static Molecule getQueryMolecule(String text, String unused, String dir) throws IOException {
        File file = new File(text);
        if (!file.isAbsolute()) {
            file = new File(dir, text);
        }
        MolImporter importer = file.isFile() ? new MolImporter(file.getPath())
            : new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        try {
            importer.setQueryMode(true);
            Molecule query = importer.read();
            if (query == null) {
                throw new IOException("No query molecule in: " + text);
            }
            return query;
        } finally {
            importer.close();
        }
    }
}
