package beldetia.jep;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.MolImporter;
import beldetia.jep.context.AtomContext;
import beldetia.jep.context.MolContext;
import beldetia.jep.context.SearchContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import com.beldetia.version.VersionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configuration, built-in functions, functional groups and contexts through Evaluator and ChemJEP. */
class EvaluatorCoreTest {

    private final Evaluator ev = new Evaluator();

    EvaluatorCoreTest() throws ParseException {
    }

    private static Object eval(Evaluator ev, String expr, String smiles) throws Exception {
        return TestMols.eval(ev, expr, smiles);
    }

    private static boolean holds(Evaluator ev, String expr, String smiles) throws Exception {
        return ev.compile(expr, MolContext.class).evaluate_boolean(new MolContext(TestMols.mol(smiles)));
    }

    @Test
    void compilesAndEvaluatesForMolContext() throws Exception {
        MolContext ctx = new MolContext(TestMols.mol("Oc1ccccc1"));
        assertEquals(7, ev.compile("count(atno())", MolContext.class).evaluate_double(ctx));
        assertArrayEquals(new double[] {8, 6, 6}, ev.compile("atno(0, 1, 2)", MolContext.class).evaluate_doubles(ctx));
        assertTrue(ev.compile("match(\"cO\") && atno(0) == 8", MolContext.class).evaluate_boolean(ctx));
        assertArrayEquals(new boolean[] {false, true}, ev.compile("arom(0, 1)", MolContext.class).evaluate_booleans(ctx));
        assertEquals(ChemJEP.FALSE, ChemJEP.getLogicalValue(ev.compile("match(\"C=O\")", MolContext.class).evaluate(ctx)));
        ChemJEP charge = ev.compile("charge()", MolContext.class);
        Object undecided = charge.evaluate(new MolContext());
        assertTrue(ChemJEP.isUndecided(undecided));
        assertEquals(ChemJEP.UNDECIDED, ChemJEP.getLogicalValue(undecided));
        assertThrows(ParseException.class, () -> charge.evaluate_boolean(new MolContext()));
    }

    @Test
    void configurationStringAddsFunctionVariableAndAlias() throws Exception {
        Evaluator own = new Evaluator("<Evaluator><Functions><Function ID=\"q\" Aliases=\"chg, ch\""
            + " Class=\"beldetia.jep.function.AtomProperties\"><Param Name=\"property\" Value=\"charge\"/>"
            + "</Function></Functions><Variable ID=\"limit\" Value=\"2\"/><Variable ID=\"acid\" Value=\"C(=O)[OH]\"/>"
            + "<Matching ID=\"same\" Type=\"0\" SubgraphSearch=\"false\"/></Evaluator>");
        assertEquals(-2.0, eval(own, "chg(1) * limit + q(0) + ch(0)", "C[O-]"));
        assertTrue(holds(own, "match(acid)", "CC(=O)O"));
        assertFalse(holds(own, "same(\"CC\")", "CCC"));
        assertTrue(holds(own, "same(\"CCC\")", "CCC"));
    }

    @Test
    void badConfigurationsThrowParseException() {
        String[] bad = {"<Evaluator>", "<Evaluator><Functions><Function ID=\"x\" Class=\"no.such.Fn\"/></Functions></Evaluator>",
            "<Evaluator><Functions><Function ID=\"x\" Class=\"beldetia.jep.function.Sort\" Args=\"1,2\"/></Functions></Evaluator>",
            "<Evaluator><Functions><Function ID=\"x\" Class=\"beldetia.jep.function.AtomProperties\">"
                + "<Param Name=\"property\" Value=\"colour\"/></Function></Functions></Evaluator>",
            "<Evaluator><Matching ID=\"x\" Type=\"zero\"/></Evaluator>"};
        for (String conf : bad) {
            assertThrows(ParseException.class, () -> new Evaluator(conf), conf);
        }
        ParseException e = assertThrows(ParseException.class, () -> new Evaluator(bad[1]));
        assertTrue(e.getMessage().contains("no.such.Fn"), e.getMessage());
    }

    @Test
    void builtInAndServicesFunctionData(@TempDir Path dir) throws Exception {
        Hashtable<String, CTFunctionData> data = ev.getFunctionData();
        assertEquals(33, data.size());
        for (CTFunctionData d : data.values()) {
            assertNotNull(d.getDescription(), d.getName());
            assertNotNull(d.getReturnType(), d.getName());
        }
        assertEquals(CTFunctionData.PLUGIN_FUNCTION, data.get("mass").getFunctionType());
        assertEquals(CTFunctionData.MATCH_FUNCTION, data.get("matchCount").getFunctionType());
        assertEquals(CTFunctionData.FUNCTION, data.get("sortAsc").getFunctionType());
        assertEquals("hcount", ((Properties) ev.getFunctionParameterData().get("hcount")).getProperty("property"));
        assertEquals(Set.of("mass", "logP", "majorMicrospecies", "markushEnumerations"), Set.of(ev.getPluginIDs()));

        Path services = dir.resolve("services.xml");
        Files.writeString(services, "<Config><Evaluator><Functions><Function ID=\"total\" Class=\"beldetia.jep.function.Sum\""
            + " Categories=\"Math, Arrays\" Description=\"Sum.\"><UserParam Name=\"n\" Default=\"1\" Description=\"count\"/>"
            + "</Function></Functions></Evaluator></Config>");
        ev.setServicesConfigurationPath(services.toString());
        assertNull(ev.getFunctionData().get("total"));
        CTFunctionData total = ev.getFunctionData(true).get("total");
        assertArrayEquals(new String[] {"Math", "Arrays"}, total.getCategories());
        assertEquals("1", total.getUserParams()[0].getDefaultValue());
        assertEquals(3.0, eval(ev, "total(array(1, 2))", null));
    }

    @Test
    void userDotFolderConfigurationScriptAndGroups(@TempDir Path home) throws Exception {
        Path dir = Files.createDirectories(home.resolve(".beldetia").resolve(VersionInfo.getDisplayVersion()));
        Files.writeString(dir.resolve("evaluator.xml"), "<Evaluator><Variable ID=\"base\" Value=\"4\"/>"
            + "<Functions><Function ID=\"mySum\" Class=\"beldetia.jep.function.Sum\"/></Functions></Evaluator>");
        Files.writeString(dir.resolve("jep.script"), "twice = base * 2");
        Path groups = Files.createDirectories(home.resolve(".beldetia/marvin/templates"));
        Files.writeString(groups.resolve("functionalgroups.cxsmi"), "# mine\n\n[Cl]\tchloro group\n");
        String old = System.getProperty("user.home");
        PrintStream out = System.out;
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        System.setProperty("user.home", home.toString());
        try {
            Evaluator user = new Evaluator();
            user.runScript("thrice = twice + base");
            assertEquals(12.0, eval(user, "mySum(thrice)", null));
            assertTrue(holds(user, "match(chloro_group)", "CCCl"));
            System.setOut(new PrintStream(listing));
            Evaluator.main(new String[] {"-l"});
        } finally {
            System.setProperty("user.home", old);
            System.setOut(out);
        }
        assertTrue(listing.toString().contains("mySum()"), listing.toString());
    }

    @Test
    void functionalGroupSymbols() throws Exception {
        assertTrue(holds(ev, "match(carboxylic_acid)", "CC(=O)O"));
        assertFalse(holds(ev, "match(carboxylic_acid) || match(alcohol)", "CC(=O)OC"));
        assertTrue(holds(ev, "match(ester) && match(ketone) && match(nitrile)", "CC(=O)OCC(=O)CC#N"));
        assertTrue(holds(ev, "match(alcohol) && match(primary_amine) && match(aldehyde)", "NCC(O)C=O"));
        assertFalse(holds(ev, "match(primary_amine)", "CC(N)=O"));
        assertTrue(holds(ev, "match(amide)", "CC(N)=O"));
        assertNotNull(ev.getFunctionalGroupDisplayMolTable().get("carboxylic_acid"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void namedMoleculesFromImporter() throws Exception {
        MolImporter imp = new MolImporter(new ByteArrayInputStream("c1ccccc1 aromatic\nC1CCCCC1 ring\nC1CCC1 ring\n".getBytes()));
        Evaluator named = new Evaluator((String) null, null, imp, null);
        assertEquals(2, ((Set<?>) named.getSymbolTable().get("ring")).size());
        assertTrue(holds(named, "match(aromatic)", "Cc1ccccc1"));
        assertFalse(holds(named, "match(aromatic)", "CC1CCCCC1"));
    }

    @Test
    void reactionSearchAndAtomContexts() throws Exception {
        String rxn = "[CH3:1][OH:2]>[Cu:3]>[CH2:1]=[O:2]";
        assertEquals("1;1;1", EvaluatorUtils.toString(eval(ev, "array(reactantCount(), productCount(), agentCount())", rxn)));
        assertEquals("3;2;8;29", EvaluatorUtils.toString(eval(ev,
            "array(hcount(ratom(1)), hcount(patom(1)), atno(product(0), 1), atno(aatom(3)))", rxn)));

        SearchContext sc = new SearchContext();
        Molecule query = TestMols.mol("[CH3:1]O");
        sc.setTarget(TestMols.mol("OCC"));
        sc.setQuery(query);
        sc.setHit(new int[] {2, 1});
        assertEquals("8;6;2;0", EvaluatorUtils.toString(
            ev.compile("array(atno(target(), 0), atno(query(), m(1)), hitmap(1), hit(1) - 1)", SearchContext.class).evaluate(sc)));
        ChemJEP match = ev.compile("match(query())", SearchContext.class);
        assertTrue(match.evaluate_boolean(sc));
        // the context's query, with a target atom index
        assertTrue(ev.compile("match(0) && !match(2)", SearchContext.class).evaluate_boolean(sc));
        sc.setTargetFingerprint(new int[] {1});
        sc.setQueryFingerprint(new int[] {2});
        assertFalse(match.evaluate_boolean(sc));

        AtomContext ac = new AtomContext();
        ac.setMolecule(TestMols.mol("[NH4+].[Cl-]"));
        ac.setAtom(1);
        assertEquals(-1.0, ev.compile("charge()", AtomContext.class).evaluate_double(ac));
    }

    @Test
    void atomProperties() throws Exception {
        String anilinium = "[NH3+:7]c1ccccc1";
        assertEquals("1;3;4;4;0;7;7;0;1", EvaluatorUtils.toString(eval(ev, "array(charge(0), hcount(0), connections(0),"
            + " valence(0), radicalCount(0), atno(0), map(0), arom(0), arom(1))", anilinium)));
        assertEquals("7;6", TestMols.text("atno(0, 1)", anilinium));
        assertEquals("8;7", TestMols.text("atno(filter(\"atno() != 6\"))", "OCCN"));
        assertEquals("1;0;0;0;0;0;0", TestMols.text("charge()", anilinium));
    }

    @Test
    void atomExpressionsAndArrays() throws Exception {
        String acid = "OCC(=O)O";
        assertEquals("0;3;4", TestMols.text("filter(\"atno() == 8\")", acid));
        assertEquals("1;2", TestMols.text("filter(1, 2, 3, \"atno() == 6\")", acid));
        assertEquals("3", TestMols.text("count(filter(\"atno() == 8\"))", acid));
        assertEquals("1;2;0;0;1", TestMols.text("eval(\"hcount()\")", acid));
        assertEquals("4", TestMols.text("sum(eval(\"hcount()\"))", acid));
        assertEquals("2;1;1;0;0", TestMols.text("sortDesc(eval(\"hcount()\"))", acid));
        assertEquals("6;6;8;8;8", TestMols.text("sortAsc(atno())", acid));
        assertEquals("3", TestMols.text("atoms(2)", acid));
        assertEquals("1-3", TestMols.text("atoms(0, 2)", acid));
        assertEquals("0", TestMols.text("booleanToNumber(isMarkush())", acid));
    }

    @Test
    void resultText() throws Exception {
        assertEquals("0.67", TestMols.text("2 / 3", null));
        assertEquals("", TestMols.text("0 / 0", null));
        assertEquals("CCO", TestMols.text("mol()", "CCO"));
        assertEquals("1.5;2", TestMols.text("eval(\"atno() / 4\")", "CO"));
        assertEquals("{1,a}", EvaluatorUtils.toString(java.util.List.of(1.0, "a")));
    }
}
