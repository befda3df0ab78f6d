/*
 * Pulls POI records out of an XML search reply and appends them to the owning PoiPagedResult's
 * items list. parse walks the events once: start tags copy attribute values into per-record
 * fields, and a closing r tag or shallow rs tag turns those fields into a PoiItem. resetPoi then
 * clears the fields for the next record. The res element supplies totalCount, which the caller
 * reads after parse. A closing Area tag empties the list built so far, and parsing stops at the
 * first closing result or r tag.
 */
package com.veltebex.mapapi;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

class PoiResultParser {
	private XmlPullParser parser;

	private final String resultTag = "result";
	private final String centerTag = "center";
	private final String rsTag = "rs";
	private final String lsidTag = "lsid";
	private final String naTag = "na";
	private final String geoTag = "geo";
	private final String addTag = "add";
	private final String telTag = "tel";
	private final String disTag = "dis";
	private final String adminTag = "admin";
	private final String classTag = "class";
	private final String woTag = "wo";
	private final String resTag = "res";
    private final String codeTag = "code";
    private final String errorTag = "error";
    
    private final String msgTag = "msg";
    private final String rTag = "r";
    private final String areaTag = "Area";
    
	/**
	 * Filled from the current record's child tags and kept until an item is built and resetPoi
	 * runs, so a record without one of these tags gets null or 0 for it.
	 */
	private String poiId = null;
	private GeoPoint location = null;
	private String name = null;
	private String address = null;
	private String category = null;
	private String tel = null;
	private String typeDesc = null;
	private String reserved = null;
	private int distance = 0;
	private int resultCode;
	private String errorMessage;
	public int totalCount = 0;

	ArrayList<Boolean> unusedPoints = new ArrayList<Boolean>();
	ArrayList<String> words = new ArrayList<String>();
	private int resultError = 0;
	private int inCenter = 0;
	final PoiPagedResult owner;

	private void resetPoi() {
		poiId = null;
		location = null;
		name = null;
		address = null;
		category = null;
		tel = null;
		typeDesc = null;
		reserved = null;
		distance = 0;
	}

	public PoiResultParser(PoiPagedResult poiPageResult) {
		owner = poiPageResult;
	}

	/**
	 * Returns 1 for a null reply and 0 once a closing result or r tag is reached. It returns -1 if
	 * the document ends without either, or if any step throws, such as Integer.parseInt on a
	 * missing attribute. Items added before an exception stay in the list.
	 */
	public int parse(String rspStr) {
		int nReturn = 1;
		if (rspStr == null) {
			return nReturn;
		}
		boolean bFinish = false;
		try {
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(rspStr));
			int eventType = parser.getEventType();
			nReturn = -1;
			while (eventType != XmlPullParser.END_DOCUMENT && !bFinish) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: {
					// Names are lowercased, then compared ignoring case, so tags such as Area
					// match whatever their case in the reply.
					String tag = parser.getName().toLowerCase();
					if (tag.equalsIgnoreCase(resultTag)) {
						resultError = Integer.parseInt(parser.getAttributeValue(null,
								errorTag));
					} else if (tag.equalsIgnoreCase(codeTag)) {
						resultCode = Integer.parseInt(parser.nextText());
                    } else if (tag.equalsIgnoreCase(errorTag)) {
                        errorMessage = parser.nextText();
					} else if (tag.equalsIgnoreCase(centerTag)) {
						inCenter = 1;
					} else if (tag.equalsIgnoreCase(resTag)) {
						totalCount = Integer.parseInt(parser.getAttributeValue(
								null, "total"));
						inCenter = 0;
					} else if (tag.equalsIgnoreCase(rTag)) {
						inCenter = 0;
					} else if (tag.equalsIgnoreCase(rsTag)) {
					} else if (tag.equalsIgnoreCase(lsidTag)) {
						poiId = parser.getAttributeValue(null, "v");
					} else if (tag.equalsIgnoreCase(naTag)) {
						name = parser.getAttributeValue(null, "v");
					} else if (tag.equalsIgnoreCase(addTag)) {
						address = parser.getAttributeValue(null, "v");
					} else if (tag.equalsIgnoreCase(msgTag)) {
					} else if (tag.equalsIgnoreCase(telTag)) {
						tel = parser.getAttributeValue(null, "v");
					} else if (tag.equalsIgnoreCase(geoTag)) {
						int we = Integer.parseInt(parser.getAttributeValue(
								null, "lo"));
						int ns = Integer.parseInt(parser.getAttributeValue(
								null, "la"));
						// Both coordinates are parsed as integers, and GeoPoint receives la first,
						// then lo.
						location = new GeoPoint(ns, we);
						category = parser.getAttributeValue(null, "cla");
					} else if (tag.equalsIgnoreCase(disTag)) {
						distance = Integer.parseInt(parser.getAttributeValue(
								null, "v"));
					} else if (tag.equalsIgnoreCase(adminTag)) {
					} else if (tag.equalsIgnoreCase(classTag)) {
						typeDesc = parser.getAttributeValue(null, "g2");
					} else if (tag.equalsIgnoreCase(woTag)) {
						String word = parser.getAttributeValue(null, "v");
						words.add(word);
					}
					break;
				}
				case XmlPullParser.END_TAG: {
					String endTag = parser.getName().toLowerCase();
					if (endTag.equalsIgnoreCase(resultTag)) {
						bFinish = true;
						nReturn = 0;
					}
					
					if (endTag.equalsIgnoreCase(areaTag)) {
						// Empties the existing list in place instead of replacing it, because
						// getItems later returns this same owner.items object.
						for (int nCount = owner.items.size()-1; nCount >= 0; nCount--) {
							owner.items.remove(nCount);
						}
					}
					
					if (endTag.equalsIgnoreCase(rTag)) {
						PoiItem item = new PoiItem(poiId, location, name,
								address);
						item.setTel(tel);
						item.setDistance(distance);
						owner.items.add(item);
						resetPoi();
						// Finishing here means a single r record ends the parse; anything after it
						// is not read, while items from earlier rs records stay.
						bFinish = true;
						nReturn = 0;
					} else if (endTag.equalsIgnoreCase(rsTag)) {
						// On an end tag getDepth equals the depth of its start tag, with the root
						// at 1, so rs elements nested three levels or less produce items and
						// deeper ones are skipped.
						if (parser.getDepth() < 4) {
							PoiItem item = new PoiItem(poiId, location, name,
									address);
							item.setTel(tel);
							item.setDistance(distance);
							item.setTypeDes(typeDesc);
							owner.items.add(item);
							resetPoi();
						}
					} else if (endTag.equalsIgnoreCase(centerTag)) {
						inCenter = 0;
					}
					break;
				}
				case XmlPullParser.TEXT:
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			// A failure is logged and reported as -1; fields, totalCount and items gathered up to
			// that point are left as they are.
			Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
			nReturn = -1;
		}

		return nReturn;
	}

	public ArrayList<PoiItem> getItems() {
		return owner.items;
	}
}
