/*
 * Sends the application's error output to both the console and an error log file, and reports
 * errors of several kinds. The constructor picks a log location, then replaces System.err with a
 * broadcast stream that has the original stderr and the log stream as subscribers. Each report
 * method writes its details to that stream; all but log and reportMinorException also show a
 * localized error dialog. reportFatalException ends the process after its dialog, and shutdown
 * closes the log stream.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.util.BroadcastOutputStream;
import edu.sydario.myworld.util.DeferredFileOutputStream;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.LogOutputStream;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.window.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class MyWorldAppErrorReporter extends ErrorReporter {
  /**
   * Create a message that indicates that there was an exception along with the localized
   * message string for that exception.
   * @param message the optional message that describes the context in which the exception occurs.
   * @param t the exception.
   * @return a <code>String</code> with a formatted message for the exception.
   */
  private static String formatMessage(final String message, final Throwable t) {
    // Examples: message "Saving" with an IOException whose message is "disk full" gives "Saving
    // (IOException: disk full)"; a null message gives "IOException: disk full"; both null give an
    // empty string.
    StringBuffer buffer = new StringBuffer();
    if (message != null) {
      buffer.append(message);
    }
    if (t != null) {
      if (message != null) {
        buffer.append(" (");
      }
      String exceptionName = t.getClass().getName();
      // Keeps only the simple class name; with no dot, lastIndexOf returns -1, so the substring
      // starts at 0 and keeps the whole name.
      buffer.append(exceptionName.substring(exceptionName.lastIndexOf('.') + 1));
      String description = t.getLocalizedMessage();
      if (description != null) {
        buffer.append(": ").append(description);
      }
      if (message != null) {
        buffer.append(")");
      }
    }
    return buffer.toString();
  }
  
  /** The log stream. */
  private LogOutputStream _logStream = null;
  
  /** The standard error. */
  private PrintStream _err;
  
  public MyWorldAppErrorReporter() {
    // first, try to put the error log in the same folder as the application. If that fails, then use
    // the user's home directory.
    File errorLogFile;
    // Tests whether the application folder is writable by creating and deleting a temporary file;
    // any failure, such as a missing folder or no permission, falls through to the home directory.
    try {
      File folder = new File(Platform.getInstance().getApplicationFolderPath());
      File tempFile = File.createTempFile("test", ".txt", folder);
      tempFile.delete();
      errorLogFile = new File(folder, "errorlog.txt");
    } catch (Exception e) {
      errorLogFile = new File(Platform.getInstance().getHomeDirectoryPath(), "MyWorld/errorlog.txt");
    }
    
    try {
      // create the log file and broadcast the stderr to both the log file and to the console.
      _logStream = new LogOutputStream(new BufferedOutputStream(new DeferredFileOutputStream(errorLogFile, true)));
      _logStream.setVersionString(I18n.getString("application.dialog.about.message.version", System.getProperty("java.version")));
      BroadcastOutputStream broadcastStream = new BroadcastOutputStream();
      // System.err is read before setErr replaces it, so this subscriber is the original console
      // stream, not the broadcast stream itself.
      broadcastStream.addSubscriber(System.err);
      broadcastStream.addSubscriber(_logStream);
      System.setErr(new PrintStream(broadcastStream));
    } catch (Exception e) {
      // If setup fails, System.err is left as the original console stream and the error goes only
      // there.
      System.err.println("unable to create error log file");
      e.printStackTrace();
    }
    // Read after the replacement, so when setup succeeded every report goes to both console and
    // log; otherwise only to the console.
    _err = System.err;
  }
  
  /**
   * Show an error dialog with the message, always on the event dispatch thread.
   * @param message the message to show.
   */
  private void showDialog(final String message) {
    // Off the event dispatch thread, the method re-enters itself through invokeAndWait, blocking
    // the caller until the dialog code returns; interruption or invocation failures are dropped
    // silently.
    if (SwingUtilities.isEventDispatchThread()) {
      // Before the window manager is ready, a plain option pane with no parent window is used
      // instead.
      if (WindowManager.initialized()) {
        WindowManager.getInstance().showMessageDialog(message, I18n.getString("dialog.error.title"), JOptionPane.ERROR_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(null, message, I18n.getString("dialog.error.title"), JOptionPane.ERROR_MESSAGE);
      }
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            showDialog(message);
          }
        });
      } catch (Exception e) {
      }
    }
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#log(java.lang.String)
   */
  public void log(String s) {
    _err.println(s);
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#log(Element)
   */
  public void log(Element element) {
    XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
    try {
      // Write failures are ignored, and the trailing println ends the pretty-printed output with a
      // newline.
      out.output(element, _err);
    } catch (IOException ignored) {
    }
    _err.println();
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportMinorException(String, String, Throwable)
   */
  public void reportMinorException(String action, String description, Throwable t) {
    // Minor errors are written as a single report with no stack trace and no dialog.
    _err.println("A minor error occurred while " + action);
    _err.print("  Description: ");
    if (description != null) {
      _err.print(description + " ");
    }
    if (t != null) {
      _err.print(t.toString());
    }
    _err.println();
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportSeriousException(String, String, Throwable)
   */
  public void reportSeriousException(String action, String description, Throwable t) {
    _err.println("Error while " + action + ".");
    if (description != null) {
      _err.println("  " + description);
    }
    if (t != null) {
      t.printStackTrace(_err);
    } else {
      // With no throwable, a new exception is printed only to record the caller's stack, so the
      // log still shows where the error was reported.
      new Exception("Stack Trace").printStackTrace(_err);
    }
    
    // The dialog text comes from a localized template filled with the action and the compact
    // formatMessage text, while the full trace stays in the log.
    String message = I18n.getString("error.message.serious", action, formatMessage(description, t));
    showDialog(message);
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportFileWriteException(String, String, String, Throwable)
   */
  public void reportFileWriteException(String action, String fileName, String description, Throwable t) {
    _err.println("File Write Error while " + action + ".");
    _err.println("  file: '" + fileName + "'");
    if (description != null) {
      _err.println("  " + description);
    }
    if (t != null) {
      // Prints the one-line form first so the cause is visible before the longer stack trace.
      _err.println("  " + t.toString());
      t.printStackTrace(_err);
    }
    
    String message = I18n.getString("error.message.writefile", action, fileName, formatMessage(description, t));
    showDialog(message);
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportFileReadException(String, String, String, Throwable)
   */
  public void reportFileReadException(String action, String fileName, String description, Throwable t) {
    _err.println("File Read Error while " + action + ".");
    _err.println("  file: '" + fileName + "'");
    if (description != null) {
      _err.println("  " + description);
    }
    if (t != null) {
      _err.println("  " + t.toString());
      t.printStackTrace(_err);
    }
    
    String message = I18n.getString("error.message.readfile", action, fileName, formatMessage(description, t));
    showDialog(message);
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportNetworkReadException(String, String, String, Throwable)
   */
  public void reportNetworkReadException(String action, String urlString, String description, Throwable t) {
    _err.println("Network Read Error while " + action + ".");
    _err.println("  address: '" + urlString + "'");
    if (description != null) {
      _err.println("  " + description);
    }
    if (t != null) {
      _err.println("  " + t.toString());
      t.printStackTrace(_err);
    }
    
    String message = I18n.getString("error.message.readnetwork", action, urlString, formatMessage(description, t));
    showDialog(message);
  }
  
  /**
   * @see edu.sydario.myworld.util.ErrorReporter#reportFatalException(String, String,
   *      Throwable)
   */
  public void reportFatalException(String action, String description, Throwable t) {
    _err.println("Fatal Error while " + action + ".");
    if (description != null) {
      _err.println("  " + description);
    }
    if (t != null) {
      t.printStackTrace(_err);
    } else {
      new Exception("Stack Trace").printStackTrace(_err);
    }

    String message = I18n.getString("error.message.fatal", action, formatMessage(description, t));
    showDialog(message);
    // Runs only after showDialog returns, so the message has been handed to the user before the
    // process exits with status -1.
    System.exit(-1);
  }
  
  public void shutdown() {
    try {
      // Null when the constructor failed before creating the log stream; close errors are ignored
      // during shutdown.
      if (_logStream != null) {
        _logStream.close();
      }
    } catch (IOException ex) {
      // do nothing.
    }
  }

}
