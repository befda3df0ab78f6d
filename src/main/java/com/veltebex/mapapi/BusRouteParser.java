/*
 * Reads a bus route XML reply into the BusSegment given at construction, replacing its stop names,
 * stop positions and shape points. parseRoute walks the pull-parser events once: station elements
 * add a name and a point, point elements add a shape point, and the closing bus element marks
 * success.
 */
package com.veltebex.mapapi;

import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 公交 XML解析
 */
class BusRouteParser {

	private XmlPullParser parser;
	private final String busTag = "bus"; 
	private final String stationTag = "station";
	private final String lineTag = "line"; 
	private final String pointTag = "point";
	private FileInputStream stream = null;

	BusSegment owner;

	public BusRouteParser(BusSegment busSegment) {
		owner = busSegment;
	}

	/**
	 * 解析输入流
	 * @return 0 when the bus element was closed or the segment is not a bus ride;
	 *          -1 on error or when no bus element was closed; 1 when there is no input
	 */
	public int parseRoute(String results) {
		
		// Stays 1 only when the input is null; it becomes -1 as soon as parsing starts.
		int result = 1;
		int eventType;
		String curTag;
		if( results != null){
			try {
					parser = Xml.newPullParser();
					StringReader reader = new StringReader(results);
					parser.setInput(reader);
					int busType = 0;
					int busCount = 0;
					
					eventType = parser.getEventType();
					result = -1;

					while (eventType != XmlPullParser.END_DOCUMENT ) {
						switch (eventType) {
						case  XmlPullParser.START_DOCUMENT:
							// START_DOCUMENT is the first event, so each parse empties the lists
							// before any station or point is added.
							owner.mLstPassStopName.clear();
							owner.mLstPassStopPos.clear();
							owner.mLstShape.clear();
							break;
						case XmlPullParser.START_TAG:
									curTag = parser.getName();
									if( curTag.toLowerCase().equalsIgnoreCase(busTag))
									{
										busType = Integer.parseInt(parser.getAttributeValue( null, "type") );
										
										// Returning here leaves the three lists already emptied
										// and the rest of the reply unread.
										if( 0 !=busType )//不是bus搭乘
											return 0;
										
										busCount = Integer.parseInt(parser.getAttributeValue( null, "count") );
									}
									else if( curTag.toLowerCase().equalsIgnoreCase( stationTag ) )
									{
											String str;
											str = parser.getAttributeValue( null, "name"); //站点名称
											float lon = Float.parseFloat( parser.getAttributeValue( null, "lo")); //X coordinate
											float lat = Float.parseFloat( parser.getAttributeValue( null, "la")); //Y coordinate
											// The value is dropped, yet a missing or non-numeric
											// sid still throws and makes the whole parse return
											// -1.
											Integer.parseInt( parser.getAttributeValue( null, "sid")); //站点ID	
											// Degrees are scaled to 1/100000 units and truncated,
											// so la 39.9 gives about 3990000; float rounding can
											// make it one lower.
											GeoPoint pt = new GeoPoint((int) (lat* 100000), (int)(lon * 100000));
											owner.mLstPassStopName.add( str );
											owner.mLstPassStopPos.add( pt );

									} else if( curTag.toLowerCase().equalsIgnoreCase( pointTag ) )
									{
											float lon = Float.parseFloat( parser.getAttributeValue( null, "lo")); //X coordinate
											float lat = Float.parseFloat( parser.getAttributeValue( null, "la"));
											GeoPoint pt = new GeoPoint((int) (lat* 100000), (int)(lon * 100000));
											owner.mLstShape.add( pt );
									} else if (curTag.toLowerCase().equalsIgnoreCase(lineTag))
									{
											// line elements carry nothing that is read
									}
									break;

						case XmlPullParser.TEXT:
									break;

						case XmlPullParser.END_TAG:
									curTag = parser.getName();
									if (curTag.toLowerCase().equalsIgnoreCase (busTag))
									{
										result = 0;
									}
									break;
						}
						eventType = parser.next();
					}//end of while
			} catch (Exception e) {
				// Any parse or number error lands here; items added before the failure stay in the
				// lists.
				Log.e("AndroidNews::PullFeedParser", e.getMessage(), e);
				result = -1;
			}
		}
		return result;
	}
}
