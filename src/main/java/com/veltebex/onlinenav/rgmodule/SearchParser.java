/*
 * Turns the XML text of a route-search response into a NaviInfo with a pull parser, walking the
 * events once from start to end of document. Container start tags create the object or list their
 * children fill: Segs creates the route that Seg and Wpt add to, Points creates the list pt adds
 * to, and KPSBody creates the lists that finished KPS and KP elements go into. The closing Segs
 * tag passes the built route to the ScModule singleton, so it takes effect during parsing rather
 * than when parse returns.
 */
package com.veltebex.onlinenav.rgmodule;

import android.util.Xml;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.sc.ScModule;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

class SearchParser {

    final NaviSearch search;
    private XmlPullParser parser;

    /**
     * A null string leaves the parser unset, so parse fails on its first call and returns null;
     * errors while attaching the input are rethrown unchecked.
     */
    SearchParser(NaviSearch search, String str) {
        this.search = search;
        try {
            if (str != null) {

                parser = Xml.newPullParser();

                StringReader sr = new StringReader(str);
                parser.setInput(sr);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    NaviInfo parse() {
        NaviInfo naviInfo = null;

        // In-progress key point and key point set, filled by nested start tags and added to their
        // body lists, then reset to null, when their own end tag arrives.
        KP kPoint = null;
        KPS kPointSet = null;

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so the NaviInfo exists
                        // before any tag is handled.
                        naviInfo = new NaviInfo();
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        if (endTag.equalsIgnoreCase("Segs")) {
                            ScModule.getSingleton().SetRoute(naviInfo.getSMGRoute());
                        } else if (endTag.equalsIgnoreCase("KPS")) {
                            naviInfo.getKpsBody().add(kPointSet);
                            kPointSet = null;
                        } else if (endTag.equalsIgnoreCase("KP")) {
                            naviInfo.getKpBody().add(kPoint);
                            kPoint = null;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Lowercasing plus equalsIgnoreCase makes tag matching case-insensitive,
                        // but attribute names are matched exactly: Wpt reads "La" and "Lo" while
                        // pt and p read "la" and "lo".
                        name = name.toLowerCase();
                        if (name.equalsIgnoreCase("Segs")) {
                            naviInfo.setSMGRoute(new JniSmgRoute());
                        } else if (name.equalsIgnoreCase("Seg")) {
                            // A missing or non-numeric attribute throws here, which ends parsing
                            // and returns what was built so far.
                            long high = Long.parseLong(parser.getAttributeValue(null, "H"));
                            long low = Long.parseLong(parser.getAttributeValue(null, "L"));
                            boolean direction = Integer.parseInt(parser.getAttributeValue(null, "Dr")) != 0;
                            int passMeter = Integer.parseInt(parser.getAttributeValue(null, "PM"));
                            // The low half is passed first; Dr is true for any nonzero value, so
                            // "2" counts as true like "1".
                            naviInfo.getSMGRoute().AddRouteSeg(new JniSmgObjID(low, high), direction, passMeter);
                        } else if (name.equalsIgnoreCase("Wpt")) {
                            int latitude = Integer.parseInt(parser.getAttributeValue(null, "La"));
                            int longitude = Integer.parseInt(parser.getAttributeValue(null, "Lo"));
                            // GeoPoint is built latitude first, here and in the pt branch.
                            GeoPoint pt = new GeoPoint(latitude, longitude);

                            naviInfo.getSMGRoute().AddWayPoint(pt, -1, -1);
                        } else if (name.equalsIgnoreCase("Points")) {
                            naviInfo.setPointInfo(new ArrayList());
                        }else if (name.equalsIgnoreCase("pt")) {
                            int longitude = Integer.parseInt(parser.getAttributeValue(null, "lo"));
                            int latitude = Integer.parseInt(parser.getAttributeValue(null, "la"));
                            GeoPoint pt = new GeoPoint(latitude, longitude);
                            naviInfo.getPointInfo().add(pt);
                        } else if (name.equalsIgnoreCase("KPSBody")) {
                            naviInfo.setKpsBody(new ArrayList());
                            naviInfo.setKpBody(new ArrayList());
                        } else if (name.equalsIgnoreCase("KPS")) {
                            String v = parser.getAttributeValue(null, "v");
                            kPointSet = new KPS();
                            kPointSet.setKpsV(v);
                        } else if (name.equalsIgnoreCase("KP")) {
                            kPoint = new KP();
                        } else if (name.equalsIgnoreCase("Na")) {
                            String v = parser.getAttributeValue(null, "v");
                            Na na = new Na();
                            // Na, p and CM set fields on the KP opened by the enclosing KP start
                            // tag.
                            na.setNaV(v);
                            kPoint.setNa(na);
                        } else if (name.equalsIgnoreCase("p")) {
                            int longitude = Integer.parseInt(parser.getAttributeValue(null, "lo"));
                            int latitude = Integer.parseInt(parser.getAttributeValue(null, "la"));
                            P p = new P();
                            p.setpLa(latitude);
                            p.setpLo(longitude);
                            kPoint.setP(p);
                        } else if (name.equalsIgnoreCase("CM")) {
                            kPoint.setCmValue(parser.getAttributeValue(null, "v"));
                        }

                        break;
                }

                // Event types other than start and end tags, such as text, pass through the switch
                // unhandled.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // a malformed response yields whatever was parsed so far
            return naviInfo;
        }
        return naviInfo;
    }
}
