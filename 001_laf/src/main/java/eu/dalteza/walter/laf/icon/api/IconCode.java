package eu.dalteza.walter.laf.icon.api;

/**
 * API for the codes of an icon font.
 */
public interface IconCode {
    /**
     * Matches Enum.name(), so enums can implement this directly.
     */
    String name();
    /**
     * One UTF-16 char, so only single-unit code points fit.
     */
    char getUnicode();
    String getFontFamily();
}
