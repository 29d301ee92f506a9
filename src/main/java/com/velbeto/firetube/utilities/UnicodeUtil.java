package com.velbeto.firetube.utilities;

import android.os.Build;
import android.text.Html;

/*
* UnicodeUtil - Convert HTML unicode text to a string
* */
public class UnicodeUtil
{

	/**
	 * Decodes HTML entities and drops tags, so "&amp;" becomes "&". API 24 and later use the flag
	 * overload in place of the deprecated one-argument form.
	 */
	public static String escapeText(String escape)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return Html.fromHtml(escape, Html.FROM_HTML_MODE_LEGACY).toString();
		} else
		{
			@SuppressWarnings("deprecation")
			String unicode = Html.fromHtml(escape).toString();
			return unicode;
		}
	}
}
