// Stand-in for the toolkit's structure checker: a result of the atoms found (the checkers find no bonds).
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;

import java.util.Collections;
import java.util.List;

/** The atoms a checker found; one error per atom. */
public class DefaultStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker source;
    private final String name;
    private final String description;
    private final List<IAtom> atoms;

    public DefaultStructureCheckerResult(StructureChecker source, String name, String description, List<IAtom> atoms) {
        this.source = source;
        this.name = name;
        this.description = description;
        this.atoms = atoms;
    }

    @Override
    public StructureChecker getSource() {
        return source;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public List<IAtom> getAtoms() {
        return atoms;
    }

    @Override
    public List<IBond> getBonds() {
        return Collections.emptyList();
    }

    public int getErrorCount() {
        return atoms.size();
    }
}
