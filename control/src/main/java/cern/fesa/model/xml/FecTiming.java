package cern.fesa.model.xml;

import org.w3c.dom.Document;

/**
 * The timing file of a front-end computer; its "timing-network" element names the network.
 */
public class FecTiming
{
	private static final String TIMING_NETWORK = "timing-network";

	private final Document xmlDocument;

	public FecTiming(final Document xmlDocument)
	{
		this.xmlDocument = xmlDocument;
	}

	public void setTimingNetwork(final String timingNetwork)
	{
		xmlDocument.getElementsByTagName(TIMING_NETWORK).item(0).setTextContent(timingNetwork);
	}

	public Document getXmlDocument()
	{
		return xmlDocument;
	}
}
