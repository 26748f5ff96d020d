/*
 * Looks up a resource id by type and name in the app's own package. Gives 0 when no resource
 * matches.
 */
package com.selritra.utils;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class ResourceUtils {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
