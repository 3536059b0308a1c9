// Stand-in for the toolkit's structure checker: what one checker found, as CDK atoms and bonds.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;

import java.util.List;

/** The problems one checker found in a molecule. */
public interface StructureCheckerResult {

    StructureChecker getSource();

    String getName();

    String getDescription();

    List<IAtom> getAtoms();

    List<IBond> getBonds();
}
