package cern.fesa.plugin.editor.instance;

/**
 * A node of the editor's tree: what it stands for and the model object behind it.
 */
public class InstanceEditorTreeData {

  public enum Type {
    INSTANCE, CLASS, DEVICES, DEVICE, GLOBAL_DEVICE, EVENT
  }

  public final Type type;
  public final Object object;

  public InstanceEditorTreeData(Type type, Object object) {
    this.type = type;
    this.object = object;
  }
}
