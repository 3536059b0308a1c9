// Replacement for the toolkit's CallbackIface: the same one-method interface.
package beldetia.marvin.util;

/** Gives values by name to whoever calls back. */
public interface CallbackIface {

    /** Returns the value of the named method for the argument. */
    Object callback(String method, Object arg);
}
