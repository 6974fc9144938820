/*
 * Shows a LayerImporter's editor in a dialog with import-collection, import-layer and cancel
 * buttons. While the dialog is open, a change listener keeps the buttons' visibility and enabled
 * state in step with the importer. Choosing the layer builds it on a ThreadedWorker with a
 * progress frame and inserts it at the top of the map's layer list. Choosing the collection opens
 * the importer's DataCollection in a floating DataCollectionPanel frame.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.dataset.DataCollectionPanel;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.io.DataCollection;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;
import edu.sydario.myworld.util.worker.WorkerProgressPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LayerImportAction is an Action for a LayerImporter
 */

public class LayerImportAction extends AbstractAction {
    private MapComponent _map;
    private LayerImporter _importer;

    public LayerImportAction(MapComponent map, LayerImporter importer) {
        // The action's label and icon come from the importer, so one class serves every importer.
        super(importer.getActionName(), importer.getIcon());
        _map = map;
        _importer = importer;
    }

    public void actionPerformed(ActionEvent e) {
        // The buttons themselves go into the dialog's options array. Each one calls
        // returnFromDialog with itself so that the dialog returns that button's index.
        final JButton importLayerButton = new JButton(I18n.getString("layer.importer.button.importlayer"));
        importLayerButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    WindowManager.getInstance().returnFromDialog(importLayerButton);
                }
            });
        importLayerButton.setEnabled(_importer.hasInputMethod());

        final JButton importCollectionButton = new JButton(I18n.getString("layer.importer.button.importcollection"));
        importCollectionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    WindowManager.getInstance().returnFromDialog(importCollectionButton);
                }
            });
        // The collection button is hidden for importers that never produce collections and
        // disabled until a collection is ready.
        importCollectionButton.setVisible(_importer.producesCollections());
        importCollectionButton.setEnabled(_importer.hasCollection());

        // Repeats the initial button setup each time the importer reports a change in its state.
        ChangeListener changeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    importLayerButton.setEnabled(_importer.hasInputMethod());
                    importCollectionButton.setVisible(_importer.producesCollections());
                    importCollectionButton.setEnabled(_importer.hasCollection());
                }
            };
        // Registered only while the dialog is showing and removed right after it returns, so the
        // importer keeps no reference to these buttons.
        _importer.addChangeListener(changeListener);

        // The option indices are 0 for the collection, 1 for the layer and 2 for cancel. The layer
        // button is the default.
        int option = WindowManager.getInstance().showOptionDialog(
                                                                  _importer.getEditorComponent(),
                                                                  _importer.getActionName(),
                                                                  JOptionPane.DEFAULT_OPTION,
                                                                  JOptionPane.PLAIN_MESSAGE,
                                                                  null,
                                                                  new Object[]{importCollectionButton,
                                                                               importLayerButton,
                                                                               I18n.getString("dialog.button.cancel")}, 
                                                                  importLayerButton);

        _importer.removeChangeListener(changeListener);
        // Index 1 is the import-layer button.
        if (option == 1) {
            final LayerInputMethod input = _importer.getLayerInputMethod();
            if (input != null) {
                // construct builds the layer inside the worker and reports progress through the
                // worker's status.
                Worker worker = new ThreadedWorker() {
                        public Object construct() {
                            return LayerFactory.getLayer(input, getStatus());
                        }
                    };

                worker.addCompletionListener(new WorkerCompletionListener() {
                        public void workerComplete(Worker completedWorker) {
                            Object ob = completedWorker.get();
                            // A null or non-Layer result, such as a failure, is ignored and the
                            // map is left unchanged.
                            if ((ob != null) && (ob instanceof Layer)) {
                                // Index 0 places the new layer at the front of the map's layer
                                // list.
                                _map.getModel().getLayers().add(0, (Layer)ob);
                            }
                        }
                    });

                OpaqueFrame workerFrame = WorkerProgressPanel.createFrame(I18n.getString("layer.importer.progress.title"),
                                                                          I18n.getString("layer.importer.progress.message", input.getLayerName()),
                                                                          worker);
                // The progress frame is shown before the worker starts, so progress is visible
                // from the beginning.
                WindowManager.getInstance().showFrame(workerFrame, WindowManager.CENTER);
                worker.start();
            }
        } else if (option == 0) {
            // The wait cursor covers fetching the collection. The finally block restores it even
            // if getDataCollection or building the frame throws.
            try {
                WindowManager.getInstance().useWaitCursor();
                DataCollection collection = _importer.getDataCollection();
                // A null collection closes the import with no message.
                if (collection != null) {

                    DataCollectionPanel collectionPanel = new DataCollectionPanel(collection, _map);
                    // The floating frame is parented to the frame that contains the map.
                    OpaqueFrame parent = WindowManager.getInstance().getFrameAncestor(_map);
                    OpaqueFrame importFrame = WindowManager.getInstance().createFloatingFrame(parent, collectionPanel,
                                                                                             I18n.getString("layer.importer.collection.frametitle"),
                                                                                             true, true);

                    WindowManager.getInstance().showFrame(importFrame, WindowManager.CENTER);

                }
            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }
    }
}
