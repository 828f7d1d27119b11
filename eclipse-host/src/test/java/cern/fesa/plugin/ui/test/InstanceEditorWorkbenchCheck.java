/*
 * Runs at workbench startup as an IStartup and, when asked to, drives the instance editor from
 * earlyStartup through check. Check registers a listener that counts finished validation jobs,
 * then imports the sample deploy unit. It runs the editor steps on the display thread through ui,
 * waits on the thread that runs earlyStartup for the counter to reach each expected value, and
 * reads the platform log. The editor, its graphical page, the Source document and the file are
 * fields because the first UI block sets them and the later blocks use them. The helpers reach
 * protected editor methods and private fields by reflection, and walk the widget tree.
 */
package cern.fesa.plugin.ui.test;

import cern.fesa.plugin.editor.instance.InstanceEditorTreeData;
import cern.fesa.plugin.editor.instance.InstanceGraphicalEditor;
import cern.fesa.plugin.editor.instance.InstanceMultipageEditor;
import cern.fesa.plugin.editor.instance.ui.ClassInstanceForm;
import cern.fesa.plugin.editor.instance.ui.DeviceInstanceForm;
import cern.fesa.plugin.editor.instance.ui.DeviceInstancesTable;
import cern.fesa.plugin.editor.instance.ui.EventInstanceForm;
import cern.fesa.plugin.editor.instance.ui.InstantiationUnitForm;
import cern.fesa.plugin.job.ValidationJob;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Drives the instance editor in the running workbench as a user would: open the sample, select
 * each tree node, edit, switch pages, save, and save a broken file. Runs only when the system
 * property "fesa.uitest.result" names the file for the result; then closes the workbench.
 */
public class InstanceEditorWorkbenchCheck implements IStartup {

  /**
   * Which form class each tree node type must show; a device and the global device share one form.
   */
  private static final Map<InstanceEditorTreeData.Type, Class<?>> FORMS = Map.of(
      InstanceEditorTreeData.Type.INSTANCE, InstantiationUnitForm.class,
      InstanceEditorTreeData.Type.CLASS, ClassInstanceForm.class,
      InstanceEditorTreeData.Type.DEVICES, DeviceInstancesTable.class,
      InstanceEditorTreeData.Type.DEVICE, DeviceInstanceForm.class,
      InstanceEditorTreeData.Type.GLOBAL_DEVICE, DeviceInstanceForm.class,
      InstanceEditorTreeData.Type.EVENT, EventInstanceForm.class);

  /**
   * The job listener updates this from the job's thread and waitForValidations reads it from the
   * checking thread, so it is atomic.
   */
  private final AtomicInteger validations = new AtomicInteger();
  private InstanceMultipageEditor editor;
  private InstanceGraphicalEditor graphic;
  private IDocument source;
  private IFile file;

  /**
   * Lets the UI blocks throw checked exceptions, which Runnable does not allow.
   */
  interface Step {
    void run() throws Exception;
  }

  @Override
  public void earlyStartup() {
    String resultFile = System.getProperty("fesa.uitest.result");
    // Without the property the class does nothing, so an ordinary start of the workbench is
    // unaffected.
    if (resultFile == null) {
      return;
    }
    // The result is a single count line, followed by the stack trace when the check fails.
    String result = "1 passed, 0 failed";
    try {
      check();
    } catch (Throwable t) {
      StringWriter trace = new StringWriter();
      t.printStackTrace(new PrintWriter(trace));
      result = "0 passed, 1 failed\n" + trace;
    }
    try {
      Files.writeString(Path.of(resultFile), result + "\n");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // asyncExec closes the workbench on the display thread after earlyStartup has returned, and it
    // runs even when the result could not be written.
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
  }

  private void check() throws Throwable {
    // The listener is registered before anything is opened, so the validation after the first save
    // is counted.
    Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getJob() instanceof ValidationJob) {
          validations.incrementAndGet();
        }
      }
    });
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("TestDU");
    // The project is created with no description and must find the TestDU files already in the
    // workspace, since the sample file is read from disk right after.
    project.create(null);
    project.open(null);
    file = project.getFile("src/test/fec01/fec01.instance");
    // Kept to check that the Source page shows the file unchanged.
    String original = Files.readString(file.getLocation().toFile().toPath());

    // 1. The editor opens with its two pages, the tree and the unit's form; Source shows the XML.
    ui(() -> {
      editor = (InstanceMultipageEditor) IDE.openEditor(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage(), file);
      // Page 0 must be the GUI and page 1 the Source page; the lines below rely on these indexes.
      check("GUI".equals(call(editor, "getPageText", 0)) && "Source".equals(call(editor, "getPageText", 1)), "pages");
      graphic = (InstanceGraphicalEditor) call(editor, "getEditor", 0);
      ITextEditor text = (ITextEditor) call(editor, "getEditor", 1);
      source = text.getDocumentProvider().getDocument(editor.getEditorInput());
      check(original.equals(source.get()), "source page shows the file");
      check(field(graphic, "topForm") instanceof InstantiationUnitForm, "unit form first");
      // The labels are listed depth-first, in tree order: each device is followed by its events,
      // and the global device comes after the devices node.
      check(labels().equals(List.of("Instantiation unit TestDU", "TestClass", "Devices", "DEV1", "Event Start", "Event Stop", "DEV2",
          "Global device GDTestClass", "Event Cycle", "OtherClass", "Devices", "OTHER1")), "tree " + labels());

      // 2. Each node shows its form; editing a field marks the editor dirty.
      TreeViewer viewer = (TreeViewer) field(graphic, "tExplorer");
      for (TreeItem item : items()) {
        InstanceEditorTreeData data = (InstanceEditorTreeData) item.getData();
        viewer.setSelection(new StructuredSelection(data));
        check(FORMS.get(data.type).isInstance(field(graphic, "topForm")), "form of " + item.getText());
        // No Text control of any form may be tagged with the field name "event".
        check(find((Composite) field(graphic, "topForm"), Text.class).stream().noneMatch(t -> "event".equals(t.getData("field"))),
            "no event field in the form of " + item.getText());
      }
      // Selecting nodes must not mark the editor dirty; a dirty editor's tab shows a leading '*'.
      check(!editor.isDirty() && !tabShown("*fec01.instance"), "selecting is no edit");
      // Index 6 is DEV2 in the order above: unit 0, TestClass 1, Devices 2, DEV1 3, Event Start 4,
      // Event Stop 5, DEV2 6.
      viewer.setSelection(new StructuredSelection(items().get(6).getData()));
      fieldText((Composite) field(graphic, "topForm"), "state").setText("development");
      check(editor.isDirty() && tabShown("*fec01.instance"), "edit marks dirty");

      // 3. The pages stay in step.
      call(editor, "setActivePage", 1);
      // Switching to the Source page must carry the form edit into the XML as a state attribute on
      // DEV2.
      check(source.get().contains("name=\"DEV2\" state=\"development\""), "GUI edit on the Source page");
      // The edit is made in the Source document; switching back to the GUI must rebuild both the
      // tree and the model from it.
      source.set(source.get().replace("name=\"DEV1\"", "name=\"DEV7\""));
      call(editor, "setActivePage", 0);
      check(labels().contains("DEV7") && graphic.getInstance().toXMLString().contains("\"DEV7\""), "Source edit in the GUI");

      // 4. Save writes the file and clears the dirty mark.
      save();
      // Read from disk, so this shows what the save wrote rather than the editor's state.
      String saved = Files.readString(file.getLocation().toFile().toPath());
      check(saved.contains("name=\"DEV7\"") && saved.contains("name=\"DEV2\" state=\"development\""), "saved " + saved);
      check(!editor.isDirty() && tabShown("fec01.instance"), "save clears dirty");
    });
    Path log = Platform.getLogFileLocation().toFile().toPath();
    waitForValidations(1);
    // The log may not exist yet; if it does, it must hold no entry from the UI plugin.
    check(!Files.exists(log) || !Files.readString(log).contains("!ENTRY cern.fesa.plugin.ui"), "no error for a good file");

    ui(() -> {
      call(editor, "setActivePage", 1);
      // An unclosed root element makes the document ill-formed.
      source.set("<instantiation-unit>");
      save();
    });
    waitForValidations(2);
    // In the Eclipse log, severity 4 is an error.
    check(Files.readString(log).contains("!ENTRY cern.fesa.plugin.ui 4"), "error entry for a broken file");
  }

  private void save() throws Exception {
    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("org.eclipse.ui.file.save", null);
  }

  private void waitForValidations(int count) throws InterruptedException {
    // Polls for at most 200 times 100 ms, which is 20 seconds.
    for (int i = 0; i < 200 && validations.get() < count; i++) {
      Thread.sleep(100);
    }
    check(validations.get() >= count, "validation job " + count + " ran");
  }

  /**
   * Runs the step synchronously on the display thread and rethrows its failure on the calling
   * thread, so that a failure reaches check and earlyStartup.
   */
  private static void ui(Step step) throws Throwable {
    // An array because the lambda cannot assign a local variable.
    Throwable[] failure = new Throwable[1];
    PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
      try {
        step.run();
      } catch (Exception | AssertionError e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) {
      throw failure[0];
    }
  }

  private static void check(boolean condition, String what) {
    if (!condition) {
      throw new AssertionError(what);
    }
  }

  private List<TreeItem> items() throws Exception {
    List<TreeItem> items = new ArrayList<>();
    collect(((TreeViewer) field(graphic, "tExplorer")).getTree().getItems(), items);
    return items;
  }

  /**
   * Depth-first and in pre-order, each item before its children: the order that labels and the
   * index 6 above rely on.
   */
  private static void collect(TreeItem[] level, List<TreeItem> items) {
    for (TreeItem item : level) {
      items.add(item);
      collect(item.getItems(), items);
    }
  }

  private List<String> labels() throws Exception {
    List<String> labels = new ArrayList<>();
    for (TreeItem item : items()) {
      labels.add(item.getText());
    }
    return labels;
  }

  /** Whether an editor tab with that text is shown. */
  private boolean tabShown(String text) {
    // Every CTabFolder in the editor's shell is searched, so a tab in any folder of the window
    // counts.
    return find(editor.getSite().getShell(), CTabFolder.class).stream()
        .anyMatch(folder -> List.of(folder.getItems()).stream().map(CTabItem::getText).anyMatch(text::equals));
  }

  private static Text fieldText(Composite form, String name) {
    // Throws NoSuchElementException when the form has no Text with that field name.
    return find(form, Text.class).stream().filter(t -> name.equals(t.getData("field"))).findFirst().orElseThrow();
  }

  /**
   * Walks the whole widget tree below control, the control itself included.
   */
  private static <T> List<T> find(Control control, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(control)) {
      found.add(type.cast(control));
    }
    if (control instanceof Composite) {
      for (Control child : ((Composite) control).getChildren()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }

  private static Object call(Object target, String name, int argument) throws Exception {
    // The method is looked up on MultiPageEditorPart and made accessible, so that the protected
    // getPageText, getEditor and setActivePage can be reached on the subclass; each takes one int.
    Method method = MultiPageEditorPart.class.getDeclaredMethod(name, int.class);
    method.setAccessible(true);
    return method.invoke(target, argument);
  }

  private static Object field(Object target, String name) throws Exception {
    // getDeclaredField only sees fields declared in the object's own class, not in its
    // superclasses.
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
}
