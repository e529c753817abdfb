package cz.dorvezo.ali;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * An XML element.
 */
public class Xml {
    private final Element mElement;

    private Xml(Element element) {
        mElement = element;
    }

    /**
     * @return the document element, or null when the stream cannot be read or parsed
     */
    public static Xml parse(InputStream stream) {
        try (InputStream in = stream) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return new Xml(document.getDocumentElement());
        } catch (Exception e) {
            return null;
        }
    }

    public String getValue() {
        return mElement.getTextContent().trim();
    }

    public List<Xml> getChildren(String name) {
        List<Xml> children = new ArrayList<>();
        for (Node node = mElement.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName()))
                children.add(new Xml((Element) node));
        }
        return children;
    }

    public Xml getChild(String name) {
        List<Xml> children = getChildren(name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * @return the text of the first child element of that name, or null if there is none
     */
    public String getChildValue(String name) {
        Xml child = getChild(name);
        return child == null ? null : child.getValue();
    }

    /**
     * Writes the document of this element to the file.
     */
    public void save(File file) throws IOException {
        try {
            TransformerFactory.newInstance().newTransformer()
                    .transform(new DOMSource(mElement.getOwnerDocument()), new StreamResult(file));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
