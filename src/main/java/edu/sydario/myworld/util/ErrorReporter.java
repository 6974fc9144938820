/*
 * Holds one process-wide error reporter that callers install once with initialize and then reach
 * through getInstance. Subclasses implement the report methods, one per kind of failure: minor,
 * serious, file write, file read, network read and fatal. The concrete convenience overloads pass
 * null for whichever of the detail text or throwable the caller left out, so implementations must
 * accept null for those arguments.
 */
package edu.sydario.myworld.util;

import org.jdom.Element;

/**
 * Error reporter abstract class
 */
public abstract class ErrorReporter {
  
  /**
   * Shared by every caller; nothing shown here ever clears it once set.
   */
  private static ErrorReporter _instance = null;
  
  /**
   * A second call throws IllegalStateException, even with the same reporter. Passing null leaves
   * the class uninitialized, so a later call can still succeed.
   */
  public static final void initialize(ErrorReporter errorMgr) {
    if (_instance != null)
      throw new IllegalStateException("error manager is already initialized");
    else
      _instance = errorMgr;
  }
  
  public static final boolean isInitialized() {
    return (_instance != null);
  }
  
  /**
   * Fails with NullPointerException instead of returning null, so callers that may run before
   * setup should check isInitialized first.
   */
  public static final ErrorReporter getInstance() {
    if (_instance == null)
      throw new NullPointerException("error manager not initialized");
    else
      return _instance;
  }
  
  public abstract void log(String message);
  public abstract void log(Element report);

  /**
   * The which text and the throwable may each be null, since the two-argument overloads below pass
   * null for them.
   */
  public abstract void reportMinorException(String where, String which, Throwable e);
  
  public abstract void reportSeriousException(String where, String which, Throwable e);

  public abstract void reportFileWriteException(String where, String location, String which, Throwable e);
  
  public abstract void reportFileReadException(String where, String location, String which, Throwable e);
  
  public abstract void reportNetworkReadException(String where, String location, String which, Throwable e);

  public abstract void reportFatalException(String where, String which, Throwable e);
  
  public abstract void shutdown();
  
  /// convenience overloads that pass null for the omitted arguments
  
  public void reportMinorException(String where, String which) {
    reportMinorException(where, which, null);
  }

  public void reportMinorException(String where, Throwable e) {
    reportMinorException(where, null, e);
  }
  
  public void reportSeriousException(String where, String which) {
    reportSeriousException(where, which, null);
  }

  public void reportSeriousException(String where, Throwable e) {
    reportSeriousException(where, null, e);
  }

  /**
   * A null location is reported as "<unknown>"; any other location is passed on as its toString()
   * text.
   */
  public void reportFileWriteException(String where, Object location, Throwable e) {
    reportFileWriteException(where, (location != null ? location.toString() : "<unknown>"), null, e);
  }

  public void reportFileWriteException(String where, Object location, String entry) {
    reportFileWriteException(where, (location != null ? location.toString() : "<unknown>"), entry, null);
  }
  
  public void reportFileReadException(String where, Object location, Throwable e) {
    reportFileReadException(where, (location != null ? location.toString() : "<unknown>"), null, e);
  }

  public void reportFileReadException(String where, Object location, String entry) {
    reportFileReadException(where, (location != null ? location.toString() : "<unknown>"), entry, null);
  }
  
  public void reportNetworkReadException(String where, Object location, Throwable e) {
    reportNetworkReadException(where, (location != null ? location.toString() : "<unknown>"), null, e);
  }

  public void reportNetworkReadException(String where, Object location, String entry) {
    reportNetworkReadException(where, (location != null ? location.toString() : "<unknown>"), entry, null);
  }

  public void reportFatalException(String where, String which) {
    reportFatalException(where, which, null);
  }

  public void reportFatalException(String where, Throwable e) {
    reportFatalException(where, null, e);
  }
  
}
