/*
 * Builds a master-detail form for a class's devices: the body is split into a left panel with a
 * single-selection table of device names and a right panel for the selected device. Selecting a
 * row empties the right panel, adds one section of editable fields for that device, then reflows
 * the form so the new section is laid out.
 */
package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.model.instance.core.DeviceInstance;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** The devices of a class: a table of their names on the left, the selected device's values on the right. */
public class DeviceInstancesTable extends InstanceForm {

  public DeviceInstancesTable(Collection<DeviceInstance> devices, Composite parent, FormToolkit toolkit,
      InstanceGraphicalEditor editor) {
    super(parent, toolkit, editor, "Devices");
    Composite panels = toolkit.createComposite(getBody());
    panels.setLayout(new GridLayout(2, false));
    Composite left = toolkit.createComposite(panels);
    left.setLayout(new GridLayout(1, false));
    Composite right = toolkit.createComposite(panels);
    right.setLayout(new GridLayout(1, false));
    // The split ratio 0.3 is passed to the editor's helper, which sizes the two panels.
    InstanceGraphicalEditor.setGridDataSplitPanels(panels, left, right, 0.3);

    // The list fixes an order, so a table row's index maps back to the device whose name it was
    // given.
    List<DeviceInstance> rows = new ArrayList<>(devices);
    Table table = toolkit.createTable(left, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    for (DeviceInstance device : rows) {
      new TableItem(table, SWT.NONE).setText(device.getName());
    }
    table.addListener(SWT.Selection, e -> {
      // Disposing the previous section first keeps a single device shown at a time.
      for (Control shown : right.getChildren()) {
        shown.dispose();
      }
      DeviceInstance device = rows.get(table.getSelectionIndex());
      addSection(right, "Device " + device.getName(), device.getElement());
      reflow(true);
    });
  }
}
