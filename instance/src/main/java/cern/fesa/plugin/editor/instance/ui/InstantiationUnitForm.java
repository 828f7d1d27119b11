/*
 * Shows the instantiation unit as two sections stacked in the form body: the unit element's fields
 * first, then those of its information element.
 */
package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.model.instance.core.InstantiationUnit;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** The instantiation unit: its own values and its information. */
public class InstantiationUnitForm extends InstanceForm {

  public InstantiationUnitForm(InstantiationUnit unit, Composite parent, FormToolkit toolkit, InstanceGraphicalEditor editor) {
    super(parent, toolkit, editor, "Instantiation unit");
    addSection(null, "Unit", unit.getElement());
    addSection(null, "Information", unit.getInformation().getElement());
  }
}
