/*
 * Static wrappers around JVM system properties, plus a check of the configured environment name.
 */
package de.valteq.walter.misc;

public final class SystemProperties {

    private static final String ENVIRONMENT = "walter.client.environment";

    private SystemProperties() {
    }

    public static boolean has(String name) {
        return System.getProperty(name) != null;
    }

    public static String get(String name) {
        return System.getProperty(name);
    }

    public static String get(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    /** True when the property walter.client.environment equals the name, case ignored. */
    public static boolean isEnvironment(String name) {
        // Null on either side gives false: a null name fails the first test, and an unset property
        // fails because equalsIgnoreCase(null) is false.
        return name != null && name.equalsIgnoreCase(get(ENVIRONMENT));
    }
}
