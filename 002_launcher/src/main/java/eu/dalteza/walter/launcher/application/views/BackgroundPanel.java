package eu.dalteza.walter.launcher.application.views;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Panel that paints its image over its whole size, or nothing when there is no image.
 */
public class BackgroundPanel extends JPanel {

    private final transient Image image;

    public BackgroundPanel(Image image) {
        this.image = image;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
