// Stand-in for the toolkit's structure checker: the XML names checkers as <checker name=".." customName=".."/>.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads &lt;checkers&gt;&lt;checker name="explicitH" customName="..."/&gt;&lt;/checkers&gt;. */
public class XMLBasedConfigurationReader implements ConfigurationReader {

    private final List<StructureChecker> checkers = new ArrayList<>();

    /** IllegalArgumentException for XML that cannot be read or an unknown checker name. */
    public XMLBasedConfigurationReader(InputStream in) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("checker");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element checker = (Element) nodes.item(i);
                String customName = checker.getAttribute("customName");
                checkers.add(new StructureChecker(checker.getAttribute("name"), customName.isEmpty() ? null : customName));
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalArgumentException("Cannot read the checker configuration: " + e.getMessage(), e);
        }
    }

    @Override
    public List<StructureChecker> getCheckers() {
        return checkers;
    }
}
