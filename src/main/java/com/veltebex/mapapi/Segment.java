/*
 * Keeps a raw, untyped List that subclasses and code in the same package read and write directly.
 */
package com.veltebex.mapapi;

import java.util.List;

/**
 * 路线中的一段，mLstShape 为其形状点
 */
public class Segment {

	protected List mLstShape;
}
