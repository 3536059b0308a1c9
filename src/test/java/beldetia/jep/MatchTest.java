/*
 * Tests the substructure functions match, matchCount and disjointMatchCount, together with
 * matchings declared in configuration XML. DropFirstAtom is a Standardizer that deletes atom 0 and
 * exposes index maps between the caller's and the standardized atom numbers. The tests use it to
 * check that standardizing changes what is searched, that atom-index arguments are translated
 * through those maps, and that the caller's molecule keeps its atoms. The helper is reduces any
 * result to a boolean through ChemJEP.getLogicalValue.
 */
package beldetia.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.jep.context.MolContext;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.Molecule;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** match, matchCount and disjointMatchCount on the CDK substructure search. */
class MatchTest {

    /** Removes the first atom (a counter-ion in these tests), as a caller's standardizer may. */
    static class DropFirstAtom implements Standardizer {
        /**
         * Indexed by the caller's atom number; -1 marks the removed atom.
         */
        int[] oldToNew;
        int[] newToOld;

        public Molecule standardize(Molecule mol) {
            int n = mol.getAtomCount();
            mol.getContainer().removeAtom(0);
            // The count n is read before removal; for n = 5, range(-1, 4) gives [-1, 0, 1, 2, 3],
            // so old atom k becomes k - 1.
            oldToNew = IntStream.range(-1, n - 1).toArray();
            // For n = 5 this is [1, 2, 3, 4]: new atom k was old atom k + 1.
            newToOld = IntStream.range(1, n).toArray();
            return mol;
        }

        public int[] getNewToOld() {
            return newToOld;
        }

        public int[] getOldToNew() {
            return oldToNew;
        }
    }

    /** Whether the expression holds on the molecule (built-in configuration when the evaluator is null). */
    static boolean is(Evaluator evaluator, String expression, String molText) throws Exception {
        Object result = TestMols.eval(evaluator == null ? new Evaluator() : evaluator, expression, molText);
        // True only when the logical value of the result equals ChemJEP.TRUE.
        return ChemJEP.getLogicalValue(result) == ChemJEP.TRUE;
    }

    @Test
    void queryAsSmartsSymbolOrMoleculeWithExplicitTarget() throws Exception {
        // The aromatic benzene query finds phenol's ring but not cyclohexanol's saturated ring.
        assertTrue(is(null, "match(\"c1ccccc1\")", "Oc1ccccc1"));
        assertFalse(is(null, "match(\"c1ccccc1\")", "OC1CCCCC1"));
        // carboxylic_acid is a symbol of the built-in configuration; acetic acid matches it, while
        // methyl acetate's ester has no OH.
        assertTrue(is(null, "match(carboxylic_acid)", "CC(=O)O"));
        assertFalse(is(null, "match(carboxylic_acid)", "CC(=O)OC"));
        Evaluator evaluator = new Evaluator();
        // a plain molecule query is read as the target: Kekule benzene finds the aromatic ring
        evaluator.getSymbolTable().put("kekule", TestMols.mol("C1=CC=CC=C1"));
        evaluator.getSymbolTable().put("phenol", TestMols.mol("Oc1ccccc1"));
        assertTrue(is(evaluator, "match(kekule)", "Oc1ccccc1"));
        assertFalse(is(evaluator, "match(kekule)", "OC1CCCCC1"));
        // the explicit target is searched, not the context's molecule
        assertTrue(is(evaluator, "match(phenol, \"[OX2H]c\")", "C1CCCCC1"));
        assertTrue(is(evaluator, "match(phenol, kekule)", "C1CCCCC1"));
        // Reversed, phenol's oxygen is not found in Kekule benzene.
        assertFalse(is(evaluator, "match(kekule, phenol)", "C1CCCCC1"));
    }

    @Test
    void countsHitsOncePerAtomSetAndDisjointHits() throws Exception {
        // Naphthalene has two six-rings that share two atoms: two hits, but only one disjoint hit;
        // biphenyl's rings share none, so it gives 2.
        assertEquals("2", TestMols.text("matchCount(\"c1ccccc1\")", "c1ccc2ccccc2c1"));
        assertEquals("1", TestMols.text("disjointMatchCount(\"c1ccccc1\")", "c1ccc2ccccc2c1"));
        assertEquals("2", TestMols.text("disjointMatchCount(\"c1ccccc1\")", "c1ccccc1-c1ccccc1"));
        // Stereo search is on by default, so only one of the two enantiomer components fits the
        // query.
        assertEquals("1", TestMols.text("disjointMatchCount(\"C[C@H](O)N\")", "C[C@H](O)N.C[C@@H](O)N"));
        assertEquals("0", TestMols.text("matchCount(\"N\")", "c1ccc2ccccc2c1"));
    }

    @Test
    void atomIndexAndAtomMapArguments() throws Exception {
        // target atom 1 is the carbonyl carbon, the query atom with map 1
        assertTrue(is(null, "match(1, \"[#8][C:1]=O\", 1)", "CC(=O)O"));
        // The first argument is a 0-based target atom (in CC(=O)O: 0 methyl C, 1 carbonyl C, 2 =O,
        // 3 OH), and the last picks the query atom with map 1.
        assertFalse(is(null, "match(0, \"[#8][C:1]=O\", 1)", "CC(=O)O"));
        assertTrue(is(null, "match(3, \"[OX2H]\")", "CC(=O)O"));
        assertFalse(is(null, "match(2, \"[OX2H]\")", "CC(=O)O"));
        // [#8]C hits O2-C1 and O3-C1, but only one of them includes atom 3.
        assertEquals("1", TestMols.text("matchCount(3, \"[#8]C\")", "CC(=O)O"));
    }

    @Test
    void standardizerChangesTheSearchedTargetAndHitsMapBack() throws Exception {
        Evaluator evaluator = new Evaluator(new DropFirstAtom());
        // The sodium atom is gone after standardizing, so [Na] finds nothing.
        assertFalse(is(evaluator, "match(\"[Na]\")", "[Na+].CC(=O)[O-]"));
        // caller's atom 3 is the carbonyl oxygen, atom 2 after standardizing
        assertTrue(is(evaluator, "match(3, \"O=C\")", "[Na+].CC(=O)[O-]"));
        // The caller's atom 4 is the single-bonded O-, which becomes atom 3 after standardizing,
        // so O=C fails there.
        assertFalse(is(evaluator, "match(4, \"O=C\")", "[Na+].CC(=O)[O-]"));
        // the caller's molecule is left as it was
        Molecule mol = TestMols.mol("[Na+].CC(=O)[O-]");
        evaluator.compile("match(\"C\")", MolContext.class).evaluate(new MolContext(mol));
        // DropFirstAtom edits the molecule it receives, yet the caller's molecule must still
        // report all five atoms.
        assertEquals(5, mol.getAtomCount());
    }

    @Test
    void failingStandardizerIsASearchError() throws Exception {
        Evaluator evaluator = new Evaluator(new DropFirstAtom() {
            public Molecule standardize(Molecule mol) {
                throw new IllegalStateException("no standardizing");
            }
        });
        // An exception thrown inside the standardizer reaches the caller as ParseException.
        assertThrows(ParseException.class, () -> TestMols.eval(evaluator, "match(\"C\")", "CC"));
    }

    @Test
    void fingerprintsScreenQueriesOut() throws Exception {
        Evaluator evaluator = new Evaluator();
        // Every query gets the fingerprint bits 0b11, so a context fingerprint must contain both
        // bits before the search runs.
        evaluator.setFingerprintGenerator(mol -> new int[] { 0b11 });
        ChemJEP jep = evaluator.compile("match(\"CO\")", MolContext.class);
        MolContext context = new MolContext(TestMols.mol("CCO"));
        // 0b01 lacks the query's bit 1, so the result is false even though ethanol contains C-O.
        context.setFingerprint(new int[] { 0b01 });
        assertFalse(jep.evaluate_boolean(context));
        // 0b111 holds both query bits, so the search runs and finds C-O.
        context.setFingerprint(new int[] { 0b111 });
        assertTrue(jep.evaluate_boolean(context));
    }

    @Test
    void configuredMatchingsSetStructureChargeAndStereoRules() throws Exception {
        // Each Matching becomes a function named by its ID, with that ID's search options.
        Evaluator evaluator = new Evaluator("<Evaluator>"
                + "<Matching ID=\"full\" Type=\"0\" SubgraphSearch=\"false\"/>"
                + "<Matching ID=\"exact\" Type=\"0\" ExactAtomMatching=\"true\"/>"
                + "<Matching ID=\"nostereo\" Type=\"0\" StereoSearch=\"false\"/></Evaluator>");
        // With subgraph search off the whole molecule must match: OCC is ethanol, CC is not.
        assertTrue(is(evaluator, "full(\"OCC\")", "CCO"));
        assertFalse(is(evaluator, "full(\"CC\")", "CCO"));
        // Default matching ignores the charge, so acetate fits the acid query; exact atom matching
        // does not.
        assertTrue(is(evaluator, "match(\"CC(=O)O\")", "CC(=O)[O-]"));
        assertFalse(is(evaluator, "exact(\"CC(=O)O\")", "CC(=O)[O-]"));
        // Default matching compares stereo, so the enantiomer fails; nostereo ignores it.
        assertFalse(is(evaluator, "match(\"C[C@H](O)N\")", "C[C@@H](O)N"));
        assertTrue(is(evaluator, "nostereo(\"C[C@H](O)N\")", "C[C@@H](O)N"));
    }
}
