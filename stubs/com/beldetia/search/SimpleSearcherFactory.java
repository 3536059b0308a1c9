// Replacement for the toolkit's SimpleSearcherFactory: makes the SimpleSearcher that hands on to CDK.
package com.beldetia.search;

import beldetia.sss.search.MolSearchOptions;

import com.beldetia.search.transformation.Transformer;

/** Creates searchers. */
public class SimpleSearcherFactory {

    private SimpleSearcherFactory() {
    }

    /** A searcher that transforms copies of its molecules with the transformer and searches with the options. */
    public static SimpleSearcher createSearcher(Transformer transformer, MolSearchOptions options) {
        return new SimpleSearcher(transformer, options);
    }
}
