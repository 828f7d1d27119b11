/*
 * Builds the form for a FESA class instance: a title with the class name, one label listing its
 * device names, and, when the class has one, a section of editable fields from the global device's
 * element.
 */
package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.model.instance.core.DeviceInstance;
import cern.fesa.model.instance.core.FesaClassInstance;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** A class: its devices and its global device. */
public class ClassInstanceForm extends InstanceForm {

  public ClassInstanceForm(FesaClassInstance fesaClass, Composite parent, FormToolkit toolkit, InstanceGraphicalEditor editor) {
    super(parent, toolkit, editor, "Class " + fesaClass.getName());
    // Names are joined with single spaces, e.g. "Devices: DEV1 DEV2"; a class with no devices
    // shows only "Devices:".
    StringBuilder devices = new StringBuilder("Devices:");
    for (DeviceInstance device : fesaClass.getDevices()) {
      devices.append(' ').append(device.getName());
    }
    toolkit.createLabel(getBody(), devices.toString());
    if (fesaClass.getGlobalDevice() != null) {
      // A null parent puts the section in the form body, below the devices label.
      addSection(null, "Global device", fesaClass.getGlobalDevice().getElement());
    }
  }
}
