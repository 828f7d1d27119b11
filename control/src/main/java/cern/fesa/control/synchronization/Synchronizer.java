package cern.fesa.control.synchronization;

import cern.fesa.control.utils.LabUtils;
import cern.fesa.model.document.FesaDocument;
import cern.fesa.model.exception.FesaException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the subset files of a design, deploy unit or instance: one copy per subset that the owning
 * class design declares, named "&lt;base&gt;_&lt;subset&gt;.subset" (".deploysubset", ".instancesubset"), in
 * the "subset" folder of the project (of the instance's folder for an instance).
 */
public class Synchronizer
{
	private static final String XPATH_SUBSETS = "equipment-model/interface/subset-interfaces/subset";

	/**
	 * @return the subset files written, or null when the class declares none
	 */
	public List<File> synchronizeSubsets(final FesaDocument document) throws FesaException
	{
		final List<Node> subsets = LabUtils.getClassDesign(document).read().getNodes(XPATH_SUBSETS);
		if (subsets.isEmpty())
		{
			return null;
		}
		final File parent = document.getAbsoluteFile().getParentFile();
		final File folder = new File(document.isInstantiationClass() ? parent : parent.getParentFile(), "subset");
		final String name = document.getName();
		final String base = name.substring(0, name.lastIndexOf('.'));
		final String extension = document.isDesignClass() ? ".subset"
				: document.isDeployUnit() ? ".deploysubset" : ".instancesubset";
		final List<File> files = new ArrayList<>();
		try
		{
			for (final Node subset : subsets)
			{
				final File file = new File(folder, base + "_" + ((Element) subset).getAttribute("name") + extension);
				LabUtils.copyFile(document.getAbsolutePath(), file.getPath());
				files.add(file);
			}
		}
		catch (IOException e)
		{
			throw new FesaException("Could not write the subsets of " + name, e);
		}
		return files;
	}
}
