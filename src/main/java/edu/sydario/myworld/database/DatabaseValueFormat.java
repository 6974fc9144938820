package edu.sydario.myworld.database;

import org.jdom.Element;

/** A value format associated with a database field for specifying a
  * default format for its values.
  */
public interface DatabaseValueFormat {

  /** The format for formatting object values of this format. The object
    * should be of the subclass associated with the specific database
    * format or an appropriate base type (e.g., Number or Date).
    * @param o the object to format
    * @return the resulting formatted object string
    */
  public String format(Object o);

  /** Marshals a representation of the format.
    * @param parent the parent to marshal an object as a child of (or to add
    *   marshal fields into, if the parent is a temporary object created
    *   for this purpose)
    * @return the marshaled object
    */
  public Element marshal(Element parent);

}
