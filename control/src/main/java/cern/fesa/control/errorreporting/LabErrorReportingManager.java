/*
 * Files new issue reports with an issue tracker's REST interface by HTTP POST with Basic
 * authentication, using credentials and a base URL injected through the setters, which must be
 * called before reporting. One report method builds the JSON body from a map through Gson, reduces
 * it to ASCII, sends it with Apache HttpClient and returns a ReportResult whose message holds
 * either an HTML link to the created report or the tracker's error text. The other writes a
 * hand-built JSON string through HttpURLConnection, escaping caller values with escapeJson, and
 * returns only whether the tracker answered 200. Both turn any exception into a failed result
 * instead of throwing.
 */
package cern.fesa.control.errorreporting;

import cern.fesa.control.resource.CredentialProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Provides methods to possible send report data automatically to the error report repository (Bugzilla).
 */
public class LabErrorReportingManager implements AutomaticErrorReportingManager {

   /** Constant <code>LOGGER</code> */
   private static final Logger     LOGGER              = LoggerFactory
         .getLogger(LabErrorReportingManager.class);

   /**
    * Fixed report fields written into every body built by generateGSONString; the second report
    * method takes SEVERITY, VERSION, PLATFORM and OS from this group but gets product, component
    * and priority from its caller.
    */
   private String                  PRODUCT             = "FESA";
   private String                  COMPONENT           = "FESA3 Eclipse Plug-in";
   private String                  VERSION             = "Plug-In next release";
   private String                  SEVERITY            = "normal";
   private String                  PRIORITY            = "P4";
   private String                  PLATFORM            = "PC";
   private String                  OS                  = "Linux";
   private CredentialProvider      credentialProvider;
   /**
    * Prefix for both the POST target (joined with issueTrackerRESTURL) and the link to a created
    * report (joined with issueTrackerShowBugURL plus the returned id); it stays null until
    * setIssueTrackerBaseURL is called.
    */
   private String                  issueTrackerBaseURL;
   private String                  issueTrackerRESTURL = "/rest/bug";
   private String                  issueTrackerShowBugURL = "/show_bug.cgi?id=";
   private String                  JSON_CONTENT_TYPE   = "application/json";

   public void setCredentialProvider(final CredentialProvider credentialProvider) {
      this.credentialProvider = credentialProvider;
   }

   public void setIssueTrackerBaseURL(String issueTrackerBaseURL) {
      this.issueTrackerBaseURL = issueTrackerBaseURL;
   }

   /**
    * Returns submitted=true only on a 200 answer; every other outcome, whether missing
    * credentials, an error status or an exception, gives submitted=false with a message saying
    * why.
    */
   public ErrorReportingUtilities.ReportResult reportNewIssue(String summary, String comment,
                                                String priority) {

      ErrorReportingUtilities.ReportResult returnObject = new ErrorReportingUtilities.ReportResult(false, "");
      CloseableHttpClient client = null;
      CloseableHttpResponse response = null;
      try {
         String password = this.credentialProvider.getPassword();
         String username = this.credentialProvider.getUserName();

         // Empty credentials stop here before any connection is made; client and response are
         // still null, which the closeQuietly calls in the finally block accept.
         if (username.isEmpty() || password.isEmpty()) {
            String message = "Username/password missing in FESA repository preferences.";
            LOGGER.info(message);
            returnObject.setSubmitted(false);
            returnObject.setMessage(message);
            return returnObject;
         }

         client = HttpClientBuilder.create().build();
         HttpPost post = new HttpPost(this.issueTrackerBaseURL + this.issueTrackerRESTURL);

         post.setHeader("Accept", JSON_CONTENT_TYPE);
         post.setHeader("Content-Type", JSON_CONTENT_TYPE);

         UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
         // BasicScheme turns the credentials into an Authorization header carrying user:password
         // in Base64, so the request is authenticated up front instead of after a challenge.
         post.addHeader(new BasicScheme().authenticate(creds, post, null));

         String gsonString = generateGSONString(summary, comment);
         LOGGER.trace("Sending POST parameters : " + gsonString);
         // StringEntity without a charset encodes as ISO-8859-1; gsonEscape has already removed
         // every non-ASCII character, so the text goes out unchanged.
         post.setEntity(new StringEntity(gsonString));

         response = client.execute(post);
         int responseCode = response.getStatusLine().getStatusCode();
         BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

         StringBuffer result = new StringBuffer();
         String line = "";
         while ((line = rd.readLine()) != null) {
            result.append(line);
         }
         // Closing here releases the connection once the body is read; the finally block closes
         // both again on every path, including exceptions, and ignores errors from doing so.
         response.close();
         client.close();

         LOGGER.trace("Response Code : " + responseCode);

         Gson gson = new Gson();
         // The body is parsed the same way for success and failure: the id is read on 200, message
         // and documentation otherwise. A body that is not JSON makes Gson throw, which ends in
         // the catch block.
         ErrorReportingUtilities.ResponseCode rc = gson.fromJson(result.toString(),
               ErrorReportingUtilities.ResponseCode.class);

         if (responseCode == HttpURLConnection.HTTP_OK) {
            LOGGER.info(result.toString());
            // For example, with id 42 the link is the base URL, then the show-bug path, then 42,
            // wrapped in an anchor tag so the caller can show it as a clickable link.
            String resultURL = issueTrackerBaseURL + issueTrackerShowBugURL  + rc.getID();
            String resultURLLink = "<a href=\"" + resultURL + "\">"
                  + resultURL + "</a>";
            String message = "Report created at " + resultURLLink;
            LOGGER.info(message);
            returnObject.setSubmitted(true);
            returnObject.setMessage(message);
            return returnObject;

         } else {
            LOGGER.error(result.toString());
            String message = "Error: " + rc.getMessage() + ". "
                  + rc.getDocumentation();
            returnObject.setSubmitted(false);
            returnObject.setMessage(message);
            return returnObject;
         }


      } catch (Exception e) {
         // Any failure, such as a connection error or an unparsable body, becomes submitted=false
         // carrying the exception's own message.
         e.printStackTrace();
         returnObject.setSubmitted(false);
         returnObject.setMessage(e.getMessage());
         return returnObject;
      } finally {
         HttpClientUtils.closeQuietly(response);
         HttpClientUtils.closeQuietly(client);
      }

   }

   /** {@inheritDoc} */
   public boolean reportNewIssue(String summary, String comment,
                                 String priority, String product, String component) {

      ErrorReportingUtilities.ReportResult returnObject = new ErrorReportingUtilities.ReportResult(false, "");
      HttpURLConnection connection = null;
      try {
         String password = this.credentialProvider.getPassword();
         String username = this.credentialProvider.getUserName();

         if (username.isEmpty() || password.isEmpty()) {
            LOGGER.info("Username/password missing in FESA repository preferences.");
            returnObject.setSubmitted(false);
            returnObject.setMessage("Username/password missing in FESA repository preferences.");
            return false;
         }

         // Builds the Basic authorization value by hand: user:password as UTF-8 bytes, then
         // Base64; for user a and password b the header is Basic YTpi.
         String auth = username + ":" + password;
         byte[] bytes = auth.getBytes(StandardCharsets.UTF_8);
         String encoding = Base64.getEncoder().encodeToString(bytes);

         URL url = new URL(this.issueTrackerBaseURL + this.issueTrackerRESTURL);
         connection = (HttpURLConnection) url.openConnection();

         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Authorization", "Basic " + encoding);
         connection.setRequestProperty("Content-Type", JSON_CONTENT_TYPE);

         // Send post request
         String jsonObject = "{\"summary\": \"" + escapeJson(summary) + "\", \"comment\": \"" + escapeJson(comment) + "\", \"priority\": \"" + escapeJson(priority) + "\", \"severity\": \"" + SEVERITY + "\", \"product\": \"" + escapeJson(product) + "\", \"version\": \"" + VERSION + "\", \"rep_platform\": \"" + PLATFORM + "\", \"component\": \"" + escapeJson(component) + "\", \"op_sys\": \"" + OS + "\", \"assigned_to\": \"issue.assignee@mail.example\"}";
         // The body above inserts caller values only through escapeJson, so quotes, backslashes
         // and control characters in them stay inside their JSON strings; the class constants are
         // inserted as they are.
         LOGGER.trace("Sending POST parameters : " + jsonObject);

         connection.setDoOutput(true);
         // Opening the output stream connects and starts the POST; the body is complete once the
         // stream is flushed and closed.
         DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
         // The JSON text is sent as UTF-8.
         wr.write(jsonObject.getBytes(StandardCharsets.UTF_8));
         wr.flush();
         wr.close();

         // getResponseCode waits for the tracker's answer, which the trace lines then show before
         // the body is read.
         int responseCode = connection.getResponseCode();
         LOGGER.trace("\nSending 'POST' request to URL : " + url);
         LOGGER.trace("Response Code : " + responseCode);
         LOGGER.trace("Response message : " + connection.getResponseMessage());

         // For status codes of 400 and above, HttpURLConnection throws from getInputStream, so
         // such answers reach the catch block and return false; the body is only traced, never
         // parsed.
         BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
         String inputLine;

         while ((inputLine = in.readLine()) != null) {
            LOGGER.trace(inputLine);
         }
         in.close();

         // Any answer other than 200 that got past the read above returns false here.
         if (responseCode != HttpURLConnection.HTTP_OK) return false;
         
         return true;

      }
      catch (Exception e) {
         e.printStackTrace();
         return false;
      }
      finally {
         // Runs on every path, including the credential early return, where connection is still
         // null.
         if (connection != null) connection.disconnect();
      }
   }

   /** Escapes a value for use inside a quoted JSON string. */
   private static String escapeJson(String value) {
      if (value == null) {
         return "null";
      }
      String quoted = new Gson().toJson(value);
      return quoted.substring(1, quoted.length() - 1);
   }

   /**
    * Every value becomes a JSON string; HashMap gives no fixed key order, which a JSON object does
    * not need.
    */
   private String generateGSONString(String summary, String comment) {
      Gson gson = new GsonBuilder().create();
      Map<String, String> m = new HashMap<String, String>();
      m.put("summary", summary);
      m.put("comment", comment);
      m.put("priority", PRIORITY);
      m.put("severity", SEVERITY);
      m.put("product", PRODUCT);
      m.put("version", VERSION);
      m.put("rep_platform", PLATFORM);
      m.put("component", COMPONENT);
      m.put("op_sys", OS);
      return gsonEscape(gson.toJson(m));
   }


   private String gsonEscape(String str) {
      // The JSON escapes \n, \r and \t stay as they are: in a replacement, a backslash only quotes the
      // character after it, so each backslash of the escape is written twice.
      String s = str.replaceAll("\\\\n", "\\\\n");
      s = s.replaceAll("\\\\r", "\\\\r");
      s = s.replaceAll("\\\\t", "\\\\t");
      // NFD splits accented letters into a base letter plus combining marks, and the next step
      // removes everything outside ASCII, so é becomes e while characters with no ASCII base, such
      // as Greek letters, vanish.
      s = Normalizer.normalize(s, Normalizer.Form.NFD);
      s = s.replaceAll("[^\\x00-\\x7F]", "");
      return s;
   }
}
