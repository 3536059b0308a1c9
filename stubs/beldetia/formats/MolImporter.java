// Replacement for the toolkit's MolImporter: hands on to CDK's readers (SmilesParser, Smarts, MDLV2000Reader,
// MDLRXNV2000Reader, RGroupQueryReader); the format is found from the content.
package beldetia.formats;

import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.Reaction;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads molecules from a file or stream: SMILES/CXSMILES lines (a reaction SMILES gives a RxnMolecule),
 * MDL molfile or SDF (SD tags kept), MDL RXN (a RxnMolecule) or RGfile (a RgMolecule).
 */
public class MolImporter {

    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private final InputStream in;
    private boolean queryMode = false;
    private String format = null;
    private List<String> records = null;
    private int next = 0;

    /** Reads the file. */
    public MolImporter(String path) throws IOException {
        this(new FileInputStream(path));
    }

    /** Reads the stream. */
    public MolImporter(InputStream in) {
        this.in = in;
    }

    /** Whether SMILES lines are read as SMARTS queries. */
    public void setQueryMode(boolean queryMode) {
        this.queryMode = queryMode;
    }

    /** The format of the content ("smiles", "smarts" in query mode, "mol", "sdf", "rxn", "rgf"); null before the first read. */
    public String getFormat() {
        return format;
    }

    /** The next molecule, null at the end; a record that can't be read throws, and the next call goes on after it. */
    public Molecule read() throws IOException {
        if (records == null) {
            load();
        }
        if (next == records.size()) {
            return null;
        }
        String record = records.get(next++);
        try {
            return parse(record);
        } catch (Exception e) {
            throw new IOException("Cannot read " + format + " record " + next + " ("
                    + record.split("\n", 2)[0].trim() + "): " + e.getMessage(), e);
        }
    }

    public void close() throws IOException {
        in.close();
    }

    /** Reads the content, finds its format and splits it into records. */
    private void load() throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
        String[] lines = text.split("\n", 5);
        if (text.startsWith("$RXN") || text.startsWith("$MDL")) {
            format = text.startsWith("$RXN") ? "rxn" : "rgf";
            records = List.of(text);
        } else if (lines.length > 3 && lines[3].matches(".*V[23]000.*")) {
            format = text.contains("$$$$") ? "sdf" : "mol";
            records = Arrays.stream(text.split("(?m)^\\$\\$\\$\\$.*\n?"))
                    .filter(r -> !r.isBlank()).collect(Collectors.toList());
        } else {
            format = queryMode ? "smarts" : "smiles";
            records = text.lines().filter(r -> !r.isBlank()).collect(Collectors.toList());
        }
    }

    private Molecule parse(String record) throws CDKException {
        switch (format) {
            case "rxn":
                return reaction(new MDLRXNV2000Reader(new StringReader(record)).read(new Reaction()));
            case "rgf":
                RgMolecule rg = new RgMolecule(new RGroupQueryReader(new StringReader(record)).read(new RGroupQuery(BUILDER)));
                Matcher header = Pattern.compile("\\$HDR\n(.*)").matcher(record);
                rg.getContainer().setTitle(header.find() ? header.group(1).trim() : null);
                return rg;
            case "mol":
            case "sdf":
                return new Molecule(new MDLV2000Reader(new StringReader(record)).read(new AtomContainer()));
            case "smarts":
                String[] smarts = record.trim().split("\\s+", 2);
                QueryAtomContainer query = new QueryAtomContainer(BUILDER);
                if (!Smarts.parse(query, smarts[0])) {
                    throw new CDKException(Smarts.getLastErrorMesg());
                }
                query.setTitle(smarts.length > 1 ? smarts[1] : null);
                return new Molecule(query);
            default:
                SmilesParser parser = new SmilesParser(BUILDER);
                String smiles = record.trim();
                return smiles.split("\\s", 2)[0].contains(">")
                        ? reaction(parser.parseReactionSmiles(smiles)) : new Molecule(parser.parseSmiles(smiles));
        }
    }

    /** The reaction as a RxnMolecule with its title. */
    private static RxnMolecule reaction(IReaction r) {
        RxnMolecule rxn = new RxnMolecule();
        r.getReactants().atomContainers().forEach(c -> rxn.addComponent(new Molecule(c), 0));
        r.getProducts().atomContainers().forEach(c -> rxn.addComponent(new Molecule(c), 1));
        r.getAgents().atomContainers().forEach(c -> rxn.addComponent(new Molecule(c), 2));
        rxn.getContainer().setTitle(r.getProperty(CDKConstants.TITLE));
        return rxn;
    }
}
