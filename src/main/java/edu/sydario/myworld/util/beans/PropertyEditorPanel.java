/*
 * Builds an editing form for any JavaBean by introspecting its properties and keeping the bean and
 * the editors in sync in both directions. The constructor gets one PropertyEditor per property
 * that has both a getter and a setter and a non-null current value, registers this panel as its
 * listener, and wraps it in a painted, drop-down or text view chosen by what the editor supports.
 * The panel also tries to register itself on the bean through a public addPropertyChangeListener
 * method. propertyChange then sends editor edits to the bean's setter, and sends bean-reported
 * changes back to the matching editor.
 */
package edu.sydario.myworld.util.beans;

import edu.sydario.myworld.util.ComponentUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Adds the properties of a JavaBean to a JPanel so they can be edited by the
 * user.
 *
 */
public class PropertyEditorPanel extends JPanel
        implements PropertyChangeListener {

    /**
     * The bean passed to the constructor, read through getters and written through setters by
     * reflection.
     */
    private Object _bean;

    /**
     * Descriptor order sets the index used by the three parallel arrays below.
     */
    private PropertyDescriptor[] _properties;

    /**
     * Null for skipped properties, but it can be set with no view when the value was null or no
     * view type fits.
     */
    private PropertyEditor[] _editors;

    /**
     * Last value known on both sides. It holds the getter's result and then later edits or
     * bean-reported values.
     */
    private Object[] _values;

    /**
     * Null for every property that got no row in the panel.
     */
    private Component[] _views;


    /**
     * Constructs a property panel that allows the user to edit properties
     * of a Java Bean.
     *
     * @param target The bean whose properties are to be edited.
     */
    public PropertyEditorPanel( Object target ) {
        super();
        _bean = target;

        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );

        try {
            BeanInfo beanInfo = Introspector.getBeanInfo( _bean.getClass() );
            _properties = beanInfo.getPropertyDescriptors();
            _editors = new PropertyEditor[ _properties.length ];
            _values = new Object[ _properties.length ];
            _views = new Component[ _properties.length ];
            // Indexed like the descriptors, so skipped properties leave null entries.
            JLabel[] labels = new JLabel[ _properties.length ];

            for (int i = 0; i < _properties.length; i++) {
                Method getMethod = _properties[i].getReadMethod();
                Method setMethod = _properties[i].getWriteMethod();
                // Read-only and write-only properties are skipped, because a row needs both
                // reading the value and writing edits back.
                if (getMethod == null || setMethod == null) {
                    continue;
                }
                try {
                    // The cast passes a null argument array, which Method.invoke accepts for a
                    // method with no parameters.
                    _values[i] = getMethod.invoke( _bean, (Object[]) null );
                    Class editorClass = _properties[i].getPropertyEditorClass();
                    if (editorClass != null) {
                        try {
                            // If the descriptor's editor class can't be instantiated, the failure
                            // is swallowed and the lookup below is used instead.
                            _editors[i] = (PropertyEditor) editorClass.newInstance();
                        } catch (Exception ex) {
                        }
                    }
                    if (_editors[i] == null) {
                        _editors[i] = PropertyEditorManager.findEditor( _properties[i].getPropertyType() );
                    }

                    // A null current value gives no row, because the editor needs a value to show.
                    if (_editors[i] != null && _values[i] != null) {
                        _editors[i].setValue( _values[i] );
                        _editors[i].addPropertyChangeListener( this );
                        // The checks run in order: a paintable editor with a custom editor wins
                        // over tags, and tags win over plain text.
                        if (_editors[i].isPaintable() && _editors[i].supportsCustomEditor()) {
                            _views[i] = new PropertyPanel( _editors[i] );
                        } else if (_editors[i].getTags() != null) {
                            _views[i] = new PropertySelector( _editors[i] );
                        } else if (_editors[i].getAsText() != null) {
                            _views[i] = new PropertyText( _editors[i] );
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } catch (Exception ex) {
                    // Any failure in reading, creating an editor or building a view drops just
                    // this property.
                    continue;
                }

                // Add a label for the property.
                labels[i] = new JLabel( _properties[i].getDisplayName() + ":" );

                // Each row holds the label, a 6-pixel gap, the view and trailing glue. A 10-pixel
                // gap separates it from the next row.
                Box box = new Box( BoxLayout.LINE_AXIS );
                box.add( labels[i] );
                box.add( Box.createRigidArea( new Dimension( 6, 0 ) ) );
                box.add( _views[i] );
                box.add( Box.createHorizontalGlue() );
                add( box );
                add( Box.createRigidArea( new Dimension( 0, 10 ) ) );
            }

            // Listen for changes to the bean.
            try {
                Class[] parameterTypes = new Class[ 1 ];
                parameterTypes[0] = PropertyChangeListener.class;

                // getMethod finds only public methods. A bean without one raises
                // NoSuchMethodException, and the panel then only pushes edits.
                Method addListener = _bean.getClass().getMethod(
                        "addPropertyChangeListener", parameterTypes );
                Object[] arguments = new Object[ 1 ];
                arguments[0] = this;
                addListener.invoke( _bean, arguments );
            } catch( NoSuchMethodException nsme ) {
                // Simply proceed without listening for bean events.
            } catch( Exception ex ) {
                ex.printStackTrace();
            }
        } catch (IntrospectionException ex) {
            ex.printStackTrace();
        }

        // Added after all rows, and also when introspection failed and there are no rows.
        add( ComponentUtils.createVerticalSuperGlue() );
    }


    /**
     * Handles a change reported either by one of the property editors, in
     * which case the new value is written to the bean, or by the bean
     * itself, in which case the matching editor is updated.
     *
     * @param event The description of the change.
     */
    public void propertyChange( PropertyChangeEvent event ) {
        if (event.getSource() instanceof PropertyEditor) {
            PropertyEditor editor = (PropertyEditor) event.getSource();
            for (int i = 0; i < _editors.length; i++) {
                // Editors are matched by identity to find the property index.
                if (_editors[i] == editor) {
                    Object oldValue = _values[i];
                    // The new value is stored before the setter runs. If the bean then echoes the
                    // change, the event carries an equal value, and the equality check below keeps
                    // it from being pushed back into the editor.
                    _values[i] = editor.getValue();
                    Method setMethod = _properties[i].getWriteMethod();
                    try {
                        Object[] arguments = new Object[ 1 ];
                        arguments[0] = _values[i];
                        // If the setter fails, the previous value is restored in _values[i] and
                        // the editor.
                        setMethod.invoke( _bean, arguments );
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        _values[i] = oldValue;
                        editor.setValue( oldValue );
                    }
                    break;
                }
            }
        } else {
            // Bean events are matched by property name. An event with a name that matches no
            // descriptor is ignored.
            for (int i = 0; i < _properties.length; i++) {
                if (_properties[i].getName().equals( event.getPropertyName() )) {
                    Object newValue = event.getNewValue();
                    // A null-safe inequality. For example, a null new value over a stored null
                    // does nothing, while 5 over a stored 4 updates the editor and the stored
                    // value.
                    if (newValue == null ? _values[i] != null : !newValue.equals( _values[i] )) {
                        if (_editors[i] != null) {
                            _editors[i].setValue( newValue );
                        }
                        _values[i] = newValue;
                    }
                    break;
                }
            }
        }
    }
}
