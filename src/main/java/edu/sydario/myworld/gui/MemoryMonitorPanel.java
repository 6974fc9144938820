/*
 * Shows how full the Java heap is as three bar-and-label rows: the heap currently reserved, the
 * part of it in use, and the highest use seen so far, each as a share of the maximum heap. A Swing
 * timer refreshes the rows every two seconds. The host frame must call notifyFrameClosed to stop
 * that timer, since nothing else in the panel stops it.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class MemoryMonitorPanel extends JPanel
                                implements ActionListener, OpaqueFrameObserver {

  private final JProgressBar _sizeBar;
  private final JLabel _sizeLabel;
  private final JProgressBar _usageBar;
  private final JLabel _usageLabel;
  /**
   * Highest used-heap figure in megabytes seen by any update so far. It only ever grows and starts
   * at zero.
   */
  private double _peak;
  private final JProgressBar _peakBar;
  private final JLabel _peakLabel;
  
  private final Timer _timer;

  public MemoryMonitorPanel() {
    super();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    // Size
    Box sizebox = new Box(BoxLayout.LINE_AXIS);
    JLabel sl = new JLabel(I18n.getString("memorymonitor.label.size"));
    _sizeBar = new JProgressBar(0, 100);
    _sizeBar.setValue(0);
    _sizeLabel = new JLabel("");
    sizebox.add(sl);
    sizebox.add(Box.createHorizontalGlue());
    sizebox.add(Box.createRigidArea(new Dimension(6, 0)));
    sizebox.add(_sizeBar);
    sizebox.add(Box.createRigidArea(new Dimension(6, 0)));
    sizebox.add(_sizeLabel);

    // Usage
    Box usagebox = new Box(BoxLayout.LINE_AXIS);
    JLabel ul = new JLabel(I18n.getString("memorymonitor.label.usage"));
    _usageBar = new JProgressBar(0, 100);
    _usageBar.setValue(0);
    _usageLabel = new JLabel("");
    usagebox.add(ul);
    usagebox.add(Box.createHorizontalGlue());
    usagebox.add(Box.createRigidArea(new Dimension(6, 0)));
    usagebox.add(_usageBar);
    usagebox.add(Box.createRigidArea(new Dimension(6, 0)));
    usagebox.add(_usageLabel);
    
    // Peak
    _peak = 0;
    Box peakbox = new Box(BoxLayout.LINE_AXIS);
    JLabel pl = new JLabel(I18n.getString("memorymonitor.label.peak"));
    _peakBar = new JProgressBar(0, 100);
    _peakBar.setValue(0);
    _peakLabel = new JLabel("");
    peakbox.add(pl);
    peakbox.add(Box.createHorizontalGlue());
    peakbox.add(Box.createRigidArea(new Dimension(6, 0)));
    peakbox.add(_peakBar);
    peakbox.add(Box.createRigidArea(new Dimension(6, 0)));
    peakbox.add(_peakLabel);

    // Panel
    add(sizebox);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(usagebox);
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(peakbox);

    // Try to align the right-hand components    
    int width = Math.max(Math.max(sl.getPreferredSize().width,
                                  ul.getPreferredSize().width),
                         pl.getPreferredSize().width);
    sl.setPreferredSize(new Dimension(width, sl.getPreferredSize().height));
    ul.setPreferredSize(new Dimension(width, ul.getPreferredSize().height));
    pl.setPreferredSize(new Dimension(width, pl.getPreferredSize().height));
    
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    setMinimumSize(getPreferredSize());
    
    // Fills the rows at once, so the panel does not show empty bars until the first timer tick two
    // seconds later.
    update();
    
    // Runs on the event dispatch thread, so update can set Swing components directly without
    // invokeLater.
    _timer = new Timer(2000, this);
    _timer.start();
  }
  
  private void update() {
    // Dividing by 1048576 turns bytes into megabytes. Used memory is what is reserved minus what
    // is free in the reserved heap.
    double freeMem = Runtime.getRuntime().freeMemory() / 1048576d;
    double totalMem = Runtime.getRuntime().totalMemory() / 1048576d;
    double maxMem = Runtime.getRuntime().maxMemory() / 1048576d;
    double usedMem = totalMem - freeMem;
    // Bars show percent of the maximum heap, truncated. Example: total 256 MB, free 56 MB, max
    // 1024 MB gives a size bar of 25 and a usage bar of 200/1024·100 = 19.5, shown as 19.
    _sizeBar.setValue((int)((totalMem / maxMem) * 100));
    _sizeLabel.setText((int)totalMem + "MB");
    _usageBar.setValue((int)((usedMem / maxMem) * 100));
    _usageLabel.setText((int)usedMem + "MB");
    if (usedMem > _peak) {
      _peak = usedMem;
    }
    _peakBar.setValue((int)((_peak / maxMem) * 100));
    _peakLabel.setText((int)_peak + "MB");
  }
  
  /**
   * Internal helper routine.
   * 
   * @param event the event caused by the timer
   */
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == _timer) {
      update();
    }
  }

  /**
   * If the frame is closed, stop the timer.
   * 
   * @param frame the frame being closed
   */
  public void notifyFrameClosed(OpaqueFrame frame) {
    // Once stopped, the timer no longer calls update on this panel.
    _timer.stop();
  }

  /**
   * Notifies whether the frame can or cannot be closed.  Closing is always
   * allowed.
   * 
   * @param frame the frame being closed
   * @return <code>true</code> always
   */
  public boolean allowFrameClosing(OpaqueFrame frame) {
    return true;
  }
}
