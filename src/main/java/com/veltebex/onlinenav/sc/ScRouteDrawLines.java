/*
 * Ordered list of the route draw lines built by getRouteDrawLinesByRect; null lines are not added,
 * and an index outside 0 to count-1 returns null.
 */
package com.veltebex.onlinenav.sc;

import java.util.ArrayList;

public class ScRouteDrawLines {

	private ArrayList drawLines;

	public ScRouteDrawLines() {
		drawLines = new ArrayList();
	}

	public void AddRouteLineInfo(ScRouteLineInfo lineinfo) {
		if (lineinfo != null) {
			drawLines.add(lineinfo);
		}
	}

	public int getLineNum() {
		return drawLines.size();
	}

	public ScRouteLineInfo getRouteLineInfoAtIndex(int index) {
		if (index >= getLineNum() || index < 0) {
			return null;
		} else {
			return (ScRouteLineInfo) drawLines.get(index);
		}
	}

}
