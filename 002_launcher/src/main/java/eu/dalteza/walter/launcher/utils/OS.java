package eu.dalteza.walter.launcher.utils;

import java.awt.Toolkit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Operating system and Java runtime helpers.
 */
public class OS {

	private static final Logger log = LogManager.getLogger(OS.class);

	private OS() {
	}

	/**
	 * Sets the name the desktop shows for the application. Toolkits without the field, or a
	 * runtime that refuses the access, leave the name unchanged.
	 */
	public static void setApplicationTitle(String title) {
		System.setProperty("apple.awt.application.name", title);
		try {
			var toolkit = Toolkit.getDefaultToolkit();
			var field = toolkit.getClass().getDeclaredField("awtAppClassName");
			field.setAccessible(true);
			field.set(toolkit, title);
		} catch (Exception e) {
			log.debug("Application title not set: {}", e.toString());
		}
	}

	/**
	 * The major version of the running Java: 8 for "1.8", 17 for "17".
	 */
	public static int javaVersion() {
		var version = System.getProperty("java.specification.version");
		if (version.startsWith("1.")) {
			version = version.substring(2);
		}
		return Integer.parseInt(version.split("\\.")[0]);
	}

}
