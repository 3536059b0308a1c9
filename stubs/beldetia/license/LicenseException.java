// Replacement for the toolkit's LicenseException: an unchecked exception.
package beldetia.license;

/** A missing license. */
public class LicenseException extends RuntimeException {
}
