/*
 * Drives Evaluator.main as a user would, swapping System.out and System.in for buffers so that
 * each run's printed text can be compared. Expected lines are joined with the platform line
 * separator. The @BeforeEach step writes a two-record SMILES file (ethanol, then benzene) into a
 * fresh temporary directory, and most tests pass that file as the input argument. Between them the
 * tests cover help and listing, per-molecule results, the extract and SDF output modes,
 * configuration and expression files, and error handling. The last test reaches the evaluator
 * through ServiceLoader.
 */
package beldetia.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.marvin.spi.jep.ChemicalTermsEvaluator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ServiceLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program as a user starts it: Evaluator.main, and the service-provider start. */
class EvaluatorMainTest {

    /**
     * Expected output uses the platform separator so that assertions hold for both Windows and
     * Unix endings, while the input text the tests write uses plain \n.
     */
    private static final String NL = System.lineSeparator();

    /**
     * JUnit creates this directory anew for each test and deletes it afterwards, so files written
     * by one test never reach another.
     */
    @TempDir
    Path dir;

    private Path smiles;

    @BeforeEach
    void writeInput() throws Exception {
        // Each line holds a SMILES string, a space and a title, and the records are read in file
        // order.
        smiles = Files.writeString(dir.resolve("in.smi"), "CCO ethanol\nc1ccccc1 benzene\n");
    }

    /** Runs Evaluator.main with the text as standard input and returns what it printed. */
    private static String run(String stdin, String... args) throws Exception {
        // Both streams are saved so that the finally block can restore them even when main throws;
        // otherwise later tests would print into a discarded buffer.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on so that everything main printed is in the buffer when toString reads it.
        System.setOut(new PrintStream(buffer, true));
        System.setIn(new ByteArrayInputStream(stdin.getBytes()));
        try {
            Evaluator.main(args);
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return buffer.toString();
    }

    @Test
    void helpAndFunctionList() throws Exception {
        // With no arguments at all, main prints its usage text.
        assertTrue(run("").contains("Usage:"));
        assertTrue(run("", "--help").contains("-e, --expr-string"));
        String list = run("", "-l");
        assertTrue(list.contains("mass()") && list.contains("match()") && list.contains("charge()"), list);
    }

    @Test
    void evaluatesEachMolecule() throws Exception {
        // One line per molecule with two fraction digits: ethanol gives 46.07, benzene gives
        // 78.11.
        assertEquals("46.07" + NL + "78.11" + NL, run("", "-e", "mass()", smiles.toString()));
        // Here -p 0 drops the fraction digits (46.07 becomes 46), and -i puts the expression text
        // on a line before each result.
        assertEquals("mass()" + NL + "46" + NL + "mass()" + NL + "78" + NL,
                run("", "-e", "mass()", "-p", "0", "-i", smiles.toString()));
        Path sdf = Files.writeString(dir.resolve("in.sdf"), "ethanol\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 C   0  0\n    1.2990    0.7500    0.0000 C   0  0\n"
                + "    2.5981    0.0000    0.0000 O   0  0\n  1  2  1  0\n  2  3  1  0\nM  END\n$$$$\n");
        // Of the SDF's three atoms, C, C and O, only oxygen has an atomic number above 6, so count
        // gives 1.
        assertEquals("1" + NL, run("", "-e", "count(filter(\"atno() > 6\"))", sdf.toString()));
        // With no file argument, molecules come from standard input: acetic acid holds the
        // carboxyl query (1) and ethane does not (0).
        assertEquals("1" + NL + "0" + NL, run("C(=O)O\nCC\n", "-e", "match(\"C(=O)O\")"));
        Path out = dir.resolve("out.txt");
        // With -o, results go to the file and nothing reaches standard output.
        assertEquals("", run("", "-e", "mass()", "-o", out.toString(), smiles.toString()));
        assertEquals("46.07" + NL + "78.11" + NL, Files.readString(out));
        // an empty input between two others ends no run
        Path empty = Files.writeString(dir.resolve("empty.smi"), "");
        Path methanol = Files.writeString(dir.resolve("methanol.smi"), "CO");
        // Input files are read in order, and the empty one adds no line, so methanol's 32.04 still
        // follows.
        assertEquals("46.07" + NL + "78.11" + NL + "32.04" + NL,
                run("", "-e", "mass()", smiles.toString(), empty.toString(), methanol.toString()));
    }

    @Test
    void noInputMolecule() throws Exception {
        // With -n the expression is evaluated once without a molecule, and the integral result 3
        // prints without fraction digits.
        assertEquals("3" + NL, run("", "-n", "-e", "1 + 2"));
        assertEquals("Extract mode requires input molecules." + NL, run("", "-n", "-x", "smiles", "-e", "1"));
        assertEquals("SDF output requires input molecules." + NL, run("", "-n", "-S", "-e", "1"));
    }

    @Test
    void extractsMoleculesThatSatisfyTheExpression() throws Exception {
        // Only benzene (78.11) exceeds 50, so only its SMILES is written.
        String out = run("", "-e", "mass() > 50", "-x", "smiles", smiles.toString());
        assertTrue(out.startsWith("c1ccccc1") && !out.contains("CCO"), out);
    }

    @Test
    void writesResultsInSdfTags() throws Exception {
        String out = run("", "-e", "mass()", "-S", smiles.toString());
        // The result goes under the default data tag CALC, and either line ending after the tag is
        // accepted; -t on the next line names the tag.
        assertTrue(out.contains("> <CALC>" + NL + "46.07") || out.contains("> <CALC>\n46.07"), out);
        assertTrue(out.contains("78.11") && out.contains("$$$$"), out);
        assertTrue(run("", "-e", "mass()", "-S", "-t", "MASS", smiles.toString()).contains("<MASS>"));
    }

    @Test
    void writesMoleculeResultsCleaned() throws Exception {
        String out = run("CCO\n", "-e", "mol()", "-f", "mol", "-C", "2");
        String[] atomLine = out.split("\\R")[4].trim().split("\\s+");
        assertTrue(Double.parseDouble(atomLine[0]) != 0 || Double.parseDouble(atomLine[1]) != 0, out);
        assertEquals("OCC", run("[H]OCC\n", "-e", "fix(\"explicitH\")", "-f", "smiles").trim());
    }

    @Test
    void readsConfigurationAndExpressionFiles() throws Exception {
        Path config = Files.writeString(dir.resolve("conf.xml"), "<Evaluator><Functions>"
                + "<Function ID=\"total\" Class=\"beldetia.jep.function.Sum\"/></Functions>"
                + "<Variable ID=\"limit\" Value=\"50\"/></Evaluator>");
        Path expr = Files.writeString(dir.resolve("expr.txt"), "mass() > limit && total(atno()) > 20");
        // Ethanol fails mass() > 50 and gives 0; benzene passes, and its atomic numbers sum to 6 ×
        // 6 = 36 > 20, so it gives 1.
        assertEquals("0" + NL + "1" + NL, run("", "-c", config.toString(), "-e", expr.toString(), smiles.toString()));
    }

    @Test
    void errorsStopTheRunUnlessIgnored() throws Exception {
        Path in = Files.writeString(dir.resolve("rxn.smi"), "CCO\nCC>>CO\nC1CC\nCN\n");
        assertThrows(Exception.class, () -> run("", "-e", "mass()", in.toString()));
        // With -g the failing records do not stop the run: the output holds one empty line between
        // ethanol's 46.07 and methylamine's 31.06.
        assertEquals("46.07" + NL + NL + "31.06" + NL, run("", "-g", "-e", "mass()", in.toString()));
        assertEquals("no expression specified" + NL, run("", smiles.toString()));
        // An -e with no value after it counts as no expression.
        assertEquals("no expression specified" + NL, run("", smiles.toString(), "-e"));
    }

    @Test
    void verbosePrintsTheParsedExpression() throws Exception {
        String out = run("", "-n", "-v", "-e", "mass() + 1");
        assertTrue(out.contains("mass") && out.contains("+"), out);
    }

    @Test
    void serviceProviderStart() throws Exception {
        // The evaluator is found through ServiceLoader, so a provider registration for
        // ChemicalTermsEvaluator must be on the test class path.
        ChemicalTermsEvaluator service = ServiceLoader.load(ChemicalTermsEvaluator.class).findFirst().orElseThrow();
        // Spaces around the expression are accepted, and a true comparison comes back as the text
        // 1.0; a null molecule gives the empty string.
        assertEquals("1.0", service.evaluate(" mass() > 40 ", TestMols.mol("CCO")));
        assertEquals("", service.evaluate("mass()", null));
    }
}
