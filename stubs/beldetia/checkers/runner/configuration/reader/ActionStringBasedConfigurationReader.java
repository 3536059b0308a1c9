// Stand-in for the toolkit's structure checker: an action string is checker names separated by "..".
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.ArrayList;
import java.util.List;

/** Reads "explicitH..isotope"; IllegalArgumentException for an unknown name. */
public class ActionStringBasedConfigurationReader implements ConfigurationReader {

    private final List<StructureChecker> checkers = new ArrayList<>();

    public ActionStringBasedConfigurationReader(String actions) {
        for (String name : actions.split("\\.\\.")) {
            checkers.add(new StructureChecker(name, null));
        }
    }

    @Override
    public List<StructureChecker> getCheckers() {
        return checkers;
    }
}
