/*
 * Streams molecules from the importers obtained from the CLQ as a Guava AbstractIterator. It reads
 * each importer until it runs out, then moves on to the next one.
 */
package beldetia.jep;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.CLQ;
import beldetia.util.ConfigUtils;

import com.google.common.collect.AbstractIterator;

import java.io.IOException;

class MolInputIterator extends AbstractIterator<Molecule> {

    private final CLQ clq;
    private final boolean ignoreError;
    private MolImporter[] importers = null;
    private int i = 0;

    public MolInputIterator(CLQ clq, boolean ignoreError) {
        this.clq = clq;
        this.ignoreError = ignoreError;
    }

    @Override
    protected Molecule computeNext() {
        // Importers are created on the first hasNext or next call, so construction does no I/O.
        if (importers == null) {
            try {
                importers = ConfigUtils.getTargetMolImporters(clq);
            } catch (IOException ex) {
                // The IOException is rethrown unchecked because computeNext cannot declare checked
                // exceptions.
                throw new IllegalArgumentException(ex);
            }
        }

        Molecule mol = null;
        // A null read means the current importer is exhausted. The next importer is tried by
        // recursion, and endOfData ends the iteration after the last one.
        if ((mol = nextMolecule(importers[i])) != null) {
            return mol;
        } else if (++i < importers.length) {
            return computeNext();
        } else {
            return endOfData();
        }
    }

    private Molecule nextMolecule(MolImporter mi) {
        try {
            return ConfigUtils.readMol(mi, ignoreError);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

}
