package cern.fesa.model.entity.header;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The "name" and "state" children of a header element, or of a class that a deploy unit lists.
 */
public class DesignClassHeader
{
	private final Element element;

	public DesignClassHeader(final Element element)
	{
		this.element = element;
	}

	private String childText(final String name)
	{
		final NodeList children = element.getElementsByTagName(name);
		return children.getLength() == 0 ? "" : children.item(0).getTextContent().trim();
	}

	public String getName()
	{
		return childText("name");
	}

	public String getState()
	{
		return childText("state");
	}
}
