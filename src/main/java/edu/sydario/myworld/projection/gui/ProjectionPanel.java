/*
 * Holds the projection editor tabs in a tabbed pane and exposes the selected tab's projection as
 * its own. A single ChangeSupport is kept registered as a listener on whichever tab is selected,
 * and it moves from tab to tab when the selection changes, so it receives both edits in the
 * visible tab and tab switches. The static dialog helper builds such a panel, ties its OK button
 * to isComplete, and returns the projection only when OK is pressed.
 */
package edu.sydario.myworld.projection.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.SPCS;
import edu.sydario.myworld.projection.UTM;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProjectionPanel extends SimpleComponent implements ChangeListener {

    /*-------------------------------------------------------------*
     * Class methods
     *-------------------------------------------------------------*/

    public static Projection showProjectionEditorDialog(String title, ProjectionEditorPanel[] panels, boolean allowNull) {
        // OK is enabled only while isComplete holds, and this is re-checked on every change from
        // the panel; with allowNull true it stays enabled even when the current tab yields no
        // projection.
        final ProjectionPanel editorPanel = new ProjectionPanel(panels, allowNull);
        final JButton okButton = new JButton(I18n.getString("dialog.button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WindowManager.getInstance().returnFromDialog(okButton);
            }
        });
        okButton.setEnabled(editorPanel.isComplete());
        editorPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                okButton.setEnabled(editorPanel.isComplete());
            }
        });
        // The OK button is option 0 and Cancel is option 1, so a result of 0 means OK; Cancel or
        // closing the dialog yields another value, and the method then returns null.
        int result = WindowManager.getInstance().showOptionDialog(editorPanel,
                                                                  title,
                                                                  JOptionPane.DEFAULT_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE,
                                                                  null,
                                                                  new Object[]{
                                                                      okButton,
                                                                      I18n.getString("dialog.button.cancel")
                                                                  },
                                                                  okButton);
        return result == 0 ? editorPanel.getProjection() : null;
    }

    /*-------------------------------------------------------------*
     * Instance Variables
     *-------------------------------------------------------------*/

    private JTabbedPane _tabbedPane;
    private ProjectionEditorPanel _currentEditorPanel;
    private boolean _allowNull;
    /**
     * It is added as a listener to the selected editor panel only, so edits in hidden tabs never
     * reach it.
     */
    private ChangeSupport _changeSupport = new ChangeSupport(this);

    /*-------------------------------------------------------------*
     * Constructors
     *-------------------------------------------------------------*/

    public ProjectionPanel(boolean allowNull) {
        this((Projection) null, allowNull);
    }

    public ProjectionPanel(Projection projection, boolean allowNull) {
        // Tabs are added in a fixed order: standard at index 0, state plane at 1 and UTM at 2; the
        // index checks below rely on this order.
        this(new ProjectionEditorPanel[]{
                 new StandardProjectionEditorPanel(projection, allowNull),
                 new StatePlaneProjectionEditorPanel(projection, allowNull),
                 new UTMProjectionEditorPanel(projection, allowNull)
             },
             allowNull);
        // Selecting tab 1 or 2 runs stateChanged, which moves the relay listener to that tab; any
        // other projection, or null, leaves the standard tab selected.
        if (projection != null) {
            if (SPCS.isStatePlane(projection)) {
                _tabbedPane.setSelectedIndex(1);
            } else if (UTM.isUTM(projection)) {
                _tabbedPane.setSelectedIndex(2);
            }
        }
    }

    /**
     * Panels must contain at least one entry, since the first added tab becomes selected and is
     * cast and used right away.
     */
    ProjectionPanel(ProjectionEditorPanel[] panels, boolean allowNull) {
        _tabbedPane = new JTabbedPane();
        _allowNull = allowNull;
        for (int i = 0; i < panels.length; i++) {
            _tabbedPane.addTab(panels[i].getTitle(), panels[i]);
        }

        _currentEditorPanel = (ProjectionEditorPanel) _tabbedPane.getSelectedComponent();
        _currentEditorPanel.addChangeListener(_changeSupport);

        add(_tabbedPane, BorderLayout.CENTER);

        // Added only after the tabs exist, so adding them does not call stateChanged; for that
        // reason the first panel's hookup is done by hand above.
        _tabbedPane.addChangeListener(this);
    }

    /*-------------------------------------------------------------*
     * Public methods
     *-------------------------------------------------------------*/

    public void selectEditorPanel(String title) {
        // Looks the tab up by its displayed title, so the argument must match a getTitle value
        // exactly.
        int index = _tabbedPane.indexOfTab(title);
        if (index >= 0) {
            _tabbedPane.setSelectedIndex(index);
        } else {
            throw new IllegalArgumentException("tab '" + title + "' not found");
        }
    }

    public boolean isComplete() {
        // With allowNull, any state counts as complete; otherwise the selected tab must currently
        // produce a non-null projection.
        return _allowNull || _currentEditorPanel.getProjection() != null;
    }

    public Projection getProjection() {
        return _currentEditorPanel.getProjection();
    }

    public int getTabPlacement() {
        return _tabbedPane.getTabPlacement();
    }

    public void setTabPlacement(int tabPlacement) {
        _tabbedPane.setTabPlacement(tabPlacement);
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeListener(listener);
    }

    /*-------------------------------------------------------------*
     * ChangeListener implementation
     *-------------------------------------------------------------*/

    public void stateChanged(ChangeEvent e) {
        // Unhook the previous panel first so it stops feeding events once it is hidden; the null
        // checks cover a pane with no selection.
        if (_currentEditorPanel != null) {
            _currentEditorPanel.removeChangeListener(_changeSupport);
        }

        _currentEditorPanel = (ProjectionEditorPanel) _tabbedPane.getSelectedComponent();

        if (_currentEditorPanel != null) {
            _currentEditorPanel.addChangeListener(_changeSupport);
        }

        // Fired even without edits, because switching tabs changes which panel getProjection
        // reads.
        _changeSupport.fireChange();
    }

}
