// Replacement for the toolkit's ConfigUtils: reads text, reads and writes molecules through MolImporter/MolExporter.
package beldetia.util;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.stream.Collectors;

/** Input and output helpers of the command line program. */
public class ConfigUtils {

    /** Returns the whole text of the reader, lines joined by newlines. */
    public static String getContent(BufferedReader reader) throws IOException {
        return reader.lines().collect(Collectors.joining("\n"));
    }

    /**
     * Returns the next molecule, or null at the end. A record that can't be read
     * is reported on standard error and skipped when ignoreError, else its exception is thrown.
     */
    public static Molecule readMol(MolImporter importer, boolean ignoreError) throws IOException {
        while (true) {
            try {
                return importer.read();
            } catch (IOException e) {
                if (!ignoreError) {
                    throw e;
                }
                System.err.println(e.getMessage());
            }
        }
    }

    /** Writes the molecule; a write error is reported on standard error when ignoreError, else thrown. */
    public static void writeMol(Molecule mol, MolExporter exporter, boolean ignoreError) throws IOException {
        try {
            exporter.write(mol);
        } catch (IOException e) {
            if (!ignoreError) {
                throw e;
            }
            System.err.println(e.getMessage());
        }
    }

    /** Returns an importer for each remaining argument, or one over standard input when none is named. */
    public static MolImporter[] getTargetMolImporters(CLQ clq) throws IOException {
        if (clq.args.isEmpty()) {
            return new MolImporter[] {new MolImporter(System.in)};
        }
        MolImporter[] importers = new MolImporter[clq.args.size()];
        for (int i = 0; i < importers.length; i++) {
            importers[i] = new MolImporter(clq.args.get(i));
        }
        return importers;
    }
}
