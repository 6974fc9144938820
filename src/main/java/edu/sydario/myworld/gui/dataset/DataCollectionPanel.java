/*
 * Lets the user narrow what a DataCollection loads, by field, by geographic envelope and by time
 * window, and then opens the result as a map layer. Each of the three kinds of selection gets its
 * own tab, but only when the collection reports that it supports it. The tabbed pane tells
 * stateChanged which tab is selected. This panel then listens to that tab's own changes and
 * enables Open only while that tab reports it is complete. On Open, the selections from every tab
 * are combined into one LayerInputMethod. The map is checked for a layer that already uses the
 * same file, and the new layer is added to the map's layer list.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.TimeWindow;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class DataCollectionPanel extends JPanel
    implements ActionListener,
        ChangeListener
{
    /**
     * Queried once in the constructor for the supported selections and their starting values, and
     * again on Open to build the input method from the user's choices.
     */
    private DataCollection _collection;
    /**
     * Its view model receives the opened layer. It is also handed to the envelope tab, which
     * offers the map's selections as containers.
     */
    private LayerContainer _map;

    private JTabbedPane _tabbedPane;

    private FieldDataSelectionPanel _fieldPanel;
    private EnvelopeDataSelectionPanel _envelopePanel;
    private TimeWindowDataSelectionPanel _timeWindowPanel;
    /**
     * The tab this panel is listening to, and whose isComplete alone decides whether Open is
     * enabled; it is null while no tab is selected.
     */
    private DataSelectionPanel _currentPanel;

    private JButton _openButton;
    private JButton _cancelButton;


    
    public DataCollectionPanel(DataCollection collection, LayerContainer container)
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        _collection = collection;
        _map = container;
        
        Box titleBox = new Box(BoxLayout.LINE_AXIS);
        JLabel titleLabel = new JLabel(I18n.getString("collection.label.collection"));
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        JLabel nameLabel = new JLabel(collection.getCollectionName(), 
            collection.getCollectionIcon(), SwingConstants.LEFT);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.PLAIN));
        titleBox.add(Box.createRigidArea(new Dimension(4, 0)));
        titleBox.add(titleLabel);
        titleBox.add(Box.createRigidArea(new Dimension(4, 0)));
        titleBox.add(nameLabel);
        titleBox.add(Box.createHorizontalGlue());
        
        _currentPanel = null;
        _tabbedPane = new JTabbedPane();
        // Registered before any tab is added, so the selection of the first added tab already
        // reaches stateChanged and sets _currentPanel.
        _tabbedPane.addChangeListener(this);

        Box buttonBox = new Box(BoxLayout.LINE_AXIS);
        
        _openButton = new JButton(I18n.getString("collection.button.openlayer"));
        // Disabled at start; only updateButtons turns it on.
        _openButton.setEnabled(false);
        _openButton.addAncestorListener(ComponentUtils.DEFAULT_BUTTON_ANCESTOR_LISTENER);
        _openButton.addActionListener(this);
        _cancelButton = new JButton(I18n.getString("dialog.button.cancel"));
        _cancelButton.addActionListener(this);

        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(_openButton);
        buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
        buttonBox.add(_cancelButton);


        add(titleBox);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_tabbedPane);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(Box.createVerticalGlue());
        add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
        add(Box.createRigidArea(new Dimension(0, 8)));
        add(buttonBox);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Each optional tab follows one pattern: read the starting value from the collection, and
        // on IOException report it and fall back to an empty or default value, so the tab still
        // appears.
        if (_collection.isFieldSelectionSupported()) {
            FieldInformation[] fieldInformation;
            try {
                fieldInformation = _collection.getFieldInformation();
            } catch (IOException ex) {
                ErrorReporter.getInstance().reportFileReadException(
                    I18n.getString("error.action.reading.collection"), 
                    _collection.toString(), ex);
                // With an empty array the field tab is shown but offers no fields to pick.
                fieldInformation = new FieldInformation[0];
            }
            _fieldPanel = new FieldDataSelectionPanel(fieldInformation);
            _tabbedPane.add(_fieldPanel, I18n.getString("collection.select.field.tab"));
        } else {
            _fieldPanel = null;
        }

        if (_collection.isEnvelopeSelectionSupported()) {
            LatLonRect extents;
            try {
                extents = _collection.getExtents();
            } catch (IOException ex) {
                ErrorReporter.getInstance().reportFileReadException(
                    I18n.getString("error.action.reading.collection"), 
                    _collection.toString(), ex);
                extents = new LatLonRect.Float();
            }
            _envelopePanel = new EnvelopeDataSelectionPanel(extents, container);
            _tabbedPane.add(_envelopePanel, I18n.getString("collection.select.envelope.tab"));
        } else {
            _envelopePanel = null;
        }

        if (_collection.isTimeWindowSelectionSupported()) {
            TimeWindow window;
            try {
                window = _collection.getWindow();
            } catch (IOException ex) {
                ErrorReporter.getInstance().reportFileReadException(
                    I18n.getString("error.action.reading.collection"), 
                    _collection.toString(), ex);
                window = new TimeWindow();
            }
            _timeWindowPanel = new TimeWindowDataSelectionPanel(window);
            _tabbedPane.add(_timeWindowPanel, I18n.getString("collection.select.window.tab"));
        } else {
            _timeWindowPanel = null;
        }
        
        // make sure that the preferred size is less than some arbitrary amount
        Dimension preferredSize = getPreferredSize();
        // Only the height is capped; the width is kept. For example, a preferred size of 500×900
        // becomes 500×700, and 500×400 stays unchanged.
        setPreferredSize(new Dimension(preferredSize.width, Math.min(preferredSize.height, 700)));
    }
    
    
    
    /* GET LAYER INPUT METHOD */
    
    
    public LayerInputMethod getLayerInputMethod()
        throws IOException
    {
        // Gathers from every tab that exists, not only the selected one. A null argument means the
        // collection did not offer that kind of selection. IOException from the collection passes
        // to the caller.
        IntegerCollection fields = null;
        if (_fieldPanel != null) {
            fields = _fieldPanel.getFieldIndices();
        }
        Envelope envelope = null;
        if (_envelopePanel != null) {
            envelope = _envelopePanel.getEnvelope();
        }
        TimeWindow timeWindow = null;
        if (_timeWindowPanel != null) {
            timeWindow = _timeWindowPanel.getTimeWindow();
        }
        return _collection.getLayerInputMethod(fields, envelope, timeWindow);
    }
    


    /* UPDATE BUTTONS */
    
    
    private void updateButtons()
    {
        // Open needs a selected tab and that tab's own approval; the other tabs are not consulted.
        _openButton.setEnabled(_currentPanel != null && _currentPanel.isComplete());
    }
    
    


    /* ACTION PERFORMED */


    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == _openButton) {
            // The window closes before anything is loaded, so it is already gone if loading fails
            // or the user declines the duplicate prompt.
            WindowManager.getInstance().getFrameAncestor(this).close();
            try {
                // The finally block restores the cursor on every path out of this try, including
                // the early return.
                WindowManager.getInstance().useWaitCursor();
                LayerViewList mapViews = _map.getModel();
                LayerInputMethod inputMethod = getLayerInputMethod();
                LayerDataFile file = inputMethod.getFile();
                // An input method with no file skips the duplicate check entirely.
                if (file != null) {
                    // check to make sure the layer doesn't already exist in the
                    // map - if it does, ask the user if he/she still wants it
                    for (int i = 0; i < mapViews.getSize(); i++) {
                        Layer layer = mapViews.getView(i).getLayer();
                        // Layers are matched by file equality. Each matching layer raises its own
                        // prompt, and declining any one of them abandons the whole open.
                        if (file.equals(layer.getInputMethod().getFile())) {
                            if (WindowManager.getInstance().showConfirmDialog(
                                I18n.getString("map.dialog.duplicatelayer.message", layer),
                                I18n.getString("map.dialog.duplicatelayer.title"),
                                JOptionPane.OK_CANCEL_OPTION, 
                                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
                            {
                                return;
                            }
                        }
                    }
                }
                Layer layer = LayerFactory.getLayer(inputMethod);
                // A null layer from the factory adds nothing and reports nothing.
                if (layer != null) {
                    mapViews.getLayers().add(layer);
                }
            } catch (IOException ex) {
                // Covers failures both from building the input method and from creating the layer.
                ErrorReporter.getInstance().reportSeriousException(
                    I18n.getString("error.action.reading.collection"), ex);
            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }
        else if (e.getSource() == _cancelButton) {
            WindowManager.getInstance().getFrameAncestor(this).close();        
        }
    }
    
    
    
    /* CHANGE PERFORMED */


    public void stateChanged(ChangeEvent e)
    {
        // On a tab switch the listener moves from the old panel to the new one, so changes in
        // hidden tabs no longer affect Open.
        if (e.getSource() == _tabbedPane) {
            if (_currentPanel != null) {
                _currentPanel.removeChangeListener(this);
            }
            // The cast holds because only DataSelectionPanel subclasses are ever added as tabs.
            _currentPanel = (DataSelectionPanel) _tabbedPane.getSelectedComponent();
            if (_currentPanel != null) {
                _currentPanel.addChangeListener(this);
            }
        }
        // Reached both for tab switches and for change events fired by the selected panel, whose
        // source is not the tabbed pane.
        updateButtons();
    }
    
    




}
