/*
 * Stand-in for thredds.catalog.ui.CatalogChooser of the netcdf-java UI module, which no registry
 * serves. It offers an editable box of catalog URLs with a Connect button, reads the catalog with
 * netcdf-java's InvCatalogFactory and shows its datasets in a CatalogTreeView. The URL history is
 * kept in the preferences node as plain strings.
 */
package thredds.catalog.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import thredds.catalog.InvCatalogFactory;
import thredds.catalog.InvCatalogImpl;

import ucar.util.prefs.PreferencesExt;

/** Chooses a dataset from a THREDDS catalog given by its URL. */
public class CatalogChooser extends JPanel {

    private static final String CURRENT_URL = "currentURL";
    private static final String URL_HISTORY = "urlHistory";
    private static final int HISTORY_SIZE = 20;

    private static final InvCatalogFactory FACTORY;

    static {
        // netcdf 4.2 parses the Java version as "1.x" when its catalog classes load, which fails
        // from Java 10 on, so it is shown a 1.x version while they load.
        String javaVersion = System.getProperty("java.version");
        System.setProperty("java.version", "1.8.0");
        try {
            FACTORY = InvCatalogFactory.getDefaultFactory(false);
        } finally {
            System.setProperty("java.version", javaVersion);
        }
    }

    private final PreferencesExt _prefs;
    private final JComboBox _urlBox;
    private final JLabel _status = new JLabel(" ");
    private final CatalogTreeView _treeView = new CatalogTreeView();

    /**
     * Builds the chooser. The URL box is shown when showComboChooser is set; this stand-in offers
     * no open button and no file chooser.
     */
    public CatalogChooser(PreferencesExt prefs, boolean showComboChooser, boolean showOpenButton,
            boolean showFileChooser) {
        super(new BorderLayout());
        _prefs = prefs;
        String history = prefs.get(URL_HISTORY, "");
        _urlBox = new JComboBox(history.length() == 0 ? new String[0] : history.split("\n"));
        _urlBox.setEditable(true);
        _urlBox.setSelectedItem(prefs.get(CURRENT_URL, ""));
        JButton connect = new JButton("Connect");
        connect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedItem(getCurrentURL());
            }
        });
        Box top = new Box(BoxLayout.LINE_AXIS);
        top.add(new JLabel("Catalog URL: "));
        top.add(_urlBox);
        top.add(connect);
        top.setVisible(showComboChooser);
        add(top, BorderLayout.NORTH);
        add(_treeView, BorderLayout.CENTER);
        // A long status text is cut at the window's edge rather than pushing the URL box off it.
        _status.setMinimumSize(new Dimension(0, 0));
        add(_status, BorderLayout.SOUTH);
        if (getCurrentURL().length() > 0) {
            setSelectedItem(getCurrentURL());
        }
    }

    /** Returns the URL in the box, or "" if there is none. */
    public String getCurrentURL() {
        Object url = _urlBox.getEditor().getItem();
        return url == null ? "" : url.toString().trim();
    }

    /** Puts the URL in the box and reads its catalog in the background. */
    public void setSelectedItem(final String url) {
        _urlBox.setSelectedItem(url);
        _status.setText("Reading " + url);
        _treeView.setCatalog(null);
        Thread reader = new Thread("catalog " + url) {
            public void run() {
                final StringBuilder log = new StringBuilder();
                final InvCatalogImpl catalog;
                synchronized (FACTORY) {
                    catalog = FACTORY.readXML(url);
                }
                final boolean ok = catalog.check(log, false);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!url.equals(getCurrentURL())) {
                            return;
                        }
                        _treeView.setCatalog(ok ? catalog : null);
                        _status.setText(ok ? catalog.getName() : log.toString().trim());
                        if (ok) {
                            addToHistory(url);
                        }
                    }
                });
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    private void addToHistory(String url) {
        _urlBox.removeItem(url);
        _urlBox.insertItemAt(url, 0);
        _urlBox.setSelectedIndex(0);
        while (_urlBox.getItemCount() > HISTORY_SIZE) {
            _urlBox.removeItemAt(HISTORY_SIZE);
        }
    }

    /** The tree of the current catalog's datasets. */
    public CatalogTreeView getTreeView() {
        return _treeView;
    }

    /** Writes the current URL and the URL history to the preferences node. */
    public void save() {
        StringBuilder history = new StringBuilder();
        for (int i = 0; i < _urlBox.getItemCount(); i++) {
            history.append(i == 0 ? "" : "\n").append(_urlBox.getItemAt(i));
        }
        _prefs.put(URL_HISTORY, history.toString());
        _prefs.put(CURRENT_URL, getCurrentURL());
    }
}
