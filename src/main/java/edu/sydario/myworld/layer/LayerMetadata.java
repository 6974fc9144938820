package edu.sydario.myworld.layer;

/**
 * LayerMetadata contains information about a Layer that can be displayed to the user.
 *
 */
public final class LayerMetadata {
  
  private final String _text;
  
  public LayerMetadata(String text) {
    _text = text;
  }
  
  public String getText() {
    return _text;
  }
  
  /**
   * Equality is by text, not identity. Null or any other type gives false.
   */
  public boolean equals(Object obj) {
    return obj instanceof LayerMetadata && ((LayerMetadata) obj).getText().equals(_text);
  }
  
  public int hashCode() {
    return _text == null ? 0 : _text.hashCode();
  }
}
