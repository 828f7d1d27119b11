package cern.fesa.model.instance.serialize;

import cern.fesa.model.instance.core.InstantiationUnit;

import org.w3c.dom.Document;

/**
 * Builds the instance model over a parsed instance document.
 */
public final class InstanceSerializer {

  private InstanceSerializer() {
  }

  public static InstantiationUnit deserialize(Document document) {
    return new InstantiationUnit(document);
  }
}
