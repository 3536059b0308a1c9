package beldetia.jep;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates over the functional groups of a stream with lines
 * "SMARTS&lt;TAB&gt;name[&lt;TAB&gt;display structure]"; blank and '#' lines are skipped.
 */
public class FunctionalGroupIterator implements Iterator<FunctionalGroup> {

    private final Iterator<FunctionalGroup> groups;

    /** Reads the functional groups of the stream (the caller closes it). */
    public FunctionalGroupIterator(InputStream is) throws IOException {
        List<FunctionalGroup> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\t");
                list.add(new FunctionalGroup(fields[0], fields[1], fields.length > 2 ? fields[2] : null));
            }
        }
        groups = list.iterator();
    }

    public boolean hasNext() {
        return groups.hasNext();
    }

    public FunctionalGroup next() {
        return groups.next();
    }
}
