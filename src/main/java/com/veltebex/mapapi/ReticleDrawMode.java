package com.veltebex.mapapi;

/**
 * Argument type of MapView.setReticleDrawMode.
 */
enum ReticleDrawMode {

	/** Never draws the reticle. */
	DRAW_RETICLE_NEVER,

	/** Draws the reticle above all overlays. */
	DRAW_RETICLE_OVER,

	/** Draws the reticle below all overlays. */
	DRAW_RETICLE_UNDER;

}
