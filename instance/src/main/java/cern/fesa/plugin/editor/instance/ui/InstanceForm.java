package cern.fesa.plugin.editor.instance.ui;

import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A form of the graphical editor's right panel. Its sections show an element's values as fields:
 * one per attribute and one per child element that holds text only. Editing a field writes the value
 * into the element and marks the editor dirty.
 */
public abstract class InstanceForm extends ScrolledForm {

  protected final FormToolkit toolkit;
  protected final InstanceGraphicalEditor editor;

  protected InstanceForm(Composite parent, FormToolkit toolkit, InstanceGraphicalEditor editor, String title) {
    super(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    this.toolkit = toolkit;
    this.editor = editor;
    toolkit.adapt(this);
    toolkit.adapt(getBody());
    InstanceGraphicalEditor.initializeForm(this, toolkit);
    setText(title);
    getBody().setLayout(new GridLayout(1, false));
  }

  /** Adds a section with the element's fields to the parent (the form's body when null). */
  protected Section addSection(Composite parent, String title, Element element) {
    Section section = toolkit.createSection(parent == null ? getBody() : parent,
        Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
    section.setText(title);
    section.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    InstanceGraphicalEditor.createExpandListener(section, this);
    Composite fields = toolkit.createComposite(section);
    fields.setLayout(new GridLayout(2, false));
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node attribute = attributes.item(i);
      addField(fields, attribute.getNodeName(), attribute.getNodeValue(), value -> attribute.setNodeValue(value));
    }
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && !child.hasAttributes() && ((Element) child).getElementsByTagName("*").getLength() == 0) {
        Node textHolder = child;
        addField(fields, child.getNodeName(), child.getTextContent(), value -> textHolder.setTextContent(value));
      }
    }
    section.setClient(fields);
    return section;
  }

  private void addField(Composite fields, String label, String value, Consumer<String> write) {
    toolkit.createLabel(fields, label);
    Text text = toolkit.createText(fields, value);
    text.setData("field", label);
    text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    text.addModifyListener(e -> {
      write.accept(text.getText());
      editor.setDirtyFlag();
    });
  }
}
