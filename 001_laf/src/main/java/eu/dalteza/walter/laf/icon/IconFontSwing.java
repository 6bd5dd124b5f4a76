package eu.dalteza.walter.laf.icon;

import eu.dalteza.walter.laf.icon.api.IconCode;
import eu.dalteza.walter.laf.icon.api.IconFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

/**
 * Registry of icon fonts, keyed by family name, and factory of icons that paint one glyph.
 */
public final class IconFontSwing {

    private static final Map<String, Font> FONTS = new ConcurrentHashMap<>();

    private IconFontSwing() {
    }

    /**
     * Loads the TrueType font from the stream of the IconFont and keeps it under its family name.
     */
    public static void register(IconFont iconFont) {
        try (InputStream in = iconFont.getFontInputStream()) {
            if (in == null) {
                throw new IllegalStateException("No font data for " + iconFont.getFontFamily());
            }
            FONTS.put(iconFont.getFontFamily(), Font.createFont(Font.TRUETYPE_FONT, in));
        } catch (FontFormatException | IOException e) {
            throw new IllegalStateException("Can't load the font " + iconFont.getFontFamily(), e);
        }
    }

    public static Font buildFont(String fontFamily) {
        return FONTS.get(fontFamily);
    }

    /**
     * A square icon of the given size that paints the glyph of the code, centred, in the color.
     */
    public static Icon buildIcon(IconCode iconCode, float size, Color color) {
        final Font font = buildFont(iconCode.getFontFamily()).deriveFont(size);
        final String text = String.valueOf(iconCode.getUnicode());
        final int iconSize = Math.round(size);
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setFont(font);
                g2.setColor(color);
                var metrics = g2.getFontMetrics();
                g2.drawString(text, x + (iconSize - metrics.stringWidth(text)) / 2,
                        y + (iconSize - metrics.getHeight()) / 2 + metrics.getAscent());
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return iconSize;
            }

            @Override
            public int getIconHeight() {
                return iconSize;
            }
        };
    }
}
