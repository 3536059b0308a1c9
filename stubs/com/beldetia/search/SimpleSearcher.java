// Replacement for the toolkit's SimpleSearcher: hands on to CDK's substructure matching (DfPattern, Mappings)
// on transformed copies of the query and target.
package com.beldetia.search;

import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.TransformationException;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.util.ArrayBasedAtomIndexMapper;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.DfPattern;
import org.openscience.cdk.isomorphism.Mappings;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import static org.openscience.cdk.isomorphism.matchers.Expr.Type.ALIPHATIC_ELEMENT;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.ALIPHATIC_ORDER;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.AROMATIC_ELEMENT;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.FORMAL_CHARGE;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.ISOTOPE;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.SINGLE_OR_AROMATIC;
import static org.openscience.cdk.isomorphism.matchers.Expr.Type.STEREOCHEMISTRY;

/** Finds the hits of a query in a target, one per set of target atoms. */
public class SimpleSearcher {

    private final Transformer transformer;
    private final MolSearchOptions options;
    private final List<int[]> matches = new ArrayList<>();
    private Molecule query;
    private Molecule target;
    private Iterator<int[]> hits;
    private AtomIndexMapper qmap;
    private AtomIndexMapper tmap;

    SimpleSearcher(Transformer transformer, MolSearchOptions options) {
        this.transformer = transformer;
        this.options = options;
    }

    /** Sets the query (a SMARTS query or a plain molecule) and restarts the hits. */
    public void setQuery(Molecule query) {
        this.query = query;
        hits = null;
    }

    /** Sets the target and restarts the hits. */
    public void setTarget(Molecule target) {
        this.target = target;
        hits = null;
    }

    /** Keeps only the hits that map the query atom to the target atom. */
    public void addMatch(int queryAtom, int targetAtom) {
        matches.add(new int[] { queryAtom, targetAtom });
        hits = null;
    }

    /** The next hit: for each query atom its target atom index (-1 if none); null after the last. */
    public int[] findNextHit() throws SearchException {
        if (hits == null) {
            hits = search();
        }
        if (!hits.hasNext()) {
            return null;
        }
        int[] hit = hits.next();
        int[] result = new int[query.getAtomCount()];
        for (int i = 0; i < result.length; i++) {
            int q = qmap.oldToNew(i);
            result[i] = q < 0 ? -1 : tmap.newToOld(hit[q]);
        }
        return result;
    }

    private Iterator<int[]> search() throws SearchException {
        try {
            Molecule t = target.cloneMolecule();
            tmap = prepare(t);
            Molecule q = query;
            qmap = new ArrayBasedAtomIndexMapper(null, null);
            if (!query.isQuery()) { // a plain molecule is read as the target is
                q = query.cloneMolecule();
                qmap = prepare(q);
            }
            IAtomContainer tc = t.getContainer();
            IAtomContainer qc = q.getContainer();
            if (options.getSearchType() == 4
                    && (qc.getAtomCount() != tc.getAtomCount() || qc.getBondCount() != tc.getBondCount())) {
                return Collections.emptyIterator();
            }
            IAtomContainer pattern = query.isQuery() ? qc : QueryAtomContainer.create(qc, ALIPHATIC_ELEMENT,
                    AROMATIC_ELEMENT, SINGLE_OR_AROMATIC, ALIPHATIC_ORDER, STEREOCHEMISTRY);
            if (options.getStereoSearchType() == 1) {
                if (pattern == qc) {
                    pattern = qc.clone();
                }
                pattern.setStereoElements(new ArrayList<>());
            }
            Mappings mappings = DfPattern.findSubstructure(pattern).matchAll(tc).filter(m -> atomsAgree(qc, tc, m));
            for (int[] match : matches) {
                int qa = qmap.oldToNew(match[0]);
                int ta = tmap.oldToNew(match[1]);
                mappings = mappings.filter(m -> qa >= 0 && m[qa] == ta);
            }
            return mappings.uniqueAtoms().iterator();
        } catch (TransformationException | CloneNotSupportedException e) {
            throw new SearchException("Molecule could not be prepared for the search: " + e.getMessage(), e);
        }
    }

    private AtomIndexMapper prepare(Molecule mol) throws TransformationException {
        AtomIndexMapper mapper = transformer.transform(mol);
        Cycles.markRingAtomsAndBonds(mol.getContainer());
        return mapper;
    }

    // charge, isotope and radical rules; a SMARTS atom that states a charge or isotope leaves it to its expression
    private boolean atomsAgree(IAtomContainer qc, IAtomContainer tc, int[] hit) {
        for (int i = 0; i < hit.length; i++) {
            IAtom a = qc.getAtom(i);
            IAtom b = tc.getAtom(hit[i]);
            Expr e = a instanceof QueryAtom ? ((QueryAtom) a).getExpression() : null;
            if (!agree(options.getChargeMatching(), states(e, FORMAL_CHARGE), charge(a), charge(b), 0)
                    || !agree(options.getIsotopeMatching(), states(e, ISOTOPE), a.getMassNumber(), b.getMassNumber(), null)
                    || !agree(options.getRadicalMatching(), false, qc.getConnectedSingleElectronsCount(a),
                            tc.getConnectedSingleElectronsCount(b), 0)) {
                return false;
            }
        }
        return true;
    }

    private static boolean agree(int mode, boolean stated, Object q, Object t, Object unset) {
        return stated || (mode != 1 && Objects.equals(q, unset)) || Objects.equals(q, t);
    }

    private static boolean states(Expr e, Expr.Type type) {
        return e != null && (e.type() == type || states(e.left(), type) || states(e.right(), type));
    }

    private static int charge(IAtom atom) {
        return atom.getFormalCharge() == null ? 0 : atom.getFormalCharge();
    }
}
