/*
 * Parses FESA XML from files or text and writes documents back as UTF-8 text under a fixed
 * declaration. All parse methods share the builder setup, and only buildXIncludeDocument resolves
 * xi:include elements.
 */
package cern.fesa.model.xml;

import cern.fesa.model.document.FesaDocument;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parsing and writing of the FESA XML documents.
 */
public final class XmlUtils
{
	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	private XmlUtils()
	{
	}

	private static DocumentBuilder newBuilder(final boolean xinclude) throws ParserConfigurationException
	{
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness follows the XInclude flag because xi:include elements are recognized
		// by their namespace; the plain parses stay namespace-unaware.
		factory.setNamespaceAware(xinclude);
		factory.setXIncludeAware(xinclude);
		return factory.newDocumentBuilder();
	}

	public static Document buildDocument(final File file) throws ParserConfigurationException, SAXException, IOException
	{
		return newBuilder(false).parse(file);
	}

	public static Document buildDocument(final String contents)
			throws ParserConfigurationException, SAXException, IOException
	{
		// A StringReader supplies characters that are already decoded, so any encoding named in
		// the text's own declaration has no effect.
		return newBuilder(false).parse(new InputSource(new StringReader(contents)));
	}

	/**
	 * Parses the document with its xi:include elements resolved.
	 */
	public static Document buildXIncludeDocument(final FesaDocument document)
			throws ParserConfigurationException, SAXException, IOException
	{
		return newBuilder(true).parse(document);
	}

	/**
	 * The document as text: the XML declaration on a line of its own, then the root element as it
	 * stands in the tree, then a line break.
	 */
	public static String toXMLString(final Document document) throws TransformerException
	{
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The transformer's declaration is dropped and a fixed one is prepended, so the output
		// always declares UTF-8 and ends with a newline, matching the UTF-8 bytes that
		// writeDocument writes.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter writer = new StringWriter();
		// Only the root element is serialized, so a doctype and any comments or processing
		// instructions outside the root are not written.
		transformer.transform(new DOMSource(document.getDocumentElement()), new StreamResult(writer));
		return DECLARATION + writer + "\n";
	}

	public static void writeDocument(final File file, final Document document) throws TransformerException, IOException
	{
		// Files.write with default options creates the file or truncates an existing one.
		Files.write(file.toPath(), toXMLString(document).getBytes(StandardCharsets.UTF_8));
	}
}
