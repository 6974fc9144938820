/*
 * Defines a two-argument analysis that measures, for each selected source feature, the distance to
 * the nearest selected target feature. The constructor sets the icon, labels and filters for both
 * arguments. getOperationPanel then hands the chosen pair to a ComputeDistanceOperationPanel,
 * which builds the worker.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.BinaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class ComputeDistanceOperation extends BinaryAnalysisOperation {
    public ComputeDistanceOperation() {
        setIcon(ImageFactory.getImageIcon("analysis/ComputeDistance24.gif"));
        setFirstArgumentLabel(I18n.getString("createfield.computedistance.label.source"));
        // Only selections whose layer is a FeatureDatabaseLayer are offered, because the worker
        // casts the layer to that type to read map features.
        setFirstArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return obj instanceof SelectionSource &&
                    ((SelectionSource)obj).getLayer() instanceof FeatureDatabaseLayer;
            }
        });
        setSecondArgumentLabel(I18n.getString("createfield.computedistance.label.target"));
        // The target uses the same rule as the source, so the same selection may be chosen for
        // both; the worker treats a record paired with itself as distance zero.
        setSecondArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return obj instanceof SelectionSource &&
                    ((SelectionSource)obj).getLayer() instanceof FeatureDatabaseLayer;
            }
        });
    }

    /**
     * Either argument may still be null here; the panel reports that through isSelectionValid
     * rather than failing.
     */
    public AnalysisOperationPanel getOperationPanel() {
        return new ComputeDistanceOperationPanel((SelectionSource)getFirstArgument(),
                                                 (SelectionSource)getSecondArgument());
    }
}
