/*
 * Builds icons and icon-font text from WalterIconCode glyphs, sized in unscaled pixels and scaled
 * by FlatLaf's UIScale. The static block registers the font before FONT is built from it. Every
 * Icon-returning shortcut funnels into buildScaledIcon, which passes the scaled size and color to
 * IconFontSwing.
 */
package eu.dalteza.walter.laf.icon;

import com.formdev.flatlaf.util.UIScale;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.Icon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for creating icons.
 */
public class WalterIcon {

    /**
     * Unscaled pixel sizes, multiplied by the UI scale in buildScaledIcon.
     */
    private static final int ICON_SIZE_MENU = 10;
    private static final int ICON_SIZE_SMALL = 16;
    private static final int ICON_SIZE_LARGE = 24;

    private static final Logger log = LogManager.getLogger(WalterIcon.class);

    static {
        // Static initializers run in source order, so registration happens before FONT is built on
        // the next declaration.
        IconFontSwing.register(WalterIconCode.getIconFont());
    }

    final static Font FONT = IconFontSwing.buildFont("WalterIconCode");

    private WalterIcon() {
    }

    public static void setFont(Component component) {
        if (component == null) {
            return;
        }
        component.setFont(FONT);
    }

    public static void setFont(Component component, float size) {
        if (component == null) {
            return;
        }
        // UIScale.scale applies the user scale factor to the point size; for example, 12f at
        // factor 1.5 gives 18f.
        component.setFont(FONT.deriveFont(UIScale.scale(size)));
    }

    public static void setTextIcon(Component component, WalterIconCode icon, int size) {
        try {
            setFont(component, size);
            // getMethod finds only public methods, including inherited ones. The font is already
            // set above, so a component without setText keeps the icon font even though its text
            // is unchanged.
            final Method setTextMethod = component.getClass().getMethod("setText", String.class);
            setTextMethod.invoke(component, String.valueOf(icon.getUnicode()));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            log.error(String.format("Component %s has no setText() method", component.getClass()), e);
        }
    }

    public static Icon custom(WalterIconCode icon, int size, WalterColor color) {
        return buildScaledIcon(icon, size, color.getColor());
    }

    public static Icon custom(WalterIconCode icon, int size, Color color) {
        return buildScaledIcon(icon, size, color);
    }

    public static Icon large(WalterIconCode icon) {
        return large(icon, WalterColor.DARK);
    }

    public static Icon largePrimary(WalterIconCode icon) {
        return large(icon, WalterColor.PRIMARY);
    }

    public static Icon largeWhite(WalterIconCode icon) {
        return large(icon, WalterColor.SECONDARY);
    }

    public static Icon large(WalterIconCode icon, WalterColor color) {
        return buildScaledIcon(icon, ICON_SIZE_LARGE, color.getColor());
    }

    public static Icon small(WalterIconCode icon) {
        return small(icon, WalterColor.DARK);
    }

    public static Icon small(WalterIconCode icon, WalterColor color) {
        return buildScaledIcon(icon, ICON_SIZE_SMALL, color.getColor());
    }

    public static Icon smallPrimary(WalterIconCode icon) {
        return small(icon, WalterColor.PRIMARY);
    }

    public static Icon smallWhite(WalterIconCode icon) {
        return small(icon, WalterColor.SECONDARY);
    }

    /**
     * Without a color argument, menu icons use LIGHT_ACTIVE, while small and large icons default
     * to DARK.
     */
    public static Icon menu(WalterIconCode icon) {
        return buildScaledIcon(icon, ICON_SIZE_MENU, WalterColor.LIGHT_ACTIVE.getColor());
    }

    public static Icon menu(WalterIconCode icon, WalterColor color) {
        return buildScaledIcon(icon, ICON_SIZE_MENU, color.getColor());
    }

    private static Icon buildScaledIcon(WalterIconCode icon, int size, Color color) {
        // Integer scaling; for example, the small size 16 at scale factor 1.5 becomes 24.
        return IconFontSwing.buildIcon(icon, UIScale.scale(size), color);
    }

}
