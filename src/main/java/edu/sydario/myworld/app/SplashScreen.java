/*
 * Builds an about window: the title image with a version line showing the running Java version,
 * several localized text blocks, the license type with days to expiry, and optional ordering text.
 * The rows are stacked in a vertical box and the window is sized to fit and centred on the screen.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

final class SplashScreen extends JFrame implements SwingConstants {
  public SplashScreen() {
    super(I18n.getString("application.dialog.about.title"));

    setResizable(false);
    setIconImage(ImageFactory.getImage("files/MyWorld18.gif"));
    // Closing disposes of the window rather than just hiding it.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBackground(Color.white);

    Box versionPanel = new Box(BoxLayout.X_AXIS);
    versionPanel.setBackground(Color.white);
    // A vertical BoxLayout places children by their X alignment, so every row is set to
    // LEFT_ALIGNMENT to keep the left edges in line.
    versionPanel.setAlignmentX(LEFT_ALIGNMENT);

    JLabel titleLabel = new JLabel(ImageFactory.getImageIcon("Title32.gif"));
    // In the horizontal box, bottom alignment lines up the image and the text along their lower
    // edges.
    titleLabel.setAlignmentY(BOTTOM_ALIGNMENT);

    JLabel versionLabel = new JLabel(I18n.getString("application.dialog.about.message.version", System.getProperty("java.version")));
    versionLabel.setAlignmentY(BOTTOM_ALIGNMENT);

    versionPanel.add(titleLabel);
    versionPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    versionPanel.add(versionLabel);

    panel.add(versionPanel);

    JTextArea copyrightLabel = new JTextArea(I18n.getString("application.dialog.about.message.copyright"));
    // A read-only JTextArea is used so text with line breaks shows on several lines, which a plain
    // JLabel does not do.
    copyrightLabel.setEditable(false);
    ComponentUtils.reduceFontsize(copyrightLabel);
    copyrightLabel.setAlignmentX(LEFT_ALIGNMENT);
    // Fixed gaps of 6, 2, 10 and 10 pixels separate the rows.
    panel.add(Box.createRigidArea(new Dimension(0, 6)));
    panel.add(copyrightLabel);

    Box esriPanel = new Box(BoxLayout.X_AXIS);
    // The row is aligned as a whole; its text area sits to the right of the image with a 6-pixel
    // gap.
    esriPanel.setAlignmentX(LEFT_ALIGNMENT);
    JTextArea esriLabel = new JTextArea(I18n.getString("application.dialog.about.message.esri"));
    esriLabel.setEditable(false);
    ComponentUtils.reduceFontsize(esriLabel);

    esriPanel.add(new JLabel(ImageFactory.getImageIcon("pwresrigis.jpg")));
    esriPanel.add(Box.createRigidArea(new Dimension(6, 0)));
    esriPanel.add(esriLabel);
    panel.add(Box.createRigidArea(new Dimension(0, 2)));
    panel.add(esriPanel);

    JTextArea nsfLabel = new JTextArea(I18n.getString("application.dialog.about.message.nsf"));
    nsfLabel.setEditable(false);
    ComponentUtils.reduceFontsize(nsfLabel);
    nsfLabel.setAlignmentX(LEFT_ALIGNMENT);
    panel.add(Box.createRigidArea(new Dimension(0, 10)));
    panel.add(nsfLabel);

    StringBuffer buffer = new StringBuffer();
    buffer.append(LicenseManager.getInstance().getLicenseKey().getLicenseType().toString());

    int daysLeft = LicenseManager.getInstance().getDaysUntilExpiration();
    // A negative count leaves out the expiry part; zero still shows it, giving for example
    // "<type>, " followed by the message formatted with 0.
    if(daysLeft >= 0) {
      buffer.append(", ");
      buffer.append(I18n.getString("application.dialog.about.message.expiration", new Integer(daysLeft)));
    }

    JLabel licenseLabel = new JLabel(buffer.toString());
    licenseLabel.setAlignmentX(LEFT_ALIGNMENT);
    panel.add(Box.createRigidArea(new Dimension(0, 10)));
    panel.add(licenseLabel);

    String ordering = LicenseManager.getInstance().getLicenseKey().getOrderingInformation();
    // Shown only when non-null and non-empty, directly under the license line with no gap.
    if(ordering != null && ordering.length() > 0) {
      JTextArea orderingLabel = new JTextArea(ordering);
      orderingLabel.setEditable(false);
      ComponentUtils.reduceFontsize(orderingLabel);
      orderingLabel.setAlignmentX(LEFT_ALIGNMENT);
      panel.add(orderingLabel);
    }

    panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    setContentPane(panel);
    // pack() sets the size from the preferred sizes, which the centring below needs.
    pack();

    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    // On a 1920×1080 screen a 400×300 window is placed at (760, 390).
    setLocation(new Point(screen.width/2 - getWidth()/2, screen.height/2 - getHeight()/2));
  }
}
