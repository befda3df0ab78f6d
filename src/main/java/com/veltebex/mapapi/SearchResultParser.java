/*
 * Turns a suggestion XML reply into strings in the owning AssociateSearch's results list. The
 * constructor installs a fresh list and the pull parser, so it must run before parse, which
 * appends one entry per Rs element.
 */
package com.veltebex.mapapi;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 关键词联想 搜索  XML解析
 */
class SearchResultParser {

	private XmlPullParser parser;
	private final String idAttr = "id";
	private final String valueAttr = "v";
	private final String rootTag = "Rs";
	private FileInputStream stream = null;
	AssociateSearch owner;

	public SearchResultParser(AssociateSearch search,String response) {
		owner = search;
		try {
			if( response != null){
					owner.results = new ArrayList<String>();
					parser = Xml.newPullParser();
					StringReader reader = new StringReader(response);
					parser.setInput(reader);
			}
		}
		catch (Exception e) {
			// Setup failures are rethrown unchecked and so pass through getAssociateSearchKey,
			// which only catches encoding errors.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解析 联想搜索XML
	 */
	public int parse() {
		int eventType;
		String curTag, curText = null;
		try {
			 eventType = parser.getEventType();
			  while (eventType != XmlPullParser.END_DOCUMENT ) {
				switch (eventType) {

				case XmlPullParser.START_TAG:

					curTag = parser.getName();
					if (curTag.toLowerCase().equalsIgnoreCase(rootTag))
					{
						// An Rs element without a v attribute sets null, which is still added at
						// its end tag.
						curText = parser.getAttributeValue(null, valueAttr);
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:

					curTag = parser.getName();
					if (curTag.toLowerCase().equalsIgnoreCase(rootTag))
						{
						    owner.results.add(curText);
						}
					break;

					default:

				}
				eventType = parser.next();
			  }
			  // The return value is -1 whether the document ends normally or fails.
			  return -1;

		}catch (Exception e) {
				Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
		}
		return -1;
	}
}
