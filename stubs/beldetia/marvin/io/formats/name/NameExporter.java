// Stand-in for the toolkit's name export module: systematic (IUPAC) naming is served by no package, so this
// gives the molecule's title, or its canonical SMILES (SMARTS for a query) when it has none.
package beldetia.marvin.io.formats.name;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

/** The "name" export: the title, else the canonical SMILES. */
public class NameExporter extends MolExportModule {

    @Override
    public String convert(Molecule mol) {
        return mol.getName().isEmpty() ? mol.toFormat("smarts:u") : mol.getName();
    }
}
