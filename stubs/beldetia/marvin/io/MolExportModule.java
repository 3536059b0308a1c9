// Replacement for the toolkit's MolExportModule: converts a molecule through Molecule.toFormat (CDK's writers).
package beldetia.marvin.io;

import beldetia.struc.Molecule;

/** Converts molecules to the format it was opened with. */
public class MolExportModule {

    private String format = null;

    /** Sets the format, with its options after ':'. */
    public void open(String format) {
        this.format = format;
    }

    /** The molecule as text in the format. */
    public Object convert(Molecule mol) throws MolExportException {
        try {
            return mol.toFormat(format);
        } catch (IllegalArgumentException e) {
            throw new MolExportException(e.getMessage());
        }
    }
}
