/*
 * STAND-IN for the lab's issue tracker server, which can't be had here. It serves the part of the
 * tracker's REST interface that the error reporting uses, on a loopback port:
 *   POST /rest/bug         files a report (Basic credentials, JSON with summary, product, component)
 *   GET  /show_bug.cgi?id=N shows a filed report
 * Start: java -cp <stubs jar>:<gson jar> cern.fesa.stubs.IssueTrackerStandIn PORT USER PASSWORD
 */
package cern.fesa.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Runs an HTTP server on the loopback address that files reports posted as JSON and shows them
 * back by number. Reports live only in this object's memory, so ids start again at 1 after each
 * start, unlike a real tracker, which keeps its reports.
 */
public class IssueTrackerStandIn
{
	private static final String[] REQUIRED = { "summary", "product", "component" };

	private final HttpServer server;
	private final String authorization;
	private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());

	public IssueTrackerStandIn(final int port, final String user, final String password) throws IOException
	{
		authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rest/bug", this::fileReport);
		server.createContext("/show_bug.cgi", this::showReport);
		server.start();
	}

	public static void main(final String[] args) throws IOException
	{
		final IssueTrackerStandIn tracker = new IssueTrackerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("Issue tracker stand-in at http://localhost:" + tracker.getPort());
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** The stored reports, numbered from 1. */
	public List<JsonObject> getReports()
	{
		return reports;
	}

	private void fileReport(final HttpExchange exchange) throws IOException
	{
		if (!"POST".equals(exchange.getRequestMethod()))
		{
			answer(exchange, 405, error("Only POST files a report"));
			return;
		}
		if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
		{
			answer(exchange, 401, error("Invalid user name or password"));
			return;
		}
		final JsonObject report;
		try
		{
			report = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
					JsonObject.class);
		}
		catch (JsonParseException e)
		{
			answer(exchange, 400, error("The body is not JSON"));
			return;
		}
		for (final String field : REQUIRED)
		{
			if (report == null || !report.has(field) || report.get(field).getAsString().isEmpty())
			{
				answer(exchange, 400, error("A report needs a " + field));
				return;
			}
		}
		final int id;
		synchronized (reports)
		{
			reports.add(report);
			id = reports.size();
		}
		final JsonObject created = new JsonObject();
		created.addProperty("id", id);
		answer(exchange, 200, created);
	}

	private void showReport(final HttpExchange exchange) throws IOException
	{
		final String query = exchange.getRequestURI().getQuery();
		int id = 0;
		try
		{
			id = query != null && query.startsWith("id=") ? Integer.parseInt(query.substring(3)) : 0;
		}
		catch (NumberFormatException e)
		{
			// no such report
		}
		if (id < 1 || id > reports.size())
		{
			answer(exchange, 404, error("No report " + query));
			return;
		}
		// Answers with the stored JSON report, whereas a real tracker's show_bug.cgi gives an HTML
		// page.
		answer(exchange, 200, reports.get(id - 1));
	}

	private static JsonObject error(final String message)
	{
		final JsonObject error = new JsonObject();
		error.addProperty("message", message);
		error.addProperty("documentation", "See the README of the issue tracker stand-in.");
		return error;
	}

	private static void answer(final HttpExchange exchange, final int status, final JsonObject body) throws IOException
	{
		final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
