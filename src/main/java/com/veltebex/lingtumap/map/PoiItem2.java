/*
 * Holds one parsed POI record: type 1 marks use position, bitmap slice, size and mask color, and
 * type 2 curves use points with one text character each. Fields start at zero, text empty and
 * points null.
 */
package com.veltebex.lingtumap.map;

class PoiItem2{

    int type;

    GridPoint position;
    int bmpOffset;
    int bmpLength;
    GridPoint size;
    int maskColor;

    int lineColor;
    int lineWidth;
    int textColor;
    int textSize;
    int margin;

    int priority;

    String text;

    GridPoint[] points;

    final GridMapLoad owner;

    PoiItem2(GridMapLoad owner)
    {
        this.owner = owner;

        type = 0;
        position = new GridPoint(owner);
        size = new GridPoint(owner);

        maskColor = 0;
        lineColor = 0;
        textColor = 0;
        textSize = 0;
        margin = 0;
        priority = 0;

        text = "";

        points = null;
    }
}
