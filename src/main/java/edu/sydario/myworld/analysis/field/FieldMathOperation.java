/*
 * Defines a one-argument analysis on a database layer. The constructor sets the icon, label and
 * filter, and getOperationPanel hands the chosen layer to a FieldMathOperationPanel.
 */
package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.database.DatabaseUtils;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

public class FieldMathOperation extends UnaryAnalysisOperation {
    public FieldMathOperation() {
        setIcon(ImageFactory.getImageIcon("analysis/MathOperation24.gif"));
        setArgumentLabel(I18n.getString("createfield.mathoperation.label.source"));
        // Only database layers with at least one numerical field are offered, counted on the layer
        // that getLayer returns.
        setArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return obj instanceof DatabaseLayer &&
                    DatabaseUtils.getNumericalFieldCount(((DatabaseLayer)obj).getLayer()) > 0;
            }
        });
    }

    public AnalysisOperationPanel getOperationPanel() {
        return new FieldMathOperationPanel((DatabaseLayer)getArgument());
    }
}
