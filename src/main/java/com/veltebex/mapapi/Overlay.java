package com.veltebex.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base class for map layers. All event hooks return false by default, meaning not handled.
 */
public abstract class Overlay {
    
    protected static float SHADOW_X_SKEW = -0.9f;
    
    protected static float SHADOW_Y_SCALE = 0.5f;
    
    /**
     * Bounds are shifted only for this draw and restored afterwards, so the drawable's stored
     * bounds never change.
     */
    private static void drawWithOffset(Canvas canvas, Drawable drawable, int shadowOffsetX,
        int shadowOffsetY) {
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(bounds.left + shadowOffsetX, bounds.top + shadowOffsetY, bounds.right
            + shadowOffsetX, bounds.bottom + shadowOffsetY);

        ItemizedOverlay.boundCenterBottom(drawable);
        drawable.draw(canvas);
        // Reset the bounds as they were before we modified them
        drawable.setBounds(bounds);
    }
    
    /**
     * When shadow is true, a semi-transparent black, skewed, half-height copy is drawn first, then
     * the icon on top. The original bounds are restored before the icon is drawn.
     */
    protected static void drawAt(Canvas canvas, Drawable drawable, int shadowOffsetX,
        int shadowOffsetY, boolean shadow) {

        // Save original bounds so we can reset them after drawing
        Rect bounds = drawable.copyBounds();

        if (shadow) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            {
                // mutate() keeps the color filter from reaching other users of the same drawable
                // state. The filter is cleared again after drawing.
                drawable.mutate();
                drawable.setColorFilter(0x7F000000, PorterDuff.Mode.SRC_IN);

                canvas.translate(bounds.left + shadowOffsetX, bounds.top + shadowOffsetY);
                // Literal values equal SHADOW_X_SKEW and SHADOW_Y_SCALE. Changing those fields
                // does not change this shadow.
                canvas.skew(-0.9f, 0);
                canvas.scale(1.0f, 0.5f);

                // Change drawable bounds so they match the actual shape we want to scale
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // Since the shape is still the old bounds, shift up to match the translation
                ItemizedOverlay.boundCenterBottom(drawable);

                drawable.draw(canvas);
                drawable.clearColorFilter();
            }
            canvas.restore();
        }

        // Draw the icon last (on top of shadow)
        drawable.setBounds(bounds);
        drawWithOffset(canvas, drawable, shadowOffsetX, shadowOffsetY);
    }
    
    /**
     * Manage events from the trackball.
     * 
     * @param event the motion event to handle.
     * @param mapView the MapView that received the touch event.
     * @return true if the event was handled, false otherwise.
     */
    public boolean onTrackballEvent(MotionEvent event, MapView mapView) {
        return false;
    }
    
    /**
     * Called when a touch-screen event occurred on this Overlay.
     * 
     * 当一个触摸屏事件覆盖层。
     * 
     * @param event the motion event that occurred.
     * @param mapView the {@link MapView} with which the given event occurred.
     * @return true if the event was handled, false otherwise.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }
    
    /**
     * Called when a tap occurred on the MapView.
     * 
     * 当MapView出现敲击事件
     * 
     * @param p the point that was tapped
     * @param mapView The MapView object on which the tap occurred.
     * @return true if tap was handled and consumed.
     */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }

    /**
     * 供子类覆盖的绘制方法。
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {}

    /**
     * Calls draw(Canvas, MapView, boolean) and returns false, so that implementations that
     * override the (Canvas, MapView, boolean) signature are still called.
     */
    public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
        // Returns false after delegating, so an override of the three-argument draw is still
        // reached.
        draw(canvas, mapView, shadow);
        return false;
    }
    

    /**
     * Called when a key is pressed.
     * 
     * 当一个键被按下。
     * 
     * @param keyCode the key code of the event.
     * @param event the KeyEvent object containing full information about
     *        the event.
     * @param mapView the MapView that received the touch event.
     * @return true if event was handled, false otherwise.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }

    /**
     * Called when a key is released.
     * 
     * 当一个键被释放时。
     * 
     * @param keyCode the key code of the event.
     * @param event the KeyEvent object containing full information about the event.
     * @param mapView the MapView that received the touch event.
     * @return true if event was handled, false otherwise.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView) {
        return false;
    }        
    

	/**
	 * Lets an overlay move a touch point onto one of its items.
	 */
	public interface Snappable {

		public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
	}
}
