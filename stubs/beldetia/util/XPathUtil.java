// Replacement for the toolkit's XPathUtil: walks child elements along a slash-separated path.
package beldetia.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** DOM path helpers. */
public class XPathUtil {

    /**
     * Returns the elements at the end of a path of child element names, going through the first
     * element found at each step ("Functions/Function": the Function children of the first Functions child);
     * null when a step is missing.
     */
    public static NodeList getFirstNodeListFromPath(String path, Element element) {
        List<Node> found = List.of(element);
        for (String name : path.split("/")) {
            List<Node> children = new ArrayList<Node>();
            for (Node n = found.get(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(name)) {
                    children.add(n);
                }
            }
            if (children.isEmpty()) {
                return null;
            }
            found = children;
        }
        List<Node> nodes = found;
        return new NodeList() {
            public Node item(int i) {
                return i < nodes.size() ? nodes.get(i) : null;
            }

            public int getLength() {
                return nodes.size();
            }
        };
    }
}
