// Replacement for the toolkit's PublicAPI: a marker annotation.
package com.beldetia.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the classes of the public API. */
@Retention(RetentionPolicy.CLASS)
public @interface PublicAPI {
}
