package beldetia.jep;

import beldetia.nfunk.jep.ParseException;

import org.junit.jupiter.api.Test;

import static beldetia.jep.TestMols.eval;
import static beldetia.jep.TestMols.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Structure checks in expressions: check, checkErrorCount and fix. */
class CheckerTest {

    @Test
    void checkPassesOrNamesTheProblem() throws Exception {
        assertEquals("passed", eval("check(\"explicitH\")", "CCO"));
        assertEquals("failed, explicitH: explicit hydrogen atoms", eval("check(\"explicitH\")", "[H]OCC"));
        assertEquals("failed, Hydrogens: explicit hydrogen atoms", eval(
                "check(\"<checkers><checker name='explicitH' customName='Hydrogens'/></checkers>\")", "[H]OCC"));
    }

    @Test
    void errorCountAddsUpTheCheckers() throws Exception {
        assertEquals("2", text("checkErrorCount(\"explicitH..isotope\")", "[13CH3][H]"));
        // deuterium is an isotope, not an explicit hydrogen that could become implicit
        assertEquals("4", text("checkErrorCount(\"explicitH..isotope\")", "[2H]C([H])([H])[H]"));
        assertEquals("0", text("checkErrorCount(\"explicitH..isotope\")", "CCO"));
    }

    @Test
    void fixRepairsAndKeepsStereo() throws Exception {
        assertEquals("OCC", text("molString(fix(\"explicitH\"), \"smiles\")", "[H]OCC"));
        assertEquals("[C@H](F)(Cl)Br", text("molString(fix(\"explicitH..isotope\"), \"smiles\")", "[H][13C@](F)(Cl)Br"));
        // a checker that is only in the XML list is fixed too; isotope alone leaves hydrogens alone
        assertEquals("[H]C", text("molString(fix(\"<checkers><checker name='isotope'/></checkers>\"), \"smiles\")", "[H][13CH3]"));
    }

    @Test
    void unknownCheckerIsNamed() {
        Exception e = assertThrows(Exception.class, () -> eval("check(\"explicitH..noSuch\")", "CCO"));
        assertTrue(e.getMessage().contains("noSuch"), e.getMessage());
        assertThrows(ParseException.class, () -> eval("check()", "CCO"));
    }
}
