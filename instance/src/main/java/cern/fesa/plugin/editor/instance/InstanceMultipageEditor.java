/*
 * Hosts a graphical page and a source text page over the same instance file and keeps them in
 * step. createPages builds the graphical page first, because the choice of source editor reads the
 * parsed instance held by the graphical editor. While the graphical page is active, a document
 * listener pushes the source text into it. Each page switch copies the changed side to the other.
 * doSave writes the graphical model into the source document when saving from the graphical page,
 * saves both pages, then schedules validation of the file.
 */
package cern.fesa.plugin.editor.instance;

import cern.fesa.model.instance.util.Information;
import cern.fesa.plugin.job.ValidationJob;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstanceMultipageEditor extends MultiPageEditorPart {

  private static final Logger LOGGER = LoggerFactory.getLogger(InstanceMultipageEditor.class);

  /**
   * Indicates the index of the graphical editor page
   */
  final private int GRAPHICAL_PAGE_INDEX = 0;
  /**
   * Indicates the index of the source editor page
   */
  final private int SOURCE_PAGE_INDEX = 1;
  /**
   * Above this number of lines the source page uses a plain text editor instead
   * of a structured one
   */
  final private int MAX_INSTANCE_NUMBER_OF_LINES = 10000;

  private InstanceGraphicalEditor graphic;
  private TextEditor source;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    super.init(site, input);
  }

  @Override
  protected void createPages() {
    createGraphicEditor();
    createSourceEditor();
    setPartName(getEditorInput().getName());

    // The listener is attached only after both pages exist, since it uses both graphic and source.
    final IDocument doc = source.getDocumentProvider().getDocument(getEditorInput());
    IDocumentListener doclistener = new IDocumentListener() {

      @Override
      public void documentChanged(DocumentEvent event) {
        // Reacts only while the graphical page is active, so the doc.set done in pageChange while
        // the source page is active does not feed back into the graphical editor.
        if (getActivePage() == GRAPHICAL_PAGE_INDEX) {
          graphic.setDocument(doc.get());

          // setDocument clears the graphical dirty flag, so the flag is raised again while the
          // source buffer still holds unsaved changes.
          if (source.isDirty()) {
            graphic.setDirtyFlag();
          }
        }
      }

      @Override
      public void documentAboutToBeChanged(DocumentEvent event) {

      }
    };
    doc.addDocumentListener(doclistener);
  }

  private void createGraphicEditor() {
    graphic = new InstanceGraphicalEditor();
    try {
      addPage(GRAPHICAL_PAGE_INDEX, graphic, getEditorInput());
      setPageText(GRAPHICAL_PAGE_INDEX, "GUI");
    } catch (PartInitException e) {
    	LOGGER.error("Error setting up graphical editor", e);
    }
  }

  private void createSourceEditor() {
    // Needs graphic.getInstance() to already hold the unit parsed by createGraphicEditor; for
    // example, a 12000-line serialization exceeds 10000 and gets a plain TextEditor.
    final int numberOfLines = graphic.getInstance().toXMLString().split("\n").length;

    if (numberOfLines > MAX_INSTANCE_NUMBER_OF_LINES) {
      Information info = graphic.getInstance().getInformation();
      LOGGER.info(String.format(
          "The instance file (%s on %s) is very large, using plain text editor instead of structured one for the source view",
          info.getDeployUnitName(), info.getFecName()));
      source = new TextEditor();
    } else {
      source = new StructuredTextEditor();
    }

    try {
      addPage(SOURCE_PAGE_INDEX, source, getEditorInput());
      setPageText(SOURCE_PAGE_INDEX, "Source");
    } catch (PartInitException e) {
    	LOGGER.error("Error initializing source editor for instance file", e);
    }

  }

  @Override
  protected void pageChange(int newPageIndex) {
    // This runs before super.pageChange, so getActivePage still returns the page being left.
    final IDocument doc = source.getDocumentProvider().getDocument(getEditorInput());
    final String docText = doc.get();
    final String instanceText = graphic.getInstance().toXMLString();

    // Avoids reloading the document when both panels are showing the same
    // information
    if (!docText.equals(instanceText)) {
      // Leaving the graphical page with unsaved GUI edits: the serialized instance replaces the
      // source text, and the document provider is told it changed.
      if (getActivePage() == SOURCE_PAGE_INDEX && graphic.isDirty()) {
        doc.set(instanceText);
        source.getDocumentProvider().changed(true);
      } else if (getActivePage() == GRAPHICAL_PAGE_INDEX) {
        // Leaving the source page: the text is parsed again into the graphical editor, which
        // rebuilds its tree only if the result differs.
        graphic.setDocument(docText);

        if (source.isDirty()) {
          graphic.setDirtyFlag();
        }
      }
    }

    super.pageChange(newPageIndex);
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    if (getActivePage() == GRAPHICAL_PAGE_INDEX) {
      IDocument doc = source.getDocumentProvider().getDocument(getEditorInput());

      try {
        // replaces the text in the document with the new text derived from the
        // instance in the graphical editor
        doc.replace(0, doc.getLength(), graphic.getInstance().toXMLString());
      } catch (BadLocationException e) {
        LOGGER.error("Error saving instance from GUI view", e);
      }
    }

    // The source save writes the file; graphic.doSave only clears its own dirty flag, and the
    // PROP_DIRTY fired afterwards lets the combined state be read again.
    source.doSave(monitor);
    // Call to graphic editor save method so its dirty flag is unset
    graphic.doSave(monitor);
    firePropertyChange(IEditorPart.PROP_DIRTY);

    // once the fesa-instance is saved, we create a validation job which will
    // validate this fesa instance.
    IFile fesaFile = ((IFileEditorInput) getEditorInput()).getFile();
    // The job validates only the file just saved and runs once scheduled, after doSave returns.
    ValidationJob job = new ValidationJob(Collections.singletonList(fesaFile));
    job.schedule();
  }

  @Override
  public void doSaveAs() {
    // Behaves as a plain save with a null monitor, even though isSaveAsAllowed returns false.
    doSave(null);
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }
}
