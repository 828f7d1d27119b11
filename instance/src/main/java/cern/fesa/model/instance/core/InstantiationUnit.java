package cern.fesa.model.instance.core;

import cern.fesa.model.instance.util.Information;
import cern.fesa.model.xml.XmlUtils;

import java.util.List;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * An instance file: "instantiation-unit" with its "information" and, under "classes", one element
 * per class named by the class.
 */
public class InstantiationUnit extends ModelElement {

  private final Document document;

  public InstantiationUnit(Document document) {
    super(document.getDocumentElement());
    this.document = document;
  }

  public Information getInformation() {
    return children("information", Information::new).get(0);
  }

  public List<FesaClassInstance> getClasses() {
    return new ModelElement(children("classes", e -> e).get(0)).children("*", FesaClassInstance::new);
  }

  /** The document as the file holds it. */
  public String toXMLString() {
    try {
      return XmlUtils.toXMLString(document);
    } catch (TransformerException e) {
      throw new IllegalStateException("Could not write the instance document", e);
    }
  }
}
