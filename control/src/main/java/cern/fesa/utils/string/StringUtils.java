package cern.fesa.utils.string;

import java.util.Map;

public final class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * Replaces each "${NAME}" whose NAME is a key of the map by its value.
	 */
	public static String replaceParameters(final String text, final Map<String, String> parameters)
	{
		String result = text;
		for (final Map.Entry<String, String> parameter : parameters.entrySet())
		{
			result = result.replace("${" + parameter.getKey() + "}", parameter.getValue());
		}
		return result;
	}
}
