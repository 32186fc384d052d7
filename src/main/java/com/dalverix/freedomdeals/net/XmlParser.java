/*
 * Parses XML with SAX and forwards each element start, element end and text piece to an
 * XmlListener as plain strings. forXml stores an in-memory document; when no string is held, parse
 * reads from the url field instead. setListener must run before parse, since every callback goes
 * straight to the listener. parse blocks the caller until endDocument clears the parsing flag, and
 * on any failure returns false and hands the exception to ErrorNotifier, so onError arrives later
 * through AsyncTask.
 */
package com.dalverix.freedomdeals.net;

import java.io.CharArrayReader;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlParser extends DefaultHandler {

	String xml;
	String url;
	boolean parsing;

	XmlListener listener;
	
	private XmlParser() {
		parsing = true;
	}
	
	public static XmlParser forXml(String xml) {
		XmlParser parser = new XmlParser();		
		parser.xml = xml;		
		return parser;
	}
	
	public final void setListener(XmlListener listener) {
		this.listener = listener;
	}
	
	public final boolean parse() {
		try {
			parsing = true;

			if(xml == null) {
				XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();				
				// External general and parameter entities are turned off in both branches, so the
				// reader does not load entity content from outside the document.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(this);
				
				// The remote stream is closed once parsed, whether or not parsing succeeds.
				try (InputStream stream = new URL(url).openStream()) {
					InputSource inputSource = new InputSource(stream);
					// The stream is decoded as ISO-8859-1 whatever encoding the document declares.
					inputSource.setEncoding("ISO-8859-1");		
					xmlReader.parse(inputSource);				
				}
			} else {
				// The stored string itself is changed, so the listener sees %25 where the text had
				// %, and a second parse call would turn it into %2525.
				xml = xml.replaceAll("%", "%25");

				XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();				
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xmlReader.setContentHandler(this);				
				xmlReader.parse(new InputSource(new CharArrayReader(xml.toCharArray())));
			}
			
			// Waits in 100 ms steps until endDocument has cleared parsing.
			while (parsing) {
				Thread.sleep(100);
			}

		} catch (Exception e) {
			parsing = false;
			e.printStackTrace();
			// The parser is passed as the first execute parameter, which ErrorNotifier's
			// background step returns.
			new ErrorNotifier(this, e).execute(new XmlParser[] { this, null, null });
			return false;
		}

		return true;
	}

	@Override
    public final void startDocument() throws SAXException {
		super.startDocument();
		parsing = true;
	}

	@Override
    public final void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The local name is what the listener sees for each element; parsers that report no local
		// name outside namespace mode give the qualified name instead.
		listener.onStartElement(localName.length() > 0 ? localName : qName);
	}

	@Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		listener.onEndElement(localName.length() > 0 ? localName : qName);
	}

	@Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text run over several calls, so the listener can receive a string in
		// pieces and needs to join them.
		listener.onCharacters(new String(ch, start, length));
	}

	@Override
    public final void endDocument() throws SAXException {
		super.endDocument();
		// Clearing the flag ends the wait loop in parse.
		parsing = false;
	}
}
