/*
 * Tests issue reporting against a local tracker server started for each test. It checks the
 * returned result and message and what the tracker stored, and that a wrong or missing password
 * submits nothing.
 */
package cern.fesa.control.errorreporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cern.fesa.control.resource.SettingsCredentialProvider;
import cern.fesa.stubs.IssueTrackerStandIn;
import cern.fesa.utils.service.ServiceLocator;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LabErrorReportingManagerTest {

   IssueTrackerStandIn tracker;
   LabErrorReportingManager manager = ServiceLocator.getService(LabErrorReportingManager.class);
   SettingsCredentialProvider credentials = ServiceLocator.getService(SettingsCredentialProvider.class);

   @BeforeEach
   void startTracker() throws Exception {
      // Port 0 lets the system pick a free port, and the manager is pointed at the port actually
      // bound.
      tracker = new IssueTrackerStandIn(0, "tester", "secret");
      manager.setIssueTrackerBaseURL("http://localhost:" + tracker.getPort());
   }

   @AfterEach
   void stopTracker() {
      tracker.stop();
      // The service context is static and its beans are shared across tests, so a password that a
      // test changes is restored here for the next test.
      credentials.setPassword("secret");
   }

   @Test
   void reportIsCreatedAndLinked() throws Exception {
      ErrorReportingUtilities.ReportResult result = manager.reportNewIssue("Crash in été", "Line one\nSmörgåsbord", "P2");
      assertTrue(result.isSubmitted(), result.getMessage());
      String link = "http://localhost:" + tracker.getPort() + "/show_bug.cgi?id=1";
      assertEquals("Report created at <a href=\"" + link + "\">" + link + "</a>", result.getMessage());
      // The three-argument form strips accents from the summary and comment before sending,
      // turning "été" into "ete".
      assertEquals("Crash in ete", tracker.getReports().get(0).get("summary").getAsString());
      assertEquals("Line one\nSmorgasbord", tracker.getReports().get(0).get("comment").getAsString());
      HttpResponse<String> shown = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(link)).build(),
            HttpResponse.BodyHandlers.ofString());
      // Fetching the returned link shows that the tracker stored the report under that id.
      assertTrue(shown.body().contains("Crash in ete"), shown.body());
   }

   @Test
   void trackerErrorsAndMissingCredentialsAreNotSubmitted() {
      credentials.setPassword("wrong");
      ErrorReportingUtilities.ReportResult refused = manager.reportNewIssue("Summary", "Comment", "P2");
      assertFalse(refused.isSubmitted());
      assertEquals("Error: Invalid user name or password. See the README of the issue tracker stand-in.", refused.getMessage());

      credentials.setPassword("");
      ErrorReportingUtilities.ReportResult missing = manager.reportNewIssue("Summary", "Comment", "P2");
      assertFalse(missing.isSubmitted());
      assertEquals("Username/password missing in FESA repository preferences.", missing.getMessage());
      // The list is also empty for the wrong-password attempt, because the tracker refused it
      // without storing a report.
      assertTrue(tracker.getReports().isEmpty());
   }

   @Test
   void reportWithProductAndComponent() {
      assertTrue(manager.reportNewIssue("Say \"hi\" to Zoë", "a\nb\\c", "P1", "FESA", "Editor"));
      // Unlike the three-argument form, this form sends the text unchanged, keeping the accent,
      // the quotes and the backslash.
      assertEquals("Say \"hi\" to Zoë", tracker.getReports().get(0).get("summary").getAsString());
      assertEquals("a\nb\\c", tracker.getReports().get(0).get("comment").getAsString());
      // An empty component returns false and stores nothing, leaving only one report.
      assertFalse(manager.reportNewIssue("Summary", "Comment", "P1", "FESA", ""));
      assertEquals(1, tracker.getReports().size());
   }
}
