// Stand-in for the toolkit's MajorMicrospeciesAccessorPlugin: only the pH setter that Plugin calls;
// no built-in function uses a subclass.
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;

/** A plugin that calculates on the major microspecies at a pH. */
public abstract class MajorMicrospeciesAccessorPlugin extends CalculatorPlugin {

    protected MajorMicrospeciesAccessorPlugin(String resultType) {
        super(resultType);
    }

    public abstract void setpH(double pH);
}
