package cn.ralvitor.eloader.image;

import android.content.Context;

/**
 * Looks up a resource of the app by its type and name.
 */
public class ResourceUtils
{
	public static int getResourceId (Context context, String type, String name)
	{
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
