/*
 * Tests the instance model and the editor tree against a sample instance file from the control
 * module's test project. The constructor reads the file text and deserializes it, and JUnit
 * Jupiter makes a new test instance per test by default, so each test starts from a fresh unit.
 * The first test checks the XML round trip and that edits made on DOM elements show up both in the
 * serialized text and in the model getters; the second walks the tree providers and compares an
 * indented listing of node types and labels.
 */
package cern.fesa.plugin.editor.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.model.instance.core.InstantiationUnit;
import cern.fesa.model.instance.serialize.InstanceSerializer;
import cern.fesa.model.xml.XmlUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InstanceModelTest {

  /**
   * The relative path resolves against the working directory, so the tests must run from a folder
   * beside the control module.
   */
  static final String SAMPLE = "../control/src/test/resources/projects/TestDU/src/test/fec01/fec01.instance";

  final String text;
  final InstantiationUnit unit;

  InstanceModelTest() throws Exception {
    text = Files.readString(Paths.get(SAMPLE));
    unit = InstanceSerializer.deserialize(XmlUtils.buildDocument(text));
  }

  @Test
  void sampleReadsBackUnchangedAndEditsLandInTheXml() {
    // Serializing the untouched unit must give back the file text character for character.
    assertEquals(text, unit.toXMLString());
    assertEquals("TestDU", unit.getInformation().getDeployUnitName());
    assertEquals("fec01", unit.getInformation().getFecName());

    unit.getClasses().get(0).getDevices().get(1).getElement().setAttribute("state", "development");
    unit.getInformation().getElement().getElementsByTagName("fec-name").item(0).setTextContent("fec09");
    String edited = unit.toXMLString();
    assertTrue(edited.contains("<device-instance accelerator=\"ESR\" name=\"DEV2\" state=\"development\"/>"), edited);
    assertEquals("fec09", unit.getInformation().getFecName());
    // Whole-text check: the two edited values are the only difference from the original.
    assertEquals(text.replace("fec01</fec-name>", "fec09</fec-name>").replace("\"DEV2\" state=\"operational\"", "\"DEV2\" state=\"development\""), edited);
  }

  @Test
  void treeGivesEachNodeItsChildren() {
    InstanceEditorContentProvider content = new InstanceEditorContentProvider();
    InstanceEditorLabelProvider labels = new InstanceEditorLabelProvider();
    List<String> lines = new ArrayList<>();
    walk(content, labels, content.getElements(unit)[0], "", lines);
    assertEquals(List.of(
        "INSTANCE Instantiation unit TestDU",
        " CLASS TestClass",
        "  DEVICES Devices",
        "   DEVICE DEV1",
        "    EVENT Event Start",
        "    EVENT Event Stop",
        "   DEVICE DEV2",
        "  GLOBAL_DEVICE Global device GDTestClass",
        "   EVENT Event Cycle",
        " CLASS OtherClass",
        "  DEVICES Devices",
        "   DEVICE OTHER1"), lines);
  }

  private static void walk(InstanceEditorContentProvider content, InstanceEditorLabelProvider labels, Object node, String indent,
      List<String> lines) {
    // Each line is the node type, a space, then the label, indented one space per depth, e.g. "
    // CLASS TestClass" at depth 1.
    lines.add(indent + ((InstanceEditorTreeData) node).type + " " + labels.getText(node));
    for (Object child : content.getChildren(node)) {
      walk(content, labels, child, indent + " ", lines);
    }
  }
}
