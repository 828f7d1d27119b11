package cern.fesa.model.instance.core;

import org.w3c.dom.Element;

/**
 * An event of a device.
 */
public class EventInstance extends ModelElement {

  public EventInstance(Element element) {
    super(element);
  }
}
