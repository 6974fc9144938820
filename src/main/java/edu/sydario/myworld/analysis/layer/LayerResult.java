package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisResult;
import edu.sydario.myworld.layer.DatabaseLayer;
import edu.sydario.myworld.layer.io.LayerInputMethod;

/**
 * <code>LayerResult</code> is a simple data class that encapsulates the
 * result of an analysis operation that produces a new layer.  There are
 * methods to access the layer's input method as well as its appearance
 * source.
 */
public class LayerResult extends AnalysisResult {
  
  private LayerInputMethod _inputMethod;
  private DatabaseLayer _appearanceSource;

  /**
   * With no appearance source, getAppearanceSource returns null.
   */
  public LayerResult(LayerInputMethod inputMethod) {
    this(inputMethod, null);
  }

  /**
   * appearanceSource may be null.
   */
  public LayerResult(LayerInputMethod inputMethod,
		     DatabaseLayer appearanceSource) {
    _inputMethod = inputMethod;
    _appearanceSource = appearanceSource;
  }

  public LayerInputMethod getInputMethod() {
    return _inputMethod;
  }

  public DatabaseLayer getAppearanceSource() {
    return _appearanceSource;
  }

}
