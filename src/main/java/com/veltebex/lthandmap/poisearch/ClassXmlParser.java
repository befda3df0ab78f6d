package com.veltebex.lthandmap.poisearch;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads res/xml/classlist.xml when it is made: the class names, and for each class the names of its
 * kinds. The status is 0 when the whole file was read, -1 otherwise.
 */
class ClassXmlParser {
	private final ArrayList<String> classNames = new ArrayList<String>();
	private final List<List<String>> classList = new ArrayList<List<String>>();
	private int status = 0;

	ClassXmlParser(XmlResourceParser parser) {
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "class".equals(parser.getName())) {
					classNames.add(parser.getAttributeValue(null, "name"));
					classList.add(new ArrayList<String>());
				} else if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					classList.get(classList.size() - 1).add(parser.getAttributeValue(null, "name"));
				}
			}
		} catch (Exception e) {
			status = -1;
		}
	}

	int getStatus() {
		return status;
	}

	ArrayList<String> getClassNames() {
		return classNames;
	}

	List<List<String>> getClassList() {
		return classList;
	}
}
