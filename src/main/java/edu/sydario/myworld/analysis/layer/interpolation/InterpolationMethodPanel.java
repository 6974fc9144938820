/*
 * Base for the per-method settings panels shown under the interpolation method menu. Each subclass
 * supplies a title, a description, a validity check and a factory for its worker.
 */
package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.worker.Worker;

import javax.swing.Box;
import javax.swing.event.ChangeListener;

public abstract class InterpolationMethodPanel extends Box
{
  public InterpolationMethodPanel(int axis)
  {
    super(axis);
  }

  public abstract String getTitle();
  public abstract String getDescription();
  public abstract boolean isSelectionValid();
  public abstract Worker getWorker(SelectionSource source,
          InterpolationMethodWorker.Sample[] samples,
          FieldInformation field, String name, String description,
          GridDimensions dimensions);
  /**
   * No-op by default, so a subclass must override both methods for its edits to reach the
   * operation panel.
   */
  public void addChangeListener(ChangeListener listener) {}
  public void removeChangeListener(ChangeListener listener) {}
  public String toString()
  {
    // Because the combo box's default renderer uses toString, the menu shows each method's title.
    return getTitle();
  }
}
