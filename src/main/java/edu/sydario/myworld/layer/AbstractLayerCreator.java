/*
 * Builds the shared top part of a layer creator panel as a vertical Box. It holds a header label
 * with the creator name and icon, a smaller instructions label, and a labelled text field for the
 * layer name, separated by 10 pixel gaps. Subclasses fill in the header through setCreatorName and
 * setCreatorIcon and read the entered name through getLayerName. Edits in the name field are
 * forwarded to the ChangeSupport, so change listeners added here hear about them, and the panel
 * itself serves as the editor component.
 */
package edu.sydario.myworld.layer;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * An abstract base class for building layer creator implementations.
 * It provides functionality to display the creator icon and name at
 * the top, a common instructions label, and a text field where you
 * can enter the layer name.
 *
 * @see edu.sydario.myworld.layer.LayerCreator
 */
public abstract class AbstractLayerCreator extends Box implements LayerCreator
{
    /**
     * Also handed to the name field's document listener, which routes text edits to these change
     * listeners.
     */
    protected final ChangeSupport _changeSupport = new ChangeSupport(this);

    /**
     * Start as empty and null, so the header built in the constructor shows the localized type
     * label with an empty name and no icon until a subclass sets them.
     */
    private String _name = "";
    private Icon _icon = null;

    private JLabel _creatorNameLabel;
    private JTextField _layerNameField;
    
    public AbstractLayerCreator()
    {
        super(BoxLayout.Y_AXIS);

        Box headerField = new Box(BoxLayout.LINE_AXIS);
        _creatorNameLabel = new JLabel(I18n.getString("layer.creator.label.type", _name), _icon, SwingConstants.LEFT);
        headerField.add(_creatorNameLabel);
        headerField.add(Box.createHorizontalGlue());

        Box topField = new Box(BoxLayout.Y_AXIS);

        // name instructions
        Box nameInstructionsField = new Box(BoxLayout.LINE_AXIS);
        JLabel nameInstructionsLabel = new JLabel(I18n.getString("layer.creator.label.nameinstructions"));
        ComponentUtils.reduceFontsize(nameInstructionsLabel);
        nameInstructionsField.add(nameInstructionsLabel);
        nameInstructionsField.add(Box.createHorizontalGlue());

        // layer name field
        Box layerNameField = new Box(BoxLayout.LINE_AXIS);
        JLabel layerNameLabel = new JLabel(I18n.getString("layer.creator.label.name"));
        _layerNameField = new JTextField(I18n.getString("layer.creator.defaultname"));
        layerNameLabel.setLabelFor(_layerNameField);
        // Caps the maximum height at the preferred height, so the vertical layout cannot stretch
        // the text field taller than one line; its width may still grow.
        _layerNameField.setMaximumSize(new Dimension(_layerNameField.getMaximumSize().width, _layerNameField.getPreferredSize().height));
        _layerNameField.getDocument().addDocumentListener(new DocumentChangeListener(_layerNameField, _changeSupport));
        layerNameField.add(layerNameLabel);
        layerNameField.add(Box.createRigidArea(new Dimension(6,0)));
        layerNameField.add(_layerNameField);
        layerNameField.add(Box.createHorizontalGlue());

        topField.add(nameInstructionsField);
        topField.add(Box.createRigidArea(new Dimension(0, 10)));        
        topField.add(layerNameField);

        add(headerField);
        add(Box.createRigidArea(new Dimension(0,10)));                
        add(topField);
        add(Box.createRigidArea(new Dimension(0,10)));                
    }

    protected void setCreatorName(final String name)
    {
        _name = name;
        // The label text is rebuilt from the same localized pattern the constructor uses.
        _creatorNameLabel.setText(I18n.getString("layer.creator.label.type", _name));
    }

    protected void setCreatorIcon(final Icon icon)
    {
        _icon = icon;
        _creatorNameLabel.setIcon(_icon);
    }

    protected String getLayerName()
    {
        final String name = _layerNameField.getText();
        // An empty field yields null instead of an empty string; text made only of spaces is
        // returned as it is.
        return name.length() > 0 ? name : null;
    }
        
    ////////////////////////////////////////////////////////////////////////////
    // edu.sydario.myworld.layer.LayerCreator implementation

    public String getCreatorName()
    {
        return _name;
    }
    
    public Icon getCreatorIcon()
    {
        return _icon;
    }

    public JComponent getEditorComponent()
    {
        return this;
    }

    // -------- change listener support --------

    public void addChangeListener(final ChangeListener listener)
    {
        _changeSupport.addListener(listener);
    }

    public void removeChangeListener(final ChangeListener listener)
    {
        _changeSupport.removeListener(listener);
    }
}
