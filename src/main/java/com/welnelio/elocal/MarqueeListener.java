package com.welnelio.elocal;

/**
 * MarqueeText 的监听
 */
public interface MarqueeListener {
}
