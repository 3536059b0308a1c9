/*
 * Builds a Chemical Terms evaluator by layering four configurations: a built-in resource, a file
 * in the config directory, a per-user dot file, and an optional caller-supplied configuration.
 * Each layer's variables go into one shared symbol table, and later layers replace same-named
 * keys. Functional group queries and optional named molecule sets are added to the same table.
 * Default or given scripts then run and their symbols are merged back. compile creates a ChemJEP
 * with that table as variables and a merged function table. main parses command-line options and
 * evaluates one compiled expression either once without input or once per input molecule.
 */
package beldetia.jep;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jep.context.MolContext;
import beldetia.marvin.util.ExternalFileLoader;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.SymbolTable;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.struc.Molecule;
import beldetia.util.CLQ;
import beldetia.util.ConfigUtils;
import beldetia.util.DotfileUtil;
import beldetia.util.StringUtil;
import beldetia.util.XPathUtil;

import com.beldetia.common.annotations.PublicAPI;
import com.beldetia.version.VersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The main entry point of Chemical Terms language processing.
 */
@PublicAPI
public class Evaluator implements Serializable {

    //initializing helptext variable containing formatted string output being displayed to the commandline if there any help requested
    private static final String lineSep = System.getProperty("line.separator");
    /**
     * Printed by main when there are no arguments or -h is given; the option letters listed here
     * must match the lookups in main.
     */
    private static final String helptext = lineSep
        + "Evaluator, (C) 1999-2019 Vendor Ltd." + lineSep
        + "version " + VersionInfo.getVersion() +  lineSep
        + "Licenses of additionally used third party programs can be found in license.html" + lineSep
        + "Online version: http://www.vendor.example/marvin/license.html" + lineSep
        + "Evaluates Chemical Terms expressions." + lineSep
        + lineSep
        + "Usage:" + lineSep
        + "  evaluate [options] [input file(s)]" + lineSep
        + lineSep
        + "Options:" + lineSep
        + "  -h, --help                          this help message" + lineSep
        + "  -l, --list-functions                list Chemical Terms functions" + lineSep
        + lineSep
        + "Input Options:" + lineSep
        + "  -c, --config <filepath>             configuration XML file" + lineSep
        + "                                      (if omitted then default" + lineSep
        + "                                      configuration is applied)" + lineSep
        + "  -n, --no-input-mol                  expression should be evaluated" + lineSep
        + "                                      without input molecule" + lineSep
        + "  -e, --expr-string <str|filepath>    expression string or file" + lineSep
        + lineSep
        + "Output Options:" + lineSep
        + "  -o, --output <filepath>             output file path (default: stdout)" + lineSep
        + "  -g, --ignore-error                  continue with next molecule on error" + lineSep
        + "  -v, --verbose                       verbose output" + lineSep
        + "  -C, --clean <dim[:opts]>            clean output molecules (dim: 2 or 3)" + lineSep
        + "                                      with options" + lineSep
        + "                                      (default: t2000 - time limit: 2 sec)" + lineSep
        + "           (see http://www.vendor.example/marvin/help/sci/cleanoptions.html)" + lineSep
        + "  -f, --format <format>               output format if result is molecule" + lineSep
        + "                                      (default: smiles or smarts)" + lineSep
        + "                                      (ignores the output options below)" + lineSep
        + "  -x, --extract <format>              extract mode: write exactly those" + lineSep
        + "                                      molecules in the specified format that" + lineSep
        + "                                      satisfy the input boolean expression" + lineSep
        + "                                      (ignores the output options below)" + lineSep
        + "  -p, --precision <precision>         max. number of fractional digits" + lineSep
        + "                                      in the output (default: 2)" + lineSep
        + "  -S, --sdf-output                    SDF output (otherwise text output)" + lineSep
        + "  -t, --tag                           name of the SDFile tag to store the" + lineSep
        + "                                      evaluation result (default: CALC)" + lineSep
        + "  -i, --include-expr                  output expression string" + lineSep
        + lineSep
        + "Examples:" + lineSep
        + "  evaluate -e \"charge(2)\" m.mol" + lineSep
        + "  evaluate -e \"mass() > 200\" -x sdf -o o.sdf m.sdf" + lineSep
        + "  evaluate -e \"markushEnumerations()\" -f mrv -C 2:t5000 m.mrv" + lineSep
        + "  evaluate -e chemterm.txt -c Evaluator.xml -S -t TERM -o o.sdf m.sdf" + lineSep
        ;

    /**
     * Only referenced by the footer of the function list help.
     */
    private static final String EVALUATOR_TABLES_URL = "https://docs.vendor.example/display/chemicalterms/Functions+by+Categories";
    /**
     * Printed before the function list produced for the -l option.
     */
    private static final String CHEMICAL_TERMS_FUNCTION_LIST_HELP_HEADER = lineSep
        + "Evaluator, (C) 1999-2019 Vendor Ltd." + lineSep
        + "version " + VersionInfo.getVersion() +  lineSep
        + lineSep
        + "List of Chemical Terms functions: "
        + lineSep
        + lineSep;
    /**
     * Printed after the function list, pointing to the categorized function documentation.
     */
    private static final String CHEMICAL_TERMS_FUNCTION_LIST_HELP_FOOTER = lineSep
            + lineSep
            + "See: " + EVALUATOR_TABLES_URL
            + lineSep;

    /**
     * Passed as the wrap width when the comma-separated function list is split into lines.
     */
    private static final int MAX_LINE_LENGTH = 79; // the maximum character length of a text line

    /** default configuration file name */
    public static final String EVALUATOR_DEFAULTS_FILE = "evaluator.xml";

    /** default named mols file name */
    public static final String EVALUATOR_NAMED_MOLS_FILE = "mols.smarts";

    /** configuration directory name */
    public static final String CONFIG_DIR = "config";

    /** default script file name */
    public static final String EVALUATOR_SCRIPT_FILE = "jep.script";

    /** default tag name */
    public static final String DEFAULT_TAG_NAME = "CALC";

    /** Functional Groups SMARTS definitions path in src tree*/
    private static final String FUNCTIONAL_GROUPS_RESOURCE_PATH = "/beldetia/marvin/templates/functionalgroups.cxsmi";

    /** Functional Groups SMARTS definitions path in config directory*/
    private static final String FUNCTIONAL_GROUPS_CONFIG_DIR_PATH = "config/marvin/templates/functionalgroups.cxsmi";

    /** Functional Groups SMARTS definitions path in user.home directory*/
    private static final String FUNCTIONAL_GROUPS_USER_HOME_DIR_PATH = "marvin/templates/functionalgroups.cxsmi";

    /**
     * Accepts names that start with "mols" and do not end with a tilde; for example "mols.smarts"
     * is accepted and "mols.smarts~" is rejected.
     */
    private static FilenameFilter molsFilenameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.startsWith("mols") && !name.endsWith("~");
        }
    };

    private EvaluatorConfiguration builtInConfig = null;  // built-in config (parsed from evaluator.xml)
    private EvaluatorConfiguration externalConfig = null; // external config (parsed from config/evaluator.xml)
    private EvaluatorConfiguration userConfig = null;     // user config
    /**
     * Highest-priority layer, set only when a constructor receives a non-null configuration;
     * compile and getFunctionData merge it last, so its entries replace same-named ones from the
     * other three layers.
     */
    private EvaluatorConfiguration config = null;         // config from external file

    /**
     * Cache of service functions, filled on the first compile; setServicesConfigurationPath resets
     * it to null so the next compile reloads it from the new path.
     */
    private Hashtable<String, PostfixMathCommandI> servicesFunctionTable = null;

    /** global symtab */
    private SymbolTable symtab = new SymbolTable();

    /**
     * Maps a normalized functional group name to its R-group display string; only groups with a
     * non-empty representation get an entry.
     */
    private Hashtable<String, String> functionalGroupDisplayMolTable = new Hashtable<>(); //display mols of FG's

    /**
     * When true, compile turns on traversal in every ChemJEP it creates, so it must be set before
     * compiling.
     */
    private boolean verbose = false;
    /**
     * Empty by default; compile pushes it to each configuration layer, so it only affects
     * expressions compiled after it is set.
     */
    private String licenseEnvironment = "";
    /**
     * Null by default; it is passed to the service function loaders in compile and
     * getFunctionData.
     */
    private String servicesConfigurationPath = null;

    /** Constructs an Evaluator with the default configuration. */
    public Evaluator() throws ParseException {
        // The casts are needed because a bare null would match both the File and the String
        // two-argument constructors.
        this((File)null, (Standardizer)null);
    }

    /** Constructs an Evaluator with the default configuration and given standardizer. */
    public Evaluator(Standardizer stdz) throws ParseException {
        // The File cast selects the file-based constructor chain for a null configuration.
        this((File)null, stdz);
    }

    /** Constructs an Evaluator with the given configuration file. */
    public Evaluator(File config) throws ParseException {
        // A null standardizer means molecules are not standardized by the configuration.
        this(config, null);
    }

    /** Constructs an Evaluator with the given configuration string. */
    public Evaluator(String conf) throws ParseException {
        // Delegates to the string-based chain; the configuration string is parsed by
        // EvaluatorConfiguration.
        this(conf, null);
    }

    /** Constructs an Evaluator with the given configuration file and standardizer. */
    public Evaluator(File conf, Standardizer standardizer) throws ParseException {
        // Passes no named-mols importer and no script, so the built-in and user default scripts
        // run.
        this(conf, standardizer, null, null);
    }

    /**
     * Constructs an Evaluator with the given configuration file, standardizer,
     * named mols importer and script.
     * @deprecated use other constructor
     */
    @Deprecated
    public Evaluator(File conf, Standardizer standardizer, MolImporter imp, String scr)
            throws ParseException {
        // reading default configurations
        loadDefaultConfigurations(standardizer);

        // loading configuration file
        if (conf != null) {
            // The default layers are already loaded, so this file's variables replace theirs for
            // any shared name.
            this.config = new EvaluatorConfiguration(conf, standardizer);
            this.symtab.putAll(this.config.getVartab());
        }

        // loading functional groups
        try {
            // Functional groups are registered after all configurations, so a group whose
            // normalized name equals a config variable replaces that variable.
            loadFunctionalGroups();
        } catch (IOException e) {
            // The IOException is wrapped because the constructors declare only ParseException.
            throw new ParseException(e);
        }

        // Named molecule sets are registered only when an importer is given; they can replace
        // earlier symbols of the same name.
        if (imp != null) {
            loadNamedMols(imp, standardizer);
        }

        // running scripts
        if (scr == null) {
            // With no script both default scripts run; a given script runs instead of them, not in
            // addition.
            runDefaultScripts();
        } else {
            runScript(scr);
        }
    }

    /**
     * Constructs an Evaluator with the given configuration, installation directory
     * and standardizer.
     * @deprecated private constructor
     */
    @Deprecated
    Evaluator(Element conf, String resdir, Standardizer stdz)
            throws ParseException {
        // reading default configurations
        loadDefaultConfigurations(stdz);

        // loading configuration
        if (conf != null) {
            // The resource directory is passed so the configuration can resolve relative resources
            // against it.
            this.config = new EvaluatorConfiguration(conf, resdir, stdz);
            this.symtab.putAll(this.config.getVartab());
        }

        // loading functional groups
        try {
            loadFunctionalGroups();
        } catch (IOException e) {
            throw new ParseException(e);
        }

        // This constructor always runs the default scripts and never loads named molecules.
        runDefaultScripts();
    }

    /** Constructs an Evaluator with the given configuration string and standardizer. */
    public Evaluator(String conf, Standardizer standardizer) throws ParseException {
        this(conf, standardizer, null, null);
    }

    /**
     * Constructs an Evaluator with the given configuration string, standardizer,
     * named mols importer and script.
     * @deprecated use other constructor
     */
    @Deprecated
    public Evaluator(String conf, Standardizer standardizer, MolImporter imp, String scr)
            throws ParseException {
        // reading default configurations
        loadDefaultConfigurations(standardizer);

        // loading configuration
        if (conf != null) {
            // Parsed with no resource directory, unlike the Element-based constructor.
            this.config = new EvaluatorConfiguration(conf, null, standardizer);
            this.symtab.putAll(this.config.getVartab());
        }

        // loading functional groups
        try {
            loadFunctionalGroups();
        } catch (IOException e) {
            throw new ParseException(e);
        }

        if (imp != null) {
            loadNamedMols(imp, standardizer);
        }

        // running scripts
        if (scr == null) {
            runDefaultScripts();
        } else {
            runScript(scr);
        }
    }


    /** Sets license environment. */
    public void setLicenseEnvironment(String environment) {
        // Stored only; compile hands it to each configuration layer on every call.
        licenseEnvironment = environment;
    }

    /**
     * Loads built-in, external and user configurations and adds their definitions to
     * the global symbol table.
     */
    private void loadDefaultConfigurations(Standardizer standardizer) throws ParseException {
        // Reads the three default layers in order, built-in, external and user, each in its own
        // try block with its own stream. Each later layer's putAll replaces same-named variables
        // of the earlier ones.
        InputStream is = null;

        try {

            // loading built-in configuration into this.builtInConfig
            is = Evaluator.class.getResourceAsStream(EVALUATOR_DEFAULTS_FILE);
            // A missing built-in resource yields a null stream, leaving builtInConfig null.
            if (is != null){
                this.builtInConfig =
                    new EvaluatorConfiguration(is, standardizer);
                this.symtab.putAll(this.builtInConfig.getVartab());
            }

        } finally {
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                // A failure to close the stream is reported as ParseException; the stream is then
                // cleared for reuse by the next block.
                throw new ParseException(e);
            }
            is = null;
        }

        // The external file lives in the config directory outside the jar; a null stream leaves
        // externalConfig null.
        try {

            // loading external configuration into this.externalConfig
            is =
                new ExternalFileLoader(CONFIG_DIR + "/" + EVALUATOR_DEFAULTS_FILE).openFileOutJar();
            if (is != null){
                this.externalConfig =
                    new EvaluatorConfiguration(is, standardizer);
                this.symtab.putAll(this.externalConfig.getVartab());
            }

        } catch (SecurityException e) {
            // A SecurityException only prints a message, so construction continues without the
            // external layer.
            System.err.println("Can not load file: " + CONFIG_DIR + "/" + EVALUATOR_DEFAULTS_FILE + ". Access denied.");
        } finally {
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                throw new ParseException(e);
            }
            is = null;
        }


        try {
            // The user file sits in a subdirectory named after the display version, so each
            // version reads its own file.
            File dotFile =
                DotfileUtil.getDotFile(VersionInfo.getDisplayVersion() + File.separator
                                       + EVALUATOR_DEFAULTS_FILE);
            is = new BufferedInputStream(new FileInputStream(dotFile));

            if (is != null){
                // Applied last of the three default layers, so user variables replace built-in and
                // external ones of the same name.
                this.userConfig =
                    new EvaluatorConfiguration(is, standardizer);
                this.symtab.putAll(this.userConfig.getVartab());
            }

        } catch (FileNotFoundException e) {
            // ignore
        } catch (SecurityException e){
            // A missing user file is silently skipped via FileNotFoundException, and a
            // SecurityException only prints this message.
            System.err.println("Access denied: read user.home property");
        } finally {
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                throw new ParseException(e);
            }
            is = null;
        }
    }

    /** Loads and registeres functional groups. */
    private void loadFunctionalGroups() throws IOException {
        // Loads the resource, the config-directory file and the user-home file in that order. A
        // later source replaces same-named entries of an earlier one in both the symbol table and
        // the display table.
        loadFunctionalGroupsFromStream(ConfigurationReader.getResourceAsStream(Evaluator.class, FUNCTIONAL_GROUPS_RESOURCE_PATH));
        loadFunctionalGroupsFromStream(ConfigurationReader.getConfigAsStream(FUNCTIONAL_GROUPS_CONFIG_DIR_PATH));
        loadFunctionalGroupsFromStream(ConfigurationReader.getUserConfigAsStream(FUNCTIONAL_GROUPS_USER_HOME_DIR_PATH));
    }

    /** loads Functional Groups from stream */
    private void loadFunctionalGroupsFromStream(InputStream is) throws IOException {
        // An absent source is skipped; any stream passed in is closed by this method.
        if (is == null) {
            return;
        }

        try {
            FunctionalGroupIterator fgi = new FunctionalGroupIterator(is);
            while (fgi.hasNext()) {
                FunctionalGroup fg = fgi.next();
                // Trims and turns each space into an underscore so the name can be used as a
                // variable; for example " nitro group " becomes "nitro_group". Other whitespace
                // such as tabs is kept.
                String name = fg.getName().trim().replaceAll(" ", "_"); //replace spaces with underscores
                // The query object is stored as the variable's value, so expressions can refer to
                // the group by name.
                symtab.put(name, fg.getQuery());
                // An empty representation adds nothing, and it does not remove an entry left by an
                // earlier source for the same name.
                if (fg.getRgroupRepresentation() != null && fg.getRgroupRepresentation().length() > 0) {
                    functionalGroupDisplayMolTable.put(name, fg.getRgroupRepresentation());
                }
            }
        } finally {
            // Closes the stream whether iteration succeeds or throws.
            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * Loads named mols.
     * Registers named mols, enumerates and groups them by name.
     * @deprecated use other constructor
     */
    @Deprecated
    private void loadNamedMols(MolImporter molimp, Standardizer stdz)
            throws ParseException {

        // Nothing is registered without an importer.
        if (molimp == null) {
            return;
        }

        // Each value is either a single SMARTS string or a HashSet of them when several molecules
        // share a name.
        Hashtable molsets = new Hashtable(); // name -> mol or mol set

        try {
            String name = null;
            // Query mode is set before the first read so Markush structures arrive as queries
            // rather than enumerations.
            molimp.setQueryMode(true); // transform Markush to query (not enum!)
            Molecule mol = null;
            while ((mol = molimp.read()) != null) {

                // check name
                String molname = mol.getName();
                // A molecule with an empty name joins the most recently named group. For example,
                // names "A", "", "" put all three molecules under A.
                if (molname.length() > 0) {
                    name = molname;
                }
                // The first molecule having no name and no earlier name makes the whole load fail.
                if (name == null) {
                    throw new ParseException("Molecule without group name\n"
                            + mol.toFormat(molimp.getFormat()));
                }

                // standardize
                if (stdz != null) {
                    // Standardizing before serialization makes the stored SMARTS reflect the
                    // standardized form.
                    stdz.standardize(mol);
                }

                // add to list or to set
                String molstr = mol.toFormat("smarts:u");
                // The first molecule of a name is stored as a String. The second turns the value
                // into a HashSet holding both, and later ones are added to that set. If the second
                // string equals the first, the value still becomes a one-element set.
                final Object o = molsets.get(name);
                if (o == null) {
                    molsets.put(name, molstr);
                } else if (o instanceof HashSet) {
                    final HashSet set = (HashSet)o;
                    set.add(molstr);
                } else {
                    final HashSet set = new HashSet();
                    set.add(o);
                    set.add(molstr);
                    molsets.put(name, set);
                }
            }

            // Groups are registered only after the whole input is read, so a failure part-way
            // registers none of them.
            this.symtab.putAll(molsets);

        } catch (IOException e) {
            throw new ParseException(e);
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unwrapped; only checked exceptions become
            // ParseException.
            throw e;
        } catch (Exception e) {
            throw new ParseException(e);
        } finally {
            // The importer is closed on every path. A close failure throws from the finally block,
            // which replaces any exception already propagating.
            if (molimp != null) {
                try {
                    molimp.close();
                } catch (IOException e) {
                    throw new ParseException(e);
                }
            }
        }
    }

    /** Loads and runs default script. */
    private void runDefaultScripts() throws ParseException {
        // Runs the built-in resource script first and then the user dot-file script. The user
        // script runs second, so its assignments replace same-named built-in ones.
        InputStream is = null;
        try {
            is = Evaluator.class.getResourceAsStream(EVALUATOR_SCRIPT_FILE);
            if (is != null) {
                BufferedReader reader =
                    new BufferedReader(new InputStreamReader(is));
                // The whole script text is read before running, because runScript compiles it as
                // one expression.
                String script = ConfigUtils.getContent(reader);
                runScript(script);
            }
        } catch (IOException e) {
            throw new ParseException(e);
        } finally {
            try {
                if (is != null){
                    is.close();
                }
            } catch (IOException e) {
                throw new ParseException(e);
            }
            is = null;
        }

        BufferedReader reader = null;
        try {
            File dotFile =
                DotfileUtil.getDotFile(VersionInfo.getDisplayVersion() + File.separator
                                       + EVALUATOR_SCRIPT_FILE);

            // A missing user script raises FileNotFoundException, which is ignored, so having no
            // user script is normal.
            reader = new BufferedReader(new FileReader(dotFile));
            String script = ConfigUtils.getContent(reader);
            runScript(script);
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            throw new ParseException(e);
        } catch (SecurityException e){
            // Only a SecurityException prints a message; other IO failures end construction with
            // ParseException.
            System.err.println("Access denied: read user.home property");
        } finally {
            try {
                if (reader != null){
                    reader.close();
                }
            } catch (IOException e) {
                throw new ParseException(e);
            }
        }
    }

    /** Compiles and runs a script. */
    public void runScript(String script) throws ParseException {
        // An empty script is skipped without compiling; a null script throws NullPointerException
        // from equals.
        if (script.equals("")) {
            return;
        }

        // Newlines become statement separators, so "a=1\nb=a+1" compiles as "a=1;b=a+1".
        script = script.replace('\n', ';');
        // Compiled against the current symbol table, so a script can use symbols from earlier
        // scripts and configurations.
        ChemJEP jep = compile(script);
        jep.evaluate(null);
        // Copies the jep's whole symbol table back, so variables assigned by the script become
        // global symbols for later compiles.
        this.symtab.putAll(jep.getSymbolTable());
    }

    /**
     * Returns function parameter data in a hashtable. The keys of the hashtable
     * are function names while values are Hashtables containing property key,
     * value pairs of functions.
     * @deprecated use getFunctionData()
     */
    @Deprecated
    public Hashtable getFunctionParameterData() throws ParseException {
        // Layers are merged in priority order, and the caller configuration's entries win on
        // shared function names.
        Hashtable data = new Hashtable();
        if (this.builtInConfig != null) {
            data = this.builtInConfig.getFunctionParameterData();
        }
        if (this.externalConfig != null) {
            data.putAll(this.externalConfig.getFunctionParameterData());
        }
        if (this.userConfig != null) {
            data.putAll(this.userConfig.getFunctionParameterData());
        }
        if (this.config != null){
            data.putAll(this.config.getFunctionParameterData());
        }
        return data;
    }

    /**
     * Returns an array containing the ID values of the plugins defined in
     * the configuration.
     * @deprecated use getFunctionData()
     */
    @Deprecated
    public String[] getPluginIDs() throws ParseException {
        // Each absent layer contributes an empty set, so the union below always has four operands.
        HashSet ids0 = (this.builtInConfig != null ?
                        this.builtInConfig.getPluginIDs() :
                        new HashSet<>());
        HashSet ids1 = (this.externalConfig != null ?
                        this.externalConfig.getPluginIDs() :
                        new HashSet<>());
        HashSet ids2 = (this.userConfig != null ?
                        this.userConfig.getPluginIDs() :
                        new HashSet<>());
        HashSet ids3 = (this.config != null ?
                        this.config.getPluginIDs() :
                        new HashSet<>());
        ids0.addAll(ids1);
        ids0.addAll(ids2);
        ids0.addAll(ids3);

        // The set removes IDs that appear in several layers.
        return (String[])ids0.toArray(new String[ids0.size()]);
    }

    /**
     * Returns a hashtable containing the function data read from the config files.
     * The keys of the hashtable are the function names and the values are of class CTFunctionData.
     * The hashtable contains data of config functions.
     */
    public Hashtable<String, CTFunctionData> getFunctionData() throws ParseException {
        // Excludes service functions; use the boolean overload to include them.
        return getFunctionData(false);
    }

    /**
     * Returns a hashtable containing the function data read from the config files.
     * The keys of the hashtable are the function names and the values are of class CTFunctionData.
     * @param addServices determines if the hashtable is to contain data of services functions too.
     */
    public Hashtable<String, CTFunctionData> getFunctionData(boolean addServices) throws ParseException {
        // Merged from built-in to caller configuration, so later layers replace same-named
        // function data.
        Hashtable<String, CTFunctionData> data = new Hashtable<>();
        if (this.builtInConfig != null) {
            data = this.builtInConfig.getFunctionData();
        }
        if (this.externalConfig != null) {
            data.putAll(this.externalConfig.getFunctionData());
        }
        if (this.userConfig != null) {
            data.putAll(this.userConfig.getFunctionData());
        }
        if (this.config != null){
            data.putAll(this.config.getFunctionData());
        }
        if (addServices) {
            // Service function data is added last, so it replaces configuration data for functions
            // with the same name.
            data.putAll(EvaluatorConfiguration.getServiceFunctionData(getServicesConfigurationPath()));
        }
        return data;
    }

    public String getServicesConfigurationPath() {
        return servicesConfigurationPath;
    }

    public void setServicesConfigurationPath(String servicesConfigurationPath) {
        this.servicesConfigurationPath = servicesConfigurationPath;
        // Clearing the cache forces compile to reload service functions from the new path.
        this.servicesFunctionTable = null;
    }

    /** Returns symbol table. */
    public SymbolTable getSymbolTable() {
        // Returns the live table; changes made through it affect every later compile that uses the
        // evaluator's own symbols.
        return symtab;
    }

    /** Returns functional group display mol table. */
    public Hashtable<String, String> getFunctionalGroupDisplayMolTable() {
        // Returns the live table filled while functional groups were loaded.
        return functionalGroupDisplayMolTable;
    }


    /** Sets the fingerprint generator for the functions. */
    public void setFingerprintGenerator(FingerprintGenerator fpg) {
        // Applied to every layer present, since each layer owns its own function objects.
        if (this.builtInConfig != null) {
            this.builtInConfig.setFingerprintGenerator(fpg);
        }
        if (this.externalConfig != null) {
            this.externalConfig.setFingerprintGenerator(fpg);
        }
        if (this.userConfig != null) {
            this.userConfig.setFingerprintGenerator(fpg);
        }
        if (this.config != null) {
            this.config.setFingerprintGenerator(fpg);
        }
    }


    /**
     * Read by compile, so it affects only expressions compiled after this call.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Compiles an expression string.
     * @param expression    expression string
     */
    public ChemJEP compile(String expression) throws ParseException {
        // Compiles with no context class and the evaluator's own symbol table.
        return compile(expression,null);
    }

    public ChemJEP compile(String expression, Class contextClass) throws ParseException {
        // A null symbol table means the evaluator's global symbols are used.
        return compile(expression, contextClass,null);
    }

    /** Compiles an expression string. */
    public ChemJEP compile(String expression, Class cclass, SymbolTable stab)
        throws ParseException {

        // creating JEP instance
        ChemJEP jep = new ChemJEP(cclass);
        // Traversal is switched on before the expression is compiled.
        if (this.verbose) {
            jep.setTraverse(true);
        }

        // adding symbols to JEP 
        if (stab == null) {
            // With no table given, each global symbol is copied into the jep as a variable. A
            // given table replaces them entirely, so global symbols are then not added.
            addVariables(jep, this.symtab);
        } else {
            jep.setSymbolTable(stab);
        }

        // adding functions to JEP
        Hashtable funtab = null;
        // The function table exists only when at least one layer is loaded. Layers are added from
        // built-in to caller configuration, so the caller configuration wins on shared names.
        if ((this.builtInConfig != null) || (this.externalConfig != null) 
             || (this.userConfig != null) || (this.config != null)) {
            funtab = new Hashtable();
            if (this.builtInConfig != null) {
                // Each layer receives the current license environment before its function table is
                // read.
                this.builtInConfig.setLicenseEnvironment(this.licenseEnvironment);
                funtab.putAll(this.builtInConfig.getFuntab());
            }
            if (this.externalConfig != null) {
                this.externalConfig.setLicenseEnvironment(this.licenseEnvironment);
                funtab.putAll(this.externalConfig.getFuntab());
            }
            if (this.userConfig != null) {
                this.userConfig.setLicenseEnvironment(this.licenseEnvironment);
                funtab.putAll(this.userConfig.getFuntab());
            }
            if (this.config != null) {
                this.config.setLicenseEnvironment(this.licenseEnvironment);
                funtab.putAll(this.config.getFuntab());
            }
        }

        if (this.servicesFunctionTable == null) {
            // Loaded once and cached; if the loader returns null the cache stays null and loading
            // is retried on the next compile.
            this.servicesFunctionTable = EvaluatorConfiguration.getServiceFunctions(getServicesConfigurationPath());
        }

        if (this.servicesFunctionTable != null) {
            // Service functions are added after the configuration functions, so they replace
            // same-named ones.
            funtab.putAll(this.servicesFunctionTable);
        }

        if (funtab != null) {
            // Every function is registered under its table key.
            Enumeration names = funtab.keys();
            while(names.hasMoreElements()) {
                String name = (String)names.nextElement();
                PostfixMathCommandI function =
                    (PostfixMathCommandI)funtab.get(name);
                // Chemistry functions are bound to the jep being built, and evaluator functions to
                // this evaluator, before they are registered.
                if (function instanceof ChemFunction) {
                    ((ChemFunction)function).setJEP(jep);
                }
                if (function instanceof EvaluatorFunction) {
                    ((EvaluatorFunction)function).setEvaluator(this);
                }
                jep.addFunction(name,function);
            }
        }

        // Compiled only after variables and functions are registered, so names in the expression
        // resolve against them.
        jep.compile(expression);

        return jep;
    }

    /** Adds symbols to a JEP instance. */
    private static void addVariables(ChemJEP jep, Hashtable vartab) {
        // Each entry is added as an object variable, so molecule queries and sets keep their
        // types.
        Enumeration names = vartab.keys();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            jep.addVariableAsObject(name,vartab.get(name));
        }
    }

    /**
     * Returns the list of all Chemical Terms functions with the default Evaluator config files (evaluator.xml, config/evaluator.xml, user dot file evaluator.xml)
     */
    private static String getChemicalTermsFunctionListHelp() throws Exception {
        // Builds the -l output from the header, the function list wrapped at MAX_LINE_LENGTH with
        // a space as separator, and the footer. It reads the same three default sources as the
        // constructors.
        StringBuffer sb = new StringBuffer();
        sb.append(CHEMICAL_TERMS_FUNCTION_LIST_HELP_HEADER);

        InputStream[] evaluatorConfigs = null;
        try {
            InputStream builtInConfig = Evaluator.class.getResourceAsStream(EVALUATOR_DEFAULTS_FILE);
            InputStream externalConfig = new ExternalFileLoader(CONFIG_DIR + "/" + EVALUATOR_DEFAULTS_FILE).openFileOutJar();
            InputStream userConfig = null;
            File userConfigFile = DotfileUtil.getDotFile(VersionInfo.getDisplayVersion() + File.separator + EVALUATOR_DEFAULTS_FILE);
            // The user file is opened only if it exists, so a missing file leaves its slot null
            // instead of throwing.
            if (userConfigFile.exists()) {
                userConfig = new BufferedInputStream(new FileInputStream(userConfigFile));
            }
            // Slots may be null; getChemicalTermsFunctionList skips them.
            evaluatorConfigs = new InputStream[] { builtInConfig, externalConfig, userConfig };
            sb.append(StringUtil.convertToMultiLine(getChemicalTermsFunctionList(evaluatorConfigs), " ", MAX_LINE_LENGTH));
        } finally {
            // Every opened stream is closed even when parsing fails.
            if (evaluatorConfigs != null) {
                for (InputStream inputStream : evaluatorConfigs) {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        }
        sb.append(CHEMICAL_TERMS_FUNCTION_LIST_HELP_FOOTER);
        return sb.toString();
    }

    /**
     * Returns the Chemical Terms functions defined by the Evaluator configuration files given in parameter {@code evaluatorConfigs}.
     * @param evaluatorConfigs the list of the used Evaluator configuration files
     */
    private static String getChemicalTermsFunctionList(InputStream[] evaluatorConfigs) throws Exception {
        StringBuffer sb = new StringBuffer();
        // Case-insensitive ordering sorts the IDs and collapses IDs that differ only in case,
        // keeping the first one added.
        TreeSet ts = new TreeSet(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < evaluatorConfigs.length; ++i) {
            InputStream is = evaluatorConfigs[i];
            if (is != null) {
                // Each non-null stream is parsed as a separate XML document.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                Element root = doc.getDocumentElement();
                // Function and plugin IDs come from the first matching path under the root.
                // Matching and Dissimilarity elements are collected from anywhere in the document.
                addIDsFromNodesListToTreeSet(XPathUtil.getFirstNodeListFromPath("Functions/Function", root), ts);
                addIDsFromNodesListToTreeSet(XPathUtil.getFirstNodeListFromPath("Plugins/Plugin", root), ts);
                addIDsFromNodesListToTreeSet(root.getElementsByTagName("Matching"), ts);
                addIDsFromNodesListToTreeSet(root.getElementsByTagName("Dissimilarity"), ts);
            }
        }
        for (Iterator it = ts.iterator(); it.hasNext();) {
            String id = (String) it.next();
            // For the IDs charge and mass this yields "charge(), mass()", with no separator after
            // the last entry.
            sb.append(id + "()");
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Add IDs from nodeList to treeSet.
     */
    private static void addIDsFromNodesListToTreeSet(NodeList nodeList, TreeSet treeSet) {
        // A null node list adds nothing.
        if (nodeList != null && treeSet != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // The cast assumes every listed node is an element, which holds for the tag-name
                // and path queries used by the caller.
                Element element = (Element) node;
                String id = element.getAttribute("ID");
                treeSet.add(id);
            }
        }
    }

    /**
     * Returns a string representation of the object.
     * The names of the compounds in a molecule array are
     * separated by space characters.
     * @deprecated use EvaluatorUtils.toString()
     */
    @Deprecated
    public static String toString(Object result) {
        // Kept for compatibility; the formatting is done by EvaluatorUtils.
        return EvaluatorUtils.toString(result);
    }

    /**
     * Returns a string representation of a double value.
     * If the value equals to an integer it is truncated.
     * Otherwise the fractional part is rounded to at most
     * precision digits.
     * @deprecated use EvaluatorUtils.toString()
     */
    @Deprecated
    public static String toString(Object result, int precision) {
        // Delegates with an integer digit limit.
        return EvaluatorUtils.toString(result, precision);
    }

    /**
     * Returns a string representation of a double value.
     * If the value equals to an integer it is truncated.
     * Otherwise the fractional part is rounded to at most
     * precision digits.
     * @deprecated use EvaluatorUtils.toString()
     */
    @Deprecated
    public static String toString(
            Object result, DecimalFormat decimalFormat) {
        // Delegates with a ready-made number format.
        return EvaluatorUtils.toString(result, decimalFormat);
    }


    /**
     * Main method
     * @param args      arguments
     */
    public static void main(String[] args) throws Exception {

        // parsing arguments

        CLQ clq = new CLQ(args, null);

        // Help is printed, and nothing else is done, when there are no arguments or -h is given.
        if ((args.length == 0) || (clq.lookup("-h","--help","",1,false,false) != null)){
            System.out.println(helptext);
            return;
        }

        // Function listing also returns before any evaluator is built.
        if (clq.lookup("-l", "--list-functions", "", 1, false, false) != null) {
            System.out.println(getChemicalTermsFunctionListHelp());
            return;
        }

        CLQ.Parameter pConfig = clq.lookup("-c","--config","",2,false,false);
        // A null config means only the default layers are used.
        File config = (pConfig != null ? new File(pConfig.getString()) : null);

        boolean noInput = clq.lookup("-n","--no-input-mol","",1,false,false) != null;

        CLQ.Parameter pVerbose = clq.lookup("-v","--verbose","",1,false,false);
        boolean verbose = (pVerbose != null);

        CLQ.Parameter pExprStr = clq.lookup("-e","--expr-string","",2,false,false);
        // Without an expression the program prints a message and exits normally.
        if (pExprStr == null){
            System.out.println("no expression specified");
            return;
        }
        String exprStr = pExprStr.getString();
        // If the -e value names an existing file, the file's content is the expression; otherwise
        // the value itself is used. For example, "-e chemterm.txt" reads that file, and "-e
        // mass()" is used as written.
        String expression = (new File(exprStr).exists() ? ConfigUtils.getContent(new BufferedReader(new FileReader(exprStr))) : exprStr);
        
        CLQ.Parameter pExtract = clq.lookup("-x","--extract","",2,false,false);
        CLQ.Parameter pFormat = clq.lookup("-f","--format","",2,false,false);
        boolean extract = pExtract != null;
        // Extract mode takes priority: its format is used and any -f value is ignored.
        String format = (extract ? pExtract.getString() : (pFormat != null ? pFormat.getString() : null));

        CLQ.Parameter pClean = clq.lookup("-C","--clean","",2,false,false);
        // Dimension 0 means no cleaning is requested.
        int cleanDim = 0;
        String cleanOpts = "t2000";
        if (pClean != null){
            String cleanStr = pClean.getString();
            int len = cleanStr.length();
            if (len > 0){
                // The first character is the dimension and characters from index 2 are options.
                // "2:t5000" gives dimension 2 with options "t5000", "3" keeps the default "t2000",
                // and "2:" gives dimension 2 with null options.
                cleanDim = Integer.parseInt(cleanStr.substring(0,1));
                if (len > 2){
                    cleanOpts = cleanStr.substring(2);
                } else if (len == 2){
                    cleanOpts = null;
                }
            }
        }

        // Text output is the default; -S switches to SDF.
        boolean strOutput = clq.lookup("-S","--sdf-output","",1,false,false) == null;

        CLQ.Parameter pTag = clq.lookup("-t","--tag","",2,false,false);
        String tag = (pTag != null ? pTag.getString() : DEFAULT_TAG_NAME);

        boolean includeExpr = clq.lookup("-i","--include-expr","",1,false,false) != null;

        boolean ignoreError = clq.lookup("-g","--ignore-error","",1,false,false) != null;

        CLQ.Parameter pPrecision = clq.lookup("-p","--precision","",2,false,false);
        // Two fractional digits by default.
        int precision = (pPrecision != null ? pPrecision.getInt() : 2);

        CLQ.Parameter pOut = clq.lookup("-o","--output","",2,false,false);
        PrintStream os = null;
        // Output to a named file is buffered and closed at the end; stdout is buffered but only
        // flushed.
        if (pOut != null){
            os = new PrintStream(new BufferedOutputStream(new FileOutputStream(pOut.getString())));
        } else {
            os = new PrintStream(new BufferedOutputStream(System.out));
        }

        // parsing configuration

        Element eroot = null;
        String dir = null;
        if (config != null){
            // The configuration is parsed as XML here and passed to the evaluator as an element.
            DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = parser.parse(config);
            Element root = doc.getDocumentElement();
            NodeList nodeList = XPathUtil.getFirstNodeListFromPath("Evaluator", root);
            if (nodeList != null) {
                // An Evaluator element under the root is used if present; otherwise the root
                // element itself is the configuration.
                eroot = (Element) nodeList.item(0);
            }
            if (eroot == null) {
                eroot = root;
            }
            // The config file's directory is passed as the resource directory.
            dir = config.getParent();
        }

        // True when input molecules may themselves be written out, in extract or SDF mode; the
        // flag is passed to each MoleculeSupplier. The exporter below uses the chosen format, else
        // SDF when -S is set, else null for plain text output.
        boolean cloning = extract || !strOutput;

        // initializing output

        MolExporter exporter = (format != null ? new MolExporter(os,format) : 
                                    (strOutput ? null : new MolExporter(os,"sdf")));

        // Caps fractional digits; with precision 2, a DecimalFormat renders 3.14159 as 3.14.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(precision);

        // initiating evaluator

        Evaluator evaluator = new Evaluator(eroot, dir, null);
        // Verbose must be set before compile, which reads it.
        evaluator.setVerbose(verbose);
        // Compiled once with a molecule context class and reused for every input molecule.
        ChemJEP jep = evaluator.compile(expression, MolContext.class);

        // evaluating expression for all input molecules

        if (noInput){

            // Extract and SDF output both need input molecules, so both are rejected here with a
            // message.
            if (extract){
                System.out.println("Extract mode requires input molecules.");
                return;
            }

            if (!strOutput){
                System.out.println("SDF output requires input molecules.");
                return;
            }

            try {

                // Evaluated once with no context.
                Object result = jep.evaluate(null);
                String str = (includeExpr ? 
                    (expression + "\n" + EvaluatorUtils.toString(result,df)) : EvaluatorUtils.toString(result,df));
                os.println(str);

            } finally {

                // Always flushed; closed only for a file, so System.out stays open.
                os.flush();
                if (pOut != null){
                    os.close();
                }
            }

        } else {
            // Counts iterations; input molecules come from the command line through
            // MolInputIterator, which also receives the ignore-error flag.
            int molCount = 0;
            MolContext context = new MolContext();
            MolInputIterator it = new MolInputIterator(clq,ignoreError);
            try {
                MoleculeSupplier supplier;
                // The body runs at least once. It repeats while the supplier reports it was
                // executed and more input remains, with a new supplier for each molecule.
                do {
                    ++molCount;

                    supplier = new MoleculeSupplier(it,cloning);
                    context.setSupplier(supplier);
                    
                    try {
                        
                        if (extract){
                            
                            // Extract mode writes the input molecule itself only when the
                            // expression is true.
                            boolean result = jep.evaluate_boolean(context);
                            if (result){
                                // write out molecule as is
                                Molecule mol = supplier.get();
                                // An explicit clean dimension always applies. Otherwise a molecule
                                // with dimension 0 is cleaned in 2D when the exporter is
                                // cleanable.
                                if (cleanDim != 0){
                                    mol.clean(cleanDim,cleanOpts);
                                } else if (exporter.isCleanable() && mol.getDim() == 0){
                                    mol.clean(2,cleanOpts);
                                }
                                ConfigUtils.writeMol(mol, exporter, ignoreError);
                            }
                            
                        } else {
                            
                            Object result = jep.evaluate(context);
                            // Molecule results are written as molecules only when an exporter
                            // exists; without one they fall through to text output.
                            if (exporter != null && (result instanceof Molecule || result instanceof Molecule[])){ // molecule as a result
                                if (result instanceof Molecule){
                                    Molecule rmol = (Molecule)result;
                                    if (cleanDim != 0){
                                        rmol.clean(cleanDim,cleanOpts);
                                    } else if (exporter.isCleanable() && rmol.getDim() == 0){
                                        rmol.clean(2,cleanOpts);
                                    }
                                    ConfigUtils.writeMol(rmol, exporter, ignoreError);
                                } else {
                                    Molecule[] mols = (Molecule[])result;
                                    // Each molecule in an array result is cleaned and written
                                    // separately.
                                    for(int j=0;j<mols.length;++j){
                                        if (cleanDim != 0){
                                            mols[j].clean(cleanDim,cleanOpts);
                                        } else if (exporter.isCleanable() && mols[j].getDim() == 0){
                                            mols[j].clean(2,cleanOpts);
                                        }
                                        ConfigUtils.writeMol(mols[j], exporter, ignoreError);
                                    }
                                }
                            } else { // other result
                                // The text form is built before the output mode is checked; the
                                // expression is prepended when -i is given.
                                String str = (includeExpr ? 
                                    (expression + "\n" + EvaluatorUtils.toString(result,df)) : EvaluatorUtils.toString(result,df));
                                
                                if (strOutput){
                                    // Byte array results are written raw in text mode, with no
                                    // line separator.
                                    if (result instanceof byte[]){
                                        os.write((byte[])result, 0, ((byte[])result).length);
                                    } else {
                                        os.println(str);
                                    }
                                } else if (result instanceof byte[]){ // binary data in SDF output
                                    // Binary results cannot go into an SDF tag, so that molecule
                                    // is not written.
                                    System.err.println("Binary result can not be stored in SDF tag.");
                                } else {
                                    // In SDF mode the result text is stored as a property named by
                                    // the tag on the input molecule. Here a molecule with
                                    // dimension 0 is cleaned in 2D without checking isCleanable.
                                    Molecule mol = supplier.get();
                                    mol.setProperty(tag,str);
                                    if (cleanDim != 0){
                                        mol.clean(cleanDim,cleanOpts);
                                    } else if (mol.getDim() == 0){
                                        mol.clean(2,cleanOpts);
                                    }
                                    ConfigUtils.writeMol(mol, exporter, ignoreError);
                                }
                            }
                        }
                        
                    } catch (ParseException e) {

                        // Without -g the first evaluation error stops processing; the finally
                        // block still closes the output.
                        if (!ignoreError){
                            throw e;
                        }
                        
                        if (strOutput){
                            // Text mode writes a blank line, or the expression, to keep one output
                            // block per input. In extract mode this goes to stderr, so the output
                            // holds only molecules.
                            String str = (includeExpr ? expression + "\n" : "");
                            (extract ? System.err : os).println(str);
                        } else if (!extract){
                            // In SDF mode the molecule is still written, with a blank tag value or
                            // the expression, so output records match input records.
                            String str = (includeExpr ? expression + "\n\n" : "\n");
                            Molecule mol = supplier.get();
                            mol.setProperty(tag,str);
                            if (cleanDim != 0){
                                mol.clean(cleanDim, cleanOpts);
                            } else if (mol.getDim() == 0){
                                mol.clean(2, cleanOpts);                                
                            }
                            ConfigUtils.writeMol(mol, exporter, ignoreError);
                        }

                        // The stack trace is printed after the placeholder output has been
                        // written.
                        e.printStackTrace();
                    }
                } while (supplier.isExecuted() && it.hasNext());
            } finally {
                // An exporter is closed if one was used; otherwise the stream is flushed and
                // closed only for a file.
                if (exporter != null){
                    exporter.close();
                } else {
                    os.flush();
                    if (pOut != null){
                        os.close();
                    }
                }
            }
        }
    }
}
