package com.veltebex.mapapi;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns an XML bus-route reply into a list of Route objects, each holding BusSegment steps. parse
 * keeps one route and one segment under construction, and start tags copy attributes into them. A
 * closing line tag appends the segment to the current route and starts a new segment. A closing
 * changeroute tag appends the route to routes and starts a new route. New routes and segments take
 * start, target and city from the Route given to the constructor. A bus tag with a non-zero type
 * stops parsing at once, and getBusType lets the caller read that type.
 */
class RouteResultParser {
    private XmlPullParser parser;

    private final String busTag = "bus";
    private final String changeRouteTag = "changeroute";
    private final String lineTag = "line";
    private final String walkTag = "walk";
    private final String startStopTag = "startStop";
    private final String endStopTag = "endStop";
    private final String startGeoTag = "startGeo";
    private final String endGeoTag = "endGeo";
    private final String endToDesTag = "endToDes";

    private String scratch = null;

    private FileInputStream unusedStream = null;

    /**
     * Recreated at the start of every parse, so getRoutes returns null only before the first call,
     * and an empty list when the reply is null or its bus type is non-zero.
     */
    private List routes;

    private Route currentRoute;
    private BusSegment currentSegment;
    private int busType = 0;
    private int busCount = 0;
    final Route route;

    public int getBusType() {
        return busType;
    }

    public RouteResultParser(Route route) {
        this.route = route;
    }

    /**
     * Returns 1 for a null reply, and 0 when a closing bus tag is seen or the bus type is
     * non-zero. It returns -1 when the document ends without a closing bus tag or when a step
     * throws.
     */
    public int parse(String rspStr) {
        routes = new ArrayList();
        int nReturn = 1;

        currentRoute = new Route(route.startPos, route.targetPos);
        currentSegment = new BusSegment();
        currentSegment.mCity = route.city;

        if (rspStr == null) {
            return nReturn;
        }
        try {
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(rspStr));
            int eventType = parser.getEventType();
            nReturn = -1;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Names are lowercased first, and camel-case tags such as startStop still
                    // match because the comparison ignores case.
                    String tag = parser.getName().toLowerCase();
                    if (tag.equalsIgnoreCase(busTag)) {
                        busType = Integer.parseInt(parser.getAttributeValue(
                                null, "type"));
                        // A non-zero type returns before count or any route is read, leaving
                        // routes empty; Route copies this value into its error code.
                        if(busType != 0){
                            return 0;
                        }
                        busCount = Integer.parseInt(parser.getAttributeValue(
                                null, "count"));
                        
                    } else if (tag.equalsIgnoreCase(changeRouteTag)) {
                        // times becomes lastStepIndex, so times 1 means two steps, at indexes 0
                        // and 1, for getStep and getStepCount.
                        currentRoute.lastStepIndex = Integer
                                .parseInt(parser.getAttributeValue(null,
                                        "times"));
                        currentRoute.changeTimes = Integer
                                .parseInt(parser.getAttributeValue(null,
                                        "weight"));
                        currentRoute.length = Integer.parseInt(parser
                                .getAttributeValue(null, "distance"));
                    } else if (tag.equalsIgnoreCase(lineTag)) {
                        currentSegment.miRID = Integer.parseInt(parser
                                .getAttributeValue(null, "rid"));
                        currentSegment.miRSID = Integer.parseInt(parser
                                .getAttributeValue(null, "rsid"));
                        currentSegment.mLineName = parser.getAttributeValue(
                                null, "name");
                        currentSegment.miViaStopNum = Integer.parseInt(parser
                                .getAttributeValue(null, "viaStopNum"));
                        currentSegment.miViaDistance = Integer.parseInt(parser
                                .getAttributeValue(null, "viaDistance"));
                    } else if (tag.equalsIgnoreCase(walkTag)) {
                        // Values from walk, startStop and endStop build up on the segment under
                        // construction and are kept by whichever line tag closes next.
                        currentSegment.miWalkDis = Integer.parseInt(parser
                                .getAttributeValue(null, "distance"));
                        currentSegment.mstrWalkDir = parser.getAttributeValue(
                                null, "direction");
                    } else if (tag.equalsIgnoreCase(startStopTag)) {
                        currentSegment.miStartID = Integer.parseInt(parser
                                .getAttributeValue(null, "sid"));
                        currentSegment.miStartSID = Integer.parseInt(parser
                                .getAttributeValue(null, "ssid"));
                        currentSegment.mstrStartName = parser
                                .getAttributeValue(null, "name");
                        currentSegment.miStartNodeNum = Integer.parseInt(parser
                                .getAttributeValue(null, "nodeNum"));
                        currentSegment.mfStartLon = Float.parseFloat(parser
                                .getAttributeValue(null, "lo"));
                        currentSegment.mfStartLat = Float.parseFloat(parser
                                .getAttributeValue(null, "la"));
                    } else if (tag.equalsIgnoreCase(endStopTag)) {
                        currentSegment.miEndID = Integer.parseInt(parser
                                .getAttributeValue(null, "sid"));
                        currentSegment.miEndSID = Integer.parseInt(parser
                                .getAttributeValue(null, "ssid"));
                        currentSegment.mstrEndName = parser.getAttributeValue(
                                null, "name");
                        currentSegment.miEndNodeNum = Integer.parseInt(parser
                                .getAttributeValue(null, "nodeNum"));
                        currentSegment.mfEndLon = Float.parseFloat(parser
                                .getAttributeValue(null, "lo"));
                        currentSegment.mfEndLat = Float.parseFloat(parser
                                .getAttributeValue(null, "la"));
                    } else if (tag.equalsIgnoreCase(startGeoTag)) {
                    } else if (tag.equalsIgnoreCase(endGeoTag)) {
                    } else if (tag.equalsIgnoreCase(endToDesTag)) {
                        // Applies to the route under construction, that is the one whose
                        // changeroute tag closes next.
                        currentRoute.walkDistanceToDes = Integer
                                .parseInt(parser.getAttributeValue(null,
                                        "distance"));
                        currentRoute.walkDirection = parser.getAttributeValue(
                                null, "direction");
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String endTag = parser.getName().toLowerCase();
                    if (endTag.equalsIgnoreCase(lineTag)) {
                        // The finished segment is handed to the route and a fresh one is created,
                        // so later tags never change a stored segment.
                        currentRoute.mSegs.add(currentSegment);
                        currentSegment = new BusSegment();
                        currentSegment.mCity = route.city;
                    }else if (endTag.equalsIgnoreCase(changeRouteTag)) {
                        // Segments added after the last closing changeroute tag stay on a route
                        // that is never added to routes.
                        routes.add(currentRoute);
                        currentRoute = new Route(route.startPos,
                                route.targetPos);
                    }else if (endTag.equalsIgnoreCase(busTag)) {
                        nReturn = 0;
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
            // Any failure, such as Integer.parseInt on a missing attribute, yields -1, while
            // routes completed before it remain in the list.
            nReturn = -1;
        }
        return nReturn;
    }

    public List getRoutes() {
        return routes;
    }
}
