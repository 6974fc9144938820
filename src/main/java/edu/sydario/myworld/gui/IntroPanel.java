/*
 * Shows a fixed 640x400 intro screen made of three stacked layers: a background image, a
 * transparent HTML text pane, and a centred note near the bottom. When a link is activated, a link
 * starting with "#" is fired as an action to registered listeners, and any other link opens
 * externally. Either way, the dialog holding the panel is then closed.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.event.ActionSupport;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class IntroPanel extends JLayeredPane {
    private ActionSupport _actionSupport;

    public IntroPanel() {
        _actionSupport = new ActionSupport(this);
        // The image bounds match the panel's preferred size, so the picture fills the panel
        // exactly.
        JLabel imageLabel = new JLabel(ImageFactory.getImageIcon("IntroScreen640x400.jpg"));
        imageLabel.setBounds(0, 0, 640, 400);
        final JEditorPane textPane = new JEditorPane("text/html", I18n.getString("application.intro.message"));
        // The text overlays the right part of the image, from x 325 to 641 and from y 130 to 402.
        textPane.setBounds(325, 130, 316, 272);
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setBorder(null);
        textPane.setMargin(new Insets(0, 0, 0, 0));
        textPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent event) {
                if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (event.getDescription().startsWith("#"))
                        _actionSupport.fireAction(event.getDescription());
                    else
                        FileLinkUI.openExternal(event);
                    // Any activated link, internal or external, also dismisses the dialog.
                    WindowManager.getInstance().returnFromDialog(IntroPanel.this);
                }
            }
        });
        // Set the document base so relative links resolve against the application folder.
        try {
            // The text is set again after this property is added, so the content is read into a
            // document that already carries it.
            textPane.getDocument().putProperty("stream",
                    new URL(Platform.getInstance().getApplicationFolderURI().toURL(), "README.html"));
        } catch (MalformedURLException err) {
            // On failure only the trace is printed; the message still shows, but its relative
            // links lack a base.
            err.printStackTrace();
        }
        textPane.setText(I18n.getString("application.intro.message"));
        JLabel reopenLabel = new JLabel(I18n.getString("application.intro.message.reopen"));
        reopenLabel.setForeground(new Color(0xFF, 0xCC, 0x66));
        reopenLabel.setFont(UIManager.getFont("EditorPane.font"));
        Dimension preferredSize = reopenLabel.getPreferredSize();
        // Centres the label on x 320 with its bottom edge at y 388; for example, a 200x16 label
        // gets bounds (220, 372, 200, 16).
        reopenLabel.setBounds(320 - preferredSize.width / 2, 388 - preferredSize.height, preferredSize.width, preferredSize.height);
        // Higher layer numbers paint above lower ones, so the text and the note draw over the
        // image.
        add(imageLabel, new Integer(0));
        add(textPane, new Integer(1));
        add(reopenLabel, new Integer(2));
        setPreferredSize(new Dimension(640, 400));
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent event) {
                // Each time the showing state changes, the transparent text pane is invalidated
                // and repainted on a later event-thread pass.
                if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            textPane.invalidate();
                            textPane.repaint();
                        }
                    });
                }
            }
        });
    }

    /**
     * Listeners receive the "#" link description as the action fired.
     */
    public void addActionListener(ActionListener listener) {
        _actionSupport.addListener(listener);
    }

    public void removeActionListener(ActionListener listener) {
        _actionSupport.removeListener(listener);
    }
}
