// Replacement for the toolkit's CalculatorPlugin: the common frame of the plugins below
// beldetia.marvin.calculations, which hand their calculations on to CDK (or are stand-ins).
package beldetia.marvin.plugin;

import beldetia.struc.Molecule;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;

/** A calculator plugin: one molecular result of one type, calculated by run() for the molecule set. */
public abstract class CalculatorPlugin {

    private final String resultType;
    private String licenseEnvironment = "";
    private Molecule molecule;
    private Object result;
    private String errorMessage;

    /** The parameters set last (the "name:value" options of the function call over the configured ones). */
    protected Properties params = new Properties();

    protected CalculatorPlugin(String resultType) {
        this.resultType = resultType;
    }

    /** The plugin of the class, loaded from the jar when one is named (relative to the current folder). */
    public static CalculatorPlugin create(String className, String jar) throws PluginException {
        try {
            ClassLoader loader = CalculatorPlugin.class.getClassLoader();
            if (jar != null && !jar.isEmpty()) {
                loader = new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, loader);
            }
            return (CalculatorPlugin) Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            throw new PluginException("Cannot create plugin " + className +
                                      (jar != null && !jar.isEmpty() ? " from " + jar : "") + ": " + e, e);
        }
    }

    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    public void setParameters(Properties params) throws PluginException {
        this.params = params;
    }

    /** Bit 1 marks atomic results: none here, all results are molecular. */
    public int getResultDomain() {
        return 0;
    }

    public int getResultDomain(Object type) {
        return 0;
    }

    public boolean handlesMultiFragmentMolecules() {
        return true;
    }

    /** Refuses reactions and queries. */
    public void checkMolecule(Molecule mol) throws PluginException {
        if (mol.isReaction()) {
            throw new PluginException("Reactions are not accepted by the " + resultType + " calculation.");
        }
        if (mol.isQuery()) {
            throw new PluginException("Query molecules are not accepted by the " + resultType + " calculation.");
        }
    }

    public void setMolecule(Molecule mol) {
        molecule = mol;
    }

    /** Calculates for the molecule set; false (see getErrorMessage()) when it cannot. */
    public boolean run() {
        try {
            result = calculate(molecule);
            errorMessage = null;
            return true;
        } catch (Exception e) {
            result = null;
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            return false;
        }
    }

    /** The result of the molecule; the molecule itself is never changed. */
    protected abstract Object calculate(Molecule mol) throws Exception;

    public String getErrorMessage() {
        return errorMessage;
    }

    public Object[] getResultTypes() {
        return new Object[] {resultType};
    }

    /** The molecular result of the type (the index does not matter). */
    public Object getResult(Object type, int index) throws PluginException {
        if (!resultType.equals(type)) {
            throw new PluginException("Unknown result type: " + type);
        }
        if (result == null) {
            throw new PluginException(errorMessage);
        }
        return result;
    }

    /** The molecular result of the type (the argument does not matter). */
    public Object getResult(Object type, String arg) throws PluginException {
        return getResult(type, 0);
    }
}
