/*
 * Set-intersection variant of GeneralSetOperation: the constructor sets its icon and two localized
 * operand labels, and getOperationPanel builds a GeneralSetOperationPanel from the current
 * arguments with SetOperation.INTERSECT.
 */
package edu.sydario.myworld.analysis;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.SetOperation;

public class GeneralIntersectionOperation
  extends GeneralSetOperation { 

  public GeneralIntersectionOperation()
  {
      super();
      setIcon(ImageFactory.getImageIcon(
           "analysis/SpatialIntersection24.gif"));
      setFirstArgumentLabel(
          I18n.getString("analysis.operation.combine.intersect.firstarglabel"));
      setSecondArgumentLabel(
          I18n.getString("analysis.operation.combine.intersect.secondarglabel"));
  }


  public AnalysisOperationPanel getOperationPanel(){
    // Both arguments are cast to SelectionSource, so a non-null operand of another type throws
    // ClassCastException, while null passes the cast.
    return new GeneralSetOperationPanel(
                  (SelectionSource) getFirstArgument(),
                  (SelectionSource) getSecondArgument(),
                  SetOperation.INTERSECT);
  }

}
