/*
 * Supplies an icon font's family name and a stream of its font data.
 */
package eu.dalteza.walter.laf.icon.api;

import java.io.InputStream;

public interface IconFont {

    String getFontFamily();

    InputStream getFontInputStream();

}
