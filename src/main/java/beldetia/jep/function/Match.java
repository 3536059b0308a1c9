/*
 * Implements an expression function that searches for a query molecule within a target molecule.
 * It pushes a boolean hit result for type 0 or 3 and a hit count for type 1 or 2. run sorts the
 * stack parameters into target, atom index, query and query atom maps, and fills any gaps through
 * callbacks. It then checks a result cached on the target, then a fingerprint screen, and only
 * then searches. A query read from a string is parsed once and kept in fields across calls. A
 * query passed as a molecule is set up again on every call.
 */
package beldetia.jep.function;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.common.util.IntVector;
import beldetia.jep.MatchFunction;
import beldetia.jep.Standardizer;
import beldetia.nfunk.jep.ParseException;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.ConfigTools;
import beldetia.util.SearchAttributes;

import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.beldetia.search.transformation.AtomIndexMapper;
import com.beldetia.search.transformation.TransformationException;
import com.beldetia.search.transformation.Transformer;
import com.beldetia.search.transformation.transformers.Aromatizer;
import com.beldetia.search.transformation.util.ArrayBasedAtomIndexMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class Match extends MatchFunction {
    private static final long serialVersionUID = 1L;

    /**
     * Result cached as a property object on the target. The grinvCC given to the constructor lets
     * run tell whether the target has changed since the result was stored.
     */
    static class Data extends MoleculeData {
        private int result = 0; // 0 : not matched, 1 : matched/count = 1, > 1 count

        public Data(long grinvCC) {
            super(grinvCC);
        }

        /**
         * Any call sets the result to 1, which isMatched reads as a hit.
         */
        public void setMatched(boolean matched) {
            result = 1;
        }

        public boolean isMatched() {
            return result > 0;
        }

        /**
         * A count of 0 later reads as not matched.
         */
        public void setCount(int count) {
            result = count;
        }

        public int getCount() {
            return result;
        }
    }

    /**
     * Last searcher built by createSearcher. Its string form is part of the cache key made by
     * getMID.
     */
    private SimpleSearcher searcher = null;
    /**
     * Non-null once a query has been read from a string. While it is set, run keeps query,
     * qindices and qfingerprint from earlier calls.
     */
    private String qstr = null;
    private Molecule query = null;
    /**
     * Query atom indices, each tried in turn against a given target atom. setQueryData keeps one
     * index per graph invariant class.
     */
    private int[] qindices = null;
    /**
     * Bit words of the query fingerprint. They are computed once for a string query and fetched
     * again on each call otherwise.
     */
    private int[] qfingerprint = null;

    public Match() {
        super(null, 0, null);
    }

    public Match(int type, SearchAttributes attributes) {
        super(null, type, attributes);
    }

    @Override
    public void run(Stack stack) throws ParseException {
        Molecule target = null;
        int index = -1;
        MolAtom atom = null;

        // Popping yields the last parameter first, so list holds the parameters in reverse order.
        // Null parameters are counted in the loop but are not added to list.
        ArrayList<Object> list = new ArrayList<Object>(curNumberOfParameters);
        int molOrStringCount = 0;
        for (int i = curNumberOfParameters - 1; i >= 0; i--) {
            Object param = stack.pop();
            if (param instanceof Molecule || param instanceof String) { // molecule or query string
                molOrStringCount++;
            }
            if (param != null) {
                list.add(param);
            }
        }

        // Scanning from the end visits the parameters in their given order. A number is taken as
        // the target atom index only if no query came before it; later numbers stay in list as
        // query atom maps. For match(3, s, 1, 2) the list is [2, 1, s, 3], so 3 becomes the index
        // and [2, 1, s] is left for setQueryData.
        boolean qset = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            Object param = list.get(i);
            if (param instanceof Number) {
                if (!qset && index == -1) {
                    index = getInt(param);
                    list.remove(i);
                }
            } else if (param instanceof Molecule) {
                // With two molecule or string parameters, the earlier molecule becomes the target
                // and the later one, or the string, is the query.
                if (molOrStringCount == 2 && target == null) { // query and target are both specified
                    target = (Molecule) param;
                    list.remove(i);
                } else { // target is not specified -> callback("mol")
                    qset = true;
                }
            } else if (param instanceof MolAtom) {
                atom = (MolAtom) param;
                list.remove(i);
            } else if (param instanceof String) {
                qset = true;
            }
        }

        // The query is set up from the parameters only while no string query is remembered.
        if (qstr == null) {
            query = null;
            if (!list.isEmpty()) {
                setQueryData(list);
            }
        }

        // Without an atom parameter, the target and atom index fall back to the evaluation context
        // through callbacks. An atom parameter sets the index from its position in the target,
        // which is its parent molecule unless a target was given.
        if (atom == null) {
            if (target == null) {
                target = (Molecule) callback("mol", null);
            }
            if (index == -1) {
                Object param = callback("atom", null);
                if (param != null) {
                    index = getInt(param);
                }
            }
        } else {
            if (target == null) {
                target = atom.getParent();
            }
            index = target.indexOf(atom);
        }
        // Falls back to the context query. Its atoms are reduced into qindices only when a target
        // atom is searched.
        if (query == null) {
            query = (Molecule) callback("query", null);
            if (index != -1) { // the query atoms are needed only for a target atom
                setQueryData(new ArrayList<Object>(Collections.singletonList(query)));
            }
        }

        // check if result is in the cache
        Data data = null;
        // A stored result is used only if its grinvCC equals the target's current value. Otherwise
        // a fresh Data replaces it and is filled in below; outcomes that set nothing leave its
        // result at 0, which reads as false or 0 later.
        if (isCached() && target != null) {
            String mid = getMID(index);
            data = (Data) target.getPropertyObject(mid);
            long grinvCC = target.getGrinvCC();
            if (data != null && data.getGrinvCC() == grinvCC) {
                switch (type) {
                    case 0:
                    case 3:
                        stack.push(data.isMatched() ? TRUE : FALSE);
                        break;
                    case 1:
                    case 2:
                        stack.push(new Double(data.getCount()));
                        break;
                }
                return;
            }
            data = new Data(grinvCC);
            target.setPropertyObject(mid, data);
        }

        // checking fingerprints
        int[] tfingerprint = (int[]) callback("fingerprint", target);
        // Screening step. Every bit set in the query fingerprint must also be set in the target's
        // fingerprint, or no hit is possible and false or 0 is pushed without searching.
        if (tfingerprint != null) {
            if (qstr != null) { // query given as a string: its fingerprint is computed once
                if (qfingerprint == null && fingerprintGenerator != null) {
                    qfingerprint = fingerprintGenerator.getFingerprint(query);
                }
            } else {
                qfingerprint = (int[]) callback("qfingerprint", query);
            }
            if (qfingerprint != null) {
                if (!fingerprintContains(tfingerprint, qfingerprint)) {
                    stack.push(type == 0 || type == 3 ? FALSE : new Double(0.0));
                    return;
                } else if (query == null || target == null) {
                    stack.push(UNDECIDED);
                    return;
                }
            }
        }

        // doing the search
        if (searcher == null) {
            // Before any searcher exists, a query molecule is required. After that, a remembered
            // query string also satisfies the check.
            if (query == null) {
                throw new ParseException("No query specified for match function.");
            }
        } else {
            if (qstr == null && query == null) {
                throw new ParseException("No query specified for match function.");
            }
        }
        if (target == null) {
            throw new ParseException("No target specified for match function.");
        }
        int count = 0;
        try {
            // Atom mode pairs each query atom in qindices with the target atom, each in its own
            // searcher. Boolean types return on the first hit, type 1 sums the hits over all query
            // atoms, and type 2 stops at the first query atom with a hit, giving a count of 1.
            if (index != -1) {
                for (int i = 0; i < qindices.length; i++) {
                    searcher = createSearcher(target);
                    searcher.addMatch(qindices[i], index);
                    switch (type) {
                        case 0:
                        case 3:
                            if (searcher.findNextHit() != null) {
                                if (data != null) {
                                    data.setMatched(true);
                                }
                                stack.push(TRUE);
                                return;
                            }
                            break;
                        case 1:
                            count += getMatchCount(searcher);
                            break;
                        case 2:
                            if (searcher.findNextHit() != null) {
                                count = 1;
                            }
                            break;
                    }
                    if (type == 2 && count > 0) {
                        break;
                    }
                }
            } else {
                searcher = createSearcher(target);
                switch (type) {
                    case 0:
                    case 3:
                        if (searcher.findNextHit() != null) {
                            if (data != null) {
                                data.setMatched(true);
                            }
                            stack.push(TRUE);
                            return;
                        }
                        break;
                    case 1:
                        count += getMatchCount(searcher);
                        break;
                    case 2:
                        // Each hit replaces the query with one fused with another copy of the
                        // original, so count grows while that many copies still match. The
                        // original query is restored afterwards for later calls.
                        Molecule queryCopy = null;
                        while (searcher.findNextHit() != null) {
                            count++;
                            if (queryCopy == null) {
                                queryCopy = query.cloneMolecule();
                            }
                            queryCopy.fuse(query.cloneMolecule());
                            searcher.setQuery(queryCopy);
                        }
                        searcher.setQuery(query);
                        break;
                }
            }
        } catch (SearchException e) {
            throw new ParseException(e);
        }

        // Reached only when no boolean hit returned early. Counts are stored in the cache.
        switch (type) {
            case 0:
            case 3:
                stack.push(FALSE);
                break;
            case 1:
            case 2:
                if (data != null) {
                    data.setCount(count);
                }
                stack.push(new Double(count));
                break;
        }
    }

    /**
     * Consumes the searcher's hits, so it cannot be reused for a second pass.
     */
    private int getMatchCount(SimpleSearcher searcher) throws SearchException {
        int count = 0;
        while (searcher.findNextHit() != null) {
            count++;
        }
        return count;
    }

    /**
     * Builds a new searcher on each call, so atom pairings added with addMatch do not carry over
     * between searches. The query field must already be set.
     */
    private SimpleSearcher createSearcher(Molecule target) {
        SimpleSearcher searcher = SimpleSearcherFactory.createSearcher(createSearcherTransformer(), getSearchOptions());
        searcher.setQuery(query);
        if (query.getAtomCount(1) > 0) { // calculating with "explicit hydrogens" query
            // The target is cloned so that adding explicit hydrogens does not change the caller's
            // molecule.
            Molecule hydrogenizedTargetMol = target.clone();
            Hydrogenize.convertImplicitHToExplicit(hydrogenizedTargetMol);
            searcher.setTarget(hydrogenizedTargetMol);
        } else {
            searcher.setTarget(target);
        }
        return searcher;
    }

    /**
     * Without a standardizer, searches use the general aromatizer. With one, they use the wrapper
     * class below.
     */
    private Transformer createSearcherTransformer() {
        if (standardizer == null) {
            return Aromatizer.GENERAL;
        } else {
            return new StandardizerTransformer(standardizer);
        }
    }

    /**
     * Takes the last Molecule or String in list as the query, parsing a string relative to dir and
     * remembering it in qstr, and reads the other entries as atom map numbers. For list [2, 1, s],
     * the string s becomes the query and maps {2, 1} select qindices. If no atom carries those
     * maps, or no maps are given, all query atoms are used. Without any molecule or string, it
     * returns before touching qindices.
     */
    private void setQueryData(List<Object> list) throws ParseException {
        int[] qmaps;
        int size = list.size();
        if (size == 0) {
            return;
        }
        try {
            for (int i = size - 1; i >= 0; i--) {
                Object entry = list.get(i);
                if (entry instanceof Molecule) {
                    query = (Molecule) entry;
                    list.remove(i);
                    break;
                }
                if (entry instanceof String) {
                    qstr = (String) entry;
                    query = ConfigTools.getQueryMolecule((String) entry, null, dir);
                    list.remove(i);
                    break;
                }
            }
            if (query == null) {
                return;
            }

            // The number of entries left after removing the query, which is the number of atom
            // maps.
            size--;

            // query atoms
            qmaps = null;
            qindices = null;
            if (size > 0) {
                qmaps = new int[size];
                for (int j = 0; j < size; j++) {
                    qmaps[j] = getInt(list.get(j));
                }

                // collect query atoms having the given maps
                IntVector qatoms = new IntVector(size);
                for (int j = query.getAtomCount() - 1; j >= 0; j--) {
                    if (isQueryAtom(query.getAtom(j), qmaps)) {
                        qatoms.add(j);
                    }
                }
                if (!qatoms.isEmpty()) {
                    qindices = qatoms.toArray();
                }
            }
            if (qindices == null) {
                qindices = new int[query.getAtomCount()];
                for (int i = 0; i < qindices.length; i++) {
                    qindices[i] = i;
                }
            }

            // Symmetric duplicates are dropped so that each query atom class is paired with the
            // target atom only once.
            qindices = removeRepetitions(qindices, query);
        } catch (IOException e) {
            throw new ParseException(e);
        }
    }

    private MolSearchOptions getSearchOptions() {
        if (attributes != null) { // search options from preference settings
            MolSearchOptions mso = new MolSearchOptions(attributes.isSubgraphSearch() ? 2 : 4);
            mso.setStereoSearchType(attributes.isStereoSearch() ?
                    0 : 1);
            mso.setDoubleBondStereoMatchingMode(attributes.getDoubleBondStereoMatchingMode());
            boolean exact = attributes.isExactAtomMatching();
            // Exact atom matching switches radical, charge and isotope matching together between 1
            // and 0.
            if (exact) {
                mso.setRadicalMatching(1);
                mso.setChargeMatching(1);
                mso.setIsotopeMatching(1);
            } else {
                mso.setRadicalMatching(0);
                mso.setChargeMatching(0);
                mso.setIsotopeMatching(0);
            }
            mso.setExactQueryAtomMatching(exact);
            // Exact stereo matching forces stereo type 2. Otherwise the 0 or 1 chosen from
            // isStereoSearch is kept.
            mso.setStereoSearchType(attributes.isExactStereoMatching() ?
                    2 :
                    mso.getStereoSearchType() == 2 ?
                            0 :
                            mso.getStereoSearchType());
            return mso;
        }
        return new MolSearchOptions(2);
    }

    // finds atoms in the query molecule which are not symmetrical with each other
    private static int[] removeRepetitions(int[] qindices, Molecule query) {
        // Keeps the first index of each graph invariant class, in order. For example, qindices {0,
        // 1, 2} with grinv {5, 5, 7} gives {0, 2}. Arrays of length 0 or 1 are returned as passed.
        if (qindices.length <= 1) {
            return qindices;
        }
        int[] grinv = new int[query.getAtomCount()];
        query.getGrinv(grinv);
        IntVector v = new IntVector(qindices.length);
        v.add(qindices[0]);
        for (int i = 1; i < qindices.length; i++) {
            if (!isRepeatedGrinv(i, qindices, grinv)) {
                v.add(qindices[i]);
            }
        }
        return v.toArray();
    }

    private static boolean isRepeatedGrinv(int position, int[] qindices, int[] grinv) {
        // Returns true if any earlier position in qindices has the same graph invariant as the
        // atom at position.
        int targetGrinv = grinv[qindices[position]];
        for (int i = position - 1; i >= 0; i--) {
            if (grinv[qindices[i]] == targetGrinv) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null map list accepts every atom. Otherwise the atom's map number must equal one of the
     * maps.
     */
    private static boolean isQueryAtom(MolAtom atom, int[] qmaps) {
        if (qmaps == null) {
            return true;
        }
        int map = atom.getAtomMap();
        for (int i = 0; i < qmaps.length; i++) {
            if (map == qmaps[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the cache key from the current searcher's string form and the atom index, which is -1
     * when no atom is given.
     */
    private String getMID(int index) {
        return "JEP_MATCH(" + searcher + "," + index + ")";
    }

    /**
     * Subset test on bit words: each query word must be covered by the target word. For example,
     * query 0110 passes against target 1110 but fails against target 0100. The loop runs over the
     * target length, so the query array needs at least as many words.
     */
    private boolean fingerprintContains(int[] target, int[] query) {
        for (int i = 0; i < target.length; i++) {
            if ((query[i] & target[i]) != query[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adapts the standardizer to the Transformer interface. It standardizes the molecule in place,
     * returns a mapper built from the old-to-new and new-to-old atom index arrays, and wraps any
     * failure in TransformationException.
     */
    private static class StandardizerTransformer implements Transformer {

        private Standardizer standardizer;

        public StandardizerTransformer(Standardizer standardizer) {
            this.standardizer = standardizer;
        }

        public AtomIndexMapper transform(Molecule mol) throws TransformationException {
            try {
                standardizer.standardize(mol);
                return new ArrayBasedAtomIndexMapper(
                        standardizer.getOldToNew(),
                        standardizer.getNewToOld());
            } catch (Exception e) {
                throw new TransformationException(e);
            }
        }
    }
}
