/*
 * Screen rectangle with inclusive edges that reserves a drawn label's space against later
 * overlapping labels.
 */
package com.veltebex.lingtumap.map;

class ScreenRect {

    int left, right;
    int top, bottom;
    final GridMapLoad owner;

    ScreenRect(GridMapLoad owner)
    {
        this.owner = owner;

        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }
}
