package cern.fesa.control.utils;

import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.entity.DeployUnit;
import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.w3c.dom.Node;

public final class LabUtils
{
	private static final String XPATH_DU_NAME = "instantiation-unit/information/deploy-unit-name";

	private LabUtils()
	{
	}

	/**
	 * The deploy unit that an instance names: "&lt;project&gt;/src/&lt;deploy-unit-name&gt;.deploy".
	 */
	public static FesaDocument getDeployUnit(final FesaDocument instance) throws FesaException
	{
		final List<Node> nodes = instance.read().getNodes(XPATH_DU_NAME);
		final String duName = nodes.isEmpty() ? "" : nodes.get(0).getTextContent().trim();
		return new FesaDocument(instance.getProjectPath() + File.separator + "src" + File.separator + duName + ".deploy");
	}

	/**
	 * The class design that owns a design, deploy unit or instance. A deploy unit's (last listed)
	 * class lies in a project beside it: "&lt;project&gt;/../&lt;class&gt;/src/&lt;class&gt;.design".
	 */
	public static FesaDocument getClassDesign(final FesaDocument document) throws FesaException
	{
		if (document.isDesignClass())
		{
			return document;
		}
		final FesaDocument deployUnit = document.isInstantiationClass() ? getDeployUnit(document) : document;
		String className = "";
		for (final DesignClassHeader header : ((DeployUnit) deployUnit.read()).getClasses())
		{
			className = header.getName();
		}
		return new FesaDocument(deployUnit.getProjectPath() + File.separator + ".." + File.separator + className
				+ File.separator + "src" + File.separator + className + ".design");
	}

	/**
	 * The header state of the deploy unit that an instance names.
	 */
	public static String determineFESADUState(final FesaDocument instance) throws FesaException
	{
		return ((DeployUnit) getDeployUnit(instance).read()).getHeader().getState();
	}

	/**
	 * Copies a file, creating the target's folders.
	 */
	public static void copyFile(final String from, final String to) throws IOException
	{
		final Path target = Paths.get(to);
		Files.createDirectories(target.toAbsolutePath().getParent());
		Files.copy(Paths.get(from), target, StandardCopyOption.REPLACE_EXISTING);
	}
}
