package cern.fesa.model.version;

/**
 * A FESA version, either numeric such as "4.2.0" or "DEV" for a development build.
 */
public class Version
{
	private static final String DEV = "DEV";

	private final String text;
	private final int[] numbers;

	public Version(final String text)
	{
		this.text = text.trim();
		if (isDev())
		{
			numbers = new int[0];
		}
		else
		{
			final String[] parts = this.text.split("\\.");
			numbers = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
			{
				numbers[i] = Integer.parseInt(parts[i]);
			}
		}
	}

	public boolean isDev()
	{
		return DEV.equalsIgnoreCase(text);
	}

	/**
	 * DEV is newer than any numeric version; missing trailing numbers count as 0.
	 */
	public boolean greaterOrEqual(final Version other)
	{
		if (isDev() || other.isDev())
		{
			return isDev();
		}
		for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++)
		{
			final int mine = i < numbers.length ? numbers[i] : 0;
			final int theirs = i < other.numbers.length ? other.numbers[i] : 0;
			if (mine != theirs)
			{
				return mine > theirs;
			}
		}
		return true;
	}

	/**
	 * The name of a tag folder in the repository, e.g. "4_2_0".
	 */
	public String toSVNFormat()
	{
		return text.replace('.', '_');
	}

	@Override
	public String toString()
	{
		return text;
	}
}
