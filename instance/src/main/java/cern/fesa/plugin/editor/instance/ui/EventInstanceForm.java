/*
 * Shows one event as a form titled with its name, holding one section of editable fields built
 * from the event's element.
 */
package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.model.instance.core.EventInstance;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/** An event of a device. */
public class EventInstanceForm extends InstanceForm {

  public EventInstanceForm(EventInstance event, Composite parent, FormToolkit toolkit, InstanceGraphicalEditor editor) {
    super(parent, toolkit, editor, "Event " + event.getName());
    addSection(null, "Event", event.getElement());
  }
}
