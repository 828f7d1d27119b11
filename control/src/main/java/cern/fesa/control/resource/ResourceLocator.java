/*
 * Holds the framework install folder in one shared instance and builds paths into a release's code
 * generation resources from that folder.
 */
package cern.fesa.control.resource;

import cern.fesa.model.version.Version;

import java.io.File;

/**
 * Finds the files of an installed framework release: "&lt;framework location&gt;/&lt;version&gt;/...".
 */
public class ResourceLocator
{
	public enum ResourceType
	{
		XML
	}

	private static final ResourceLocator INSTANCE = new ResourceLocator();

	private String frameworkLocation;

	public static ResourceLocator getInstance()
	{
		return INSTANCE;
	}

	public void setFrameworkLocation(final String frameworkLocation)
	{
		this.frameworkLocation = frameworkLocation;
	}

	public String getFrameworkLocation()
	{
		return frameworkLocation;
	}

	/**
	 * "&lt;framework location&gt;/&lt;version&gt;/fesa-codegen-core/xml/&lt;path&gt;" for type XML.
	 */
	public File getCodegenCoreResource(final String path, final Version version, final ResourceType type)
	{
		// For path "a.xsd", version 4.2.0 and type XML this gives
		// "<location>/4.2.0/fesa-codegen-core/xml/a.xsd"; with no location set, File uses the
		// child alone, so the path is relative.
		return new File(frameworkLocation, version + "/fesa-codegen-core/" + type.name().toLowerCase() + "/" + path);
	}
}
