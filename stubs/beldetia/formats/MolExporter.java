// Replacement for the toolkit's MolExporter: writes each molecule through its format's MolExportModule (CDK's writers).
package beldetia.formats;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/** Writes molecules to a stream in one format, cleaned first when asked. */
public class MolExporter {

    private final Writer out;
    private final String format;
    private final MolExportModule module;
    private int cleanDim = 0;
    private String cleanOpts = null;

    /** Writes to the stream in the format (with options after ':'); an unknown format throws IllegalArgumentException. */
    public MolExporter(OutputStream os, String format) {
        new Molecule().toFormat(format); // an empty molecule's export checks the format
        this.out = new OutputStreamWriter(os);
        this.format = format;
        module = MFileFormatUtil.createExportModule(format);
        module.open(format);
    }

    /** Writes the molecule (a copy of it cleaned when setClean asked for it). */
    public void write(Molecule mol) throws IOException {
        if (cleanDim != 0) {
            mol = mol.cloneMolecule();
            mol.clean(cleanDim, cleanOpts);
        }
        String text = (String) module.convert(mol);
        out.write(text.endsWith("\n") ? text : text + "\n");
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    /** True when the format writes coordinates. */
    public boolean isCleanable() {
        return MFileFormatUtil.isOutputCleanable(format);
    }

    /** Cleans the molecules in the dimension (0: not at all) before they are written. */
    public void setClean(int dim, String opts) {
        cleanDim = dim;
        cleanOpts = opts;
    }
}
