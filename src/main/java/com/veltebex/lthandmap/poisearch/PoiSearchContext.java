package com.veltebex.lthandmap.poisearch;

/**
 * The POI search the application keeps for its screens; nothing reads any part of it yet.
 */
public class PoiSearchContext {
}
