/*
 * Reads molecules from SMILES, molfile, SDF, RXN and RGfile text through TestMols and checks what
 * expressions report about them. Per-atom functions give semicolon-joined lists in atom order,
 * reactions give component counts and mapped atoms, and molString writes the molecule back in a
 * chosen format, optionally cleaned to a dimension or cut down by an atom filter. The last test
 * uses MolImporter directly to show how a bad record fails and how reading goes on.
 */
package beldetia.jep;

import static beldetia.jep.TestMols.atom;
import static beldetia.jep.TestMols.eval;
import static beldetia.jep.TestMols.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolImporter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/** Molecules read from SMILES, molfile/SDF, RXN and RGfile text as expressions see them; molString and name. */
class MoleculeFormatsTest {

    /** Acetate with a radical methyl carbon: C-C(=O)-O(-). */
    private static final String MOLFILE = "acetate\n\n\n  4  3  0  0  0  0  0  0  0  0999 V2000\n"
            + atom("C") + atom("C") + atom("O") + atom("O")
            + "  1  2  1  0\n  2  3  2  0\n  2  4  1  0\nM  CHG  1   4  -1\nM  RAD  1   1   2\nM  END\n";

    /** Methanol to formaldehyde with atom maps C:1, O:2. */
    private static final String RXN = "$RXN\n\n\n\n  1  1\n$MOL\n\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + atom("C").replace("0  0  0  0\n", "0  1  0  0\n") + atom("O").replace("0  0  0  0\n", "0  2  0  0\n")
            + "  1  2  1  0\nM  END\n$MOL\n\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + atom("C").replace("0  0  0  0\n", "0  1  0  0\n") + atom("O").replace("0  0  0  0\n", "0  2  0  0\n")
            + "  1  2  2  0\nM  END\n";

    @Test
    void smilesWithTitleMapsAndAromaticity() throws Exception {
        assertEquals("ethanol", text("name()", "CCO ethanol"));
        // Without a title, name() gives the molecule's SMILES as written, OCC.
        assertEquals("OCC", text("name()", "C(C)O"));
        assertEquals("[CH3:1]c1ccccc1", text("molString(\"smiles\")", "[CH3:1]c1ccccc1"));
        // With the u option, C(C)O is written as OCC.
        assertEquals("OCC", text("molString(\"smiles:u\")", "C(C)O"));
        // Only the methyl carbon has map 1; the six ring carbons give 0.
        assertEquals("1;0;0;0;0;0;0", text("map()", "[CH3:1]c1ccccc1"));
    }

    @Test
    void atomPropertiesOfMolfileAtoms() throws Exception {
        // Charge -1 sits on atom 4, from the molfile's charge line.
        assertEquals("0;0;0;-1", text("charge()", MOLFILE));
        // The radical methyl carbon keeps two hydrogens; the other three atoms have none.
        assertEquals("2;0;0;0", text("hcount()", MOLFILE));
        assertEquals("3;4;2;1", text("valence()", MOLFILE));
        // Connections include hydrogens: methyl C has 1 neighbour + 2 H = 3, and the carbonyl C
        // has three heavy neighbours.
        assertEquals("3;3;1;1", text("connections()", MOLFILE));
        assertEquals("1;0;0;0", text("radicalCount()", MOLFILE));
        assertEquals("6;6;8;8", text("atno()", MOLFILE));
    }

    @Test
    void sdfRecordKeepsItsTagsAndTitle() throws Exception {
        // An SDF record adds the data tag ID = 42.
        String sdf = MOLFILE + "> <ID>\n42\n\n$$$$\n";
        assertEquals("acetate", text("name()", sdf));
        String out = text("molString(\"sdf\")", sdf);
        // The SDF output keeps the title, the tag with its value and the closing $$$$.
        assertTrue(out.startsWith("acetate\n") && out.contains("> <ID>\n42\n") && out.endsWith("$$$$\n"), out);
    }

    @Test
    void reactionsFromRxnAndReactionSmiles() throws Exception {
        assertEquals("1", text("reactantCount()", RXN));
        // ratom(2) and patom(2) pick the oxygen on each side: OH in methanol has one hydrogen,
        // formaldehyde's has none.
        assertEquals("1", text("hcount(ratom(2))", RXN));
        assertEquals("0", text("hcount(patom(2))", RXN));
        // Reactant water, agent N, the product and a title after the space.
        String smiles = "[CH3:1][OH:2].O>N>[CH2:1]=[O:2] oxidation";
        assertEquals("2;1;1", text("array(reactantCount(), agentCount(), productCount())", smiles));
        // reactant(1) is the second reactant, water, so component indexes start at 0.
        assertEquals("O", text("molString(reactant(1), \"smiles\")", smiles));
        // The results fit map numbers: the map-1 carbon of formaldehyde has valence 4, and the
        // map-2 oxygen has valence 2.
        assertEquals("4;2", text("array(valence(patom(1)), valence(patom(2)))", smiles));
        // The reaction is written back with maps and agent but without its title.
        assertEquals("[CH3:1][OH:2].O>N>[CH2:1]=[O:2]", text("molString(\"smiles\")", smiles));
        assertEquals("oxidation", text("name()", smiles));
    }

    @Test
    void markushStructures() throws Exception {
        // The RGfile reads as Markush, with the title from its header.
        assertEquals("true", text("isMarkush()", TestMols.RGFILE));
        assertEquals("Markush", text("name()", TestMols.RGFILE));
        // The CXSMILES $_R1 label marks * as an R-group; a bare * is no Markush.
        assertEquals("true", text("isMarkush()", "*CC |$_R1;;$|"));
        assertEquals("false", text("isMarkush()", "*CC"));
    }

    /** The dimension mark that ends the program line of the molfile the expression gives for cyclohexanol. */
    private static String dim(String expression) throws Exception {
        String line = text(expression, "OC1CCCCC1").split("\n")[1];
        return line.substring(line.length() - 2);
    }

    @Test
    void molStringCleansAndFiltersAtoms() throws Exception {
        // The filter keeps only the negatively charged oxygen.
        assertEquals("[O-]", text("molString(\"smiles\", filter(\"charge() < 0\"))", MOLFILE));
        // Kept are O (atomic number 8) and the CH2 carbon (hcount 2), so the methyl is dropped and
        // [CH2]O is written.
        assertEquals("[CH2]O", text("molString(\"smiles\", 2, filter(\"atno() > 6 || hcount() == 2\"))", "CCO"));
        // Without a dimension argument the mark is two digits.
        assertTrue(dim("molString(\"mol\")").matches("\\d\\d"));
        assertEquals("2D", dim("molString(\"mol\", 2)"));
        assertEquals("3D", dim("molString(\"sdf\", 3)"));
        // Cleaning to 2D still applies when an atom filter is also given.
        assertEquals("2D", dim("molString(\"mol\", 2, filter(\"atno() == 6\"))"));
    }

    @Test
    void unknownFormatsAndUnreadableRecords() throws Exception {
        assertEquals("Unknown format: mrv",
                assertThrows(IllegalArgumentException.class, () -> eval("molString(\"mrv\")", "CCO")).getMessage());
        MolImporter importer = new MolImporter(new ByteArrayInputStream("CCO\nC1CC\nCN\n".getBytes()));
        importer.read();
        // The second record's ring is never closed, and the IOException quotes that record.
        assertTrue(assertThrows(IOException.class, importer::read).getMessage().contains("C1CC"));
        // Reading resumes at the next record, and null follows the last one.
        assertEquals("CN", importer.read().toFormat("smiles"));
        assertNull(importer.read());
    }
}
