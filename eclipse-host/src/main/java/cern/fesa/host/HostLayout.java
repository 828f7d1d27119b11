/*
 * Builds two Eclipse installations from plain jars. main wraps the Batik jars into one bundle and
 * adds it to the bundles found in target/bundles. It then calls layout twice on the same list: the
 * test bundle is appended only after the first call, so eclipse-test is eclipse plus that bundle.
 * layout copies each jar with a manifest under its symbolic name and version. It collects every
 * bundle except the framework and the launcher into config.ini, and names the framework jar
 * separately there.
 */
package cern.fesa.host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Lays out an Eclipse installation as the launcher expects it: plugins/&lt;symbolic name&gt;_&lt;version&gt;.jar
 * for every bundle in target/bundles, one bundle "org.apache.batik.css" made of the jars in
 * target/batik, and configuration/config.ini. It writes target/eclipse, and target/eclipse-test with
 * the test bundle as well.
 * <p>
 * Arguments: the target folder, the test bundle jar.
 */
public final class HostLayout
{
	/**
	 * The wrapped bundle's symbolic name, also part of its file name.
	 */
	private static final String BATIK = "org.apache.batik.css";
	/**
	 * Used as the bundle version, in the file name and for every exported package except
	 * org.w3c.css.sac.
	 */
	private static final String BATIK_VERSION = "1.19.0";

	private HostLayout()
	{
	}

	public static void main(final String[] args) throws IOException
	{
		final File target = new File(args[0]);
		// The bundles folder must exist, since listFiles gives null for a missing folder.
		final List<File> bundles = new ArrayList<>(Arrays.asList(new File(target, "bundles").listFiles()));
		// The wrapped jar is written into target itself, outside the bundles folder, and is added
		// to the list by hand.
		final File batik = wrapBatik(new File(target, "batik").listFiles(), new File(target, BATIK + "_" + BATIK_VERSION + ".jar"));
		bundles.add(batik);
		layout(bundles, new File(target, "eclipse"));
		// The list is shared between both calls, so the test bundle must be added after the first
		// layout.
		bundles.add(new File(args[1]));
		layout(bundles, new File(target, "eclipse-test"));
	}

	private static void layout(final List<File> bundles, final File eclipse) throws IOException
	{
		final File plugins = new File(eclipse, "plugins");
		final File configuration = new File(eclipse, "configuration");
		plugins.mkdirs();
		configuration.mkdirs();
		// A TreeSet keeps osgi.bundles sorted and free of duplicate entries.
		final Set<String> entries = new TreeSet<>();
		String framework = null;
		for (final File bundle : bundles)
		{
			final Attributes manifest;
			try (JarFile jar = new JarFile(bundle))
			{
				// Every jar needs a manifest, because getManifest gives null for a jar without
				// one.
				manifest = jar.getManifest().getMainAttributes();
			}
			final String symbolicName = manifest.getValue("Bundle-SymbolicName");
			if (symbolicName == null)
			{
				// Jars without a symbolic name are not bundles and are left out of the
				// installation.
				continue;
			}
			// Directives after the first ';' are dropped, so "a.b; singleton:=true" gives the id
			// "a.b".
			final String id = symbolicName.split(";")[0].trim();
			// For example, id a.b with Bundle-Version 1.2.3 is copied to plugins/a.b_1.2.3.jar.
			final String name = id + "_" + manifest.getValue("Bundle-Version").trim();
			Files.copy(bundle.toPath(), new File(plugins, name + ".jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (id.equals("org.eclipse.osgi"))
			{
				// The framework is not listed in osgi.bundles; osgi.framework names it instead.
				framework = name;
			}
			else if (!id.equals("org.eclipse.equinox.launcher"))
			{
				// Colons are escaped with a backslash because config.ini is a properties file; for
				// example "reference\:file\:a.b_1.2.3.jar".
				entries.add("reference\\:file\\:" + name + ".jar" + startLevel(id));
			}
		}
		final String config = "osgi.bundles=" + String.join(",", entries) + "\nosgi.bundles.defaultStartLevel=4\nosgi.framework=file\\:plugins/"
				+ framework + ".jar\neclipse.application=org.eclipse.ui.ide.workbench\n";
		Files.write(new File(configuration, "config.ini").toPath(), config.getBytes(StandardCharsets.UTF_8));
	}

	private static String startLevel(final String id)
	{
		// "@2\:start" gives start level 2 and starts the bundle, "@start" starts it at the default
		// level 4, and any other bundle only gets installed.
		switch (id)
		{
		case "org.apache.felix.scr":
		case "org.eclipse.equinox.common":
		case "org.eclipse.equinox.event":
			return "@2\\:start";
		case "org.eclipse.core.runtime":
			return "@start";
		default:
			return "";
		}
	}

	/**
	 * The Batik jars carry no OSGi headers: one bundle holds all their entries and exports each of
	 * their packages.
	 */
	private static File wrapBatik(final File[] jars, final File wrapped) throws IOException
	{
		// The first jar that holds an entry name wins, and later jars with the same name are
		// skipped, so the output never has duplicate entries.
		final Set<String> entries = new HashSet<>();
		final Set<String> packages = new TreeSet<>();
		final Manifest manifest = new Manifest();
		final Attributes main = manifest.getMainAttributes();
		try (OutputStream file = Files.newOutputStream(wrapped.toPath()); JarOutputStream out = new JarOutputStream(file))
		{
			for (final File jarFile : jars)
			{
				try (JarFile jar = new JarFile(jarFile))
				{
					for (final Enumeration<JarEntry> all = jar.entries(); all.hasMoreElements();)
					{
						final JarEntry entry = all.nextElement();
						final String name = entry.getName();
						// META-INF is skipped so that the jars' own manifests and signature files
						// don't carry over; the bundle's manifest is written at the end instead.
						if (entry.isDirectory() || name.startsWith("META-INF/") || !entries.add(name))
						{
							continue;
						}
						// A class in the default package has no '/' and gives no package; for
						// example "org/w3c/css/sac/Parser.class" gives "org.w3c.css.sac".
						if (name.endsWith(".class") && name.contains("/"))
						{
							packages.add(name.substring(0, name.lastIndexOf('/')).replace('/', '.'));
						}
						out.putNextEntry(new JarEntry(name));
						try (InputStream in = jar.getInputStream(entry))
						{
							in.transferTo(out);
						}
					}
				}
			}
			final StringBuilder exports = new StringBuilder();
			for (final String name : packages)
			{
				// Entries are joined with commas and each carries a quoted version, for example:
				// a.b;version="1.19.0",org.w3c.css.sac;version="1.3.0".
				exports.append(exports.length() == 0 ? "" : ",").append(name).append(";version=\"")
						.append(name.equals("org.w3c.css.sac") ? "1.3.0" : BATIK_VERSION).append('"');
			}
			main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
			main.putValue("Bundle-ManifestVersion", "2");
			main.putValue("Bundle-SymbolicName", BATIK);
			main.putValue("Bundle-Version", BATIK_VERSION);
			main.putValue("Export-Package", exports.toString());
			// The manifest declares no Import-Package, so the wrapped classes load their outside
			// dependencies through this dynamic import.
			main.putValue("DynamicImport-Package", "*");
			// The manifest goes in after all the content entries, because the exports are only
			// known once every jar has been read.
			out.putNextEntry(new JarEntry("META-INF/MANIFEST.MF"));
			manifest.write(out);
		}
		return wrapped;
	}
}
