/*
 * Reads the deploy unit and FEC names as the trimmed text of the first child with each tag, and
 * gives an empty string when that tag is missing.
 */
package cern.fesa.model.instance.util;

import cern.fesa.model.instance.core.ModelElement;

import org.w3c.dom.Element;

/**
 * The "information" of an instance file: "deploy-unit-name", "fec-name", "server-name".
 */
public class Information extends ModelElement {

  public Information(Element element) {
    super(element);
  }

  private String text(String tag) {
    return children(tag, Element::getTextContent).stream().findFirst().orElse("").trim();
  }

  public String getDeployUnitName() {
    return text("deploy-unit-name");
  }

  public String getFecName() {
    return text("fec-name");
  }
}
