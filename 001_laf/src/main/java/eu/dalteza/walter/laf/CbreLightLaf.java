/*
 * A light FlatLaf look and feel that changes only the name, the description and two UIManager
 * entries written on construction. setup installs a new instance, and installLafInfo registers the
 * class under NAME.
 */
package eu.dalteza.walter.laf;

import com.formdev.flatlaf.FlatLightLaf;

import javax.swing.UIManager;

/**
 * FlatLaf based CBRE Look and Feel.
 */
public class CbreLightLaf extends FlatLightLaf {

    public static final String NAME = "CBRE Light";

    /**
     * Returns what FlatLaf's setup reports for a new instance; the constructor runs first, so its
     * UIManager entries exist before installation.
     */
    public static boolean setup() {
        return setup(new CbreLightLaf());
    }

    public static void installLafInfo() {
        installLafInfo(NAME, CbreLightLaf.class);
    }

    public CbreLightLaf() {
        // for CBRE LAF use Window decorations by default.
        UIManager.put("flatlaf.useWindowDecorations", true);
        UIManager.put("flatlaf.menuBarEmbedded", false);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "CBRE Light Look and Feel";
    }
}
