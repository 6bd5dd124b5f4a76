/*
 * Fixed color palette in which each constant holds one java.awt.Color, built once when the enum
 * loads. Hex constants are opaque, and the four-int constants carry an explicit alpha.
 */
package eu.dalteza.walter.laf.icon;

import java.awt.Color;

public enum WalterColor {

    FOCUS           ("#49A1FF"),

    // Button colors
    PRIMARY         ("#009F6F"),
    PRIMARY_HOVER   ("#008B61"),
    PRIMARY_ACTIVE  ("#00704F"),
    PRIMARY_INACTIVE(  0, 159, 111,  92),

    // Button colors
    SECONDARY       ("#ffffff"),
    SECONDARY_HOVER ("#ECF5F1"),
    SECONDARY_ACTIVE("#D5F0E5"),
    SECONDARY_INACTIVE(255, 255, 255,  92),

    SHADOW          (170, 183, 178, 153),

    // Neutral colors
    LIGHT           ("#F6F8F6"),
    LIGHT_HOVER     ("#D9E1E0"),
    LIGHT_ACTIVE    ("#AAB7B2"),
    DARK            ("#2B3836"),
    DARK_HOVER      ("#505958"),
    DARK_ACTIVE     ("#7C8C88"),
    DARK_INACTIVE   (  43,  56,  54,  92),

    // Error, warning, succes colors
    DANGER          ("#EB5534"),
    DANGER_HOVER    ("#DB5030"),
    DANGER_ACTIVE   ("#AD4626"),
    DANGER_INACTIVE (235, 85,  52,  92),

    WARNING         ("#FDB100"),
    SUCCESS         ("#39CF94"),

    INFORMATION     ("#6F6BF8"),
    BRAND           ("#A2FFBB"),
    BRAND_HOVER     ("#00FF44");

    private final Color color;

    /**
     * Color.decode parses "#RRGGBB" as a 24-bit integer, so the color is fully opaque; a malformed
     * string throws NumberFormatException during enum initialization.
     */
    WalterColor(String color) {
        this.color = Color.decode(color);
    }

    /**
     * Each value must be in 0..255, or Color throws IllegalArgumentException; PRIMARY_INACTIVE,
     * for example, is PRIMARY's #009F6F (0, 159, 111) at alpha 92, about 36% of 255.
     */
    WalterColor(int r, int g, int b, int a) {
        this.color = new Color(r, g, b, a);
    }

    public Color getColor() {
        return this.color;
    }

}
