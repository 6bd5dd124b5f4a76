/*
 * Shows an undecorated startup window as soon as it is constructed and keeps it in step with
 * NotificationEvents from the dispatcher. Three panels share one OverlayLayout stack: the message
 * label and progress bar on top, a logo in the middle and a background image at the bottom. Events
 * are handed to the event dispatch thread. There, error notifications open a modal error dialog
 * and all others update the label text and the progress bar, which stays hidden until a progress
 * above -1 arrives.
 */
package eu.dalteza.walter.launcher.application.views;

import com.formdev.flatlaf.util.UIScale;

import de.valteq.walter.core.event.api.EventDispatcher;
import de.valteq.walter.core.notifier.api.Notification;
import de.valteq.walter.core.notifier.api.NotificationEvent;

import eu.dalteza.walter.laf.icon.WalterColor;
import eu.dalteza.walter.launcher.application.notifications.ErrorNotification;
import eu.dalteza.walter.launcher.utils.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class SplashWindow {

    private final JFrame frame;
    private final JLabel messageLabel;
    private final JProgressBar progressBar;
    /**
     * Scaled once when the class loads, so at a UI scale of 1.5 every layer is 720 x 480.
     */
    private static final Dimension FRAME_SIZE = UIScale.scale(new Dimension(480, 320));

    @Inject
    public SplashWindow(EventDispatcher eventDispatcher, @Named("app.title") String title) {
        frame = new JFrame(title);
        eventDispatcher.registerListener(NotificationEvent.class, event -> {
            // Events without a notification are dropped, so handleNotifications never receives
            // null from here. The window is updated on the event dispatch thread.
            if (event.getNotification() == null) {
                return;
            }
            SwingUtilities.invokeLater(() -> handleNotifications(event.getNotification()));
        });
        this.frame.setUndecorated(true);
        this.frame.setTitle(title);
        this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        this.frame.setIconImages(Resource.walterImages());

        var pContent = new JPanel(new BorderLayout(5, 5));
        pContent.setPreferredSize(FRAME_SIZE);
        pContent.setOpaque(false);

        messageLabel = new JLabel(title);
        messageLabel.setForeground(WalterColor.SECONDARY.getColor());
        // The 50 pixel bottom inset lifts the bottom-aligned text clear of the progress bar below
        // it.
        messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 50, 0));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        pContent.add(messageLabel, BorderLayout.CENTER);

        progressBar = new JProgressBar();
        progressBar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        progressBar.setMaximum(100);
        progressBar.setIndeterminate(true);
        progressBar.setBorderPainted(false);
        pContent.add(progressBar, BorderLayout.SOUTH);

        // Returning false tells Swing that the children overlap, so repainting one layer also
        // repaints the layers stacked with it.
        var pMain = new JPanel() {
            @Override
            public boolean isOptimizedDrawingEnabled() {
                return false;
            }
        };
        pMain.setLayout(new OverlayLayout(pMain));

        // OverlayLayout paints the first-added child on top, so the content goes in first, then
        // the logo, and the background last so it ends up underneath.
        pMain.add(pContent);
        var pLogo = new JPanel(new BorderLayout(0, 0));
        pLogo.setOpaque(false);
        pLogo.setPreferredSize(FRAME_SIZE);
        pLogo.add(new JLabel(Resource.icon("background-walter.png")), BorderLayout.CENTER);
        pMain.add(pLogo);

        var bg = new BackgroundPanel(Resource.image("background.png"));
        bg.setPreferredSize(FRAME_SIZE);
        pMain.add(bg);

        this.frame.setContentPane(pMain);

        this.frame.setLocationRelativeTo(null);
        this.frame.pack();
        // Centring again after pack uses the final packed size, which the frame lacks before pack.
        this.frame.setLocationRelativeTo(null);
        this.frame.setVisible(true);
        // The bar is hidden once the window is visible and only reappears when setProgress gets a
        // value above -1.
        this.progressBar.setVisible(false);
    }

    /**
     * When reached through the listener this runs on the event dispatch thread. An error
     * notification blocks here until its modal dialog is closed, and its message and progress are
     * not applied to the splash.
     */
    public void handleNotifications(Notification notification) {
        if (notification instanceof ErrorNotification) {
            var errorNotification = (ErrorNotification) notification;
            JOptionPane.showMessageDialog(frame, errorNotification.getMessages(), errorNotification.getTitle(),
                    JOptionPane.ERROR_MESSAGE);
        } else {
            setMessage(notification.getMessage());
            this.setProgress(notification.getProgress());
        }
    }

    /**
     * A progress of -1 or below hides the bar and makes it indeterminate. Fractions from 0 to 1
     * become percent, e.g. 0.456 gives 46. Values above 1 are percent already, and 100 or more
     * shows 100.
     */
    private void setProgress(double progress) {
        if (progress > -1) {
            // Values between -1 and 0, such as -0.5, match neither branch and leave value at 0, so
            // the bar becomes visible at 0.
            int value = 0;
            if (progress >= 0 && progress <= 1) {
                value = (int) Math.round(progress * 100);
            } else if (progress > 1) {
                value = (int) Math.min(100, Math.round(progress));
            }
            if (value >= 0) {
                progressBar.setIndeterminate(false);
                progressBar.setValue(value);
                progressBar.setVisible(true);
            }
        } else {
            progressBar.setIndeterminate(true);
            progressBar.setVisible(false);
        }
    }

    private void setMessage(String message) {
        // Null, empty and blank messages keep the current text; others are trimmed first, so "
        // Loading " shows "Loading".
        Optional.ofNullable(message).map(String::trim).filter(s -> !s.isEmpty()).ifPresent(messageLabel::setText);
    }

}
