/*
 * Connects Mac OS X application-menu and Finder events, through the com.apple.eawt listener API,
 * to the same SciViz commands the rest of the program uses. The constructor registers one listener
 * that marks events handled and forwards About, Preferences, open-file and quit requests to
 * SciViz. Open and reopen requests do nothing beyond being marked handled. Quitting is deferred:
 * the handler queues doQuit on the event thread and then throws, so the system does not quit at
 * once.
 */
package edu.sydario.myworld.app;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

import javax.swing.SwingUtilities;

public class MacAppAdapter
{
    // thrown from handleQuit to defer quitting; the actual quit is posted
    // later on the event thread.
    public final class MacOSXDeferQuittingHack extends RuntimeException
    {
        public MacOSXDeferQuittingHack()
        {
            super("This is a hack to work around a problem in the way Mac OS X handles quit events, not an actual error.");
        }
    }

    public MacAppAdapter()
    {
        Application application = new Application();
        application.addApplicationListener(new ApplicationListener()
        {
            public void handleAbout(ApplicationEvent applicationEvent)
            {
                applicationEvent.setHandled(true);
                SciViz.getInstance().doShowAboutBox();
            }

            public void handleOpenApplication(ApplicationEvent applicationEvent)
            {
                applicationEvent.setHandled(true);
                // don't open a mapview
            }

            public void handleReOpenApplication(ApplicationEvent applicationEvent)
            {
                applicationEvent.setHandled(true);
                // don't open a mapview
            }

            public void handlePreferences(ApplicationEvent applicationEvent)
            {
                applicationEvent.setHandled(true);
                SciViz.getInstance().doEditPreferences();
            }

            // Unlike the other handlers, this one does not call setHandled, so a print request is
            // left unhandled.
            public void handlePrintFile(ApplicationEvent applicationEvent)
            {
                // don't print file
            }

            public void handleOpenFile(ApplicationEvent applicationEvent)
            {
                // The file is opened directly inside the handler rather than queued, and a name
                // whose file does not exist is ignored.
                applicationEvent.setHandled(true);
                File file = new File(applicationEvent.getFilename());
                if (file.exists()) {
                    SciViz.doOpenFile(file);
                }
            }

            public void handleQuit(ApplicationEvent applicationEvent)
            {
                applicationEvent.setHandled(true);
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() {
                        SciViz.getInstance().doQuit();
                    }
                });
                // The throw follows the invokeLater call, so doQuit is already queued when this
                // handler ends by exception.
                throw new MacOSXDeferQuittingHack();
            }
        });
        // Enables the Preferences menu item so that handlePreferences can be reached.
        application.setEnabledPreferencesMenu(true);
    }
}
