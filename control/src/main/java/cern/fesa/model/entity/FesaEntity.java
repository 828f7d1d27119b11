package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;
import cern.fesa.model.exception.FesaException;
import cern.fesa.model.version.Version;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A parsed FESA document. Its root element carries the "fesa-version" of the framework it is made
 * for ("DEV" for a development build).
 */
public class FesaEntity
{
	protected final Document document;

	public FesaEntity(final Document document)
	{
		this.document = document;
	}

	/**
	 * The "header" element of a design or deploy unit.
	 */
	protected DesignClassHeader header()
	{
		return new DesignClassHeader((Element) document.getDocumentElement().getElementsByTagName("header").item(0));
	}

	public Version getVersion()
	{
		return getFesaVersion();
	}

	public Version getFesaVersion()
	{
		return new Version(document.getDocumentElement().getAttribute("fesa-version"));
	}

	/**
	 * The nodes that the XPath selects, evaluated against the document.
	 */
	public List<Node> getNodes(final String xpath) throws FesaException
	{
		try
		{
			final NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document,
					XPathConstants.NODESET);
			final List<Node> result = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				result.add(nodes.item(i));
			}
			return result;
		}
		catch (XPathExpressionException e)
		{
			throw new FesaException("Invalid XPath " + xpath, e);
		}
	}
}
