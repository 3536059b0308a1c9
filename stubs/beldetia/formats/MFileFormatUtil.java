// Replacement for the toolkit's MFileFormatUtil: what the CDK-backed export knows of its formats.
package beldetia.formats;

import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.name.NameExporter;

/** Facts about the export formats. */
public class MFileFormatUtil {

    /** True for the formats that write coordinates (mol, sdf). */
    public static boolean isOutputCleanable(String format) {
        String name = format.split(":", 2)[0].toLowerCase();
        return name.equals("mol") || name.equals("sdf");
    }

    /** The export module of the format: the name stand-in for "name", the general one otherwise. */
    public static MolExportModule createExportModule(String format) {
        return format.split(":", 2)[0].equalsIgnoreCase("name") ? new NameExporter() : new MolExportModule();
    }
}
