/*
 * Writes error-level entries to the Eclipse platform log of the bundle named by PLUGIN_ID. Each
 * static method looks up that bundle's log, wraps a text in an ERROR Status tagged with the same
 * id and logs it; the methods differ only in how the text is built.
 */
package cern.fesa.control.errorreporting;

import cern.fesa.model.exception.FesaException;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class AutomaticErrorReportProduction
   {

   public static final String     PLUGIN_ID          = "cern.fesa.plugin.ui";



   public static void report(final String msg) {
      final ILog log = Platform.getLog(Platform.getBundle(PLUGIN_ID));
      final IStatus error = new Status(IStatus.ERROR, PLUGIN_ID, msg);
      log.log(error);
   }

   public static void reportException(final Exception e) {
      final ILog log = Platform.getLog(Platform.getBundle(PLUGIN_ID));
      // Only the exception's message goes into the Status; no Throwable is attached, so the stack
      // trace is not part of the entry.
      final IStatus error = new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage());
      log.log(error);
   }

   public static void reportFesaException(final FesaException e) {
      final ILog log = Platform.getLog(Platform.getBundle(PLUGIN_ID));
      final IStatus error = new Status(IStatus.ERROR, PLUGIN_ID, e.getErrorCode() + ": " + e.getMessage());
      log.log(error);
   }

   }
