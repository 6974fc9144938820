/*
 * Shows a chart above a button row and exports the chart as a JPEG. The Properties button sends
 * its action straight to the ChartPanel. Both save buttons come back to actionPerformed, which
 * picks a target file and hands it to saveToFile. Saving to a file asks the file manager for a new
 * path. Saving to the project writes the JPEG into a new temporary directory and passes its URL to
 * the window manager's saveFileWithMap.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.ImageGraphics2D;
import org.jfree.chart.ChartPanel;

/**
 * The <code>GraphPanel</code> class is a Swing component that shows a chart
 * together with a row of buttons for editing the chart's properties and for
 * saving the chart as a JPEG image, either to a file or to the project.
 *
 */
public class GraphPanel extends Box implements ActionListener {
    /**
     * The chart that is drawn on export and that receives the Properties action; it need not be
     * the component shown above the buttons.
     */
    private ChartPanel   _graph;
    private JComponent   _buttonPanel;
    private JButton      _editPropertiesButton;
    private JButton      _saveToFileButton;
    private JButton      _saveToProjectButton;

    
    /**
     * Create a new <code>GraphPanel</code> that shows the supplied chart panel
     * above the button row.
     */
    public GraphPanel(ChartPanel graph) {
        // Uses the chart panel itself as the visible content.
        this(graph, graph);
    }
    
    
    /**
     * Create a new <code>GraphPanel</code> for the supplied chart panel.  The
     * supplied <code>contentPanel</code> is shown above the button row.
     */
    public GraphPanel(ChartPanel graph, JComponent contentPanel) {
        super(BoxLayout.Y_AXIS);

        _graph = graph;
        
        _buttonPanel = new Box(BoxLayout.LINE_AXIS);
        _editPropertiesButton = new JButton(I18n.getString("graph.button.properties"));
        // The chart panel is this button's listener, so with this command string a click runs
        // ChartPanel's own properties handling, not actionPerformed here.
        _editPropertiesButton.setActionCommand(ChartPanel.PROPERTIES_COMMAND);
        _editPropertiesButton.addActionListener(_graph);
        ComponentUtils.reduceFontsize(_editPropertiesButton);
        _saveToFileButton = new JButton(I18n.getString("graph.button.savetofile"));
        // Both save buttons share this panel as listener, and actionPerformed tells them apart by
        // event source.
        _saveToFileButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_saveToFileButton);
        _saveToProjectButton = new JButton(I18n.getString("dialog.button.savetoproject"));
        _saveToProjectButton.addActionListener(this);
        ComponentUtils.reduceFontsize(_saveToProjectButton);

        // Properties sits at the left, and the glue pushes the two save buttons to the right edge,
        // with 3-pixel gaps around them.
        _buttonPanel.add(Box.createRigidArea(new Dimension(3,0)));
        _buttonPanel.add(_editPropertiesButton);
        _buttonPanel.add(Box.createHorizontalGlue());
        _buttonPanel.add(_saveToFileButton);
        _buttonPanel.add(Box.createRigidArea(new Dimension(3,0)));
        _buttonPanel.add(_saveToProjectButton);
        _buttonPanel.add(Box.createRigidArea(new Dimension(3,0)));

        _buttonPanel.setBorder(BorderFactory.createEmptyBorder(3,0,3,0));

        // contentPanel goes on top, then a 6-pixel gap, then the buttons.
        add(contentPanel);
        add(Box.createRigidArea(new Dimension(0,6)));
        add(_buttonPanel);
    }

    public JComponent getButtonPanel() {
        return _buttonPanel;
    }

    /**
     * Save the graphical representation of the chart panel to a file.
     * @param file the JPEG file to write
     */
    private void saveToFile(File file) throws IOException {
        // Opened before the try, so the finally block closes only a stream that exists; a failure
        // to open propagates as IOException.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            VectorGraphics imageGraphics = new ImageGraphics2D(
                    out,
                    _graph, "jpg");
            
            // The JPEG defaults act as the fallback layer, so only the quality key differs from
            // them.
            Properties properties = new Properties(ImageGraphics2D.getDefaultProperties("jpg"));
            properties.setProperty(".CompressQuality", "1.0");
            imageGraphics.setProperties(properties);
            

            // The export is bracketed by startExport and endExport; validating first lays out the
            // chart so printAll paints it at its current size.
            imageGraphics.startExport();
            _graph.validate();
            _graph.printAll(imageGraphics);
            imageGraphics.endExport();
        } finally {
            // Closed even if the export throws, so the file handle is released before the
            // exception reaches the caller.
            out.close();
        }
    }
    

    /**
     * Handle action events for the save buttons.
     */
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == _saveToFileButton) {
            File file = AbstractFileManager.getInstance().getNewFile(
                    I18n.getString("graph.dialog.savetofile.title"), 
                    I18n.getString("dialog.save.untitledfilename"), "jpg");
    
            // A null file means no file was chosen, so nothing is written.
            if (file != null) {
                try {
                    saveToFile(file);
                } catch (IOException ioe) {
                    ErrorReporter.getInstance().reportFileWriteException(
                        I18n.getString("error.action.writing.chart"),
                        file, ioe);
                }
            }
        } 
        else if (evt.getSource() == _saveToProjectButton) {
            String filename = (String)  WindowManager.getInstance().showInputDialog(
                    I18n.getString("dialog.save.label.filename"), 
                    I18n.getString("text.dialog.saveinproject.title"), 
                    JOptionPane.PLAIN_MESSAGE, null, null,
                    I18n.getString("dialog.save.untitledfilename"));

            // A null name means the dialog was cancelled.
            if (filename != null) {
                // Appends the extension only when it is missing: chart becomes chart.jpg, while
                // chart.jpg stays as is.
                if (!FileUtils.hasFileExtension(filename, "jpg")) {
                    filename = filename + ".jpg";
                }

                File file = null;
                try {
                    // Each save writes into a newly created temporary directory, so the chosen
                    // name does not clash with earlier exports; the file's URL is then passed on
                    // for storing in the project.
                    file = new File(FileUtils.createTempDirectory("chart"), filename);
                    saveToFile(file);
                    ((MyWorldWindowManager)WindowManager.getInstance()).saveFileWithMap(file.toURL());
                } catch (IOException ioe) {
                    // Write failures are reported to the user rather than rethrown, so the panel
                    // stays usable.
                    ErrorReporter.getInstance().reportFileWriteException(
                            I18n.getString("error.action.writing.chart"),
                            file, ioe);
                }
            }
        }

    }
}
