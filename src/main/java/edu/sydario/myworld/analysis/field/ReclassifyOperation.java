package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * <code>ReclassifyOperation</code> is an implementation of
 * <code>UnaryAnalysisOperation</code> for reclassifying data
 * in a field into a smaller set of values or categories. The
 * operation accepts a database layer as input and classifies
 * a single field. All records are always used.
 */
public class ReclassifyOperation extends UnaryAnalysisOperation {
    /**
     * Constructs a new <code>ReclassifyOperation</code> and
     * sets its properties to be correct for the operation.
     */
    public ReclassifyOperation() {
        setIcon(ImageFactory.getImageIcon("analysis/Reclassify24.gif"));
        setArgumentLabel(I18n.getString("createfield.reclassify.label.source"));
        // Only database layers with at least one field are offered, since the panel needs a field
        // to classify.
        setArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return (obj instanceof DatabaseLayer) &&
                       (((DatabaseLayer)obj).getFieldCount() > 0);
            }
        });
    }

    /**
     * Returns a new result panel for this item. The panel is pre-set
     * to reflect the argument that was specified when this method was called.
     *
     * @return an <code>AnalysisOperationPanel</code> for editing this item
     */
    public AnalysisOperationPanel getOperationPanel() {
        // The cast holds for arguments admitted by the filter above.
        return new ReclassifyOperationPanel((DatabaseLayer)getArgument());
    }
}
