/*
 * Builds the editor tree level by level: getElements wraps the input as the one root node, and
 * getChildren derives a node's children from its type and the model object it carries, making new
 * InstanceEditorTreeData on every call.
 */
package cern.fesa.plugin.editor.instance;

import cern.fesa.model.instance.core.DeviceInstance;
import cern.fesa.model.instance.core.FesaClassInstance;
import cern.fesa.model.instance.core.InstantiationUnit;
import cern.fesa.plugin.editor.instance.InstanceEditorTreeData.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The tree of an instantiation unit: the unit, its classes, under each class a devices node with
 * the devices and the global device, under each device its events.
 */
public class InstanceEditorContentProvider implements ITreeContentProvider {

  @Override
  public Object[] getElements(Object input) {
    return new Object[] { new InstanceEditorTreeData(Type.INSTANCE, input) };
  }

  @Override
  public Object[] getChildren(Object parent) {
    InstanceEditorTreeData data = (InstanceEditorTreeData) parent;
    List<InstanceEditorTreeData> children = new ArrayList<>();
    switch (data.type) {
      case INSTANCE:
        ((InstantiationUnit) data.object).getClasses().forEach(c -> children.add(new InstanceEditorTreeData(Type.CLASS, c)));
        break;
      case CLASS:
        FesaClassInstance fesaClass = (FesaClassInstance) data.object;
        // A class always gets a devices node, even with no devices; that node carries the device
        // list itself.
        children.add(new InstanceEditorTreeData(Type.DEVICES, fesaClass.getDevices()));
        if (fesaClass.getGlobalDevice() != null) {
          children.add(new InstanceEditorTreeData(Type.GLOBAL_DEVICE, fesaClass.getGlobalDevice()));
        }
        break;
      case DEVICES:
        ((Collection<?>) data.object).forEach(d -> children.add(new InstanceEditorTreeData(Type.DEVICE, d)));
        break;
      case DEVICE:
      case GLOBAL_DEVICE:
        ((DeviceInstance) data.object).getEvents().forEach(e -> children.add(new InstanceEditorTreeData(Type.EVENT, e)));
        break;
      default:
        break;
    }
    return children.toArray();
  }

  @Override
  public Object getParent(Object element) {
    // No parent is ever given, so the viewer cannot go from a child back up to its parent.
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    // Builds the whole child list just to test whether it is empty; for example, a device with no
    // events has no expander.
    return getChildren(element).length > 0;
  }
}
