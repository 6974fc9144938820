/*
 * Builds the preferences form and turns its widget states back into a new SciVizPreferences
 * object. The constructor reads every value from the given preferences, builds one row per
 * setting, and stacks the rows vertically; the settings that need a relaunch are grouped under a
 * titled border. The panel listens to its own buttons and folder list, so enabling the proxy
 * fields and adding or removing index folders happen in place. The folder list holds up to two
 * fixed data folders ahead of the saved ones, and _fixedFolderCount separates them; the renderer,
 * the delete button and getPreferences all rely on that boundary. getPreferences can be called at
 * any time to read the current values.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.app.LicenseKey;
import edu.sydario.myworld.app.LicenseManager;
import edu.sydario.myworld.app.SciVizPreferences;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.ListModelInternalComboBoxModel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.httpclient.ProxyHost;

import ucar.util.prefs.XMLStore;

/**
 * Acts as both the action listener for its proxy checkbox and folder buttons and the selection
 * listener for the folder list, so each handler has to tell sources apart.
 */
public class PreferencesEditorPanel extends JPanel implements ActionListener, ListSelectionListener {
    /**
     * Wraps an installed look and feel so the combo box shows its display name through toString,
     * while getPreferences reads the class name.
     */
    private static final class LookAndFeelItem {
        private final String _name;
        private final String _className;

        public LookAndFeelItem(LookAndFeelInfo info) {
            _name = info.getName();
            _className = info.getClassName();
        }

        public String toString() {
            return _name;
        }

        public String getClassName() {
            return _className;
        }
    }

    /**
     * The proxy, ArcIMS, THREDDS, welcome-window and read-servers checkboxes, and the unit,
     * projection, look-and-feel and memory menus, are read back directly in getPreferences.
     */
    private JComboBox _unitsMenu;
    private ColorEditorPanel _mapBackgroundEditor;
    private JComboBox _projectionMenu;
    private JComboBox _lookAndFeelMenu;
    private JCheckBox _threddsEnabledCheckbox;
    private JCheckBox _arcIMSEnabledCheckbox;
    private JCheckBox _welcomeWindowCheckbox;
    private JComboBox _memorySizeMenu;
    private XMLStore _threddsPrefs;
    private MyArrayListModel _indexFolders;
    private JList _folderList;
    /**
     * Number of leading rows in _indexFolders that are fixed data folders (0, 1 or 2); only rows
     * at or after this index are saved or removable.
     */
    private int _fixedFolderCount;
    private JButton _addFolderButton;
    private JButton _deleteFolderButton;
    private DefaultComboBoxModel _arcIMSServers;
    private DefaultComboBoxModel _wmsServers;
    private boolean _bpDownloadEnabled;
    private JCheckBox _enableProxyButton;
    private JTextField _proxyHostField;
    private IntegerValueEditorPanel _proxyPortField;
    private JCheckBox _readServersCheckbox;

    public PreferencesEditorPanel(SciVizPreferences preferences, final boolean showLookAndFeel) {
        super();

        // Cache complex prefs.
        _threddsPrefs = preferences.getThreddsPrefs();
        // These values have no editor in this panel; they are kept so getPreferences can pass them
        // through unchanged.
        _arcIMSServers = preferences.getArcIMSServers();
        _wmsServers = preferences.getWMSServers();
        _bpDownloadEnabled = preferences.isBPDownloadEnabled();
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Measurement Units
        Box unitsBox = new Box(BoxLayout.LINE_AXIS);
        JLabel unitsLabel = new JLabel(I18n.getString("preferences.label.measurementunits")); //$NON-NLS-1$
        // All six choices are LinearUnit constants, which lets getPreferences cast the selected
        // item to LinearUnit.
        _unitsMenu = new MyJComboBox(new Unit[] {
                // Metric Units
                LinearUnit.KILOMETER,
                LinearUnit.METER,
                // Imperial Units
                LinearUnit.MILE,
                LinearUnit.YARD,
                LinearUnit.FOOT,
                // Nautical Units
                LinearUnit.NAUTICAL_MILE
                });
        unitsLabel.setLabelFor(_unitsMenu);
        _unitsMenu.setSelectedItem(preferences.getMeasurementUnits());
        unitsBox.add(unitsLabel);
        unitsBox.add(Box.createRigidArea(new Dimension(6, 0)));
        unitsBox.add(_unitsMenu);
        unitsBox.add(Box.createHorizontalGlue());

        // Projection
        Box projectionBox = new Box(BoxLayout.LINE_AXIS);
        JLabel projectionLabel = new JLabel(I18n.getString("preferences.label.defaultprojection")); //$NON-NLS-1$
        _projectionMenu = new MyJComboBox(new ListModelInternalComboBoxModel(ProjectionList.getInstance()));
        projectionLabel.setLabelFor(_projectionMenu);
        _projectionMenu.setSelectedItem(preferences.getDefaultProjection());
        projectionBox.add(projectionLabel);
        projectionBox.add(Box.createRigidArea(new Dimension(8, 0)));
        projectionBox.add(_projectionMenu);
        projectionBox.add(Box.createHorizontalGlue());

        // Map Background
        _mapBackgroundEditor = new ColorEditorPanel(preferences.getMapBackgroundColor(),
                I18n.getString("preferences.label.mapbackground"), //$NON-NLS-1$
                I18n.getString("preferences.dialog.mapbackground.title"), //$NON-NLS-1$
                ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);

        // Look and Feel
        Box lookAndFeelBox = null;
        // When the look-and-feel row is hidden, the menu stays null and getPreferences falls back
        // to the look and feel currently installed.
        if(showLookAndFeel) {
            lookAndFeelBox = new Box(BoxLayout.LINE_AXIS);
            JLabel lookAndFeelLabel = new JLabel(I18n.getString("preferences.label.lookandfeel")); //$NON-NLS-1$
            _lookAndFeelMenu = new MyJComboBox();
            LookAndFeelInfo[] installedLookAndFeels = UIManager.getInstalledLookAndFeels();
            // Stays -1 if the saved class name matches no installed look and feel;
            // setSelectedIndex(-1) then leaves the menu with no selection, and getPreferences uses
            // the current look and feel instead.
            int selectedLookAndFeelIndex = -1;
            for(int i = 0; i < installedLookAndFeels.length; ++i) {
                _lookAndFeelMenu.addItem(new LookAndFeelItem(installedLookAndFeels[i]));
                if(installedLookAndFeels[i].getClassName().equals(preferences.getLookAndFeelClassName())) {
                    selectedLookAndFeelIndex = i;
                }
            }
            lookAndFeelLabel.setLabelFor(_lookAndFeelMenu);
            _lookAndFeelMenu.setSelectedIndex(selectedLookAndFeelIndex);
            lookAndFeelBox.add(lookAndFeelLabel);
            lookAndFeelBox.add(Box.createRigidArea(new Dimension(8, 0)));
            lookAndFeelBox.add(_lookAndFeelMenu);
            lookAndFeelBox.add(Box.createHorizontalGlue());
        } else {
            _lookAndFeelMenu = null;
        }
        
        // HTTP Proxy
        Box proxyBox = new Box(BoxLayout.LINE_AXIS);
        _enableProxyButton = new JCheckBox("Use HTTP Proxy");
        // The checkbox starts selected only when a proxy is saved; a null proxy means proxying is
        // off.
        _enableProxyButton.setSelected(preferences.getHttpProxy() != null);
        _enableProxyButton.addActionListener(this);
        JLabel hostLabel = new JLabel("Host:");
        _proxyHostField = new JTextField(16);
        // Caps the maximum height at the preferred height so the horizontal BoxLayout does not
        // stretch the text field vertically.
        _proxyHostField.setMaximumSize(new Dimension(_proxyHostField.getMaximumSize().width, _proxyHostField.getPreferredSize().height));
        JLabel portLabel = new JLabel("Port:");
        _proxyPortField = new IntegerValueEditorPanel(80, 0, 65536);
        // With no saved proxy the host and port fields start disabled; actionPerformed enables
        // them when the checkbox is turned on.
        if(preferences.getHttpProxy() != null) {
            _proxyHostField.setText(preferences.getHttpProxy().getHostName());
            _proxyPortField.setValue(preferences.getHttpProxy().getPort());
        } else {
            _proxyHostField.setEnabled(false);
            _proxyPortField.setEnabled(false);
        }
        proxyBox.add(_enableProxyButton);
        proxyBox.add(Box.createRigidArea(new Dimension(8, 0)));
        proxyBox.add(hostLabel);
        proxyBox.add(Box.createRigidArea(new Dimension(4, 0)));
        proxyBox.add(_proxyHostField);
        proxyBox.add(Box.createRigidArea(new Dimension(8, 0)));
        proxyBox.add(portLabel);
        proxyBox.add(Box.createRigidArea(new Dimension(4, 0)));
        proxyBox.add(_proxyPortField);
        proxyBox.add(Box.createHorizontalGlue());

        // Group of the settings that take effect after a relaunch
        Box serversBox = new Box(BoxLayout.Y_AXIS);

        // ArcIMS enabled setting, with a note for trial licenses.
        Box arcIMSBox = new Box(BoxLayout.LINE_AXIS);
        _arcIMSEnabledCheckbox = new JCheckBox(I18n.getString("preferences.button.arcimsenabled")); //$NON-NLS-1$
        _arcIMSEnabledCheckbox.setSelected(preferences.isArcIMSEnabled());
        // Zeroing the left margin lines the checkbox text up with the left edge of its row; the
        // other relaunch checkboxes do the same.
        Insets arcIMSMargin = _arcIMSEnabledCheckbox.getMargin();
        arcIMSMargin.left = 0;
        _arcIMSEnabledCheckbox.setMargin(arcIMSMargin);
        arcIMSBox.add(_arcIMSEnabledCheckbox);
        // Trial licenses get an extra note next to the checkbox, and getPreferences reports ArcIMS
        // as enabled for them whatever the checkbox shows.
        if(LicenseManager.getInstance().getLicenseKey().getLicenseType() == LicenseKey.TRIAL) {
            JLabel trialLabel = new JLabel(I18n.getString("preferences.label.arcimsnotavailable")); //$NON-NLS-1$
            ComponentUtils.reduceFontsize(trialLabel);
            arcIMSBox.add(Box.createRigidArea(new Dimension(6, 0)));
            arcIMSBox.add(trialLabel);
        }
        arcIMSBox.add(Box.createHorizontalGlue());
        
        // THREDDS enabled setting.
        Box threddsBox = new Box(BoxLayout.LINE_AXIS);
        _threddsEnabledCheckbox = new JCheckBox(I18n.getString("preferences.button.threddsenabled")); //$NON-NLS-1$
        _threddsEnabledCheckbox.setSelected(preferences.isThreddsEnabled());
        Insets threddsMargin = _threddsEnabledCheckbox.getMargin();
        threddsMargin.left = 0;
        _threddsEnabledCheckbox.setMargin(threddsMargin);
        threddsBox.add(_threddsEnabledCheckbox);
        threddsBox.add(Box.createHorizontalGlue());
        
        // Should I show the Welcome Window setting.
        Box welcomeBox = new Box(BoxLayout.LINE_AXIS);
        _welcomeWindowCheckbox = new JCheckBox(I18n.getString("preferences.button.welcomewindow")); //$NON-NLS-1$
        _welcomeWindowCheckbox.setSelected(preferences.isWelcomeWindowEnabled());
        Insets welcomeMargin = _welcomeWindowCheckbox.getMargin();
        welcomeMargin.left = 0;
        _welcomeWindowCheckbox.setMargin(welcomeMargin);
        welcomeBox.add(_welcomeWindowCheckbox);
        welcomeBox.add(Box.createHorizontalGlue());

        // Read the Lists of WMS and ArcIMS Servers at Startup.
        Box readServersBox = new Box(BoxLayout.LINE_AXIS);
        _readServersCheckbox = new JCheckBox("Read The Lists of WMS and ArcIMS Servers From config.example At Startup");
        _readServersCheckbox.setSelected(preferences.getReadDefaultServers());
        Insets readServersMargin = _readServersCheckbox.getMargin();
        readServersMargin.left = 0;
        _readServersCheckbox.setMargin(readServersMargin);
        readServersBox.add(_readServersCheckbox);
        readServersBox.add(Box.createHorizontalGlue());

        // Set the amount of memory for the JRE.
        Box memoryBox = new Box(BoxLayout.LINE_AXIS);
        JLabel memoryLabel = new JLabel(I18n.getString("preferences.label.memorysize")); //$NON-NLS-1$
        // The choices come from the platform's list, and getPreferences casts the selection to
        // Platform.MemorySize.
        _memorySizeMenu = new MyJComboBox(Platform.getInstance().getAvailableMemorySizes());
        _memorySizeMenu.setSelectedItem(preferences.getMemorySize());
        memoryBox.add(memoryLabel);
        memoryBox.add(Box.createRigidArea(new Dimension(6, 0)));
        memoryBox.add(_memorySizeMenu);
        memoryBox.add(Box.createHorizontalGlue());
        
        // Add the folders to index to the index folders box.
        Box indexFoldersBox = new Box(BoxLayout.Y_AXIS);
        Box indexFoldersLabelBox = new Box(BoxLayout.LINE_AXIS);
        indexFoldersLabelBox.add(new JLabel(I18n.getString("preferences.label.indexfolders"))); //$NON-NLS-1$
        indexFoldersLabelBox.add(Box.createHorizontalGlue());
        Box folderListBox = new Box(BoxLayout.LINE_AXIS);
        // Starts from the saved folders; the fixed data folders are then inserted in front of
        // them.
        _indexFolders = new MyArrayListModel(preferences.getFoldersToIndex());
        _fixedFolderCount = 0;
        File applicationDataDirectory = AbstractFileManager.getInstance().getApplicationDataDirectory();
        if(applicationDataDirectory != null) {
            // The application data folder goes to row 0 when it exists.
            _indexFolders.add(0, applicationDataDirectory);
            ++_fixedFolderCount;
        }
        File userDataDirectory = AbstractFileManager.getInstance().getUserDataDirectory();
        if(userDataDirectory != null) {
            // Inserting at _fixedFolderCount puts the user data folder right after the application
            // folder, or at row 0 if that folder is absent. With both present the order is app,
            // user, then the saved folders, and the count is 2.
            _indexFolders.add(_fixedFolderCount, userDataDirectory);
            ++_fixedFolderCount;
        }
        _folderList = new JList(_indexFolders);
        _folderList.setCellRenderer(new FolderListCellRenderer());
        // Single selection lets the delete handler act on one getSelectedIndex row.
        _folderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _folderList.addListSelectionListener(this);
        ComponentUtils.reduceFontsize(_folderList);
        folderListBox.add(Box.createRigidArea(new Dimension(24, 0)));
        folderListBox.add(new JScrollPane(_folderList));
        Box folderButtonsBox = new Box(BoxLayout.LINE_AXIS);
        _addFolderButton = new JButton(I18n.getString("preferences.button.addfolder")); //$NON-NLS-1$
        _addFolderButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_addFolderButton);
        _deleteFolderButton = new JButton(I18n.getString("preferences.button.deletefolder")); //$NON-NLS-1$
        // Starts disabled because nothing is selected yet; valueChanged enables it only for a
        // non-fixed row.
        _deleteFolderButton.setEnabled(false);
        _deleteFolderButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_deleteFolderButton);
        folderButtonsBox.add(Box.createHorizontalGlue());
        folderButtonsBox.add(_addFolderButton);
        folderButtonsBox.add(Box.createRigidArea(new Dimension(3, 0)));
        folderButtonsBox.add(_deleteFolderButton);
        indexFoldersBox.add(indexFoldersLabelBox);
        indexFoldersBox.add(Box.createRigidArea(new Dimension(0, 6)));
        indexFoldersBox.add(folderListBox);
        indexFoldersBox.add(Box.createRigidArea(new Dimension(0, 3)));
        indexFoldersBox.add(folderButtonsBox);

        // Put the relaunch settings under a titled border
        serversBox.add(arcIMSBox);
        serversBox.add(Box.createRigidArea(new Dimension(0, 10)));
        serversBox.add(threddsBox);
        serversBox.add(Box.createRigidArea(new Dimension(0, 10)));
        serversBox.add(welcomeBox);
        serversBox.add(Box.createRigidArea(new Dimension(0, 10)));
        serversBox.add(readServersBox);
        serversBox.add(Box.createRigidArea(new Dimension(0, 10)));
        serversBox.add(memoryBox);
        serversBox.add(Box.createRigidArea(new Dimension(0, 12)));
        serversBox.add(indexFoldersBox);
        // Wraps the relaunch group in a line border padded by 4 pixels on each side, titled in the
        // look and feel's dark shadow colour.
        serversBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createLineBorder(UIManager.getColor("controlDkShadow")), BorderFactory //$NON-NLS-1$
                .createEmptyBorder(4, 4, 4, 4)), I18n.getString("preferences.label.relaunch"), TitledBorder.DEFAULT_JUSTIFICATION, //$NON-NLS-1$
                TitledBorder.DEFAULT_POSITION, UIManager.getFont("TitledBorder.font"), UIManager //$NON-NLS-1$
                        .getColor("controlDkShadow"))); //$NON-NLS-1$

        add(unitsBox);
        // The 500-pixel width of this spacer also raises the panel's preferred width to at least
        // 500.
        add(Box.createRigidArea(new Dimension(500, 10)));
        add(projectionBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(_mapBackgroundEditor);
        if(lookAndFeelBox != null) {
            add(Box.createRigidArea(new Dimension(0, 10)));
            add(lookAndFeelBox);
        }
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(proxyBox);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(serversBox);
        add(ComponentUtils.createVerticalSuperGlue());
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(ComponentUtils.createSeparator(JSeparator.HORIZONTAL));
    }

    /**
     * Builds a new preferences object from the current widget states; pass-through values come
     * from the fields cached by the constructor.
     */
    public SciVizPreferences getPreferences() {
        // Transform the folders to index.
        File[] foldersToIndex = new File[_indexFolders.size() - _fixedFolderCount];
        for(int i = _fixedFolderCount; i < _indexFolders.size(); ++i) {
            foldersToIndex[i-_fixedFolderCount] = (File) _indexFolders.get(i);
        }
        
        // The proxy stays null when the checkbox is cleared, even if the host and port fields
        // still hold text.
        ProxyHost proxy = null;
        if(_enableProxyButton.isSelected()) {
            proxy = new ProxyHost(_proxyHostField.getText(), _proxyPortField.getValue());
        }

        // Arguments are positional and must stay in the order the SciVizPreferences constructor
        // expects.
        return new SciVizPreferences(//
                _lookAndFeelMenu == null || _lookAndFeelMenu.getSelectedItem() == null ? UIManager.getLookAndFeel().getClass().getName()
                        : ((LookAndFeelItem) _lookAndFeelMenu.getSelectedItem()).getClassName(), //
                (Projection) _projectionMenu.getSelectedItem(), //
                _mapBackgroundEditor.getColor(), //
                (LinearUnit) _unitsMenu.getSelectedItem(), //
                _threddsEnabledCheckbox.isSelected(), //
                _threddsPrefs, //
                foldersToIndex, //
                LicenseManager.getInstance().getLicenseKey().getLicenseType() == LicenseKey.TRIAL ? true : _arcIMSEnabledCheckbox.isSelected(), //
                (Platform.MemorySize) _memorySizeMenu.getSelectedItem(), //
                _arcIMSServers, //
                _wmsServers, //
                _welcomeWindowCheckbox.isSelected(), //
                _bpDownloadEnabled, //
                proxy, //
                _readServersCheckbox.isSelected() //
                );
    }

    /**
     * Dispatches on the event source, because the add button, the delete button and the proxy
     * checkbox all share this listener.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == _addFolderButton) {
            File folderToAdd = AbstractFileManager.getInstance().getFile(//
                    I18n.getString("preferences.dialog.selectfolder.title"), //$NON-NLS-1$
                    AbstractFileManager.ACCEPT_DIRECTORIES);
            // A null result means no folder was chosen, and the list is left unchanged.
            if(folderToAdd != null) {
                // Prevent the user from selecting a folder under the application
                // data folder.
                File applicationDataDirectory = AbstractFileManager.getInstance().getApplicationDataDirectory();
                // Rejects any path whose text starts with the application data folder's path,
                // which also covers that folder itself.
                if(applicationDataDirectory != null && folderToAdd.getPath().startsWith(applicationDataDirectory.getPath())) {
                    WindowManager.getInstance().showMessageDialog(//
                            I18n.getString("preferences.dialog.indatafolder.message"), //$NON-NLS-1$
                            I18n.getString("preferences.dialog.indatafolder.title"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // Appends at the end, after any fixed rows, without checking whether the
                    // folder is already listed.
                    _indexFolders.add(folderToAdd);
                }
            }
        } else if(e.getSource() == _deleteFolderButton) {
            // The delete button is enabled only while a row at or after _fixedFolderCount is
            // selected, so this index always points at a saved folder.
            _indexFolders.remove(_folderList.getSelectedIndex());
        } else if(e.getSource() == _enableProxyButton) {
            // Keeps the host and port fields editable only while the proxy checkbox is selected.
            _proxyHostField.setEnabled(_enableProxyButton.isSelected());
            _proxyPortField.setEnabled(_enableProxyButton.isSelected());
        }
    }

    /* Implementation of ListSelectionListener */
    public void valueChanged(ListSelectionEvent e) {
        // When the selection is cleared the selected index is -1, which is below any count of 0 or
        // more, so the button is disabled. Fixed rows also disable it.
        _deleteFolderButton.setEnabled(_folderList.getSelectedIndex() >= _fixedFolderCount);
    }
    
    /**
     * Greys out the fixed rows so they look different from removable ones; it reads
     * _fixedFolderCount from the enclosing panel.
     */
    private final class FolderListCellRenderer extends DefaultListCellRenderer {
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // DefaultListCellRenderer returns itself, so the setForeground below changes the
            // returned component after the default colours are applied.
            Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The fixed folders can't be removed, so they are shown as inactive.
            if(index < _fixedFolderCount) {
                setForeground(UIManager.getColor("textInactiveText")); //$NON-NLS-1$
            }
            return result;
        }
    }
}
