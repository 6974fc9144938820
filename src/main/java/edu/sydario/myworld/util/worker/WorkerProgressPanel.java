/*
 * Shows a worker's progress in a floating frame: a message, a progress bar with a percentage, a
 * collapsible log and an optional cancel button. A 750 ms timer polls the worker's status to
 * refresh the bar and log. Once the status is finished or interrupted, the next tick closes the
 * frame instead. The worker's completion event also closes the frame. The cancel button and
 * notifyFrameClosed both run cancel, which interrupts an unfinished worker, stops the timer and
 * detaches the panel from its frame.
 */
package edu.sydario.myworld.util.worker;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WorkerProgressPanel
    extends JPanel
    implements ActionListener, OpaqueFrameObserver, WorkerCompletionListener
{
    private final Worker _worker;
    private final JProgressBar _progressBar;
    private final JLabel _percentLabel;
    private final JToggleButton _disclosureButton;
    private final JComponent _detailsPanel;
    private final JTextArea _log;
    private final JButton _cancelButton;
    private final Timer _timer;

    /**
     * Always builds a cancellable panel and registers it as the frame's observer, so
     * notifyFrameClosed reaches it.
     */
    public static OpaqueFrame createFrame(String title, String message, Worker worker)
    {
        final WorkerProgressPanel content = new WorkerProgressPanel(message, worker, true);
        OpaqueFrame frame = WindowManager.getInstance().createFloatingFrame(
            null, content, title, false, true);
        frame.setIsDialogParent(false);
        frame.addObserver(content);
        return frame;
    }

    protected WorkerProgressPanel(String message, Worker worker, boolean cancellable)
    {
        super();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        _worker = worker;

        // Set up the label row.
        final Box labelRow = new Box(BoxLayout.LINE_AXIS);
        labelRow.add(new JLabel(message));
        labelRow.add(Box.createHorizontalGlue());

        // Set up the progress row.
        final Box progressRow = new Box(BoxLayout.LINE_AXIS);
        _progressBar = new JProgressBar(0, 100);
        // A negative percent means the status cannot tell progress yet, so the bar runs in
        // indeterminate mode with an empty label.
        int percent = worker.getStatus().getPercentComplete();
        if (percent < 0)
        {
            _progressBar.setIndeterminate(true);
            _percentLabel = new JLabel("");
        }
        else
        {
            _progressBar.setIndeterminate(false);
            _progressBar.setValue(percent);
            // The percent is turned into a 0..1 fraction for formatting; for example, 42 becomes
            // 0.42.
            _percentLabel = new JLabel(I18n.getString("dialog.progress.label.complete",
                                                      I18n.formatPercent(((double)percent) / 100.0d)));
        }
        progressRow.add(_progressBar);
        progressRow.add(Box.createRigidArea(new Dimension(6, 0)));
        progressRow.add(_percentLabel);

        // Set up the log disclosure button and label row.
        final Box disclosureRow = new Box(BoxLayout.LINE_AXIS);
        // Closed, pressed and open triangle icons show the disclosure state; the action listener
        // shows or hides the log when it is toggled.
        _disclosureButton = new JToggleButton(ImageFactory.getImageIcon("TriangleClosed12.gif"), false);
        _disclosureButton.setPressedIcon(ImageFactory.getImageIcon("TriangleMiddle12.gif"));
        _disclosureButton.setSelectedIcon(ImageFactory.getImageIcon("TriangleOpen12.gif"));
        _disclosureButton.setBorderPainted(false);
        _disclosureButton.setFocusPainted(false);
        _disclosureButton.setContentAreaFilled(false);
        _disclosureButton.setMargin(new Insets(0, 0, 0, 0));
        _disclosureButton.setBorder(null);
        _disclosureButton.setSelected(false);
        _disclosureButton.addActionListener(this);

        final JLabel detailsLabel = new JLabel(I18n.getString("dialog.progress.button.details"));
        ComponentUtils.reduceFontsize(detailsLabel);

        disclosureRow.add(_disclosureButton);
        disclosureRow.add(Box.createRigidArea(new Dimension(4, 0)));
        disclosureRow.add(detailsLabel);
        disclosureRow.add(Box.createHorizontalGlue());

        // Set up the details panel.
        _detailsPanel = new Box(BoxLayout.LINE_AXIS);
        // The initial single space differs from any empty log, so the first timer tick replaces it
        // with the status log.
        _log = new JTextArea(" ");
        _log.setEditable(false);
        _log.setOpaque(false);
        ComponentUtils.reduceFontsize(_log);
        _log.setMargin(new Insets(4, 4, 4, 4));
        final JScrollPane scroller = new JScrollPane(_log);

        // Sized to three text lines plus 8 pixels; with a 15-pixel line height this gives 8 + 45 =
        // 53 pixels. The width is fixed at 290.
        Dimension dim = new Dimension(290, 8 + 3 * getFontMetrics(_log.getFont()).getHeight());
        scroller.setPreferredSize(dim);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        _detailsPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        _detailsPanel.add(scroller);
        _detailsPanel.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 0));
        // Hidden at first, because the disclosure button starts unselected.
        _detailsPanel.setVisible(_disclosureButton.isSelected());

        // If necessary, set up the button row.
        final Box buttonRow = new Box(BoxLayout.LINE_AXIS);
        buttonRow.add(Box.createHorizontalGlue());
        if (cancellable)
        {
            _cancelButton = new JButton(I18n.getString("dialog.button.cancel"));
            _cancelButton.addActionListener(this);
            buttonRow.add(_cancelButton);
        }
        else
        {
            // Left null when the panel is not cancellable, so no event source ever matches it in
            // actionPerformed.
            _cancelButton = null;
        }

        // Assemble the panel.
        add(labelRow);
        add(Box.createRigidArea(new Dimension(0, 10)));
        add(progressRow);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(disclosureRow);
        add(_detailsPanel);
        // The 300-pixel-wide rigid area also sets a minimum width for the panel.
        add(Box.createRigidArea(new Dimension(300, 6)));
        add(buttonRow);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        // Pinned to the assembled preferred size, so the layout never shrinks the panel below its
        // contents.
        setMinimumSize(getPreferredSize());

        // The Swing timer fires on the event dispatch thread, so actionPerformed can update
        // components directly.
        _timer = new Timer(750, this);
        _timer.start();
        _worker.addCompletionListener(this);
    }

    /**
     * Interrupts the worker only while its status is unfinished. The observer is removed before
     * close, since notifyFrameClosed itself calls cancel.
     */
    public void cancel()
    {
        final OpaqueFrame frame = WindowManager.getInstance().getFrameAncestor(this);
        if (!_worker.getStatus().isFinished())
        {
            _worker.interrupt();
        }
        _timer.stop();
        frame.removeObserver(this);
        frame.close();
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == _timer)
        {
            // Refreshing happens only while the worker is still running; a finished or interrupted
            // status sends the tick to the else branch, which closes the frame.
            if (!_worker.getStatus().isFinished() &&
                !_worker.getStatus().isInterrupted())
            {
                int percent = _worker.getStatus().getPercentComplete();
                if (percent < 0)
                {
                    _progressBar.setIndeterminate(true);
                    _percentLabel.setText("");
                }
                else
                {
                    _progressBar.setIndeterminate(false);
                    _progressBar.setValue(percent);
                    _percentLabel.setText(I18n.getString("dialog.progress.label.complete",
                        I18n.formatPercent(((double)percent) / 100.0d)));
                }

                final String slog = _worker.getStatus().getLog();
                // Text is replaced only when the log has changed, so ticks with no new messages
                // leave the caret and scroll position alone.
                if (!slog.equals(_log.getText()))
                {
                    _log.setText(slog);
                    // Scrolling is deferred so it runs after the text area has taken on the new
                    // text and its height includes the added lines.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            _log.scrollRectToVisible(new Rectangle(0, _log.getHeight(), 1, 1));
                        }
                    });
                }
            }
            else
            {
                WindowManager.getInstance().getFrameAncestor(this).close();
            }
        }

        else if (event.getSource() == _disclosureButton)
        {
            _detailsPanel.setVisible(_disclosureButton.isSelected());
            // Repacking resizes the frame to fit the shown or hidden log.
            WindowManager.getInstance().getFrameAncestor(this).pack();
        }

        else if (event.getSource() == _cancelButton)
        {
            cancel();
        }
    }

    public boolean allowFrameClosing(OpaqueFrame frame)
    {
        // Closing is never vetoed; cleanup happens in notifyFrameClosed.
        return true;
    }

    public void notifyFrameClosed(OpaqueFrame frame)
    {
        cancel();
    }

    public void workerComplete(Worker worker)
    {
        // Completions from any other worker are ignored.
        if (worker == _worker)
        {
            WindowManager.getInstance().getFrameAncestor(this).close();
        }
    }
}
