// Stand-in for the toolkit's structure checker: whether a checker's fix is only offered or applied.
package beldetia.checkers;

/** What a runner's fix does with a checker: ASK leaves the molecule alone, FIX repairs it. */
public enum FixMode {
    ASK, FIX
}
