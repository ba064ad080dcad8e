/*
 * Resolves a resource id at run time inside the app's own package; getIdentifier yields 0 when no
 * resource matches.
 */
package cn.com.dorreto.sys;

import android.content.Context;

/**
 * Looks up a resource id by its type and name, e.g. ("layout", "password_keypad").
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className,
				context.getPackageName());
	}
}
