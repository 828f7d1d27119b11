package cern.fesa.model.instance.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A part of an instance document, over its element in the parsed document, so that an edit of the
 * element is an edit of the document.
 */
public class ModelElement {

  private final Element element;

  public ModelElement(Element element) {
    this.element = element;
  }

  public Element getElement() {
    return element;
  }

  /** The "name" attribute, or the tag name where there is none. */
  public String getName() {
    return element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
  }

  /** The child elements with that tag ("*" for all), each wrapped. */
  protected <T> List<T> children(String tag, Function<Element, T> wrap) {
    List<T> children = new ArrayList<>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && ("*".equals(tag) || tag.equals(node.getNodeName()))) {
        children.add(wrap.apply((Element) node));
      }
    }
    return children;
  }
}
