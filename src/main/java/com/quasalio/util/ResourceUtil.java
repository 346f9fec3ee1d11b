/*
 * Looks up colors and formatted strings in the application's resources through App.instance.
 */
package com.quasalio.util;

import com.quasalio.divination.App;

public class ResourceUtil {

	public static final int getColor(int id) {
		return App.instance.getResources().getColor(id);
	}

	public static final String getString(int id, Object... args) {
		return App.instance.getResources().getString(id, args);
	}
}
