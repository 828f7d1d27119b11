package cern.fesa.control.instantiation;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.util.Map;

import javax.xml.transform.TransformerFactory;

/**
 * Creates the folder of a front-end computer (FEC) beside a deploy unit.
 */
public class DefaultInstantiationManager
{
	protected final TransformerFactory transformerFactory = TransformerFactory.newInstance();

	/**
	 * Creates and returns the FEC folder "test/&lt;fecName&gt;" in the deploy unit's folder.
	 */
	public File createFec(final FesaDocument deployUnit, final String fecName, final Map<String, String> fecConfigs)
			throws FesaException
	{
		final File fecFolder = new File(deployUnit.getAbsoluteFile().getParentFile(), "test" + File.separator + fecName);
		if (!fecFolder.isDirectory() && !fecFolder.mkdirs())
		{
			throw new FesaException("Could not create FEC folder " + fecFolder);
		}
		return fecFolder;
	}
}
