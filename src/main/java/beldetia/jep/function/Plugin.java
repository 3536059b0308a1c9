/*
 * Runs a calculator plugin as an expression function. run pops the call's arguments and sorts them
 * by Java type into molecule, atom, indices, pH or argument string, result type and local option
 * string. It then configures the lazily created plugin and evaluates it for one index, several
 * indices or every atom. Global properties are merged with the local option string in
 * getCombinedParams and reapplied only when that string changes. Results may be cached in the
 * molecule's property objects under a getPID key, stamped with the molecule's grinvCC.
 */
package beldetia.jep.function;

import beldetia.jep.ChemFunction;
import beldetia.license.LicenseException;
import beldetia.marvin.calculations.MajorMicrospeciesAccessorPlugin;
import beldetia.marvin.calculations.MajorMicrospeciesPlugin;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.calculations.TautomerizationPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.CxOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;

/**
 * JEP function that calls a calculator plugin.
 * Holds function definition with plugin specific properties.
 */
public class Plugin extends ChemFunction {

    /**
     * Cached plugin result stored in the molecule properties.
     */
    static class Data extends MoleculeData {

        /**
         * Result object stored by run after getResult and read back on a cache hit.
         */
        private Object result = null;

        /**
         * grinvCC is the molecule stamp when the entry was made; run reuses the entry only while
         * mol.getGrinvCC() still returns it.
         */
        public Data(long grinvCC) {
            super(grinvCC);
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public Object getResult() {
            return result;
        }
    }

    private static final String lineSep = System.getProperty("line.separator");

    /**
     * Used only as the prefix of the cache key built by getPID.
     */
    private String id = null;
    /**
     * cl and jar are handed to CalculatorPlugin.create on the first run.
     */
    private String cl = null;
    private String jar = null;
    /**
     * Global plugin properties; getCombinedParams writes local overrides only into a clone of
     * them.
     */
    private Properties params = null;

    /**
     * Created on first use; being transient, it is null after deserialization and is recreated on
     * the next run.
     */
    private transient CalculatorPlugin plugin = null;
    /**
     * Option string applied last time; it starts null so the first run always calls setParameters,
     * even with an empty string.
     */
    private String localParams = null;
    /**
     * Properties last given to setParameters; run also checks its ph and max entries to decide
     * whether pH and the Markush count come from arguments.
     */
    private Properties combinedParams = null;

    private String licenseEnvironment = "";

    public Plugin(String id, String cl, String jar, Properties params) {
        super(-1);

        this.id = id;
        this.cl = cl;
        this.jar = jar;
        this.params = params;
    }

    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    public void run(Stack stack) throws ParseException {
        Molecule mol = null;
        double pH = Double.NaN;
        String currentParams = "";
        String arg = null;
        String arg0 = null;
        String type = null;
        int index = -1;
        int indices[] = null;
        MolAtom atom = null;

        // Pops all arguments, last first, and counts the numeric ones: one number becomes index,
        // two or more fill the indices array.
        int count = 0;
        ArrayList list = new ArrayList(curNumberOfParameters);
        for (int i = curNumberOfParameters - 1; i >= 0; i--) {
            Object param = stack.pop();
            list.add(param);
            if (param instanceof Number) {
                count++;
            }
        }
        if (count > 1) {
            indices = new int[count];
        }
        int pos = 0;
        // Walks the list backwards, which is the call's argument order, so f(mol, 2, 5) gives
        // indices {2, 5}.
        for (int i = curNumberOfParameters - 1; i >= 0; i--) {
            Object param = list.get(i);

            // A null argument makes the whole call push NAN without touching the plugin.
            if (param == null) {
                stack.push(NAN);
                return;
            }
            else if (param instanceof String) {
                String str = (String) param;
                try {
                    // A numeric string is kept both as pH and as the plain argument; the pH step
                    // below clears arg when the plugin takes it as pH.
                    double value = Double.parseDouble(str);

                    pH = value;

                    arg = str;
                } catch (NumberFormatException e) {
                    // Text with ':' is the local option string, text with '-' or ',' is the
                    // argument, and other text names the result type.
                    if (str.indexOf(":") != -1) {
                        currentParams = str;
                    } else if (str.indexOf("-") != -1 ||
                               str.indexOf(",") != -1) {
                        arg = str;
                    } else {
                        type = str;
                    }
                }
            } else if (param instanceof Number) {
                if (count == 1) {
                    index = getInt(param);
                } else {
                    indices[pos++] = getInt(param);
                }
            } else if (param instanceof int[]) {
                indices = (int[]) param;
            } else if (param instanceof Molecule) {
                mol = (Molecule) param;
            } else if (param instanceof MolAtom) {
                atom = (MolAtom) param;
            } else {
                throw new ParseException("Illegal argument: " + param);
            }
        }

        try {
            if (this.plugin == null) {
                this.plugin = CalculatorPlugin.create(this.cl, this.jar);
            }
            plugin.setLicenseEnvironment(licenseEnvironment);
            // Options are recombined and reapplied only when they differ from the previous call's.
            if (!currentParams.equals(localParams)) {
                combinedParams = getCombinedParams(params, currentParams);

                plugin.setParameters(combinedParams);

                localParams = currentParams;
            }
        } catch (PluginException e) {
            throw new ParseException(e);
        }

        // arg0 keeps the argument for the cache key because arg may be cleared next.
        arg0 = arg;
        // Without a ph option these plugin kinds take the numeric string as pH (NaN if none was
        // given) instead of passing it to getResult.
        if (combinedParams == null ||
            combinedParams.getProperty("ph") == null) {
            if (plugin instanceof MajorMicrospeciesAccessorPlugin) {
                ((MajorMicrospeciesAccessorPlugin) plugin).setpH(pH);
                arg = null;
            }
            else if (plugin instanceof MajorMicrospeciesPlugin) {
                ((MajorMicrospeciesPlugin) plugin).setpH(pH);
                arg = null;
            } else if (plugin instanceof TautomerizationPlugin) {
                ((TautomerizationPlugin) plugin).setpH(pH);
                arg = null;
            }
        }

        // Without an atom, a missing index and molecule come from the context through callback,
        // and no molecule pushes UNDECIDED; an atom fixes the index and, unless given, the
        // molecule.
        if (atom == null) {
            if (indices == null && index == -1) {
                Object param = callback("atom", null);
                if (param != null) {
                    index = getInt(param);
                }
            }
            if (mol == null) {
                mol = (Molecule) callback("mol", null);
            }
            if (mol == null) {
                stack.push(UNDECIDED);
                return;
            }
        } else {
            if (mol == null) {
                mol = atom.getParent();
            }
            index = mol.indexOf(atom);
        }

        // bit 1 of the result domain marks atomic results
        boolean atomic =
                type == null && (plugin.getResultDomain() & 1) != 0 ||
                type != null &&
                (plugin.getResultDomain(type) & 1) != 0;
        // By default the loop makes one pass, with pos = index. Without argument or index it
        // covers indices, or every atom for atomic results, and fills results; e.g. 3 atoms gives
        // pos 0..2.
        pos = index;
        count = index + 1;
        double results[] = null;
        if (arg == null && index == -1) {
            if (indices != null) {
                if (indices.length <= 0) {
                    stack.push(new double[0]);
                    return;
                }
                count = indices.length;
                results = new double[count];
                pos = 0;
            } else if (atomic) {
                count = mol.getAtomCount();
                results = new double[count];
                pos = 0;
            }
        }

        // Atomic results are computed per fragment when the plugin cannot take several fragments.
        boolean multi = atomic && !plugin.handlesMultiFragmentMolecules() &&
                        mol.getFragCount() > 1;

        Molecule frags[] = null;
        MolAtom atoms[] = null;
        Molecule frag = null;
        Molecule lastCalculated = null;

        // Atoms are picked from a clone before it is split, so each can be found in its fragment
        // while the input molecule stays whole.
        if (multi) {
            atoms = new MolAtom[count];
            Molecule cmol = mol.clone();
            for (int i = 0; i < count; i++) {
                index = indices != null ? indices[i] : i;
                atoms[i] = cmol.getAtom(index);
            }
            frags = cmol.convertToFrags();
        }

        Object result = null;

        for (; pos < count; pos++) {
            index = indices != null ? indices[pos] : pos;

            Data data = null;
            if (isCached()) {
                // The key uses the index before fragment remapping and arg0. type is null in it
                // until the first calculation fills type in.
                String pid = getPID(index, arg0, type, currentParams);
                data = (Data) mol.getPropertyObject(pid);
                long grinvCC = mol.getGrinvCC();
                // A hit needs a matching grinvCC; a single result returns at once, while an array
                // slot is filled and the calculation skipped.
                if (data != null && data.getGrinvCC() == grinvCC) {
                    if (results == null) {
                        stack.push(data.getResult());
                        return;
                    } else {
                        results[pos] = getDoubleResult(data.getResult());
                        continue;
                    }
                }
                // On a miss the new entry is stored now and gets its result after getResult.
                data = new Data(grinvCC);
                mol.setPropertyObject(pid, data);
            }

            // In fragment mode index becomes the atom's index inside the fragment that contains
            // it.
            if (frags != null && pos != -1) {
                MolAtom fragAtom = atoms[pos];
                for (int i = 0; i < frags.length; i++) {
                    if ((index = frags[i].indexOf(fragAtom)) != -1) {
                        frag = frags[i];
                        break;
                    }
                }
            } else {
                frag = mol;
            }

            String errorMessage = null;

            try {
                if (type != null && this.plugin instanceof logPPlugin) {
                    ((logPPlugin) plugin).setUserTypes(type);
                }
                // For Markush enumeration the index serves as maximum structure count unless a max
                // option exists, then is reset so the result is read at index 0.
                if (this.plugin instanceof MarkushEnumerationPlugin) {
                    if (combinedParams == null ||
                        combinedParams.getProperty("max") == null) {
                        ((MarkushEnumerationPlugin) plugin).
                                setMaxStructureCount(index);
                    }
                    index = -1;
                }

                // Runs the plugin only when the fragment differs from the last one computed, so
                // atoms of one fragment share a run.
                if (lastCalculated == null || !lastCalculated.equals(frag)) {
                    plugin.checkMolecule(frag);
                    plugin.setMolecule(frag);
                    // A failed run keeps the plugin message plus the molecule as cxsmiles,
                    // reported if a later step here throws.
                    if (!plugin.run()) {
                        errorMessage = plugin.getErrorMessage() +
                                       (mol != null ?
                                        (" Molecule: " +
                                         mol.toFormat("cxsmiles")) : "");
                    }
                    lastCalculated = frag;
                }

                // Without a type argument the plugin's first result type is used.
                if (type == null) {
                    type = (String) plugin.getResultTypes()[0];
                }

                if (arg == null) {
                    if (index == -1) {
                        index = 0;
                    }
                    result = plugin.getResult(type, index);
                    if (results != null) {
                        results[pos] = getDoubleResult(result);
                    }
                } else {
                    result = plugin.getResult(type, arg);
                }

                if (data != null) {
                    data.setResult(result);
                }
            }

            catch (LicenseException licenseException) {
                throw licenseException;
            }

            catch (Exception e) {
                throw (errorMessage == null) ?
                        new ParseException(e) :
                        new ParseException(errorMessage, e);
            }
        }

        stack.push(results != null ? results : result);
    }

    /**
     * An empty option string returns the global properties themselves; otherwise every CxOptions
     * entry overrides the same-named entry in a clone.
     */
    private static Properties getCombinedParams(Properties globalParams,
                                                String localParamsString) {
        if (localParamsString.length() == 0) {
            return globalParams;
        }
        Properties combinedParams = (Properties) globalParams.clone();
        CxOptions co = new CxOptions(localParamsString);
        Iterator optionNameIt = co.optionNames();
        while (optionNameIt.hasNext()) {
            String name = (String) optionNameIt.next();
            String value = co.getStringValue(name);
            combinedParams.setProperty(name, value);
        }
        return combinedParams;
    }

    /**
     * Integer results are widened to double; any other type raises a ParseException naming its
     * class.
     */
    private static double getDoubleResult(Object result) throws ParseException {
        if (result instanceof Double) {
            return ((Double) result).doubleValue();
        } else if (result instanceof Integer) {
            return ((Integer) result).intValue();
        } else {
            throw new ParseException("Invalid plugin result type: " +
                                     result.getClass());
        }
    }

    /**
     * Example: id f, index 3, no argument or type, empty options gives f(3,null,null,).
     */
    private String getPID(int index, String arg, String type,
                          String currentParams) {
        return id + "(" + index + "," + arg + "," + type + "," + currentParams +
                ")";
    }
}
