/*
 * Defines the Summarize analysis operation on a selection source. The constructor sets the icon
 * and argument label and installs a filter that offers a source only if its layer shows at least
 * one non-numeric field. Once an argument is chosen, getOperationPanel builds the settings panel
 * for that source.
 */
package edu.sydario.myworld.analysis.database;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.analysis.UnaryAnalysisOperation;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseCollection;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.ListFilter;

/**
 * Implements the Summarize database operation.
 */
public class SummarizeOperation extends UnaryAnalysisOperation
   {
   public SummarizeOperation()
      {
      setIcon(ImageFactory.getImageIcon("analysis/Summarize24.gif"));
      setArgumentLabel(I18n.getString("createdatabase.summarize.label.source"));
      setArgumentFilter(new ListFilter()
         {
         public boolean accept(final Object obj)
            {
            boolean canSummarize = false;
            // Anything that is not a SelectionSource is rejected, because the filter needs its
            // layer and displayed fields.
            if (obj instanceof SelectionSource)
               {
               final Database db = ((SelectionSource) obj).getLayer();
               final IntegerCollection displayedFields = new DatabaseCollection.DisplayedFields(db);
               for (int i = 0; i < displayedFields.size(); ++i)
                  {
                  final int fieldIndex = displayedFields.get(i);
                  // One displayed non-numeric field is enough, so the loop stops at the first one;
                  // a layer whose displayed fields are all numeric is rejected.
                  if (!db.getFieldInformation(fieldIndex).getType().isNumeric())
                     {
                     canSummarize = true;
                     break;
                     }
                  }
               }
            return canSummarize;
            }
         }
      );
      }

   public AnalysisOperationPanel getOperationPanel()
      {
      // The argument is cast to SelectionSource, matching the only kind of object the argument
      // filter accepts.
      return new SummarizeOperationPanel((SelectionSource) getArgument());
      }
   }
