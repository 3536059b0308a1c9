// Replacement for the toolkit's logPPlugin: hands logP on to CDK's JPlogPDescriptor.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import org.openscience.cdk.qsar.DescriptorValue;
import org.openscience.cdk.qsar.descriptors.molecular.JPlogPDescriptor;
import org.openscience.cdk.qsar.result.DoubleResult;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

/** Result "logP" (JPlogP); the type asked for comes from the "type" parameter or setUserTypes. */
public class logPPlugin extends CalculatorPlugin {

    private String userTypes = "logP";

    public logPPlugin() {
        super("logP");
    }

    public void setParameters(Properties params) throws PluginException {
        super.setParameters(params);
        userTypes = params.getProperty("type", "logP");
    }

    public void setUserTypes(String types) {
        userTypes = types;
    }

    public Object[] getResultTypes() {
        return new Object[] {userTypes};
    }

    protected Object calculate(Molecule mol) throws PluginException {
        // JPlogP prints the atom types it does not know to standard output, which may carry the results
        PrintStream out = System.out;
        DescriptorValue value;
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        try {
            value = new JPlogPDescriptor().calculate(mol.getContainer());
        } finally {
            System.setOut(out);
        }
        double logP = ((DoubleResult) value.getValue()).doubleValue();
        if (Double.isNaN(logP)) {
            throw new PluginException("logP cannot be calculated: an atom type is outside the JPlogP model.");
        }
        return logP;
    }
}
