// Replacement for the toolkit's JEP variant's SymbolTable: hands on to JEP 2.24's org.nfunk.jep.SymbolTable.
package beldetia.nfunk.jep;

/**
 * A Hashtable of symbol name -> value.
 */
public class SymbolTable extends org.nfunk.jep.SymbolTable {

    public SymbolTable() {
        super();
    }
}
