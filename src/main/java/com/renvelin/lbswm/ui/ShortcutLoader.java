package com.renvelin.lbswm.ui;

import android.content.Context;

/**
 * The shortcuts apps can be bound to, by id.
 */
public class ShortcutLoader {
	private static ShortcutLoader instance;

	private final Context context;

	private ShortcutLoader(Context context) {
		this.context = context;
	}

	public static synchronized ShortcutLoader getInstance(Context ctx) {
		if (instance == null || instance.context != ctx.getApplicationContext()) {
			instance = new ShortcutLoader(ctx.getApplicationContext());
		}
		return instance;
	}

	/** null for an id below 0 (no shortcut). */
	public Shortcut getShortcut(int id) {
		return id < 0 ? null : new Shortcut(context, id);
	}
}
