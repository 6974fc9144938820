package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;

/**
 * An operation that creates a buffer around the features of a shape layer.
 *
 */
public class CreateBufferOperation extends UnaryAnalysisOperation {
	/**
	 * The buffer around only the outermost bounds will be created.
	 */
	public static final PolygonBufferType OUTER_EDGE = new PolygonBufferType("Outer Edge");
	/**
	 * The buffer along the inner edge will be created.
	 */
	public static final PolygonBufferType INNER_EDGE = new PolygonBufferType("Inner Edge");
	/**
	 * The buffer around the interior of the polygon will be created.
	 */
	public static final PolygonBufferType INTERIOR = new PolygonBufferType("Interior");
	/**
	 * The buffer will be completely surrounding and intersect with the polygon.
	 */
	public static final PolygonBufferType SURROUND = new PolygonBufferType("Surrounding");
	/**
	 * Stored only to hand to the operation panel.
	 */
	private MapComponent _map;

	/**
	 * Creates a new CreateBufferOperation.
	 * @param	map	the map passed on to the operation panel
	 */
	public CreateBufferOperation(MapComponent map) {
		_map = map;
		setIcon(ImageFactory.getImageIcon("analysis/Buffer24.gif"));
		setArgumentLabel(I18n.getString("createlayer.buffer.label.source"));
		setArgumentFilter(new ListFilter() {
			public boolean accept(Object obj) {
				// Only shape layers are accepted. The argument may be any SelectionSource, not
				// only a Selection.
				return (obj instanceof SelectionSource)
					&& (((SelectionSource)obj).getLayer() instanceof ShapeLayer);
			}
		});
	}

	public AnalysisOperationPanel getOperationPanel() {
		return new CreateBufferOperationPanel((SelectionSource)getArgument(), _map);
	}

	/**
	 * An enumeration of the types of buffers
	 * that can be generated for a polygon.
	 */
	public static final class PolygonBufferType {
		private final String _name;

		/**
		 * Creates a new PolygonBufferType.
		 * @param	name	the name of the buffer type, which is returned by
		 *toString()
		 */
		public PolygonBufferType(String name) {
			_name = name;
		}

		public String toString() {
			return _name;
		}
	}
}
