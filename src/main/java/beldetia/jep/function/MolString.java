/*
 * Implements an expression function that exports a molecule, or an array of molecules, to a string
 * in the format named by its string parameter. It can clean the coordinates in a given dimension
 * first and, for a single molecule, keep only chosen atoms. run sorts the popped parameters by
 * runtime type, falls back to the context molecule through a callback, and pushes the exported
 * text.
 */
package beldetia.jep.function;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolExporter;
import beldetia.jep.ChemFunction;
import beldetia.marvin.io.MolExportException;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MolString extends ChemFunction {

    private static final Log LOG = LogFactory.getLog(MolString.class);

    public MolString() {
        super(-1);
    }

    @Override
    public void run(Stack stack) throws ParseException {
        Molecule mol = null;
        Molecule[] mols = null;
        String format = null;
        int[] filter = null;
        int cleanDim = 0;

        // Parameters are popped last first, so for each type the earliest one given wins. A Double
        // dimension is truncated, so 2.7 becomes 2. Any other type, null included, is rejected.
        for (int i = curNumberOfParameters - 1; i >= 0; i--) {
            Object param = stack.pop();
            if (param instanceof String) {
                format = (String) param;
            } else if (param instanceof Molecule) {
                mol = (Molecule) param;
            } else if (param instanceof Molecule[]) {
                mols = (Molecule[]) param;
            } else if (param instanceof Integer) {
                cleanDim = ((Integer) param).intValue();
            } else if (param instanceof Double) {
                cleanDim = ((Double) param).intValue();
            } else if (param instanceof int[]) {
                filter = (int[]) param;
            } else {
                throw new ParseException("Illegal argument: " + param);
            }
        }
        if (format == null) {
            throw new ParseException("Format parameter is not set.");
        }

        // formats that cannot be cleaned are exported without cleaning
        if (!MFileFormatUtil.isOutputCleanable(format)) {
            cleanDim = 0;
        }
        // The context molecule is used only when neither a molecule nor an array was passed.
        if (mol == null && mols == null) { // no molecule is in the stack
            mol = (Molecule) callback("mol", null);
            if (mol == null) {
                throw new ParseException("No input molecule.");
            }
        }

        // A single molecule takes precedence when an array is also given.
        if (mol != null) {
            // A non-empty filter copies only the listed atoms into a new molecule, which is then
            // cleaned and exported, leaving the input unchanged.
            if (filter != null && filter.length != 0) {
                Molecule fmol = new Molecule();
                mol.clonecopy(filter, fmol);
                fmol.clean(cleanDim, null);
                String exported = fmol.toFormat(format);
                stack.push(exported);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("run()");
                    LOG.trace("    cleanDim: " + cleanDim);
                    LOG.trace("    format:   " + format);
                    LOG.trace("    expoted:  \"" + exported + "\"");
                }
            } else {
                Molecule clone = mol.cloneMolecule(); // clean() modifies the molecule
                clone.clean(cleanDim, null);
                String exported = clone.toFormat(format);
                stack.push(exported);
                if (LOG.isTraceEnabled()) {
                    LOG.trace("run()");
                    LOG.trace("    cleanDim: " + cleanDim);
                    LOG.trace("    format:   " + format);
                    LOG.trace("    filter:   " + Arrays.toString(filter));
                    LOG.trace("    expoted:  \"" + exported + "\"");
                }
            }
        } else if (mols != null) {
            String molString = null;
            try {
                molString = exportMolecules(mols, format, cleanDim);
            } catch (IOException e) {
                throw new ParseException(e);
            }
            stack.push(molString);
        } else {
            throw new ParseException("No input molecule(s).");
        }
    }

    private static String exportMolecules(Molecule[] mols, String fmtWithOpts, int cleanDim) throws MolExportException, IllegalArgumentException, IOException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("exportMolecules()");
            LOG.trace("    mols.length: "+mols.length+", fmtWithOptions: "+fmtWithOpts+", cleanDim: "+cleanDim);
        }
        // All molecules go to one in-memory stream with the same clean setting. The exporter is
        // closed before reading so its output is complete, and toString decodes the bytes with the
        // platform default charset.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        MolExporter exporter = new MolExporter(baos, fmtWithOpts);
        exporter.setClean(cleanDim, null);
        for (Molecule mol : mols) {
            exporter.write(mol);
        }
        exporter.close();
        String ret = baos.toString();
        if (LOG.isTraceEnabled()) {
            LOG.trace("    results: \""+ret+"\"");
        }
        return ret;
    }
}
