/*
 * Mutable integer x/y pair for POI positions, icon sizes and curve points.
 */
package com.veltebex.lingtumap.map;

class GridPoint {

    int x, y;
    final GridMapLoad owner;

    GridPoint(GridMapLoad owner)
    {
        this.owner = owner;
        x = 0;
        y = 0;
    }
}
