/*
 * Exercises the parsing and evaluation layer under Evaluator. It covers compile-time syntax
 * errors, scripts whose assignments stay in the evaluator for later expressions, and function and
 * operator errors that reach the caller as ParseException. It also covers typed results through
 * evaluate_boolean and evaluate_double. Molecules come from TestMols, and a null text evaluates
 * with no molecule.
 */
package beldetia.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;

import org.junit.jupiter.api.Test;

/** The expression layer (beldetia.nfunk.jep on JEP 2.24) as Evaluator and ChemJEP use it. */
class ExpressionLayerTest {

    @Test
    void syntaxErrorThrowsParseException() {
        // The parser's message names the offending token, here the misplaced *.
        ParseException e = assertThrows(ParseException.class, () -> new Evaluator().compile("mass() + * 2"));
        assertTrue(e.getMessage().contains("*"), e.getMessage());
        // A statement list is parsed as a whole, so an error in its last statement fails the
        // compile.
        assertThrows(ParseException.class, () -> new Evaluator().compile("1; 2 +"));
    }

    @Test
    void scriptDefinesSymbolsForLaterExpressions() throws Exception {
        Evaluator ev = new Evaluator();
        ev.runScript("a = 2; b = a * 3");
        assertEquals(7.0, TestMols.eval(ev, "b + 1", null));
        // '==' compares and assigns nothing; the last statement gives the value
        assertEquals(1.0, TestMols.eval(ev, "a == 2", null));
        // c = b only assigns, and the final statement a gives the value 2.
        assertEquals(2.0, TestMols.eval(ev, "c = b; a", null));
    }

    @Test
    void functionErrorReachesEvaluate() {
        ParseException e = assertThrows(ParseException.class, () -> TestMols.eval("filter(1)", "CCO"));
        assertEquals("No filtering condition specified.", e.getMessage());
        // an operator's error from JEP 2.24 arrives as the project's ParseException
        assertThrows(ParseException.class, () -> TestMols.eval("\"a\" * 2", "CCO"));
    }

    @Test
    void eachOccurrenceKeepsItsOwnArgument() throws Exception {
        // Each occurrence of match keeps its own query: ethanol matches CCO (1) and not benzene
        // (0), so the sum is 1.
        assertEquals(1.0, TestMols.eval("match(\"CCO\") + match(\"c1ccccc1\")", "CCO"));
        // Ethanol has one oxygen and two carbons, so 1 × 10 + 2 = 12; shared conditions would give
        // 11 or 22.
        assertEquals(12.0, TestMols.eval("count(filter(\"atno() == 8\")) * 10 + count(filter(\"atno() == 6\"))", "CCO"));
    }

    @Test
    void semicolonInsideStringIsNoStatementBreak() throws Exception {
        // The ; inside the quoted SMARTS belongs to the string, and phenol has ring carbons while
        // ethanol has none.
        assertEquals(1.0, TestMols.eval("match(\"[#6;R]\")", "c1ccccc1O"));
        assertEquals(0.0, TestMols.eval("match(\"[#6;R]\")", "CCO"));
    }

    @Test
    void valueAsDouble() throws Exception {
        Evaluator ev = new Evaluator();
        MolContext ctx = new MolContext(TestMols.mol("CCO"));
        assertFalse(ev.compile("isMarkush()", MolContext.class).evaluate_boolean(ctx));
        assertEquals(2.0, ev.compile("count(filter(\"atno() == 6\"))", MolContext.class).evaluate_double(ctx));
        // A string result cannot be turned into a double, so evaluate_double throws.
        assertThrows(ParseException.class, () -> ev.compile("\"text\"", MolContext.class).evaluate_double(ctx));
    }
}
