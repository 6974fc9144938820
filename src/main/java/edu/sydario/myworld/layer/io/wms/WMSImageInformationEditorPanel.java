/*
 * Layer information editor for a WMS image layer. It adds one settings tab holding either a
 * service editor, when the generator has a service, or a record editor. needsSaving compares the
 * edited object with the generator's current one. saveChanges pushes the edited object back
 * through setService or setRecord, which fire the generator's projection and image change events.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.gui.LayerInformationEditorPanel;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.util.I18n;

import javax.swing.BorderFactory;

public class WMSImageInformationEditorPanel
        extends LayerInformationEditorPanel {

    private WMSImageGenerator _generator;

    private WMSServiceEditorPanel _serviceEditor;
    private WMSRecordEditorPanel _recordEditor;

    public WMSImageInformationEditorPanel(ImageLayerView layerView,
                                          WMSImageGenerator generator) {
        super(layerView, true);

        _generator = generator;

        WMSService service = _generator.getService();
        if (service != null) {
            // Edits a clone, so the live service stays unchanged until saveChanges.
            _serviceEditor = new WMSServiceEditorPanel((WMSService)service.clone());
            _serviceEditor.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
            _recordEditor = null;
            addTab(I18n.getString("layer.wms.dialog.editinfo.tab.settings"),
                    _serviceEditor);
        } else {
            _serviceEditor = null;
            // Record-only generators, such as those read from an old-format file, are edited
            // through this branch.
            _recordEditor = new WMSRecordEditorPanel(_generator.getRecord());
            _recordEditor.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
            addTab(I18n.getString("layer.wms.dialog.editinfo.tab.settings"),
                    _recordEditor);
        }
    }

    public boolean needsSaving() {
        if (super.needsSaving()) {
            return true;
        } else {
            if (_serviceEditor != null) {
                // Depends on WMSService.equals to detect edits.
                return !_generator.getService().equals(
                        _serviceEditor.getService());
            } else if (_recordEditor != null) {
                return !_generator.getRecord().equals(
                        _recordEditor.getRecord());
            }

            return false;
        }
    }

    public void saveChanges() {
        super.saveChanges();

        if (_serviceEditor != null) {
            // setService also replaces the generator's record with the new service's record.
            _generator.setService(_serviceEditor.getService());
        } else if (_recordEditor != null) {
            _generator.setRecord(_recordEditor.getRecord());
        }
    }
}
