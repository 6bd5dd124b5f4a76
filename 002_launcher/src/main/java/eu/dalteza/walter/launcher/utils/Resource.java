/*
 * Static helpers that locate launcher assets and turn them into streams, URLs, images and icons.
 * Each lookup first goes through path(), which rewrites "classpath:" prefixes to an absolute
 * class-path form, resolves "./" against the folder around the running code, and joins a folder
 * and a file name. Image and icon lookups default to the launcher's icon folder. A missing
 * resource gives null, and the list methods drop missing entries.
 */
package eu.dalteza.walter.launcher.utils;

import com.formdev.flatlaf.util.ScaledImageIcon;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Resource {

	private static final String PATH_IMAGES = "/eu/dalteza/walter/launcher/assets/icons";

	private Resource() {
	}

	public static InputStream stream(String path) {
		return stream(path, null);
	}

	public static InputStream stream(String path, ClassLoader classLoader) {
		// A null or blank path returns null without a lookup; a null loader falls back to
		// Resource.class, which resolves names without a leading slash against this package.
		if (path == null || path.trim().isEmpty()) {
			return null;
		}
		if (classLoader == null) {
			return Resource.class.getResourceAsStream(path(path));
		} else {
			return classLoader.getResourceAsStream(path(path));
		}
	}

	public static URL url(String path) {
		path = path(path);
		if (path.isEmpty()) {
			return null;
		}
		URL result;
		// Text holding "file:/" is parsed as a URL, and a malformed one gives null; everything
		// else is a class-path lookup through Resource.class.
		if (path.contains("file:/")) {
			try {
				result = new URL(path);
			} catch (MalformedURLException e) {
				result = null;
			}
		} else {
			result = Resource.class.getResource(path);
		}
		return result;
	}

	public static Image image(String name) {
		return image(name, PATH_IMAGES);
	}

	public static Image image(String name, String path) {
		// Toolkit.getImage loads the pixels lazily, so a non-null result does not mean the image
		// has finished loading.
		return Optional.ofNullable(url(path(path, name))).map(Toolkit.getDefaultToolkit()::getImage).orElse(null);
	}

	public static List<Image> walterImages() {
		return images("walter16.png", "walter32.png", "walter48.png", "walter128.png", "walter256.png");
	}

	public static List<Image> images(String... name) {
		if (name == null || name.length == 0) {
			return Collections.emptyList();
		}
		// Names whose resource is missing are dropped, so walterImages can return fewer than five
		// images.
		return Arrays.stream(name).map(Resource::image).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public static List<Image> images(String[] name, String path) {
		if (name == null || name.length == 0) {
			return Collections.emptyList();
		}
		return Arrays.stream(name).map(n -> image(n, path)).filter(Objects::nonNull).collect(Collectors.toList());
	}

	public static Icon icon(String name) {
		return icon(name, PATH_IMAGES);
	}

	public static Icon icon(String name, String path) {
		// ScaledImageIcon wraps the icon so it is painted at the current UI scale.
		return Optional.ofNullable(url(path(path, name))).map(ImageIcon::new).map(ScaledImageIcon::new).orElse(null);
	}

	private static String path(String path) {
		return path(path, null);
	}

	private static String path(String path, String name) {
		if (name == null && path == null) {
			return "";
		}
		if (path.isEmpty() && name != null) {
			path = name;
		}
		// For example, ("/icons", "a.png") gives "/icons/a.png", "classpath:/x.png" gives "/x.png"
		// and "classpath:x.png" also gives "/x.png".
		final StringBuilder sb = new StringBuilder();
		if (path.startsWith("classpath:/")) {
			sb.append(path.replace("classpath:/", "/"));
		} else if (path.startsWith("classpath:")) {
			sb.append(path.replace("classpath:", "/"));
		} else if (path.startsWith("./")) {
			sb.append(resolve(path.replace("./", "")));
		} else {
			sb.append(path);
		}
		if (name != null) {
			// A slash is added only when the folder lacks one, so "/icons/" and "/icons" both lead
			// to "/icons/a.png".
			if (!path.endsWith("/")) {
				sb.append("/");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	private static String resolve(String name) {
		return resolve(Resource.class, name);
	}

	private static String resolve(Class<?> nextToClass, String name) {
		if (name == null) {
			return "";
		}
		if (nextToClass == null) {
			nextToClass = Resource.class;
		}
		try {
			// Resolves name in the folder that holds the code source, meaning the jar or the
			// classes directory; toRealPath fails when the file does not exist, and that case
			// yields an empty string.
			return Paths.get(nextToClass.getProtectionDomain().getCodeSource().getLocation().toURI().getPath())
					.getParent().resolve(name).toRealPath().toString();
		} catch (InvalidPathException | IOException | URISyntaxException e) {
		}
		return "";
	}

}
