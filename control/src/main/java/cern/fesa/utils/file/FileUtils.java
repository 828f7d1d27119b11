/*
 * Reads a whole file into memory as UTF-8; malformed byte sequences become replacement characters
 * instead of raising an error.
 */
package cern.fesa.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileUtils
{
	private FileUtils()
	{
	}

	public static String readFile(final File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
