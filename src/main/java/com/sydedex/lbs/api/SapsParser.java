/*
 * Collects the text of an sres element while a SAX parser walks a document, keeping it in the
 * public sresValue. startElement turns capture on and clears old text, characters appends each
 * chunk while capture is on, and endElement turns it off.
 */
package com.sydedex.lbs.api;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SapsParser extends DefaultHandler {

	/**
	 * Read this after parsing ends. Each new sres element clears it first, so it holds only the
	 * text of the last sres element.
	 */
	public String sresValue = "";
	private boolean inSres = false;

	SapsParser(ParserResponse http2xmlHandler) {

	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (inSres) {
			// Each callback appends its chunk, so the whole text reported inside sres
			// is kept.
			sresValue = sresValue + new String(ch, start, length);
		}

		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) {
		if (localName.equals("sres")) {
			inSres = false;
		}
		try {
			super.endElement(namespaceURI, localName, qName);
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		if (localName.equals("sres")) {
			inSres = true;
			sresValue = "";
		}

		try {
			super.startElement(namespaceURI, localName, qName, atts);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
