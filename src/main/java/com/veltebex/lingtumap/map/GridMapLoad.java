/*
 * Decides which map tiles around the current center need fetching and draws the POI labels stored
 * alongside them. setState reports scale changes, then computeMapsM works out the tile block
 * covering the view, passes each tile to queueMap, which skips tiles already loaded or cached, and
 * stores the block bounds and center offsets in fields. DrawList depends on those fields: loadPois
 * parses each tile's .poi file into rotated screen positions, then labels are placed greedily,
 * curves before marks, skipping any whose rectangle touches one already drawn. Icons are cut from
 * one packed bitmap file read in the constructor and decoded behind a generated BMP header.
 * openCurrTraffic and closeCurrTraffic switch a second request queue and a periodic refresh timer
 * for traffic tiles on and off.
 */
package com.veltebex.lingtumap.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.MapCurrTrafficRequestManager;
import com.veltebex.lingtumap.net.MapRequestManager;
import com.veltebex.mapapi.MapView;
import com.veltebex.onlinenav.sc.ScModule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.Vector;

public class GridMapLoad {

    /**
     * Shared by all instances because it is static; it starts at 0, so the first setState with a
     * nonzero scale always refreshes both wait lists.
     */
    private static int lastScale = 0;

    /**
     * Header template reused for every icon: writeBmpHeader overwrites its size fields in place,
     * so it must be copied out before the next icon is prepared.
     */
    private byte[] bmpHeader;
    /**
     * Whole packed icon file, read once by the constructor; each type-1 POI names its slice by
     * bmpOffset and bmpLength. It stays null if the file cannot be read, and drawItem then skips
     * icons.
     */
    private byte[] bmpData;

    State state;
    MapRequestManager mapRequests;
    MapCurrTrafficRequestManager trafficRequests;

    public MapView map = null;

    public MapCacheManager mCacheManager;

    /**
     * When true, setState returns 0 at once and queues no tiles.
     */
    public boolean mDisableLoad = false;

    /**
     * Null until openCurrTraffic runs; closeCurrTraffic cancels it and sets it back to null.
     */
    Timer trafficTimer = null;

    /**
     * Tile block and view state written by computeMapsM and read by loadPois; DrawList rewrites
     * level, center and pixel offsets from its State but keeps the bounds and view size from the
     * last computeMapsM call.
     */
    private int level;
    private int centerX;
    private int centerY;
    private int viewWidth;
    private int viewHeight;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int pixelOffsetX;
    private int pixelOffsetY;
    byte[] emptyBytes;

    /**
     * Pixel size of one tile in POI file coordinates, used to place each tile's items relative to
     * the center tile.
     */
    final int tileWidth = 512;
    final int tileHeight = 512;

    /**
     * Requires computeMapsM to have run for the same view, since the tile range and view size come
     * from its fields. Items are tried in tile order, then file order; curves go first so they
     * claim space before any mark, and each item that fits reserves its rectangles so later
     * overlapping items are dropped.
     */
    public void DrawList(State state, int azimuth, Canvas canvas)
    {
        int[] centerTile = new int[3];
        // Center tile and in-tile pixel offset come from the Mercator projection, the same way
        // computeMapsM gets them.
        int[] m = GridMapNamingDirectory.toMercatorTransform(state.getCenterLng(), state.getCenterLat());

        centerTile[0] = GridMapNamingDirectory.getBxByM(m[0], state.getScale());
        centerTile[1] = GridMapNamingDirectory.getBxByM(m[1], state.getScale());
        centerTile[2] = state.getScale();
        int offsetX = GridMapNamingDirectory.getPngPelsM(m[0], state.getScale());
        int offsetY = GridMapNamingDirectory.getPngPelsM(m[1], state.getScale());
        level = centerTile[2];
        centerX = centerTile[0];
        centerY = centerTile[1];
        pixelOffsetX = offsetX;
        // POI y runs opposite to the tile offset, so the in-tile offset is measured from the other
        // edge: offsetY 200 gives 312.
        pixelOffsetY = tileHeight - offsetY;

        // load POIs
        ArrayList poiList = loadPois(azimuth);
        // Null only when level exceeds 17, so nothing is drawn at those scales.
        if(poiList == null)
            return;

        // Render
        ArrayList drawnPois = new ArrayList();

        // Draw curves firstly
        for(int i=0; i<poiList.size(); ++i)
        {
            PoiItem2 poi = (PoiItem2) poiList.get(i);

            // Only type 2 items get points from LoadPoiFromFile, so type 3 never passes this test.
            if(poi.type >= 2 && poi.type <= 3 && poi.points != null)
            {
                // Each curve point reserves a square of side 2*textSize around it; a point at
                // (50,80) with textSize 12 reserves x 38..62 and y 68..92.
                ScreenRect[] label = new ScreenRect[poi.points.length];
                boolean ok = true;
                for(int q=0; q<poi.points.length; ++q)
                {
                    label[q] = new ScreenRect(this);
                    label[q].left = poi.points[q].x - poi.textSize;
                    label[q].top = poi.points[q].y - poi.textSize;
                    label[q].right = poi.points[q].x + poi.textSize;
                    label[q].bottom = poi.points[q].y + poi.textSize;

                    // Points of one curve are tested only against earlier items, not against each
                    // other, because none are added until all pass; one blocked point drops the
                    // whole curve.
                    if(false == isFree(label[q], drawnPois))
                    {
                        ok = false;
                        break;
                    }
                }
                if(ok)
                {
                    for(int q=0; q<poi.points.length; ++q)
                        drawnPois.add(label[q]);

                    // draw
                    drawItem(poi, canvas);
                }
            }
        }

        // Draw single marks secondly
        for(int i=0; i<poiList.size(); ++i)
        {
            PoiItem2 poi = (PoiItem2) poiList.get(i);

            // Curves were handled above whether or not they fit, so they never fall back to a
            // single-mark label.
            if(poi.type == 2 || poi.type == 3)
                continue;

            ScreenRect label = getLabelBounds(poi);
            // detect & filter label
            if(isFree(label, drawnPois))
            {
                // draw
                drawItem(poi, canvas);

                // register
                drawnPois.add(label);
            }
        }
    }

    /**
     * Appends one PoiItem2 for each GBK-encoded, comma-separated line of type 1, 2 or 3. Any parse
     * error or missing field stops reading at that line and returns false, but items already
     * appended stay in the list; a missing file returns false with nothing added.
     */
    public boolean LoadPoiFromFile(String fileName, ArrayList items)
    {
        boolean result = true;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "GBK"));
            String currentLine = null;

            while((currentLine = br.readLine()) != null)
            {
                PoiItem2 item = new PoiItem2(this);

                // Fields are split on every comma, so a comma inside the text cuts the text at
                // that comma.
                String[] parts = currentLine.split(",");

                item.type = Integer.parseInt(parts[0]);

                if(item.type == 1)
                {
                    item.position.x = Integer.parseInt(parts[1]);
                    item.position.y = Integer.parseInt(parts[2]);
                    item.bmpOffset = Integer.parseInt(parts[3]);
                    item.bmpLength = Integer.parseInt(parts[4]);
                    item.size.x = Integer.parseInt(parts[5]);
                    item.size.y = Integer.parseInt(parts[6]);
                    item.maskColor = Color.rgb(Integer.parseInt(parts[7]), Integer.parseInt(parts[8]), Integer.parseInt(parts[9]));

                    // label fields are optional and occupy parts[10..20]
                    if(parts.length > 20)
                    {
                        item.lineColor = Color.rgb(Integer.parseInt(parts[10]), Integer.parseInt(parts[11]), Integer.parseInt(parts[12]));
                        item.lineWidth = Integer.parseInt(parts[13]);
                        item.textColor = Color.rgb(Integer.parseInt(parts[14]), Integer.parseInt(parts[15]), Integer.parseInt(parts[16]));
                        item.textSize = Integer.parseInt(parts[17]);
                        item.margin = Integer.parseInt(parts[18]);
                        item.priority = Integer.parseInt(parts[19]);
                        item.text = parts[20];
                    }
                }
                else if (item.type == 2) {
                    // Type 2 layout: line color in parts 1..3, line width 4, text color 5..7, text
                    // size 8, margin 9, priority 10, points 11 and text 12.
                    item.lineColor = Color.rgb(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                    item.lineWidth = Integer.parseInt(parts[4]);
                    item.textColor = Color.rgb(Integer.parseInt(parts[5]), Integer.parseInt(parts[6]), Integer.parseInt(parts[7]));
                    item.textSize = Integer.parseInt(parts[8]);
                    item.margin = Integer.parseInt(parts[9]);
                    item.priority = Integer.parseInt(parts[10]);

                    // Points are slash-separated x_y pairs: "10_20/30_40" gives two points,
                    // (10,20) and (30,40).
                    String[] pointTexts = parts[11].split("/");
                    item.points = new GridPoint[pointTexts.length];
                    for(int i=0; i<pointTexts.length; ++i)
                    {
                        item.points[i] = new GridPoint(this);

                        String[] coords = pointTexts[i].split("_");
                        item.points[i].x = Integer.parseInt(coords[0]);
                        item.points[i].y = Integer.parseInt(coords[1]);
                    }
                    item.text = parts[12];
                }
                else if(item.type == 3)
                {
                }
                else
                {
                    // Unknown types are dropped without failing the file.
                    continue;
                }

                items.add(item);
            }
        }
        catch (Exception ex)
        {
            result = false;
        }
        finally
        {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * The box covers the icon centered on position, plus a text run of textSize per character to
     * its right; its height is the larger of icon height and textSize. Position (100,50), size
     * (20,10), textSize 12 and text "ABC" give left 90, right 146, top 44, bottom 56. Without a
     * full icon size the box starts at position.x.
     */
    ScreenRect getLabelBounds(PoiItem2 poi)
    {
        ScreenRect label  = new ScreenRect(this);

        if(poi.size.x > 0 && poi.size.y > 0)
            label.left = poi.position.x - (poi.size.x / 2);
        else
            label.left = poi.position.x;

        label.right = poi.position.x + (poi.size.x / 2) + poi.textSize * poi.text.length();
        if(poi.size.y > poi.textSize)
        {
            label.bottom = poi.position.y + (poi.size.y / 2);
            label.top = poi.position.y - (poi.size.y / 2);
        }
        else
        {
            label.bottom = poi.position.y + (poi.textSize / 2);
            label.top = poi.position.y - (poi.textSize / 2);
        }

        return label;
    }

    /**
     * Reads the .poi file of every tile in minX..maxX by minY..maxY at the current level and
     * converts each new item from tile pixels to screen pixels. Returns null above level 17; tiles
     * without a readable file add nothing.
     */
    ArrayList loadPois(int azimuth)
    {
        if(level > 17) return null;

        ArrayList items = new ArrayList();

        for(int i=minX; i<=maxX; ++i)
        {
            for(int j=minY; j<=maxY; ++j)
            {
                // File names put the row index before the column index.
                String fileName = String.format("%slingtumap/temp/%d_%d_%d.poi", Constant.DEVICEPATH, level, j, i);

                // Items accumulate across tiles, so only those appended for this tile are
                // converted; converting earlier ones again would shift them twice.
                int tileStart = items.size();
                LoadPoiFromFile(fileName, items);

                for (int q=tileStart; q< items.size(); ++q) {
                    PoiItem2 item = (PoiItem2) items.get(q);

                    int offsetX = i - centerX;
                    int offsetY = j - centerY;

                    if (item.type == 1) {
                        // Offset from the center tile plus in-tile position, minus the center's
                        // own in-tile offset, with y flipped; in the center tile, position
                        // (300,100) with pixelOffsetX 256 and pixelOffsetY 312 gives (44,212)
                        // before rotation by azimuth.
                        int p[] = GridMapNamingDirectory.RotatePoint(offsetX * tileWidth + item.position.x - pixelOffsetX, offsetY * tileHeight - item.position.y + pixelOffsetY, azimuth);
                        GridPoint pm = new GridPoint(this);
                        pm.x = p[0];
                        pm.y = p[1];

                        // Moves the origin to the view center and flips y to the canvas direction,
                        // where y grows downward.
                        pm.x += viewWidth / 2;
                        pm.y = viewHeight / 2 - pm.y;

                        item.position = pm;
                    } else if (item.type == 2) {
                        for(int u=0; u<item.points.length; ++u)
                        {
                            int p[] = GridMapNamingDirectory.RotatePoint(offsetX * tileWidth +  item.points[u].x - pixelOffsetX, offsetY * tileHeight - item.points[u].y + pixelOffsetY, azimuth);
                            GridPoint pm = new GridPoint(this);
                            pm.x = p[0];
                            pm.y = p[1];

                            pm.x += viewWidth / 2;
                            pm.y = viewHeight / 2 - pm.y;

                            item.points[u] = pm;
                        }
                    } else if (item.type == 3) {

                    }
                }
            }
        }

        return items;
    }

    /**
     * Type 1 draws the text shifted by half the icon size, then the icon centered on position;
     * type 2 draws one character of text at each point. The type 2 branch needs at least as many
     * text characters as points, or substring throws.
     */
    void drawItem(PoiItem2 poi, Canvas canvas)
    {
        Paint paint = new Paint();

        if(poi.type == 1)
        {
            paint.setColor(poi. textColor);
            paint.setAlpha(255);
            paint.setTextSize(poi. textSize);
            canvas.drawText(poi.text, (float) poi.position.x + poi.size.x / 2, (float) poi.position.y + poi.size.y/2, paint);


            // The slice must lie fully inside bmpData; otherwise only the text is drawn.
            if(poi.bmpLength > 0 && bmpData != null && poi.bmpOffset + poi.bmpLength <= bmpData.length)
            {
                // 54 header bytes followed by the raw pixel slice make a complete BMP in memory.
                byte[] data = new byte[poi.bmpLength + 54];

                // Write header
                writeBmpHeader(poi.size.x, poi.size.y);

                // writeBmpHeader changes the shared template, so this copy has to follow it
                // directly.
                System.arraycopy(bmpHeader, 0, data, 0, 54);
                System.arraycopy(bmpData, poi.bmpOffset, data, 54, poi.bmpLength);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                paint.setXfermode(new PixelXorXfermode(poi.maskColor));

                canvas.drawBitmap(bitmap, (float) poi.position.x - poi.size.x / 2, (float) poi.position.y - poi.size.y / 2, paint);
            }
        }
        else if(poi.type == 2)
        {
            paint.setColor(poi. textColor);
            paint.setAlpha(255);
            paint.setTextSize(poi. textSize);

            // forward picks the reading order along the dominant axis. The text runs forward when the
            // line heads right (or down, if mostly vertical) and reversed otherwise. First point
            // (100,50) and last point (20,60) give xs = -80 and ys = 10, so the text is reversed.
            boolean forward = true;

            // Direction is taken from the first and last points only; bends in between do not
            // change it.
            int xs = poi.points[poi.points.length-1].x - poi.points[0].x;
            int ys = poi.points[poi.points.length-1].y - poi.points[0].y;
            if(Math.abs(ys) > Math.abs(xs))
            {
                if(ys < 0)
                    forward = false;
            }
            else
            {
                if(xs < 0)
                    forward = false;
            }

            for(int i=0; i< poi.points.length; ++i)
            {
                if(forward)
                {
                    // Each character is centered on its point by shifting half a text size left
                    // and down.
                    canvas.drawText(poi.text.substring(i, i + 1), (float) poi.points[i].x - poi.textSize / 2, (float) poi.points[i].y + poi.textSize / 2, paint);
                }
                else
                {
                    // In reverse, the i-th point gets the i-th character from the end: "ABC" on
                    // three points draws C, B, A.
                    canvas.drawText(poi.text.substring(poi.text.length() - i - 1, poi.text.length() - i), (float) poi.points[i].x - poi.textSize / 2, (float) poi.points[i].y + poi.textSize / 2, paint);
                }
            }
        }
        else if(poi.type == 3)
        {
        }
    }

    /**
     * Comparisons are inclusive, so rectangles that only share an edge still count as overlapping:
     * at the same height, left 0..10 and 10..20 overlap.
     */
    boolean overlaps(ScreenRect r1, ScreenRect r2)
    {
        return r1.left <= r2.right && r1.bottom >= r2.top && r1.right >= r2.left && r1.top <= r2.bottom;
    }

    /**
     * Linear scan over every reserved rectangle; an empty list means free.
     */
    boolean isFree(ScreenRect r, ArrayList drawnItems)
    {
        for(int i=0; i<drawnItems.size(); ++i)
        {
            if(overlaps(r, (ScreenRect) drawnItems.get(i)))
                return false;
        }

        return true;
    }

    /**
     * Requires an earlier openCurrTraffic; otherwise trafficTimer is null and cancel throws.
     * Clearing the flag stops queueMap from adding traffic tiles.
     */
    public void closeCurrTraffic() {
        Constant.CURR_TRAFFIC_FLAG = false;
        trafficRequests.release();
        trafficTimer.cancel();
        trafficTimer = null;
    }

    /**
     * Starts the tile request manager at once on the map's handler; the traffic manager stays idle
     * until openCurrTraffic.
     */
    public GridMapLoad(MapView map) {
        state = State.getSingleton();
        mapRequests = new MapRequestManager();
        trafficRequests = new MapCurrTrafficRequestManager();
        emptyBytes = new byte[0];

        this.map = map;
        mCacheManager = new MapCacheManager(map.mHandler);
        mapRequests.start(map.mHandler, 10);

        // 54-byte BMP header template for 24-bit images
        bmpHeader = new byte[54];

        bmpHeader[0] = 0x42;
        bmpHeader[1] = 0x4D;
        bmpHeader[2] = 0x36;
        bmpHeader[3] = 0x03;

        bmpHeader[10] = 0x36;

        bmpHeader[14] = 0x28;

        bmpHeader[18] = 0x10;

        bmpHeader[22] = 0x10;

        bmpHeader[26] = 0x10;

        bmpHeader[28] = 0x18;

        bmpHeader[35] = 0x03;

        // Reads the packed icon file in one go; any failure is swallowed and leaves bmpData null,
        // so icons are skipped while text is still drawn.
        try {
            FileInputStream fis = new FileInputStream(Constant.DEVICEPATH + "lingtumap/maps/pak/pack_bmp_day");
            bmpData = new byte[fis.available()];
            if (-1 == fis.read(bmpData))
                fis.close();
            fis.close();
        } catch (Exception e) {
        }
    }

    /**
     * Rows are padded to a multiple of 4 bytes at 3 bytes per pixel: width 10 gives 33 >> 2 << 2 =
     * 32 bytes per row, and height 5 gives imageSize 160 and fileSize 214. Values are written low
     * byte first: file size at offset 2, width at 18, height from 22 and image size at 34.
     */
    private void writeBmpHeader(int width, int height)
    {
        int imageSize = ((width * 3 + 3) >> 2) << 2;
        imageSize *= height;
        int fileSize = imageSize + 54;

        bmpHeader[2] = (byte) (fileSize & 0xFF);
        bmpHeader[3] = (byte) ((fileSize >> 8) & 0xFF);
        bmpHeader[4] = (byte) ((fileSize >> 16) & 0xFF);
        bmpHeader[5] = (byte) ((fileSize >> 24) & 0xFF);

        bmpHeader[18] = (byte) (width & 0x000000ff);
        bmpHeader[19] = (byte) ((width >> 8) & 0x000000ff);
        bmpHeader[20] = (byte) ((width >> 16) & 0x000000ff);
        bmpHeader[21] = (byte) ((width >> 24) & 0x000000ff);
        bmpHeader[22] = (byte) (height & 0x000000ff);
        bmpHeader[23] = (byte) ((height >> 8) & 0x000000ff);
        bmpHeader[24] = (byte) ((height >> 16) & 0x000000ff);
        bmpHeader[25] = (byte) ((width >> 24) & 0x000000ff);

        bmpHeader[34] = (byte) (imageSize & 0xFF);
        bmpHeader[35] = (byte) ((imageSize >> 8) & 0xFF);
        bmpHeader[36] = (byte) ((imageSize >> 16) & 0xFF);
        bmpHeader[37] = (byte) ((imageSize >> 24) & 0xFF);
    }

    /**
     * Queues tiles in the row of center: first xOffset tiles to the left, then yOffset tiles to
     * the right, farthest first on each side; both counts are column counts.
     */
    private void queueMaps(int[] center, int xOffset, int yOffset) {
        for (; xOffset > 0; xOffset--) {
            Object[] mapimages = GridMapNamingDirectory
                    .getMapImagesUrl(center[0] - xOffset, center[1], center[2]);
            // Tile pixel y is (-1 - row) times the tile edge, so row 3 lands at -4 edges and rows
            // map to negative y.
            queueMap(new GridMap(mapimages[0].toString(),
                    (center[0] - xOffset) * MapView.GRID_DIA_LENGTH_PELS, (-1 - center[1])
                            * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], center[2]));
        }

        for (; yOffset > 0; yOffset--) {
            Object[] mapimages = GridMapNamingDirectory
                    .getMapImagesUrl(center[0] + yOffset, center[1], center[2]);
            queueMap(new GridMap(mapimages[0].toString(),
                    (center[0] + yOffset) * MapView.GRID_DIA_LENGTH_PELS, (-1 - center[1])
                            * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], center[2]));
        }
    }

    /**
     * A tile counts as loaded if a tile with an equal key is already in MapView.mapVector or the
     * request manager already holds it.
     */
    private boolean isMapLoaded(GridMap map) {
        Vector mVector = MapView.mapVector;
        int nCount = mVector.size();
        for (int i = 0; i < nCount; i++) {
            GridMap oldmap = (GridMap) mVector.elementAt(i);
            if (oldmap.key.equals(map.key)) {
                return true;
            }
        }
        return mapRequests.isMapExist(map);
    }

    /**
     * Traffic tiles are queued apart from the base-tile check, whenever traffic is on and the tile
     * is not already in the traffic list. A base tile not yet loaded is always requested during
     * real or simulated navigation; otherwise, with an SD card present, a cached copy means no
     * request.
     */
    private void queueMap(GridMap map) {

        ScModule scModule = ScModule.getSingleton();

            if(Constant.CURR_TRAFFIC_FLAG) {
                if (!trafficRequests.isMapExist(map)) {
                    trafficRequests.addWaitList(map);
                }
            }
        if (!isMapLoaded(map)) {
            if (scModule.isInRealNav() || scModule.isInSimNav()) {
                mapRequests.addWaitList(map);
            }
           else if (MapView.bIsHaveSDCard && mCacheManager.isMapInCache(map)) {
                return;
            }
            else
            {
                mapRequests.addWaitList(map);
            }
        }
    }

    /**
     * Zeroes the stored previous longitude, so the next setState sees the center as changed and
     * records the current center again.
     */
    public void forceReload() {
        state.mPreCenterLng = 0;
    }

    /**
     * Latitude/longitude variant of computeMapsM with the same bounds check and queue order, but
     * tile indices come from getBxBy and getPngPels and no block fields are stored. Returns how
     * many bounds checks failed, or 0 after queuing tiles or on any exception.
     */
    public int computeMaps(State state) {
        int noLoadGridCount = 0;
        try {
            if (state.getCenterLng() < Constant.MIN_LONGITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLng() > Constant.MAX_LONGITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLat() < Constant.MIN_LATITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLat() > Constant.MAX_LATITUDE) {
                ++noLoadGridCount;
            }

            // An out-of-range center queues nothing; a nonzero result means no tiles were
            // requested.
            if (noLoadGridCount > 0)
                return noLoadGridCount;
            int[] indexPair = new int[] {
                    GridMapNamingDirectory.getBxBy(state.getCenterLng(), state.getScale()),
                    GridMapNamingDirectory.getBxBy(state.getCenterLat(), state.getScale()),
                    state.getScale()
            };
            int pngPelsX = GridMapNamingDirectory.getPngPels(state.getCenterLng(), state.getScale());
            int pngPelsY = GridMapNamingDirectory.getPngPels(state.getCenterLat(), state.getScale());
            // Whole tiles needed beyond the center tile on each side to cover half the screen:
            // with mHeight 800, a 256-pixel tile edge and pngPelsY 100, up = ceil(300/256) = 2 and
            // down = ceil(244/256) = 1. A zero or negative count skips that side's loop.
            int up = (int) Math
                    .ceil((state.mHeight / 2.0 - (pngPelsY))
                            / MapView.GRID_DIA_LENGTH_PELS);
            int down = (int) Math.ceil((state.mHeight / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - pngPelsY))
                            / MapView.GRID_DIA_LENGTH_PELS);
            int left = (int) Math
                    .ceil((state.mWidth / 2.0 - (pngPelsX))
                            / MapView.GRID_DIA_LENGTH_PELS);
            int right = (int) Math.ceil((state.mWidth / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - pngPelsX))
                            / MapView.GRID_DIA_LENGTH_PELS);
            Object[] mapimages = GridMapNamingDirectory.getMapImagesUrl(indexPair[0], indexPair[1],
                    state.getScale());
            GridMap map = new GridMap(mapimages[0].toString(), indexPair[0]
                    * MapView.GRID_DIA_LENGTH_PELS, (-1 - indexPair[1])
                    * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], state.getScale());
            // Records the previous and new center tile pixel origin in MapView's shared fields
            // before queuing.
            MapView.bgPreCenter[0] = MapView.bgCenter[0];
            MapView.bgPreCenter[1] = MapView.bgCenter[1];
            MapView.bgCenter[0] = map.xIndex;
            MapView.bgCenter[1] = map.yIndex;

            // Queue order is the center tile, its row neighbors, then each row above from farthest
            // inward, then each row below from farthest inward; within a row the neighbors come
            // before its center column.
            queueMap(map);
            queueMaps(indexPair, left, right);

            for (; up > 0; up--) {
                mapimages = GridMapNamingDirectory.getMapImagesUrl(indexPair[0], indexPair[1] - up,
                        state.getScale());
                queueMaps(new int[] {
                        indexPair[0], indexPair[1] - up, state.getScale()
                }, left, right);

                queueMap(new GridMap(mapimages[0].toString(), indexPair[0]
                        * MapView.GRID_DIA_LENGTH_PELS,
                        (-1 - (indexPair[1] - up)) * MapView.GRID_DIA_LENGTH_PELS,
                        (Long) mapimages[1], state.getScale()));
            }

            for (; down > 0; down--) {
                mapimages = GridMapNamingDirectory.getMapImagesUrl(indexPair[0], indexPair[1] + down,
                        state.getScale());

                queueMaps(new int[] {
                        indexPair[0], indexPair[1] + down, state.getScale()
                }, left, right);
                queueMap(new GridMap(mapimages[0].toString(), indexPair[0]
                        * MapView.GRID_DIA_LENGTH_PELS, (-1 - (indexPair[1] + down))
                        * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], state.getScale()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            noLoadGridCount = 0;
        }

        return noLoadGridCount;
    }

    /**
     * Mercator version, used by setState. Besides queuing tiles it stores the block bounds, center
     * tile, pixel offsets and view size that loadPois and DrawList read later, so it must run
     * before drawing.
     */
    public int computeMapsM(State state) {
        int noLoadGridCount = 0;
        try {
            if (state.getCenterLng() < Constant.MIN_LONGITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLng() > Constant.MAX_LONGITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLat() < Constant.MIN_LATITUDE) {
                ++noLoadGridCount;
            }

            if (state.getCenterLat() > Constant.MAX_LATITUDE) {
                ++noLoadGridCount;
            }

            if (noLoadGridCount > 0)
                return noLoadGridCount;

            int up, down, left, right;

            int[] centerTile = new int[3];
            int[] m = GridMapNamingDirectory.toMercatorTransform(state.getCenterLng(), state.getCenterLat());

            centerTile[0] = GridMapNamingDirectory.getBxByM(m[0], state.getScale());
            centerTile[1] = GridMapNamingDirectory.getBxByM(m[1], state.getScale());
            centerTile[2] = state.getScale();
            int offsetX = GridMapNamingDirectory.getPngPelsM(m[0], state.getScale());
            int offsetY = GridMapNamingDirectory.getPngPelsM(m[1], state.getScale());

            ScModule scModule = ScModule.getSingleton();
            // Outside navigation the width and height set the reach separately; in navigation all
            // four sides use mMaxHeight, so left and right reach as far as up and down.
            if(!scModule.isInRealNav() && !scModule.isInSimNav()) {
                up = (int) Math
                        .ceil((state.mHeight / 2.0 - (offsetY))
                                / MapView.GRID_DIA_LENGTH_PELS);
                down = (int) Math.ceil((state.mHeight / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - offsetY))
                        / MapView.GRID_DIA_LENGTH_PELS);
                left = (int) Math
                        .ceil((state.mWidth / 2.0 - (offsetX))
                                / MapView.GRID_DIA_LENGTH_PELS);
                right = (int) Math.ceil((state.mWidth / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - offsetX))
                        / MapView.GRID_DIA_LENGTH_PELS);
            } else {
                // 用手机屏幕画的的最大边
                up = (int) Math
                        .ceil((state.mMaxHeight / 2.0 - (offsetY))
                                / MapView.GRID_DIA_LENGTH_PELS);
                down = (int) Math.ceil((state.mMaxHeight / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - offsetY))
                        / MapView.GRID_DIA_LENGTH_PELS);
                left = (int) Math
                        .ceil((state.mMaxHeight / 2.0 - (offsetX))
                                / MapView.GRID_DIA_LENGTH_PELS);
                right = (int) Math.ceil((state.mMaxHeight / 2.0 - (MapView.GRID_DIA_LENGTH_PELS - offsetX))
                        / MapView.GRID_DIA_LENGTH_PELS);
            }

            level = centerTile[2];
            centerX = centerTile[0];
            centerY = centerTile[1];
            pixelOffsetX = offsetX;
            // Same conversion as in DrawList: the pixel offset is measured from the opposite tile
            // edge.
            pixelOffsetY = tileHeight - offsetY;
            // Bounds are inclusive and match the rows and columns queued below.
            minY = centerY - up;
            maxY = centerY + down;
            minX = centerX - left;
            maxX = centerX + right;
            // The view size stays the plain screen size even in navigation, because loadPois
            // centers items on it.
            viewWidth = state.mWidth;
            viewHeight = state.mHeight;

            Object[] mapimages = GridMapNamingDirectory.getMapImagesUrlM(centerTile[0], centerTile[1],
                    state.getScale());
            GridMap map = new GridMap(mapimages[0].toString(), centerTile[0]
                    * MapView.GRID_DIA_LENGTH_PELS, (-1 - centerTile[1])
                    * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], state.getScale());
            MapView.bgPreCenter[0] = MapView.bgCenter[0];
            MapView.bgPreCenter[1] = MapView.bgCenter[1];
            MapView.bgCenter[0] = map.xIndex;
            MapView.bgCenter[1] = map.yIndex;

            queueMap(map);
            queueMapsM(centerTile, left, right);

            for (; up > 0; up--) {
                mapimages = GridMapNamingDirectory.getMapImagesUrlM(centerTile[0], centerTile[1] - up,
                        state.getScale());
                queueMapsM(new int[] {
                        centerTile[0], centerTile[1] - up, state.getScale()
                }, left, right);

                queueMap(new GridMap(mapimages[0].toString(), centerTile[0]
                        * MapView.GRID_DIA_LENGTH_PELS,
                        (-1 - (centerTile[1] - up)) * MapView.GRID_DIA_LENGTH_PELS,
                        (Long) mapimages[1], state.getScale()));
            }

            for (; down > 0; down--) {
                mapimages = GridMapNamingDirectory.getMapImagesUrlM(centerTile[0], centerTile[1] + down,
                        state.getScale());

                queueMapsM(new int[] {
                        centerTile[0], centerTile[1] + down, state.getScale()
                }, left, right);
                queueMap(new GridMap(mapimages[0].toString(), centerTile[0]
                        * MapView.GRID_DIA_LENGTH_PELS, (-1 - (centerTile[1] + down))
                        * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], state.getScale()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            noLoadGridCount = 0;
        }

        return noLoadGridCount;
    }

    /**
     * Same as queueMaps, but with Mercator tile URLs from getMapImagesUrlM.
     */
    private void queueMapsM(int[] center, int xOffset, int yOffset) {
        for (; xOffset > 0; xOffset--) {
            Object[] mapimages = GridMapNamingDirectory
                    .getMapImagesUrlM(center[0] - xOffset, center[1], center[2]);
            queueMap(new GridMap(mapimages[0].toString(),
                    (center[0] - xOffset) * MapView.GRID_DIA_LENGTH_PELS, (-1 - center[1])
                            * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], center[2]));
        }

        for (; yOffset > 0; yOffset--) {
            Object[] mapimages = GridMapNamingDirectory
                    .getMapImagesUrlM(center[0] + yOffset, center[1], center[2]);
            queueMap(new GridMap(mapimages[0].toString(),
                    (center[0] + yOffset) * MapView.GRID_DIA_LENGTH_PELS, (-1 - center[1])
                            * MapView.GRID_DIA_LENGTH_PELS, (Long) mapimages[1], center[2]));
        }
    }

    /**
     * Turns on traffic queuing in queueMap, starts the traffic request manager and runs
     * TrafficRefreshTask now and then every CURR_TRAFFIC_REFRESH milliseconds; pair it with
     * closeCurrTraffic.
     */
    public void openCurrTraffic() {
        Constant.CURR_TRAFFIC_FLAG = true;
        trafficRequests.start(map.mHandler, 4);
        trafficTimer = new Timer();
        trafficTimer.schedule(new TrafficRefreshTask(this), 0L, Constant.CURR_TRAFFIC_REFRESH);
    }

    /**
     * Returns 0 when loading is disabled, otherwise computeMapsM's result; tiles are recomputed on
     * every call, whether or not the center moved.
     */
    public int setState(State state) {
        if (mDisableLoad)
            return 0;
        // Only keeps the stored previous scale and center up to date; it does not gate the tile
        // computation below.
        if (state.mPreScale != state.getScale()
                || state.mPreCenterLng != state.getCenterLng()
                || state.mPreCenterLat != state.getCenterLat()) {
            state.mPreScale = state.getScale();
            state.mPreCenterLng = state.getCenterLng();
            state.mPreCenterLat = state.getCenterLat();
        }

        // A scale change is passed to both wait lists before new tiles are queued.
        if (lastScale != state.getScale()) {
            lastScale = state.getScale();
            mapRequests.updateWaitList(lastScale);
            trafficRequests.updateWaitList(lastScale);
        }

        return computeMapsM(state);
    }
}
