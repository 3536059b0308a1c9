// Stand-in for the toolkit's TautomerizationPlugin: only the pH setter that Plugin calls;
// no built-in function uses a subclass.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;

/** A plugin that calculates tautomers at a pH. */
public abstract class TautomerizationPlugin extends CalculatorPlugin {

    protected TautomerizationPlugin(String resultType) {
        super(resultType);
    }

    public abstract void setpH(double pH);
}
