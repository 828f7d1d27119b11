package cern.fesa.model.instance.core;

import java.util.List;

import org.w3c.dom.Element;

/**
 * The instances of one class: its "device-instance" elements and at most one
 * "global-device-instance".
 */
public class FesaClassInstance extends ModelElement {

  public FesaClassInstance(Element element) {
    super(element);
  }

  public List<DeviceInstance> getDevices() {
    return children("device-instance", DeviceInstance::new);
  }

  /** The global device, or null. */
  public DeviceInstance getGlobalDevice() {
    List<DeviceInstance> global = children("global-device-instance", DeviceInstance::new);
    return global.isEmpty() ? null : global.get(0);
  }
}
