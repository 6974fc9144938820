package edu.sydario.myworld.analysis;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.Selection;
import edu.sydario.myworld.selection.SelectionList;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.MyArrayList;

import java.util.List;

/**
 * Base class for operations on sets (which may be attribute collections
 * or spatial objects). 
 */

public abstract class GeneralSetOperation extends BinaryAnalysisOperation {

	/**
	 * Is the argument an acceptable spatial argument?
	 *
	 * @param argument
	 * @return boolean
	 * @uml.property  name="validSpatialArgument"
	 */
	static boolean isValidSpatialArgument(Object argument) {
		// Grid selections.
		if (argument instanceof Selection && ((Selection) argument).getLayer() instanceof GridLayer) {
			// A selection counts as spatial only when its layer is a grid layer.
			return true;
		}
		// Polygon numeric/category sources.
		if (argument instanceof SelectionSource && ((SelectionSource) argument).getLayer() instanceof ShapeLayer &&
				((ShapeLayer) ((SelectionSource) argument).getLayer()).getShapeType() == ShapeType.POLYGON) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Are the arguments acceptable spatial arguments?
	 *
	 * @param argument1
	 * @param argument2
	 * @return boolean
	 * @uml.property  name="validSpatialArguments"
	 */
	static boolean areValidSpatialArguments(Object argument1, Object argument2) {
		// Spatial arguments must come from different layers. Two selections of one grid layer fail
		// here but still pass areValidSetArguments, so the two checks never both hold for a pair.
		return isValidSpatialArgument(argument1) && isValidSpatialArgument(argument2) &&
			((SelectionSource) argument1).getLayer() != ((SelectionSource) argument2).getLayer();
	}
	
	
	/**
	 * Is the argument a selection?
	 *
	 * @param argument
	 * @return boolean
	 * @uml.property  name="validSetArgument"
	 */
	static boolean isValidSetArgument(Object argument) {
		return (argument instanceof Selection);
	}

	
	/**
	 * Are the arguments two different selections from the same layer?
	 *
	 * @param argument1
	 * @param argument2
	 * @return boolean
	 * @uml.property  name="validSetArguments"
	 */
	static boolean areValidSetArguments(Object argument1, Object argument2) {
		// Needs two distinct selection objects on the same layer. Passing one selection twice is
		// rejected even though its layers match.
		return (isValidSetArgument(argument1) && isValidSetArgument(argument2)) &&
				argument1 != argument2 && ((Selection) argument1).getLayer() == ((Selection) argument2).getLayer();
	}

	
	/**
	 * The first argument may be of either kind. Which kind it is then limits what the second
	 * argument can be.
	 */
	private static boolean isValidFirstArgument(Object argument) {
		return isValidSpatialArgument(argument) || isValidSetArgument(argument);
	}

	
	private static boolean isValidSecondArgument(Object argument1, Object argument2) {
		return areValidSpatialArguments(argument1, argument2) || areValidSetArguments(argument1, argument2);
	}
	

	protected GeneralSetOperation() {
		setFirstArgumentFilter(new ListFilter() {
			public boolean accept(Object argument) {
				return isValidFirstArgument(argument);
			}
		});
		
		setSecondArgumentFilter(new ListFilter() {
			public boolean accept(Object argument) {
				// The first argument is read each time accept runs, so changing it changes which
				// second arguments pass.
				return isValidSecondArgument(getFirstArgument(), argument);
			}
		});
	}

	
	/**
	 * Is it possible to perform this operation on the participants in the layer list?
	 *
	 * @param participants
	 * @return boolean
	 */
	public boolean hasValidArgumentsIn(LayerList participants) {
		// Candidates are every layer plus every selection of every database layer. Both lists are
		// tried as first and as second argument.
		List allSelections = new MyArrayList();

		for (int i = 0; i < participants.getSize(); i++) {
			if (participants.getLayer(i) instanceof DatabaseLayer) {
				SelectionList selections = ((DatabaseLayer) participants.getLayer(i)).getSelections();
				for (int j = 0; j < selections.getSize(); j++) {
					allSelections.add(selections.getSelection(j));
				}
			}
		}

		// Pairs whose first argument is a layer are checked here; pairs whose first argument is a
		// selection are checked below. Each pair is only tested until one passes, and an empty
		// layer list gives false.
		for (int i = 0; i < participants.getSize(); i++) {
			Layer layer = participants.getLayer(i);
			if (isValidFirstArgument(layer)) {
				for (int j = 0; j < participants.getSize(); j++) {
					if (isValidSecondArgument(layer, participants.getLayer(j))) {
						return true;
					}
				}
				for (int j = 0; j < allSelections.size(); j++) {
					if (isValidSecondArgument(layer, allSelections.get(j))) {
						return true;
					}
				}
			}
		}

		for (int i = 0; i < allSelections.size(); i++) {
			Object object = allSelections.get(i);
			if (isValidFirstArgument(object)) {
				for (int j = 0; j < participants.getSize(); j++) {
					if (isValidSecondArgument(object, participants.getLayer(j))) {
						return true;
					}
				}
				for (int j = 0; j < allSelections.size(); j++) {
					if (isValidSecondArgument(object, allSelections.get(j))) {
						return true;
					}
				}
			}
		}

		return false;
	}

}
