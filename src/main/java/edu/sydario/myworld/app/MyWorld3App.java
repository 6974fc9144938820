/*
 * Starts My World. If a copy already running accepts the file named on the command line, this
 * launch stops there; otherwise it initializes shared services in a fixed order and launches the
 * GUI. Platform comes first because the language test files are found through its application
 * folder. I18n follows, loaded from language.txt and SciViz.properties when both are in that
 * folder and from the bundled SciViz resources otherwise; then come units, logging, URL handlers
 * and the error and file managers. A failure in Platform, the bundled resources or unit loading
 * prints a message and exits with -1. Last, SciViz.startup builds the windows with the
 * window-manager class and loadData runs.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.geronimo.system.url.FixedURLStreamHandlerFactory;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;

public final class MyWorld3App
{
    public static final void main(String[] args)
    {
        // This check comes before any initialization, so when another copy accepts the file name
        // this launch exits at once and the file opens in that copy.
        if (args.length > 0 && MSWindowsFileOpener.tellOtherCopyToOpen(args[0])) {
            return;
        }

        // initialize Platform
        try {
            Platform.initialize(System.getProperty("user.dir"),
                                System.getProperty("user.home"));
        } catch (MissingResourceException e) {
            System.err.println("Couldn't find resources. My World exiting.");
            e.printStackTrace();
            System.exit(-1);
        }

        // initialize I18n
        File languageTestFile = new File(Platform.getInstance().getApplicationFolderPath(), "language.txt");
        File propertiesTestFile = new File(Platform.getInstance().getApplicationFolderPath(), "SciViz.properties");
        if (languageTestFile.exists() && propertiesTestFile.exists()) {
            try {
                // The whole content of language.txt is used as the language code; for example, a
                // file holding just fr sets the default locale to French.
                String languageCode = FileUtils.readAll(FileUtils.createReader(languageTestFile));
                Locale.setDefault(new Locale(languageCode));

                InputStream propertiesStream = new BufferedInputStream(new FileInputStream(propertiesTestFile));
                I18n.initialize(new PropertyResourceBundle(propertiesStream));
                propertiesStream.close();
            } catch (IOException e) {
                // After a failure here I18n can be left uninitialized, and the check below then
                // falls back to the bundled resources.
                System.err.println("Error loading test properties. Using default properties instead.");
                e.printStackTrace();
            }
        }
        // This branch is also reached when either test file is absent.
        if (!I18n.isInitialized()) {
            try {
                I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
            } catch (MissingResourceException e) {
                System.err.println("Couldn't find resources. My World exiting.");
                e.printStackTrace();
                System.exit(-1);
            }
        }

        // load units
        try {
            UnitLoader.loadUnits();
        } catch (Exception e) {
            System.err.println("Couldn't load units. My World exiting.");
            e.printStackTrace();
            System.exit(-1);
        }

        // Initialize Log4J
        BasicConfigurator.configure(new NullAppender());

        // disable popup location adjustment
        System.setProperty("javax.swing.adjustPopupLocationToFit", "false");

        // install Geronimo URL stream handlers
        FixedURLStreamHandlerFactory.install();

        // initialize error & file managers
        ErrorReporter.initialize(new MyWorldAppErrorReporter());
        AbstractFileManager.initialize(new MyWorldAppFileManager());

        // maybe open data file specified on the cmd line
        if (args.length > 0)
            MSWindowsFileOpener.tellThisCopyToOpen(args[0]);

        // start the application
        if (myWorldAppWindowManagerClass == null)
        	myWorldAppWindowManagerClass =
        		classForName("edu.sydario.myworld.app.window.MyWorldAppWindowManager");
        // The window-manager class is loaded by name only if myWorldAppWindowManagerClass is still
        // null; a missing class surfaces as NoClassDefFoundError thrown from classForName.
        SciViz.startup(myWorldAppWindowManagerClass);
        Thread.yield();         // do the above, finish all awt events, then load data
        SciViz.getInstance().loadData();
    }

	/**
	 * Null until main first loads it; once it is set, main uses the class held here instead of
	 * looking it up by name.
	 */
	private static Class myWorldAppWindowManagerClass;

	static Class classForName(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException ex) {
				// The checked ClassNotFoundException is rethrown as an unchecked
				// NoClassDefFoundError with the original exception as its cause, so callers need
				// no try block.
				throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
			}
		}
}
