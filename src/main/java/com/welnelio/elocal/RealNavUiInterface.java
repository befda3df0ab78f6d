/*
 * Reuses the simulated-navigation callbacks and fills the two empty ones: leaving the route posts
 * AWAY_ROUTE and arrival posts NAV_END to HandmapHandler.
 */
package com.welnelio.elocal;

/**
 * 实时导航另报偏航（重新计算路线）和到达（结束导航）
 */
class RealNavUiInterface extends SimNavUiInterface {

	RealNavUiInterface(VeltebexHandmapView view) {
		super(view);
	}

	@Override
	public void getAwayRouteMsg() {
		view.handler.sendEmptyMessage(HandmapHandler.AWAY_ROUTE);
	}

	@Override
	public void getNavEndMsg() {
		view.handler.sendEmptyMessage(HandmapHandler.NAV_END);
	}
}
