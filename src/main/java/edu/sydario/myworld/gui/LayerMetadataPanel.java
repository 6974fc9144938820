/*
 * Builds Swing panels that show a layer's name, source file path, type name and metadata text, and
 * wraps each panel in a frame from the window manager. A loaded layer gets a new frame on every
 * call, and its panel keeps listening to the layer for metadata changes. A data file's input
 * method is opened, read into the panel and then closed, and the resulting frame is cached per
 * file until it is closed. Both constructors go through initialize, and any read failure is
 * reported and answered with a NullFrame instead of an exception.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerFactory;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.NullFrame;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel containing a <code>Layer</code>'s <code>LayerMetadata</code>.
 */
public final class LayerMetadataPanel extends JPanel implements PropertyChangeListener
{
    /**
     * Static cache shared by every caller, keyed by LayerDataFile, holding the last frame built
     * for that file.
     */
    private static Map _fileMetadataFrames = new HashMap();

    /**
     * Created even when metadata is null, so a later metadata change can fill it without
     * rebuilding the panel.
     */
    private JTextArea _textArea;
    /**
     * Visibility is toggled on this scroll pane, not on the text area, so absent metadata leaves
     * no empty box in the layout.
     */
    private JScrollPane _textAreaContainer;


    /**
     * Returns a frame displaying metadata for the given <code>Layer</code>.
     * 
     * @param layer
     *        a <code>Layer</code>
     * @return a frame displaying the layer's metadata
     */
    public static OpaqueFrame getMetadataFrame(Layer layer)
    {
        try
        {
            // Layer frames are not cached, so each call builds a fresh panel and frame.
            return WindowManager.getInstance().createFrame(
                    new LayerMetadataPanel(layer), I18n.getString("layer.dialog.metadata.title",
                            layer.getName()), true, true);
        }
        catch (IOException e)
        {
            ErrorReporter.getInstance().reportSeriousException(
                    I18n.getString("error.action.reading.metadata", layer.getName()), e);
            // A read failure still yields a frame, so callers do not need a null check.
            return NullFrame.getInstance();
        }
    }


    /**
     * Returns a frame displaying metadata for the given <code>LayerDataFile</code>.
     * 
     * @param file
     *        a <code>LayerDataFile</code>
     * @return a frame displaying the file's layer metadata
     */
    public static OpaqueFrame getMetadataFrame(LayerDataFile file)
    {
        OpaqueFrame frame = (OpaqueFrame) _fileMetadataFrames.get(file);
        // A cached frame that has been closed is rebuilt rather than reopened, which means the
        // file is read again.
        if (frame == null || frame.isClosed())
        {
            try
            {
                LayerInputMethod inputMethod = file.getInputMethod();
                // The finally block closes the input method whether frame creation succeeds or
                // throws. The panel has already copied everything it needs into labels and text,
                // so it does not use the method afterwards.
                try
                {
                    frame = WindowManager.getInstance().createFrame(
                            new LayerMetadataPanel(inputMethod),
                            I18n.getString("layer.dialog.metadata.title", inputMethod.getLayerName()),
                            true, true);
                }
                finally
                {
                    inputMethod.close();
                }

                // Only successful frames are cached. A NullFrame is never stored, so the next call
                // for the same file retries the read.
                _fileMetadataFrames.put(file, frame);
            }
            catch (IOException e)
            {
                // The file object itself is passed as the message argument.
                ErrorReporter.getInstance().reportSeriousException(
                        I18n.getString("error.action.reading.metadata", file), e);
                frame = NullFrame.getInstance();
            }
        }
        return frame;
    }


    /**
     * Constructs a <code>LayerMetadataPanel</code> to display the metadata of <code>layer</code>.
     * 
     * @param layer
     *        the <code>Layer</code> whose metadata will be displayed
     * @throws IOException
     *         read error
     */
    private LayerMetadataPanel(Layer layer) throws IOException
    {
        initialize(layer.getName(), layer.getInputMethod(), layer.getMetadata());
        // Only layer-based panels listen for changes. File-based panels show a fixed snapshot of
        // what was read.
        layer.addPropertyChangeListener(this);
    }


    /**
     * Constructs a <code>LayerMetadataPanel</code> to display the metadata of
     * <code>inputMethod</code>.
     * 
     * @param inputMethod
     *        the <code>LayerInputMethod</code> whose metadata will be displayed
     * @throws IOException
     *         read error
     */
    private LayerMetadataPanel(LayerInputMethod inputMethod) throws IOException
    {
        initialize(inputMethod.getLayerName(), inputMethod, inputMethod.getMetadata());
    }


    /**
     * Initializes the <code>LayerMetadataPanel</code>.
     * <p>
     * Lists:
     * <ul>
     * <li>layer name</li>
     * <li>layer file</li>
     * <li>layer type name</li>
     * <li>layer metadata</li>
     * </ul>
     * 
     * @param layerName
     *        layer name
     * @param method
     *        <code>LayerInputMethod</code> for the layer
     * @param metadata
     *        the <code>LayerMetadata</code> for the layer
     */
    private void initialize(String layerName, LayerInputMethod method, LayerMetadata metadata)
    {
        // Rows are stacked top to bottom: name, file and type. Each row is a line box holding a
        // bold title, a 4-pixel gap, a plain value and trailing glue that keeps the content
        // left-aligned. Rows are separated by 6-pixel rigid gaps, and the metadata text area comes
        // last.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        Box box = new Box(BoxLayout.LINE_AXIS);
        JLabel titleComp = new JLabel(I18n.getString("layer.dialog.metadata.label.name"));
        titleComp.setFont(titleComp.getFont().deriveFont(Font.BOLD));
        JLabel valueComp = new JLabel(layerName);
        valueComp.setFont(valueComp.getFont().deriveFont(Font.PLAIN));
        box.add(titleComp);
        box.add(Box.createRigidArea(new Dimension(4, 0)));
        box.add(valueComp);
        box.add(Box.createHorizontalGlue());

        add(box);

        add(Box.createRigidArea(new Dimension(0, 6)));

        box = new Box(BoxLayout.LINE_AXIS);
        titleComp = new JLabel(I18n.getString("layer.dialog.metadata.label.file"));
        titleComp.setFont(titleComp.getFont().deriveFont(Font.BOLD));
        // When the input method has no file, a localized placeholder label is shown instead of a
        // path.
        LayerDataFile file = method.getFile();
        if (file == null)
            valueComp = new JLabel(I18n.getString("layer.dialog.metadata.label.nofile"));
        else
            valueComp = new JLabel(file.getPath());
        valueComp.setFont(valueComp.getFont().deriveFont(Font.PLAIN));
        box.add(titleComp);
        box.add(Box.createRigidArea(new Dimension(4, 0)));
        box.add(valueComp);
        box.add(Box.createHorizontalGlue());

        add(box);

        add(Box.createRigidArea(new Dimension(0, 6)));

        box = new Box(BoxLayout.LINE_AXIS);
        titleComp = new JLabel(I18n.getString("layer.dialog.metadata.label.layertype"));
        titleComp.setFont(titleComp.getFont().deriveFont(Font.BOLD));
        valueComp = new JLabel(LayerFactory.getTypeName(method));
        valueComp.setFont(valueComp.getFont().deriveFont(Font.PLAIN));
        box.add(titleComp);
        box.add(Box.createRigidArea(new Dimension(4, 0)));
        box.add(valueComp);
        box.add(Box.createHorizontalGlue());

        add(box);

        add(Box.createRigidArea(new Dimension(0, 6)));

        // Null metadata gives empty text here, and the scroll pane is hidden below.
        _textArea = new JTextArea(metadata != null ? metadata.getText() : "");
        _textArea.setEditable(false);
        _textArea.setMargin(new Insets(2, 4, 2, 4));
        _textAreaContainer = new JScrollPane(_textArea);
        add(_textAreaContainer);

        // Adds a 6-pixel empty margin on all four sides.
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        _textAreaContainer.setVisible(metadata != null);
    }


    // PropertyChangeListener methods
    //

    public void propertyChange(PropertyChangeEvent event)
    {
        // Only layerMetadata events are handled; every other property change is ignored.
        if (event.getPropertyName().equals("layerMetadata"))
        {
            LayerMetadata metadata = (LayerMetadata) event.getNewValue();
            // A null new value hides the text area, matching what initialize does for null
            // metadata.
            if (metadata == null)
            {
                _textArea.setText("");
                _textAreaContainer.setVisible(false);
            }
            else
            {
                _textArea.setText(metadata.getText());
                _textAreaContainer.setVisible(true);
            }

            // Repacks the enclosing frame so it grows or shrinks as the text area appears,
            // disappears or changes content.
            WindowManager.getInstance().getFrameAncestor(this).pack();
        }
    }
}
