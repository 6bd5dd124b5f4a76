/*
 * Checks the look-and-feel setup and the icon helpers. The first test checks that setup makes the
 * look and feel current, turns window decorations on, leaves the menu bar unembedded and can
 * register the class among the installed look and feels. The other tests check that icons and text
 * icons from the icon font are sized through FlatLaf's UIScale and use the requested color or
 * font. The tests read and change the process-wide UIManager state.
 */
package eu.dalteza.walter.laf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.formdev.flatlaf.util.UIScale;

import eu.dalteza.walter.laf.icon.WalterColor;
import eu.dalteza.walter.laf.icon.WalterIcon;
import eu.dalteza.walter.laf.icon.WalterIconCode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

class LafTest {

    @Test
    void setupMakesCbreLightCurrentWithWindowDecorations() {
        // setup reports success with true, and the asserts after it read the defaults it put into
        // UIManager.
        assertTrue(CbreLightLaf.setup());
        assertEquals(CbreLightLaf.NAME, UIManager.getLookAndFeel().getName());
        assertEquals(true, UIManager.get("flatlaf.useWindowDecorations"));
        assertEquals(false, UIManager.get("flatlaf.menuBarEmbedded"));

        // Listing the class among the installed look and feels is a separate call, and the assert
        // below only holds after it.
        CbreLightLaf.installLafInfo();
        assertTrue(Arrays.stream(UIManager.getInstalledLookAndFeels())
                .anyMatch(info -> info.getClassName().equals(CbreLightLaf.class.getName())));
    }

    @Test
    void iconHasScaledSizeAndPaintsInItsColor() {
        var icon = WalterIcon.smallPrimary(WalterIconCode.ICON_CHECK);
        // Expected sizes pass through UIScale.scale, so they follow the screen scale factor: 16
        // stays 16 at factor 1 and becomes 32 at factor 2.
        assertEquals(UIScale.scale(16), icon.getIconWidth());
        assertEquals(UIScale.scale(16), icon.getIconHeight());
        assertEquals(UIScale.scale(24), WalterIcon.large(WalterIconCode.ICON_CHECK).getIconWidth());

        var image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        var graphics = image.createGraphics();
        icon.paintIcon(null, graphics, 0, 0);
        graphics.dispose();
        // The centre pixel, (8, 8) at scale 1, must hold the primary color exactly, alpha
        // included, so the painted glyph has to cover that point.
        var center = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2), true);
        assertEquals(WalterColor.PRIMARY.getColor(), center);

        var red = WalterIcon.custom(WalterIconCode.ICON_CHECK, 40, Color.RED);
        assertEquals(UIScale.scale(40), red.getIconWidth());
    }

    @Test
    void textIconPutsGlyphAndFontOnLabel() {
        var label = new JLabel();
        WalterIcon.setTextIcon(label, WalterIconCode.ICON_STAR, 20);
        // setTextIcon sets no Icon; it puts the glyph in as the label's text and gives the label
        // the icon font family at the scaled size.
        assertEquals(String.valueOf('\uf1ac'), label.getText());
        assertEquals("WalterIconCode", label.getFont().getFamily());
        assertEquals(UIScale.scale(20f), label.getFont().getSize2D());
        assertTrue(label.getFont().canDisplay('\uf1ac'));
    }
}
