/*
 * Wraps a parsed instance file and adds an element-typed view of the XPath results that
 * FesaEntity.getNodes returns.
 */
package cern.fesa.model.entity;

import cern.fesa.model.exception.FesaException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An instance file: root "instantiation-unit".
 */
public class InstantiationClass extends FesaEntity
{
	public static final String ROOT = "instantiation-unit";

	public InstantiationClass(final Document document)
	{
		super(document);
	}

	public List<Element> getElements(final String xpath) throws FesaException
	{
		final List<Element> elements = new ArrayList<>();
		for (final Node node : getNodes(xpath))
		{
			// The XPath must select only elements; an attribute or text node fails this cast with
			// ClassCastException.
			elements.add((Element) node);
		}
		return elements;
	}
}
