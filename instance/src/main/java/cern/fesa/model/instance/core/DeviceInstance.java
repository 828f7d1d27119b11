package cern.fesa.model.instance.core;

import java.util.List;

import org.w3c.dom.Element;

/**
 * A device (or global device) with its attributes and its "event" elements.
 */
public class DeviceInstance extends ModelElement {

  public DeviceInstance(Element element) {
    super(element);
  }

  public List<EventInstance> getEvents() {
    return children("event", EventInstance::new);
  }
}
