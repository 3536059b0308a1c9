package beldetia.jep;

import beldetia.jep.function.Match;
import beldetia.jep.function.Plugin;
import beldetia.nfunk.jep.ParseException;
import beldetia.nfunk.jep.function.PostfixMathCommandI;
import beldetia.util.SearchAttributes;
import beldetia.util.XPathUtil;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The functions, plugins, matchings and variables of one configuration document:
 * an {@code Evaluator} element (the root or its child) holding
 * {@code Functions/Function}, {@code Plugins/Plugin}, {@code Matching} and {@code Variable} elements.
 */
public class EvaluatorConfiguration {

    private final String resdir;
    private final Standardizer standardizer;
    private FingerprintGenerator fingerprintGenerator = null;
    private String licenseEnvironment = "";

    private final List<Element> functions = new ArrayList<>(); // Function, Plugin and Matching elements
    private final Hashtable<String, Object> vartab = new Hashtable<>();
    private final Hashtable<String, Properties> parameterData = new Hashtable<>();
    private final HashSet<String> pluginIDs = new HashSet<>();
    private final Hashtable<String, CTFunctionData> functionData = new Hashtable<>();

    /** Reads the configuration file; its folder is the base of relative query files. */
    public EvaluatorConfiguration(File file, Standardizer standardizer) throws ParseException {
        this(evaluatorElement(new InputSource(file.toURI().toString())), file.getParent(), standardizer);
    }

    /** Reads the configuration string. */
    public EvaluatorConfiguration(String xml, String resdir, Standardizer standardizer) throws ParseException {
        this(evaluatorElement(new InputSource(new StringReader(xml))), resdir, standardizer);
    }

    /** Reads the configuration stream (not closed). */
    public EvaluatorConfiguration(InputStream is, Standardizer standardizer) throws ParseException {
        this(evaluatorElement(new InputSource(is)), null, standardizer);
    }

    /** Reads the Evaluator element. */
    public EvaluatorConfiguration(Element root, String resdir, Standardizer standardizer) throws ParseException {
        this.resdir = resdir;
        this.standardizer = standardizer;
        try {
            read(XPathUtil.getFirstNodeListFromPath("Functions/Function", root), CTFunctionData.FUNCTION);
            read(XPathUtil.getFirstNodeListFromPath("Plugins/Plugin", root), CTFunctionData.PLUGIN_FUNCTION);
            read(root.getElementsByTagName("Matching"), CTFunctionData.MATCH_FUNCTION);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new ParseException("Invalid configuration: " + e, e);
        }
        NodeList variables = root.getElementsByTagName("Variable");
        for (int i = 0; i < variables.getLength(); i++) {
            Element e = (Element) variables.item(i);
            String value = e.getAttribute("Value");
            try {
                vartab.put(e.getAttribute("ID"), Double.valueOf(value));
            } catch (NumberFormatException ex) {
                vartab.put(e.getAttribute("ID"), value);
            }
        }
        getFuntab(); // every function can be made
    }

    /** Returns the functions of the configuration file at path; null for no path. */
    public static Hashtable<String, PostfixMathCommandI> getServiceFunctions(String path) throws ParseException {
        return path == null ? null : new EvaluatorConfiguration(new File(path), null).getFuntab();
    }

    /** Returns the function data of the configuration file at path; empty for no path. */
    public static Hashtable<String, CTFunctionData> getServiceFunctionData(String path) throws ParseException {
        return path == null ? new Hashtable<>() : new EvaluatorConfiguration(new File(path), null).getFunctionData();
    }

    /** Sets the fingerprint generator of the match functions made from now on. */
    public void setFingerprintGenerator(FingerprintGenerator fingerprintGenerator) {
        this.fingerprintGenerator = fingerprintGenerator;
    }

    /** Sets the licence environment of the plugin functions made from now on. */
    public void setLicenseEnvironment(String licenseEnvironment) {
        this.licenseEnvironment = licenseEnvironment;
    }

    /** Returns the variables: ID -> number or text. */
    public Hashtable<String, Object> getVartab() {
        return vartab;
    }

    /** Returns new function instances under their IDs and aliases. */
    public Hashtable<String, PostfixMathCommandI> getFuntab() throws ParseException {
        Hashtable<String, PostfixMathCommandI> funtab = new Hashtable<>();
        for (Element e : functions) {
            String id = e.getAttribute("ID");
            PostfixMathCommandI function;
            try {
                function = newFunction(e);
            } catch (ParseException ex) {
                throw ex;
            } catch (InvocationTargetException ex) {
                throw new ParseException("Cannot create function " + id + ": " + ex.getCause(), ex.getCause());
            } catch (Exception ex) {
                throw new ParseException("Cannot create function " + id + ": " + ex, ex);
            }
            funtab.put(id, function);
            for (String alias : functionData.get(id).getAliases()) {
                funtab.put(alias, function);
            }
        }
        return funtab;
    }

    /** Returns the parameters of the functions and plugins: ID -> Properties. */
    public Hashtable<String, Properties> getFunctionParameterData() {
        return new Hashtable<>(parameterData);
    }

    /** Returns the IDs of the plugins. */
    public HashSet<String> getPluginIDs() {
        return new HashSet<>(pluginIDs);
    }

    /** Returns the function data: ID -> CTFunctionData. */
    public Hashtable<String, CTFunctionData> getFunctionData() {
        return new Hashtable<>(functionData);
    }

    /** Parses the source and returns its Evaluator element: the root or its child. */
    private static Element evaluatorElement(InputSource source) throws ParseException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            Element root = doc.getDocumentElement();
            NodeList list = XPathUtil.getFirstNodeListFromPath("Evaluator", root);
            return list != null && list.getLength() > 0 ? (Element) list.item(0) : root;
        } catch (Exception e) {
            throw new ParseException("Cannot read configuration: " + e, e);
        }
    }

    /** Reads the definitions of one kind. */
    private void read(NodeList list, int functionType) throws ReflectiveOperationException {
        for (int i = 0; list != null && i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String id = e.getAttribute("ID");
            CTFunctionData data = new CTFunctionData();
            data.setAliases(new String[0]);
            setProperties(data, e);
            data.setName(id);
            data.setFunctionType(functionType);
            NodeList userParams = e.getElementsByTagName("UserParam");
            UserParam[] ups = new UserParam[userParams.getLength()];
            for (int j = 0; j < ups.length; j++) {
                Element up = (Element) userParams.item(j);
                ups[j] = new UserParam(up.getAttribute("Name"), up.getAttribute("Default"), up.getAttribute("Description"));
            }
            data.setUserParams(ups);
            functionData.put(id, data);
            if (functionType != CTFunctionData.MATCH_FUNCTION) {
                parameterData.put(id, params(e));
            }
            if (functionType == CTFunctionData.PLUGIN_FUNCTION) {
                pluginIDs.add(id);
            }
            functions.add(e);
        }
    }

    /** Makes a new function of a Function, Plugin or Matching element. */
    private PostfixMathCommandI newFunction(Element e) throws Exception {
        PostfixMathCommandI function;
        if (e.getTagName().equals("Plugin")) {
            String jar = e.getAttribute("JAR");
            Plugin plugin = new Plugin(e.getAttribute("ID"), e.getAttribute("Class"), jar.isEmpty() ? null : jar, params(e));
            plugin.setLicenseEnvironment(licenseEnvironment);
            function = plugin;
        } else if (e.getTagName().equals("Matching")) {
            SearchAttributes attributes = new SearchAttributes();
            function = new Match(Integer.parseInt(e.getAttribute("Type")), setProperties(attributes, e) ? attributes : null);
        } else {
            function = newInstance(e.getAttribute("Class"), e.getAttribute("Args"));
            if (function instanceof ChemFunction) {
                ((ChemFunction) function).setParameters(params(e));
            }
        }
        if (function instanceof MatchFunction) {
            MatchFunction match = (MatchFunction) function;
            match.standardizer = standardizer;
            match.fingerprintGenerator = fingerprintGenerator;
            match.dir = resdir;
        }
        return function;
    }

    /** Makes an instance of the class with a constructor that takes the comma-separated arguments. */
    private static PostfixMathCommandI newInstance(String className, String args) throws Exception {
        String[] values = args.isEmpty() ? new String[0] : args.split(",");
        for (Constructor<?> c : Class.forName(className).getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length == values.length) {
                try {
                    Object[] arguments = new Object[values.length];
                    for (int i = 0; i < values.length; i++) {
                        arguments[i] = convert(values[i].trim(), types[i]);
                    }
                    return (PostfixMathCommandI) c.newInstance(arguments);
                } catch (IllegalArgumentException ex) {
                    // the arguments do not fit this constructor
                }
            }
        }
        throw new ParseException("No constructor of " + className + " takes the arguments: " + args);
    }

    /** The Param children as Properties. */
    private static Properties params(Element e) {
        Properties params = new Properties();
        NodeList list = e.getElementsByTagName("Param");
        for (int i = 0; i < list.getLength(); i++) {
            Element p = (Element) list.item(i);
            params.setProperty(p.getAttribute("Name"), p.getAttribute("Value"));
        }
        return params;
    }

    /**
     * Sets each bean property X of the object that the element has an attribute X for
     * (lists comma-separated); returns whether any was set.
     */
    private static boolean setProperties(Object bean, Element e) throws ReflectiveOperationException {
        boolean set = false;
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().startsWith("set") && m.getParameterCount() == 1 && e.hasAttribute(m.getName().substring(3))) {
                String value = e.getAttribute(m.getName().substring(3));
                Class<?> type = m.getParameterTypes()[0];
                m.invoke(bean, type == String[].class ? value.trim().split("\\s*,\\s*") : convert(value, type));
                set = true;
            }
        }
        return set;
    }

    /** Converts a text to the type: boolean, int, double or String. */
    private static Object convert(String value, Class<?> type) {
        if (type == boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == int.class) {
            return Integer.valueOf(value);
        } else if (type == double.class) {
            return Double.valueOf(value);
        } else if (type == String.class) {
            return value;
        }
        throw new IllegalArgumentException("Cannot convert to " + type + ": " + value);
    }
}
