// Replacement for the toolkit's MarkushEnumerationPlugin: hands the enumeration on to CDK's RGroupQuery.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;

import java.util.List;
import java.util.Properties;

/** Result "enumerations": the structures of an R-group molecule (at most the "max" count) as Molecule[]. */
public class MarkushEnumerationPlugin extends CalculatorPlugin {

    private int max = 0;

    public MarkushEnumerationPlugin() {
        super("enumerations");
    }

    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        max = Integer.parseInt(params.getProperty("max", "0"));
    }

    /** At most n structures; all when n < 1. */
    public void setMaxStructureCount(int n) {
        max = n;
    }

    protected Object calculate(Molecule mol) throws CDKException {
        if (!(mol instanceof RgMolecule)) {
            return new Molecule[] {mol.cloneMolecule()};
        }
        List<IAtomContainer> all = ((RgMolecule) mol).getRGroupQuery().getAllConfigurations();
        Molecule[] result = new Molecule[max < 1 ? all.size() : Math.min(max, all.size())];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Molecule(all.get(i));
        }
        return result;
    }
}
