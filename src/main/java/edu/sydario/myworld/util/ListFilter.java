/*
 * Yes-or-no test on objects; two fixed filters accept everything or nothing.
 */
package edu.sydario.myworld.util;

public interface ListFilter {

  public boolean accept(Object obj);

  public static class AcceptAll implements ListFilter {
    public boolean accept(Object obj) { return true; }
  }

  public static class AcceptNone implements ListFilter {
    public boolean accept(Object obj) { return false; }
  }

}
