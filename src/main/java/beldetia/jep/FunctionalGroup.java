package beldetia.jep;

/**
 * A named functional group: its SMARTS query and an optional display structure.
 */
public class FunctionalGroup {

    private final String query;
    private final String name;
    private final String rgroupRepresentation;

    /** The constructor */
    public FunctionalGroup(String query, String name, String rgroupRepresentation) {
        this.query = query;
        this.name = name;
        this.rgroupRepresentation = rgroupRepresentation;
    }

    /** Returns the SMARTS query text. */
    public String getQuery() {
        return query;
    }

    /** Returns the name. */
    public String getName() {
        return name;
    }

    /** Returns the display structure, null when none is given. */
    public String getRgroupRepresentation() {
        return rgroupRepresentation;
    }
}
