/*
 * Defines a two-argument analysis that copies summarized field values from a selection in one
 * layer into new fields of another layer. The constructor sets labels and filters.
 * getOperationPanel passes the chosen selection and target layer to a CopyValuesOperationPanel.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class CopyValuesOperation extends BinaryAnalysisOperation {
    public CopyValuesOperation() {
        setIcon(ImageFactory.getImageIcon("analysis/CopyValues24.gif"));
        setFirstArgumentLabel(I18n.getString("createfield.copyvalues.label.source"));
        // The source must be a selection on a FeatureDatabaseLayer, as the worker reads map
        // features and field information from it.
        setFirstArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return obj instanceof SelectionSource &&
                    ((SelectionSource)obj).getLayer() instanceof FeatureDatabaseLayer;
            }
        });

        setSecondArgumentLabel(I18n.getString("createfield.copyvalues.label.target"));
        // The target is a whole layer, not a selection, and it must differ from the source's
        // layer; before a source is chosen, any FeatureDatabaseLayer passes.
        setSecondArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return obj instanceof FeatureDatabaseLayer && (getFirstArgument() == null || obj != ((SelectionSource)getFirstArgument()).getLayer());
            }
        });
    }

    public AnalysisOperationPanel getOperationPanel() {
        return
            new CopyValuesOperationPanel((SelectionSource)getFirstArgument(), (FeatureDatabaseLayer)getSecondArgument());
    }
}
