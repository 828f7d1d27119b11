package cern.fesa.model.document;

import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.DesignClass;
import cern.fesa.model.entity.FesaEntity;
import cern.fesa.model.entity.InstantiationClass;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.xml.XmlUtils;

import java.io.File;

import org.w3c.dom.Document;

/**
 * A FESA XML file: a class design (.design), a deploy unit (.deploy) or an instance (.instance).
 */
public class FesaDocument extends File
{
	private static final long serialVersionUID = 1L;

	public FesaDocument(final String pathname)
	{
		super(pathname);
	}

	public FesaDocument(final File file)
	{
		super(file.getPath());
	}

	/**
	 * Parses the file and gives the entity that its root element stands for.
	 */
	public FesaEntity read() throws FesaException
	{
		final Document document;
		try
		{
			document = XmlUtils.buildDocument(this);
		}
		catch (Exception e)
		{
			throw new FesaException("Could not read " + getName(), e);
		}
		switch (document.getDocumentElement().getTagName())
		{
		case DesignClass.ROOT:
			return new DesignClass(document);
		case DeployUnit.ROOT:
			return new DeployUnit(document);
		case InstantiationClass.ROOT:
			return new InstantiationClass(document);
		default:
			throw new FesaException(getName() + " is not a FESA document");
		}
	}

	public boolean isDesignClass()
	{
		return getName().endsWith(".design");
	}

	public boolean isDeployUnit()
	{
		return getName().endsWith(".deploy");
	}

	public boolean isInstantiationClass()
	{
		return getName().endsWith(".instance");
	}

	/**
	 * The project folder is the nearest folder above the file that holds a "src" folder, e.g. for
	 * "p/src/X.design", "p/src/test/fec/Y.instance" and "p/subset/X_A.subset" it is "p".
	 */
	public String getProjectPath()
	{
		File folder = getAbsoluteFile().getParentFile();
		while (folder != null && !new File(folder, "src").isDirectory())
		{
			folder = folder.getParentFile();
		}
		return folder == null ? null : folder.getPath();
	}
}
