/*
 * A background Eclipse job that checks FESA documents by reading each given workspace file from
 * its filesystem location; a file that fails to read is passed to the error reporting, and the job
 * goes on with the next file.
 */
package cern.fesa.plugin.job;

import cern.fesa.control.errorreporting.AutomaticErrorReportProduction;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Reads each saved file as a FESA document; each one that fails goes to the Eclipse error log.
 */
public class ValidationJob extends Job {

  private final List<IFile> files;

  public ValidationJob(List<IFile> files) {
    super("Validate FESA documents");
    this.files = files;
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    for (IFile file : files) {
      try {
        // The document is read only for the check; the result is dropped.
        new FesaDocument(file.getLocation().toFile()).read();
      } catch (FesaException e) {
        AutomaticErrorReportProduction.reportFesaException(e);
      }
    }
    // The job reports OK even when files failed, as failures go to the error report and not into
    // the job status.
    return Status.OK_STATUS;
  }
}
