package cern.fesa.control.errorreporting;

/**
 * Values exchanged with the issue tracker.
 */
public final class ErrorReportingUtilities {

   private ErrorReportingUtilities() {
   }

   /** Whether a report was filed, and the message for the user. */
   public static class ReportResult {
      private boolean submitted;
      private String  message;

      public ReportResult(boolean submitted, String message) {
         this.submitted = submitted;
         this.message = message;
      }

      public boolean isSubmitted() {
         return submitted;
      }

      public void setSubmitted(boolean submitted) {
         this.submitted = submitted;
      }

      public String getMessage() {
         return message;
      }

      public void setMessage(String message) {
         this.message = message;
      }
   }

   /** The tracker's JSON answer, as Gson reads it. */
   public static class ResponseCode {
      private String id;
      private String message;
      private String documentation;

      public String getID() {
         return id;
      }

      public String getMessage() {
         return message;
      }

      public String getDocumentation() {
         return documentation;
      }
   }
}
