/*
 * Wraps a parsed deploy unit and reads from its DOM both its own header and the headers of the
 * classes it deploys.
 */
package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A deploy unit: root "deploy-unit" with a "header" and one "class" element per deployed class.
 */
public class DeployUnit extends FesaEntity
{
	public static final String ROOT = "deploy-unit";

	public DeployUnit(final Document document)
	{
		super(document);
	}

	public DesignClassHeader getHeader()
	{
		return header();
	}

	public List<DesignClassHeader> getClasses()
	{
		// getElementsByTagName searches all descendants in document order, so a "class" element at
		// any depth counts; if there is none, the list is empty.
		final NodeList classes = document.getDocumentElement().getElementsByTagName("class");
		final List<DesignClassHeader> headers = new ArrayList<>();
		for (int i = 0; i < classes.getLength(); i++)
		{
			headers.add(new DesignClassHeader((Element) classes.item(i)));
		}
		return headers;
	}
}
