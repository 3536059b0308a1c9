/*
 * Checks the calculator functions as expressions call them. Mass and logP are compared as
 * two-decimal text. Local parameter strings such as type:… or ph:… choose what is computed,
 * including major microspecies at a given pH, and Markush enumeration gives one SMILES per line. A
 * reaction as input is refused with a ParseException.
 */
package beldetia.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.nfunk.jep.ParseException;
import org.junit.jupiter.api.Test;

/** The calculator plugin functions as expressions use them. */
class PluginTest {

    private static final String ASPIRIN = "CC(=O)Oc1ccccc1C(=O)O";
    private static final String GLYCINE = "NCC(=O)O";

    @Test
    void massAndLogPAreCdkValues() throws Exception {
        assertEquals("180.16", TestMols.text("mass()", ASPIRIN));
        assertEquals("1.24", TestMols.text("logP()", ASPIRIN));
        // A comparison chain gives 1.0 when true.
        assertEquals(1.0, TestMols.eval("mass() > 180 && mass() < 200", ASPIRIN));
    }

    @Test
    void localParametersChooseTheResultType() throws Exception {
        assertEquals("1.24", TestMols.text("logP(\"type:logP\")", ASPIRIN));
        ParseException e = assertThrows(ParseException.class,
                () -> TestMols.eval("logP(\"type:increments\")", ASPIRIN));
        assertTrue(e.getMessage().contains("increments"), e.getMessage());
    }

    @Test
    void majorMicrospeciesFollowsThePH() throws Exception {
        // At pH 7.4 glycine is the zwitterion; at 2 only the amine is charged, at 12 only the
        // acid.
        assertEquals("[NH3+]CC(=O)[O-]", TestMols.text("majorMicrospecies(\"7.4\")", GLYCINE));
        assertEquals("[NH3+]CC(=O)O", TestMols.text("majorMicrospecies(\"2\")", GLYCINE));
        // A bare number and the ph: prefix set the pH alike, and no parameter gives the same
        // result as 7.4.
        assertEquals("[NH3+]CC(=O)O", TestMols.text("majorMicrospecies(\"ph:2\")", GLYCINE));
        assertEquals("NCC(=O)[O-]", TestMols.text("majorMicrospecies(\"12\")", GLYCINE));
        assertEquals("[NH3+]CC(=O)[O-]", TestMols.text("majorMicrospecies()", GLYCINE));
    }

    @Test
    void markushEnumerationsOfAnRgfile() throws Exception {
        // Each enumeration is one SMILES line; a number or max: limits how many are given.
        assertEquals("CCO\nCCN", TestMols.text("markushEnumerations()", TestMols.RGFILE));
        assertEquals("CCO", TestMols.text("markushEnumerations(1)", TestMols.RGFILE));
        assertEquals("CCO", TestMols.text("markushEnumerations(\"max:1\")", TestMols.RGFILE));
        // A plain molecule enumerates to itself.
        assertEquals("CCO", TestMols.text("markushEnumerations()", "CCO"));
    }

    @Test
    void aReactionIsRefused() {
        // A reaction as input raises ParseException instead of a value.
        ParseException e = assertThrows(ParseException.class, () -> TestMols.eval("mass()", "CC>>CO"));
        assertTrue(e.getMessage().contains("Reactions are not accepted"), e.getMessage());
    }
}
