/*
 * Lets a second launch hand its file to a copy that is already running, over a local TCP socket,
 * instead of starting again. The sender, tellOtherCopyToOpen, connects to FILE_OPEN_PORT and
 * writes one line holding the file name. The listener returned by getFileOpenListener accepts such
 * connections, reads that line and passes it to tellThisCopyToOpen. Both paths end in
 * FileOpenRunnable, which runs on the Swing event thread and opens the file through SciViz only if
 * it exists. The port constant is the only state the two sides share.
 */
package edu.sydario.myworld.app;

import edu.sydario.myworld.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.SwingUtilities;

public final class MSWindowsFileOpener
{
    /**
     * Method tellOtherCopyToOpen
     *
     * @param fileName the file to tell the already-running copy to open
     *
     * @return whether another copy was found and notified
     */
    public static boolean tellOtherCopyToOpen(String fileName)
    {
        // A successful connect is the test for a running copy. With no listener on the port the
        // Socket constructor throws, the catch swallows the exception, and the method returns
        // false so the caller goes on starting normally.
        try {
            Socket socket = new Socket(InetAddress.getLocalHost(), FILE_OPEN_PORT);
            Writer writer = new OutputStreamWriter(socket.getOutputStream());
            // The name ends with CRLF so that the listener's readLine returns it whole; for
            // example, a.mw is sent as that text plus "\r\n".
            writer.write(fileName + "\r\n");
            writer.close();
            socket.close();
            return true;
        } catch (IOException ignored) {
        }
        return false;
    }

    /**
     * Method tellThisCopyToOpen
     *
     * @param fileName the file to open in this copy of My World
     */
    public static void tellThisCopyToOpen(final String fileName)
    {
        // Nothing is opened here: the work is queued to run later on the event thread, so this can
        // be called from the listener thread or from main.
        SwingUtilities.invokeLater(new FileOpenRunnable(fileName));
    }

    public static Runnable getFileOpenListener()
    {
        // Once its server socket is open, the returned Runnable loops forever, so it has to be run
        // on its own thread.
        return new FileOpenListeningRunnable();
    }

    private static final class FileOpenRunnable implements Runnable
    {
        private File _file; // the file to open in this copy of My World

        public FileOpenRunnable(String fileName)
        {
            _file = new File(fileName);
        }

        public void run()
        {
            // Existence is checked when the task runs, not when it was queued, and a missing file
            // is dropped without any message.
            if (_file.exists()) {
                SciViz.doOpenFile(_file);
            }
        }
    }

    private static final class FileOpenListeningRunnable implements Runnable
    {
        public void run()
        {
            try {
                // Opening the server socket is the only step whose failure, such as the port
                // already being taken, reaches the outer catch and ends run; every exception
                // inside the loop is caught per connection and the loop goes on.
                ServerSocket serverSocket = new ServerSocket(FILE_OPEN_PORT);
                while (true) {
                    try {
                        Socket socket = serverSocket.accept();
                        // The peer address is compared with the same getLocalHost address the
                        // sender connects to. Any other peer gets a one-line refusal, its socket
                        // is closed, and the loop waits for the next connection.
                        if (!socket.getInetAddress().equals(InetAddress.getLocalHost())) {
                            try {
                                Writer writer = new OutputStreamWriter(socket.getOutputStream());
                                writer.write("this socket only accepts connections from localhost.\r\n");
                                writer.close();
                            } catch (IOException ignored) {
                            } finally {
                                socket.close();
                            }
                            continue;
                        }
                        BufferedReader reader = new BufferedReader(FileUtils.createReader(socket.getInputStream()));
                        // Only the first line is read; anything sent after it on the connection is
                        // ignored.
                        String fileName = reader.readLine();
                        try {
                            reader.close();
                            socket.close();
                        } catch (IOException ignored) {
                        }
                        // The name is only queued for the event thread, so this thread goes
                        // straight back to accept.
                        tellThisCopyToOpen(fileName);
                    } catch (BindException e) {
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                System.err.println("unable to start file-open listener on port " + FILE_OPEN_PORT + " (" + e.toString() + ")");
            }
        }
    }

    /**
     * Fixed local port shared by the sender and the listener; a hand-off works only when both use
     * this same value.
     */
    public static final int FILE_OPEN_PORT = 8327;
}
