package beldetia.jep.function;

import beldetia.jep.ChemFunction;
import beldetia.nfunk.jep.ParseException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

/**
 * <p>The scalar/vector combination rules of the atomic
 * property can be summerized as follows:
 * <li>Without an atom argument a vector value is calculated,
 * unless only a single atom index is available.
 * <li> If an atom argument is present only a scalar
 * value is calculated for the given atom.
 * <li> In all other cases a vector calculation is done:
 * if the atom list is not null or empty then the calculation
 * is done with the atoms of the list
 *
 */
public class AtomProperties extends ChemFunction {
	public static final String CHARGE = "charge";
	public static final String HCOUNT = "hcount";
	public static final String CONNECTIONS = "connections";
	public static final String VALENCE = "valence";
	public static final String RADICAL_COUNT = "radicalcount";
	public static final String ATNO = "atno";
	public static final String MAP = "map";
	public static final String AROM = "arom";

	/**
	 * checkProperty accepts only these names, compared case-insensitively.
	 */
	public static final String[] PROPS = {CHARGE, HCOUNT, CONNECTIONS, VALENCE, RADICAL_COUNT, ATNO, MAP, AROM};

    private String property = null;

    public AtomProperties() {
        super(-1);
    }

    @Override
    protected void setParameters(Properties params) throws ParseException {
        // A missing property leaves the default null. The name must then arrive as a String
        // argument.
        property = params.getProperty("property");
        if ((property != null) && !checkProperty(property)) {
            throw new ParseException("Atomic property not implemented: "+property);
        }
    }

    private boolean checkProperty(String prop) {
    	for(int i=0; i<PROPS.length; i++) {
    		if(PROPS[i].equalsIgnoreCase(prop)) return true;
    	}
    	return false;
    }

    @Override
    public void run(Stack stack) throws ParseException {
        Molecule mol = null;
        String prop = property;
        List<Integer> indeces = new ArrayList<Integer>();
        MolAtom atom = null;
        boolean valid = true;

        // Every parameter is popped, even after a null, so the stack stays balanced. Since
        // arguments pop last-first, the first String argument wins.
        for (int i = 0; i < curNumberOfParameters; ++i) {
            Object param = stack.pop();
            if (param == null) {
                valid = false;
            } else if (param instanceof String) {
                prop = (String) param;
            } else if (param instanceof Number) {
                indeces.add(getInt(param));
            } else if (param instanceof int[]) {
            	// The array is reversed so its indices share the last-first order of the scalar
            	// indices.
            	indeces.addAll(Lists.reverse(Ints.asList((int[])param))); // popped last first, as the scalar indices
            } else if (param instanceof Molecule) {
                mol = (Molecule) param;
            } else if (param instanceof MolAtom) {
                atom = (MolAtom) param;
            } else {
                throw new ParseException("Illegal argument: " + param);
            }
        }

        if (!valid) {
            // Return value is NaN if any of the parameters is null
            stack.push(NAN);
            return;
        }
                
        if (atom == null) {
            if (indeces.isEmpty()) {
                Object param = callback("atom", null);
                // -1 from the atom callback means there is no current atom.
                if ((param != null) && (getInt(param) != -1)) {
                    indeces.add(getInt(param));
                }
            }
	
            if (mol == null) {
                mol = (Molecule) callback("mol", null);
            }
            if (mol == null) {
                stack.push(UNDECIDED);
                return;
            }

            // Collect all atom indcies if indeces is empty 
            if (indeces.isEmpty()) {
                int c = mol.getAtomCount();
                // Indices are added in descending order to match the last-first order used for
                // arguments.
                for (int i=c-1; i>=0; --i) {
                    indeces.add(i);
                }
            }

            // Indeces contains the indices of the target atoms.
            // If indeces contains only one index then return a scalar,
            // otherwise return an array.            
            if (indeces.size() == 1) {
                // A single index yields a scalar rather than a one-element array.
                stack.push(calculateAtomicProperty(prop, mol.getAtom(indeces.get(0))));

            } else {
            	  double[] results = new double[indeces.size()];

                for (int i=0; i<results.length; ++i) {
                    int atNo = indeces.get(i);
                    // Results are written from the end, which restores argument order. Indices
                    // popped as [5, 2] give [p(2), p(5)].
                    results[results.length - (i+1)] = calculateAtomicProperty(prop, mol.getAtom(atNo)); 
                }
                stack.push(results);
            }                
        } else { // Atom!=null
        	// With an atom argument, indices and molecule are ignored.
        	stack.push(calculateAtomicProperty(prop, atom));
        }
    }

    private static Double calculateAtomicProperty(String propertyName, MolAtom atom) throws ParseException {
        if (CHARGE.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getCharge());
        } else if (HCOUNT.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getExplicitHcount() + atom.getImplicitHcount());
        }else if (CONNECTIONS.equalsIgnoreCase(propertyName)) {
            // Connections count explicit bonds plus implicit hydrogens.
            return new Double(atom.getBondCount() + atom.getImplicitHcount());
        }else if (VALENCE.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getValence());
        }else if (RADICAL_COUNT.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getRadicalCount());
        }else if (ATNO.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getAtno());
        }else if (MAP.equalsIgnoreCase(propertyName)) {
            return new Double(atom.getAtomMap());
        }else if (AROM.equalsIgnoreCase(propertyName)) {
            return atom.hasAromaticBond() ? TRUE : FALSE;
        } else {
            throw new ParseException("Atomic property not implemented: "+propertyName);
        }
    }
}
