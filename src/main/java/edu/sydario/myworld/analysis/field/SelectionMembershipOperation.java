package edu.sydario.myworld.analysis.field;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * <code>SelectionMembershipOperation</code> is an implementation of
 * <code>UnaryAnalysisOperation</code> for generating a field that
 * lists membership of records in a single selection.
 * The operation accepts a selection as input.
 */
public class SelectionMembershipOperation extends UnaryAnalysisOperation {
    /**
     * Constructs a new <code>SelectionMembershipOperation</code> and
     * sets its properties to be correct for the operation.
     */
    public SelectionMembershipOperation() {
        setIcon(ImageFactory.getImageIcon("analysis/SelectionMembership24.gif"));
        setArgumentLabel(I18n.getString("createfield.selectionmembership.label.source"));
        // Only selections are offered, so the argument can be cast to Selection in
        // getOperationPanel.
        setArgumentFilter(new ListFilter() {
            public boolean accept(Object obj) {
                return (obj instanceof Selection);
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
        // The panel is built for the argument held when this is called. A later argument needs a
        // new panel.
        return new SelectionMembershipOperationPanel((Selection)getArgument());
    }
}
