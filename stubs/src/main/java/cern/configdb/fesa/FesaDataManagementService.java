/*
 * STAND-IN for the configuration database's data management service, which can't be had here.
 * Each insert checks that the XML is well formed and stores it, with the user and the mode or cpu,
 * in a folder per database environment under the folder named by the system property
 * "fesa.configdb.dir" (default: <java.io.tmpdir>/fesa-configdb).
 */
package cern.configdb.fesa;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public class FesaDataManagementService
{
	private final String environment;

	public FesaDataManagementService(final String environment)
	{
		this.environment = environment;
	}

	public void insertInstantiationUnit(final String xml, final String user, final String mode) throws Exception
	{
		store("instantiation-unit", xml, user, mode);
	}

	public void insertClassDesign(final String xml, final String user, final String cpu) throws Exception
	{
		store("class-design", xml, user, cpu);
	}

	public void insertDeployment(final String xml, final String user, final String cpu) throws Exception
	{
		store("deployment", xml, user, cpu);
	}

	/**
	 * Writes "&lt;n&gt;-&lt;kind&gt;.xml" and "&lt;n&gt;-&lt;kind&gt;.properties" (user, mode or cpu), n counting up.
	 */
	private synchronized void store(final String kind, final String xml, final String user, final String modeOrCpu)
			throws Exception
	{
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		final File folder = new File(System.getProperty("fesa.configdb.dir",
				System.getProperty("java.io.tmpdir") + File.separator + "fesa-configdb"), environment);
		if (!folder.isDirectory() && !folder.mkdirs())
		{
			throw new IOException("Could not create " + folder);
		}
		final String entry = String.format("%04d-%s", folder.list().length / 2 + 1, kind);
		Files.write(new File(folder, entry + ".xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, entry + ".properties").toPath(),
				("user=" + user + "\nmodeOrCpu=" + modeOrCpu + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
