// Replacement for the toolkit's TransformationException: a Transformer's failure, reported by
// SimpleSearcher (on CDK) as a SearchException.
package com.beldetia.search.transformation;

/** A molecule that could not be transformed. */
public class TransformationException extends Exception {
    private static final long serialVersionUID = 1L;

    public TransformationException(Throwable cause) {
        super(cause);
    }
}
