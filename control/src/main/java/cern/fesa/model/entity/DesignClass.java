package cern.fesa.model.entity;

import cern.fesa.model.entity.header.DesignClassHeader;

import org.w3c.dom.Document;

/**
 * A class design: root "equipment-model" with a "header".
 */
public class DesignClass extends FesaEntity
{
	public static final String ROOT = "equipment-model";

	public DesignClass(final Document document)
	{
		super(document);
	}

	public DesignClassHeader getHeader()
	{
		return header();
	}
}
