package com.renvelin.lbswm.ui;

/**
 * What the main screen's data dialog is opened with; nothing in the store creates one yet, so it
 * carries nothing.
 */
public class PanelData {
}
