package cern.fesa.plugin.editor.instance;

import cern.fesa.model.instance.core.DeviceInstance;
import cern.fesa.model.instance.core.EventInstance;
import cern.fesa.model.instance.core.FesaClassInstance;
import cern.fesa.model.instance.core.InstantiationUnit;
import cern.fesa.model.instance.serialize.InstanceSerializer;
import cern.fesa.model.xml.XmlUtils;
import cern.fesa.plugin.editor.instance.ui.ClassInstanceForm;
import cern.fesa.plugin.editor.instance.ui.DeviceInstanceForm;
import cern.fesa.plugin.editor.instance.ui.DeviceInstancesTable;
import cern.fesa.plugin.editor.instance.ui.EventInstanceForm;
import cern.fesa.plugin.editor.instance.ui.InstantiationUnitForm;

import java.io.IOException;
import java.util.Collection;
import java.util.Scanner;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class InstanceGraphicalEditor extends EditorPart {

  private InstantiationUnit instance;

  private SashForm main;
  private TreeViewer tExplorer;
  private StackLayout stackLayout;
  private Composite rightComp;

  private FormToolkit toolkit;
  private ScrolledForm topForm;

  private boolean dirty = false;
  private boolean refresh = true;
  private IFile document = null;
  private static final Logger LOGGER = LoggerFactory.getLogger(InstanceGraphicalEditor.class);

  public InstanceGraphicalEditor() {

  }

  public void requestLayout() {
    topForm.getBody().requestLayout();
  }

  public void setRefresh(boolean value) {
    refresh = value;
  }

  public InstantiationUnit getInstance() {
    return instance;
  }

  /**
   * Prepares the information for the model to be created
   */
  private void setDocument() {
    // Reads the editor's file and builds the model from it. A CoreException is only logged, and
    // contents then stay null.
    FileEditorInput input = ((FileEditorInput) getEditorInput());
    this.document = input.getFile();
    String contents = null;
    try {
      Scanner scanner = new Scanner(this.document.getContents());
      // The "\A" delimiter makes the whole stream a single token, so next() returns the entire
      // file; an empty file yields "".
      scanner.useDelimiter("\\A");
      contents = scanner.hasNext() ? scanner.next() : "";
      scanner.close();
    } catch (CoreException e) {
      LOGGER.error("Error reading contents from instance file", e);
    }
    setDocument(contents);
  }

  public void setDocument(String contents) {
    // Skips parsing when the text equals the current model's own serialization, which is the
    // common case after a save or page switch.
    if (instance == null || !contents.equals(instance.toXMLString())) {
      try {
        Document doc = XmlUtils.buildDocument(contents);
        InstantiationUnit unit = InstanceSerializer.deserialize(doc);
        // Compares re-serialized forms, so text that differs only in ways the serializer
        // normalizes does not rebuild the tree or the forms.
        if (instance == null || !unit.toXMLString().equals(instance.toXMLString())) {
          instance = unit;
          tExplorer.setInput(instance);

          tExplorer.expandAll();
          // The tree is not asked to select anything here, so the right panel is rebuilt directly
          // with the unit's form, in place of the previous one.
          if (topForm != null) {
            topForm.dispose();
          }
          topForm = new InstantiationUnitForm(instance, rightComp, toolkit, this);
          stackLayout.topControl = topForm;
          rightComp.layout();

          topForm.getBody().requestLayout();

          // Requires at least one root item after setInput; getItem(0) throws on an empty tree.
          // SWT's Tree.setSelection sends no selection event, so the listener below does not run.
          tExplorer.getTree().setSelection(tExplorer.getTree().getItem(0));
        }
        // Since we call setDocument on doSave, we unset the dirty flag so the
        // MultiPageEditor text_editor is not dirty all the time
        dirty = false;
        firePropertyChange(IEditorPart.PROP_DIRTY);
      } catch (ParserConfigurationException | SAXException | IOException e) {
    	  // On a parse failure the current model and the dirty flag are left unchanged.
    	  LOGGER.error("Error loading the instance file while creating the model editor", e);
      }
    }
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    // Writes nothing to the file; it only clears the flag and notifies listeners.
    dirty = false;
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  @Override
  public void doSaveAs() {
  }

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    setSite(site);
    setInput(input);
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  public void setDirtyFlag() {
    // While refresh is false, calls are ignored, so building a form does not mark the editor
    // dirty.
    if (refresh) {
      dirty = true;
      firePropertyChange(IEditorPart.PROP_DIRTY);
    }
  }

  public void unsetDirtyFlag() {
    dirty = false;
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  @Override
  public void createPartControl(Composite parent) {
    // init fields
    toolkit = new FormToolkit(parent.getDisplay());
    main = new SashForm(parent, SWT.HORIZONTAL);
    main.setLayout(new FillLayout());
    tExplorer = new TreeViewer(main);
    rightComp = new Composite(main, SWT.NONE);
    // Gives the tree 2/7 and the form panel 5/7 of the width. The array length must match the
    // number of sash children, so this comes after both are created.
    main.setWeights(new int[] { 2, 5 });

    stackLayout = new StackLayout();
    rightComp.setLayout(stackLayout);

    // Properties of the tree that indicates the model
    tExplorer.getTree().setLayout(new FillLayout());
    // Adding the content and label providers to the TreeView
    tExplorer.setContentProvider(new InstanceEditorContentProvider());
    tExplorer.setLabelProvider(new InstanceEditorLabelProvider());

    // Kept so the anonymous listener can pass the editor to the forms it creates.
    final InstanceGraphicalEditor editor = this;
    tExplorer.addSelectionChangedListener(new ISelectionChangedListener() {
      // in order to change the form in the right panel
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = tExplorer.getStructuredSelection();
        InstanceEditorTreeData data = (InstanceEditorTreeData) selection.getFirstElement();
        if (data != null) {
          if (topForm != null) {
            // The previous form is disposed before the new one is created in the same parent.
            topForm.dispose();
          }
          ScrolledForm form = null;

          // Refresh is off while the new form is built and filled, so any setDirtyFlag call during
          // construction is ignored.
          editor.setRefresh(false);

          switch (data.type) {
            case INSTANCE:
              form = new InstantiationUnitForm((InstantiationUnit) data.object, rightComp, toolkit, editor);
              break;

            case CLASS:
              form = new ClassInstanceForm((FesaClassInstance) data.object, rightComp, toolkit, editor);
              break;

            case DEVICES:
              Collection<DeviceInstance> devices = (Collection<DeviceInstance>) data.object;
              form = new DeviceInstancesTable(devices, rightComp, toolkit, editor);
              break;

            case DEVICE:
            case GLOBAL_DEVICE:
              form = new DeviceInstanceForm((DeviceInstance) data.object, rightComp, toolkit, editor);
              break;

            case EVENT:
              form = new EventInstanceForm((EventInstance) data.object, rightComp, toolkit, editor);
              break;

            // For any other type, form stays null: the panel shows nothing and the next selection
            // has nothing to dispose.
            default:
              break;
          }

          editor.setRefresh(true);

          stackLayout.topControl = form;
          rightComp.layout();
          topForm = form;
          if (topForm != null) {
            topForm.reflow(true);
            topForm.getBody().requestLayout();
          }
        }
      }
    });

    // Must run last because it needs the tree, stack layout, right panel and toolkit created
    // above.
    setDocument();
  }

  @Override
  public void setFocus() {
  }

  @Override
  public void dispose() {
    if (toolkit != null) {
      toolkit.dispose();
    }
    super.dispose();
  }

  /**
   * Called from the classes that represent the forms that are shown in the right
   * side of the graphical editor. This method does the same for all of the forms
   * 
   * @param form
   *          The form that must be initialized
   * @param toolkit
   *          FormToolkit from the creator class
   */
  public static void initializeForm(final ScrolledForm form, FormToolkit toolkit) {
    form.setExpandHorizontal(true);
    form.setExpandVertical(true);
    FormColors colors = toolkit.getColors();
    form.setBackground(colors.getBackground());
    form.setForeground(colors.getColor(IFormColors.TITLE));
    form.setFont(JFaceResources.getHeaderFont());

    // AVOID HORIZONTAL SCROLL WHEN RESIZING
    form.getBody().addListener(SWT.Resize, new Listener() {
      public void handleEvent(Event event) {
        // -1 is written on every body resize, not only once.
        form.setMinWidth(-1);
      }
    });
  }

  /**
   * Sets the width of the left and right panels (or components) in a list or
   * table.
   * 
   * @param parent
   *          The composite where left, and right panels are located
   * @param left
   *          The left panel
   * @param right
   *          The right panel
   * @param leftWidthPercentage
   *          The percentage of the left panel over the right one. Number between
   *          0 and 1
   */
  public static <T extends Composite> void setGridDataSplitPanels(final T parent, final T left, final T right,
      final double leftWidthPercentage) {
    final GridData gdLeft = new GridData(GridData.FILL, GridData.FILL, true, true);
    final GridData gdRight = new GridData(GridData.FILL, GridData.FILL, true, true);

    // Minimum widths follow the width of the parent's parent on every resize
    parent.addListener(SWT.Resize, new Listener() {
      public void handleEvent(Event event) {
        int x = parent.getParent().getSize().x;
        // The cast truncates. For example, a width of 700 with 0.3 gives left 210 and right 490,
        // so any rounding remainder goes to the right panel.
        gdLeft.minimumWidth = (int) (x * leftWidthPercentage);
        gdRight.minimumWidth = x - gdLeft.minimumWidth;
      }
    });
    // Until the first resize, both minimum widths keep their GridData defaults.
    left.setLayoutData(gdLeft);
    right.setLayoutData(gdRight);
  }

  /**
   * Adds the behaviour for expansion and contraction of an expandable Section.
   * This should be called when the section and the form where it is located are
   * created.
   * 
   * @param section
   *          The section to be expanded
   * @param form
   *          The form where the section is located
   */
  public static void createExpandListener(final Section section, final ScrolledForm form) {
    section.addExpansionListener(new ExpansionAdapter() {
      int oldWidth = 0;

      @Override
      public void expansionStateChanging(ExpansionEvent e) {
        super.expansionStateChanging(e);
        // Records the width of the body's client area before the section changes state.
        oldWidth = form.getBody().getClientArea().width;
      }

      @Override
      public void expansionStateChanged(ExpansionEvent e) {
        // Reapplies the recorded width to the body, keeps its height, then reflows.
        form.getBody().setSize(oldWidth, form.getBody().getSize().y);
        form.reflow(true);
      }
    });
  }
}
