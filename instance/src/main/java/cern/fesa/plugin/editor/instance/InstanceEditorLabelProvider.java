/*
 * Gives each editor tree node its label from its InstanceEditorTreeData, adding a kind prefix for
 * the unit, global device and event nodes and fixed text for the devices node.
 */
package cern.fesa.plugin.editor.instance;

import cern.fesa.model.instance.core.InstantiationUnit;
import cern.fesa.model.instance.core.ModelElement;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Names the tree's nodes.
 */
public class InstanceEditorLabelProvider extends LabelProvider {

  @Override
  public String getText(Object element) {
    // Any element that is not an InstanceEditorTreeData makes this cast throw ClassCastException.
    InstanceEditorTreeData data = (InstanceEditorTreeData) element;
    switch (data.type) {
      case INSTANCE:
        return "Instantiation unit " + ((InstantiationUnit) data.object).getInformation().getDeployUnitName();
      case DEVICES:
        return "Devices";
      case GLOBAL_DEVICE:
        return "Global device " + ((ModelElement) data.object).getName();
      case EVENT:
        return "Event " + ((ModelElement) data.object).getName();
      default:
        // CLASS and DEVICE nodes land here, so their object must be a ModelElement.
        return ((ModelElement) data.object).getName();
    }
  }
}
