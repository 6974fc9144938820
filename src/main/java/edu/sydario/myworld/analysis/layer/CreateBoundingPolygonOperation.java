/*
 * Registers a unary analysis operation whose argument list accepts only selections made on grid
 * layers; its panel is built around the chosen selection, and the worker it hands out traces the
 * selected cells into a polygon layer.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * An operation that creates a bounding polygon for the selected features
 * of a grid layer.
 *
 */
public class CreateBoundingPolygonOperation extends UnaryAnalysisOperation {
	/**
	 * Creates a new CreateBoundingPolygonOperation.
	 */
	public CreateBoundingPolygonOperation() {
		setIcon(ImageFactory.getImageIcon("analysis/SelectionBoundary24.gif"));
		setArgumentLabel(I18n.getString("createlayer.boundingpolygon.label.source"));
		setArgumentFilter(new ListFilter() {
			public boolean accept(Object obj) {
				// Both tests are needed, because the worker later casts the selection's layer to
				// GridLayer, and a shape-layer selection would fail that cast.
				return (obj instanceof Selection)
					&& (((Selection)obj).getLayer() instanceof GridLayer);
			}
		});
	}

	public AnalysisOperationPanel getOperationPanel() {
		return new CreateBoundingPolygonOperationPanel((Selection)getArgument());
	}
}
