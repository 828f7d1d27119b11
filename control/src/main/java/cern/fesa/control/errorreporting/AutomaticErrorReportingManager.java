package cern.fesa.control.errorreporting;

/**
 * Files reports in the issue tracker.
 */
public interface AutomaticErrorReportingManager {

   ErrorReportingUtilities.ReportResult reportNewIssue(String summary, String comment, String priority);

   /**
    * @return true when the tracker accepted the report
    */
   boolean reportNewIssue(String summary, String comment, String priority, String product, String component);
}
