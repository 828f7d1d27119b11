/*
 * Shows one device as a form titled with its name, holding one section whose fields edit the
 * attributes and text-only children of the device's element.
 */
package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.model.instance.core.DeviceInstance;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** A device or the global device. */
public class DeviceInstanceForm extends InstanceForm {

  public DeviceInstanceForm(DeviceInstance device, Composite parent, FormToolkit toolkit, InstanceGraphicalEditor editor) {
    super(parent, toolkit, editor, "Device " + device.getName());
    addSection(null, "Device", device.getElement());
  }
}
