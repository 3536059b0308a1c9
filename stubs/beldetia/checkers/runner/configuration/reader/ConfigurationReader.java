// Stand-in for the toolkit's structure checker: a configuration is just the list of its checkers.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.List;

/** The checkers a configuration names, in order. */
public interface ConfigurationReader {

    List<StructureChecker> getCheckers();
}
