package beldetia.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.nfunk.jep.ParseException;
import org.junit.jupiter.api.Test;

/** The calculator plugin functions (jobs 24 and 26) as expressions use them. */
class PluginTest {

    private static final String ASPIRIN = "CC(=O)Oc1ccccc1C(=O)O";
    private static final String GLYCINE = "NCC(=O)O";

    /** Ethyl-R1 with R1 = O or N (CDK's RGroupQueryReader reads it). */
    private static final String RGFILE = "$MDL  REV  1\n$MOL\n$HDR\n\n\n\n$END HDR\n$CTAB\n"
            + "  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.0000    0.0000    0.0000 R#  0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n  2  3  1  0  0  0  0\nM  RGP  1   3   1\nM  END\n$END CTAB\n"
            + "$RGP\n  1\n" + group("O") + group("N") + "$END RGP\n$END MOL\n";

    private static String group(String symbol) {
        return "$CTAB\n  1  0  0  0  0  0  0  0  0  0999 V2000\n"
                + "    0.0000    0.0000    0.0000 " + symbol + "   0  0  0  0  0  0  0  0  0  0  0  0\n"
                + "M  APO  1   1   1\nM  END\n$END CTAB\n";
    }

    @Test
    void massAndLogPAreCdkValues() throws Exception {
        assertEquals("180.16", TestMols.text("mass()", ASPIRIN));
        assertEquals("1.24", TestMols.text("logP()", ASPIRIN));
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
        assertEquals("[NH3+]CC(=O)[O-]", TestMols.text("majorMicrospecies(\"7.4\")", GLYCINE));
        assertEquals("[NH3+]CC(=O)O", TestMols.text("majorMicrospecies(\"2\")", GLYCINE));
        assertEquals("[NH3+]CC(=O)O", TestMols.text("majorMicrospecies(\"ph:2\")", GLYCINE));
        assertEquals("NCC(=O)[O-]", TestMols.text("majorMicrospecies(\"12\")", GLYCINE));
        assertEquals("[NH3+]CC(=O)[O-]", TestMols.text("majorMicrospecies()", GLYCINE));
    }

    @Test
    void markushEnumerationsOfAnRgfile() throws Exception {
        assertEquals("CCO\nCCN", TestMols.text("markushEnumerations()", RGFILE));
        assertEquals("CCO", TestMols.text("markushEnumerations(1)", RGFILE));
        assertEquals("CCO", TestMols.text("markushEnumerations(\"max:1\")", RGFILE));
        assertEquals("CCO", TestMols.text("markushEnumerations()", "CCO"));
    }

    @Test
    void aReactionIsRefused() {
        ParseException e = assertThrows(ParseException.class, () -> TestMols.eval("mass()", "CC>>CO"));
        assertTrue(e.getMessage().contains("Reactions are not accepted"), e.getMessage());
    }
}
