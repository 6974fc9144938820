package edu.sydario.myworld.gui;

import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.LayerCreator;
import edu.sydario.myworld.layer.annotation.AnnotationLayerCreator;
import edu.sydario.myworld.layer.grid.GridLayerCreator;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayerCreator;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The new-layer dialog. It offers one tab per kind of layer: a shape layer of each shape type, a
 * grid layer and an annotation layer. Each tab is the editor of a LayerCreator, and the layer is
 * created by the creator of the selected tab.
 */
public class NewLayerPanel extends SimpleComponent implements ChangeListener {

    /**
     * Shows the new-layer dialog for the given map.
     *
     * @return the input method of the new layer, or null if the dialog was cancelled
     */
    public static LayerInputMethod getNewLayer(MapComponent map) {
        final NewLayerPanel panel = new NewLayerPanel(map);
        final JButton createButton = new JButton(I18n.getString("dialog.button.ok"));
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WindowManager.getInstance().returnFromDialog(createButton);
            }
        });
        // The button follows the selected creator: enabled only while it has what it needs.
        createButton.setEnabled(panel.getSelectedCreator().isComplete());
        panel._changeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                createButton.setEnabled(panel.getSelectedCreator().isComplete());
            }
        };
        int result = WindowManager.getInstance().showOptionDialog(panel,
                                                                  I18n.getString("toolbar.button.newlayer"),
                                                                  JOptionPane.DEFAULT_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE,
                                                                  null,
                                                                  new Object[]{
                                                                      createButton,
                                                                      I18n.getString("dialog.button.cancel")
                                                                  },
                                                                  createButton);
        // Index 0 is the create button; cancel and closing the dialog give anything else.
        return result == 0 ? panel.getSelectedCreator().createLayer() : null;
    }

    private final LayerCreator[] _creators;
    private final JTabbedPane _tabbedPane;
    private ChangeListener _changeListener;

    NewLayerPanel(MapComponent map) {
        _creators = new LayerCreator[] {
            new ShapeLayerCreator(ShapeType.POINT),
            new ShapeLayerCreator(ShapeType.POLYLINE),
            new ShapeLayerCreator(ShapeType.POLYGON),
            new ShapeLayerCreator(ShapeType.MULTIPOINT),
            new GridLayerCreator(),
            new AnnotationLayerCreator(map)
        };
        _tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        for (int i = 0; i < _creators.length; i++) {
            _creators[i].getEditorComponent().setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            _tabbedPane.addTab(_creators[i].getCreatorName(),
                               _creators[i].getCreatorIcon(),
                               _creators[i].getEditorComponent());
            _creators[i].addChangeListener(this);
        }
        _tabbedPane.addChangeListener(this);
        add(_tabbedPane, BorderLayout.CENTER);
    }

    LayerCreator getSelectedCreator() {
        return _creators[_tabbedPane.getSelectedIndex()];
    }

    /**
     * Passes on the changes of every creator and of the tab selection.
     */
    public void stateChanged(ChangeEvent e) {
        if (_changeListener != null) {
            _changeListener.stateChanged(e);
        }
    }
}
