package edu.sydario.myworld.gui;

import edu.sydario.myworld.Tour;
import edu.sydario.myworld.event.ActionSupport;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A panel to display a Tour and navigate through its screens.
 */
public final class TourPanel extends JPanel implements ActionListener, HyperlinkListener
{
	// Support Classes ---------------------------------------------------
	/** A tour screen position in the navigation stack. */
	private static final class TourScreen
	{
		/**
		 * Holds one history entry: a tour and the screen index to return to.
		 */
		public final Tour tour;
		public final int screenIndex;
		
		public TourScreen(Tour tour, int index)
			{ this.tour = tour; this.screenIndex = index; }
	}
	
	// Constants ---------------------------------------------------------
	/** The size of the screen history. */
	private static final int HISTORY_SIZE = 10;	

	// Attributes --------------------------------------------------------
	/** The current tour. */
	private Tour _tour;
	
	/** The tour screen. */
	private int _screenIndex;
	
	/** Text pane for displaying tour screens. */
	private JEditorPane _textPane;
	
	/** Scroll pane for the text panel. */
	private JScrollPane _textContainer;
	
	/** Navigate to previous screen. */
	private JButton _prevButton;
	
	/** Stack of tour screens. */
	private Stack _prevStack;
	
	/** Navigate to next screen. */
	private JButton _nextButton;
	
	/** Manages a list of action listeners. */
	private ActionSupport _actionSupport;
	
	// Constructors ------------------------------------------------------
	protected TourPanel()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		_tour = null;
		_screenIndex = 0;

		_actionSupport = new ActionSupport(this);

		// The document text is HTML, so tour screens are rendered as HTML and hyperlink events
		// reach this panel.
		_textPane = new JEditorPane("text/html", "");
		_textPane.setEditable(false);
		_textPane.setMargin(new Insets(2, 2, 2, 2));
		_textPane.addHyperlinkListener(this);

		_textContainer = new JScrollPane(_textPane);
		_textContainer.setPreferredSize(new Dimension(350, 175));

		Box navPanel = new Box(BoxLayout.X_AXIS);
		_prevButton = new JButton(I18n.getString("tour.button.previous"));
		ComponentUtils.reduceFontsize(_prevButton);
		_prevButton.addActionListener(this);
		_prevStack = new Stack();

		_nextButton = new JButton(I18n.getString("tour.button.next"));
		ComponentUtils.reduceFontsize(_nextButton);
		_nextButton.addActionListener(this);

		navPanel.add(_prevButton);
		navPanel.add(Box.createHorizontalGlue());
		navPanel.add(_nextButton);
		navPanel.add(Box.createRigidArea(new Dimension(16, 0)));
		navPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		add(_textContainer);
		add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
		add(navPanel);

		// Both buttons start disabled since no tour is shown yet
		updateButtons();
	}

	// Mutator methods ---------------------------------------------------
	/**
	 * Adds an ActionListener to this panel.
	 */
	public void addActionListener(ActionListener listener)
		{ _actionSupport.addListener(listener); }
	
	/**
	 * Removes an ActionListener from this panel.
	 */
	public void removeActionListener(ActionListener listener)
		{ _actionSupport.removeListener(listener); }
	
	/**
	 * Displays a tour, with the screen index set to zero.
	 */
	public void displayTour(Tour tour)
		{ displayTour(tour, 0); }
	
	/**
	 * Displays a tour, with the current screen index.
	 *
	 * @param tour  The tour to display.
	 * @param screen  The screen number.
	 */
	public void displayTour(Tour tour, int screen)
		{ displayTour(tour, screen, true); }
	
	/**
	 * Displays a tour, with the current screen index.
	 *
	 * @param tour  The tour to display.
	 * @param screenIndex  The screen number.
	 * @param pushHistory  Start a new history position.
	 */
	public void displayTour(Tour tour, int screenIndex, boolean pushHistory)
	{
		// The first tour shown, or a move back (pushHistory false), adds no history entry.
		if (pushHistory && (_tour != null))
		{
			_prevStack.push(new TourScreen(_tour, _screenIndex));
			// Keeps at most 10 entries. The 11th push removes index 0, which is the oldest entry
			// at the bottom of the stack.
			if (_prevStack.size() > HISTORY_SIZE)
				_prevStack.remove(0);
		}
		
		_tour = tour;
		_screenIndex = screenIndex;
		// The tour must not be null. Its URL is stored on the document before setText, so the HTML
		// is read with the tour's URL as its stream description.
		_textPane.getDocument().putProperty("stream", _tour.getURL());
		_textPane.setText(_tour.getScreen(_screenIndex));
		// Each tour sets its own preferred viewing size. revalidate then lays the panel out again.
		_textContainer.setPreferredSize(_tour.getPreferredSize());
		revalidate();

		// Reset scroll location to upper-left.
		// Hack -- do it later or it will have no effect.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Pack runs after the new text and size are laid out.
				_textPane.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

				// Resize the containing frame
				WindowManager.getInstance().getFrameAncestor(TourPanel.this).pack();
			}
		});
		// Runs after _tour, _screenIndex and the history are all updated.
		updateButtons();
	}
	
	private void updateButtons()
	{
		// Previous is enabled only when history exists, so pop below never meets an empty stack.
		_prevButton.setEnabled(_prevStack.size() > 0);
		// Next needs a further screen. For example, with 3 screens, index 2 gives 3 < 3, so Next
		// is disabled.
		_nextButton.setEnabled((_tour != null) && ((_screenIndex + 1) < _tour.getScreenCount()));
	}
	
	// Methods inherited from interface ActionListener -------------------
	/**
	 * Invoked when a navigation button is clicked.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == _prevButton)
		{
			TourScreen screen = (TourScreen)_prevStack.pop();
			// Going back does not push, so Previous walks down the stack instead of bouncing
			// between two screens.
			displayTour(screen.tour, screen.screenIndex, false);
		}
		else if (event.getSource() == _nextButton)
		{
			// Going forward pushes the current screen so Previous can return to it.
			displayTour(_tour, _screenIndex + 1, true);
		}
	}
	
	// Methods inherited from interface HyperlinkListener ----------------
	/**
	 * Invoked when a hyperlink event occurs.
	 */
	public void hyperlinkUpdate(HyperlinkEvent event)
	{
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			// Links starting with "#" are fired to this panel's action listeners, with the link
			// text as the command. All other links are opened externally.
			if (event.getDescription().startsWith("#"))
				_actionSupport.fireAction(event.getDescription());
			else
				FileLinkUI.openExternal(event);
		}
	}
}
