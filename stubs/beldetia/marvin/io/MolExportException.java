// Replacement for the toolkit's MolExportException: an IOException for a molecule that can't be exported.
package beldetia.marvin.io;

import java.io.IOException;

/** A molecule could not be exported. */
public class MolExportException extends IOException {

    public MolExportException(String message) {
        super(message);
    }
}
