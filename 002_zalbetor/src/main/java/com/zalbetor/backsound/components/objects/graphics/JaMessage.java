/*
 * Builds and shows undecorated modal Swing dialogs for messages, questions, text input, list
 * selection and numeric entry, then returns what the user chose. Each static show helper makes a
 * fresh instance. Its show method calls generateDialog to build the window and the button
 * listener, places the dialog on screen and calls show(), which blocks because every dialog here
 * is modal. The listener stores the result in value or stringValue and hides the dialog, which
 * unblocks show() so the method can return that field. Showing a dialog clears the shared
 * JaMainForm.toShowAnalizer flag, and closing it sets the flag back to true.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.forms.JaMainForm;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.panels.JaNumericPanel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/** 
 * JaMessage 
 *
 * Used for showing customized dialogs
 * 
 */

public class JaMessage 
{
	
	/**
	 * Dialog kinds passed as dtype. QUESTION, WARNING and INFO show msg in a scrolling text area
	 * and report through the int value. INPUT, SELECTION and NUMERIC use a compact layout and
	 * report through stringValue.
	 */
	public static final int QUESTION_DIALOG = 1;
	public static final int WARNING_DIALOG = 2;	
	public static final int INFO_DIALOG = 3;	
	public static final int INPUT_DIALOG = 4;	

	public static final int SELECTION_DIALOG = 5;

	public static final int NUMERIC_DIALOG = 6;	
	
	/**
	 * Rebuilt by generateDialog on every show call, so an instance holds only its latest dialog;
	 * the listeners and the timer task reach it through this field.
	 */
	protected javax.swing.JDialog dialog;
    // 1 when accepted, -1 when cancelled, 0 otherwise
    protected int value = 0;

    /**
     * Used only for QUESTION, WARNING, INFO and unknown types, and can be overridden by the
     * showMessageTimed overload before building. pack() later resizes the dialog to the layout's
     * preferred size, so these values only seed the title and scroll area sizes.
     */
    protected int dialogWidth = 400;
    protected int dialogHeight = 300;
    
	/**
	 * Result of the input, selection and numeric dialogs: the entered or chosen text on accept,
	 * null on cancel or with no selection, and this empty string if the dialog is hidden without
	 * either button.
	 */
	protected String stringValue = "";
	
	/**
	 * One listener per dialog, attached to both buttons; it tells them apart by event source.
	 */
	protected ActionListener actionListener;
	
	protected JButton submit, cancel;
	/**
	 * Set only by generateDialog for the matching dialog type; the other two stay null, and each
	 * type's listener reads only its own field.
	 */
	protected JaTextField input;
	protected JComboBox selector;	
	protected JaNumericPanel numericPanel;
	
	/**
	 * When true, Enter in the input dialog's text field acts as submit.
	 */
	private boolean directAccept = false;
	
	
	public JaMessage(){}
	public JaMessage(boolean directAccept){this.directAccept = directAccept;};
	
		
    /**
     * Shows a message or question dialog centred on the screen and returns value after the modal
     * dialog is hidden. Centring halves both sizes with shifts: a 400 pixel wide dialog on a 1920
     * pixel screen gets x = 960 - 200 = 760.
     */
    public int showDialog(Window parent, final int dtype, String msg, String ttl)
    {
    	dialog = generateDialog(parent, dtype, msg, ttl);

    	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), (d.height >> 1) - (dialog.getHeight() >> 1));
        
        // Kept above other windows; the input and numeric paths instead take roomsWindow off
        // always-on-top.
        dialog.setAlwaysOnTop(true);
        JaMainForm.toShowAnalizer = false;

        
        // show() blocks here until the listener hides the modal dialog, and only then is value
        // read.
        dialog.show();   
        dialog.requestFocus();

		return value;
    }
    
    
    /**
     * Shows the numeric entry dialog centred on screen and returns the panel's value on accept or
     * null on cancel.
     */
    public String showNumericDialog(Window parent, String ttl)
    {
    	dialog = generateDialog(parent, NUMERIC_DIALOG, "", ttl);

    	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), (d.height >> 1) - (dialog.getHeight() >> 1));
        
        JaMainForm.toShowAnalizer = false;
        
        // Both the main form and its roomsWindow are checked for null before roomsWindow is taken
        // off always-on-top, so it cannot stay above this dialog.
        if(Main.jaMainForm != null) if(Main.jaMainForm.roomsWindow != null) Main.jaMainForm.roomsWindow.setAlwaysOnTop(false);
        
        dialog.show();   
        dialog.requestFocus();
        dialog.toFront();
        
		return stringValue;
    }
    
    
    /**
     * Shows a text entry dialog titled ttl and returns the typed text, or null on cancel.
     */
    public String showInputDialog(Window parent, final String ttl)
    {
    	dialog = generateDialog(parent, INPUT_DIALOG, "", ttl);

    	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    	
    	if(parent != null)
    	{
	    	// Centres the dialog horizontally over the parent, 60 pixels below the parent's top
	    	// edge. For example, a parent at x = 100 that is 800 wide, with a 400 wide dialog,
	    	// gives x = 100 + 400 - 200 = 300. getLocationOnScreen requires the parent to be
	    	// showing on screen.
	    	int px = ((int)parent.getLocationOnScreen().x + (((int)parent.getWidth()) >> 1)) - (((int)dialog.getWidth()) >> 1);
	    	int py = ((int)parent.getLocationOnScreen().y) + 60;
	        dialog.setLocation(px, py);
    	}
    	else
    	{
    		// With no parent, the dialog is centred horizontally at a fixed y of 100.
    		dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), 100);
    	}
        
        JaMainForm.toShowAnalizer = false;

        if(Main.jaMainForm != null) if(Main.jaMainForm.roomsWindow != null) Main.jaMainForm.roomsWindow.setAlwaysOnTop(false);
        
        dialog.show();   
        dialog.requestFocus();
        dialog.toFront();
        
		return stringValue;
    }
    
    
    public String showSelectionDialog(Window parent, final String ttl, String[] options)
    {
    	dialog = generateDialog(parent, SELECTION_DIALOG, "", ttl);

    	// The combo box exists only after generateDialog, so its model is filled here. An empty
    	// options array leaves nothing selected, and submit then returns null.
    	selector.setModel(new DefaultComboBoxModel(options));
    	
    	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), (d.height >> 1) - (dialog.getHeight() >> 1));
        
        JaMainForm.toShowAnalizer = false;
        
        dialog.show();   
        
		return stringValue;
    }
    
    
    /**
     * Like showDialog with an empty title, which message types do not use because their title
     * comes from a translated phrase. A task on Main.s hides the dialog after the given seconds
     * and restores toShowAnalizer. It is scheduled before show() because show() blocks. If the
     * timer closes the dialog, value stays 0.
     */
    public int showDialogTimed(Window parent, final int dtype, String msg, final int seconds)
    {
    	dialog = generateDialog(parent, dtype, msg, "");

    	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        dialog.setLocation((d.width >> 1) - (dialog.getWidth() >> 1), (d.height >> 1) - (dialog.getHeight() >> 1));
        
        Main.s.schedule(new Runnable(){public void run(){dialog.hide();JaMainForm.toShowAnalizer = true;}}, seconds, java.util.concurrent.TimeUnit.SECONDS);
        
        dialog.setAlwaysOnTop(true);
        JaMainForm.toShowAnalizer = false;
        
        dialog.show();   
        dialog.requestFocus();
        
		return value;
    }    

	
    /**
     * Each call gets its own instance, so each dialog has its own result fields.
     */
    public static int showMessageTimed(Window parent, final int dtype, String msg, final int seconds)
    {
    	JaMessage m = new JaMessage();
    	return m.showDialogTimed(parent, dtype, msg, seconds);
    }
    
    
    /**
     * Sets the message dialog size before building it; pack() can still change the final size to
     * fit the layout.
     */
    public static int showMessageTimed(Window parent, final int dtype, String msg, final int seconds, final int width, final int height)
    {
    	JaMessage m = new JaMessage();
    	m.dialogWidth = width;
    	m.dialogHeight = height;
    	return m.showDialogTimed(parent, dtype, msg, seconds);
    }    
    
 
    public static int showMessage(Window parent, final int dtype, String msg)
    {
    	JaMessage m = new JaMessage();
    	return m.showDialog(parent, dtype, msg, "");
    }
    
   
    /**
     * msg becomes the dialog title, because the input dialog shows no message text; direct turns
     * on Enter-to-accept.
     */
    public static String showInputMessage(Window parent, String msg, boolean direct)
    {
    	JaMessage m = new JaMessage(direct);
    	return m.showInputDialog(parent, msg);
    }
    
    /**
     * msg becomes the title of the numeric dialog.
     */
    public static String showNumericMessage(Window parent, String msg, boolean direct)
    {
    	JaMessage m = new JaMessage(direct);
    	return m.showNumericDialog(parent, msg);
    }
    
   
    /**
     * Defaults to no Enter-to-accept.
     */
    public static String showInputMessage(Window parent, String msg)
    {
    	return showInputMessage(parent, msg, false);
    }
    
    public static String showNumericMessage(Window parent, String msg)
    {
    	return showNumericMessage(parent, msg, false);
    }
    
    
    /**
     * msg becomes the title, and options fill the combo box.
     */
    public static String showSelectionMessage(Window parent, String msg, String[] options)
    {
    	JaMessage m = new JaMessage();
    	return m.showSelectionDialog(parent, msg, options);
    }
    

    
    /**
     * Creates the dialog, its buttons and the widget for dtype, installs the result listener, lays
     * out the title, content and buttons, and returns the packed dialog. It also assigns the
     * dialog, submit, cancel and type-specific fields that the show methods and listeners read
     * afterwards. A dtype outside 1 to 6 gets the message size and listener, but no icon, an empty
     * title and an empty scroll area.
     */
    private JDialog generateDialog(Window parent, final int dtype, String msg, String ttl)
    {
    	// Every type is modal, which is what makes the show methods block until the listener hides
    	// the dialog.
    	boolean modal = true;
    	if(dtype == INPUT_DIALOG) modal = true;
    	
    	// A Dialog parent owns the new dialog directly. Any other window, or null, is resolved to
    	// a Frame by JOptionPane, which falls back to a shared frame for null.
    	if (parent instanceof Dialog) dialog = new JDialog((Dialog)parent, modal);
        else dialog = new JDialog(javax.swing.JOptionPane.getFrameForComponent(parent), modal); // the parent may be a window owned by a frame
    	
    	// No title bar and so no close button; the buttons, or the timer for timed dialogs, hide
    	// it.
    	dialog.setUndecorated(true);
    	
        submit = new JButton();
        cancel = new JButton();
        JPanel panelul = new JPanel();
      
        JLabel title;
        
        final JScrollPane contentHolder;
        
        // QUESTION, WARNING, INFO and unknown types take this branch: a vertically scrolling area
        // and the instance's dialogWidth and dialogHeight.
        if(dtype != INPUT_DIALOG && dtype != SELECTION_DIALOG && dtype != NUMERIC_DIALOG)
        {
	        contentHolder = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	        
	        dialog.setSize(dialogWidth, dialogHeight);
	        panelul.setSize(new Dimension(dialogWidth, dialogHeight));
	        
	        
	        actionListener = new ActionListener()
	        {
	          public void actionPerformed(ActionEvent e)
	          {
	        	  // Ignores events once the dialog is hidden, so a late click or doClick cannot
	        	  // change the result.
	        	  if(!dialog.isVisible()) return;
	        	  
	        	  if(e.getSource() == submit)
	        	  {
	        		  value = 1;
	        		  JaMainForm.toShowAnalizer = true;
	        		  dialog.hide();
	        	  }
	        	  else if(e.getSource() == cancel)
	        	  {
	        		  value = -1;
	        		  JaMainForm.toShowAnalizer = true;
	        		  dialog.hide();
	        	  }
	          }
	        };
        }
        else
        {
	        contentHolder = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        	// Compact size: four item heights plus 2, with the panel 2 pixels shorter. NUMERIC
        	// replaces both just below.
        	dialog.setSize(400, JaTheme.itemHeight * 4 + 2);
        	panelul.setSize(new Dimension(400, JaTheme.itemHeight * 4));
        	
        	if(dtype == NUMERIC_DIALOG)
        	{
        		dialog.setSize(143, 340);
        		panelul.setSize(143, 338);
        		
    	        actionListener = new ActionListener()
    	        {
    	          public void actionPerformed(ActionEvent e)
    	          {
    	        	  if(!dialog.isVisible()) return;

    	        	  if(e.getSource() == submit)
    	        	  {
    	        		  // A null panel value gives a null result, the same as cancel.
    	        		  if(numericPanel.getValue() != null) stringValue = numericPanel.getValue();
    	        		  else stringValue = null;  
    	        		  JaMainForm.toShowAnalizer = true;
    	        		  dialog.hide();
    	        	  }
    	        	  else if(e.getSource() == cancel)
    	        	  {
    	        		  stringValue = null;
    	        		  JaMainForm.toShowAnalizer = true;
    	        		  dialog.hide();
    	        	  }
    	          }
    	        };
        	}
        	else if(dtype == INPUT_DIALOG)
        	{
    	        actionListener = new ActionListener()
    	        {
    	          public void actionPerformed(ActionEvent e)
    	          {
    	        	  if(!dialog.isVisible()) return;

    	        	  if(e.getSource() == submit)
    	        	  {
    	        		  // The text is read before hiding. An empty field gives an empty string
    	        		  // rather than null, so callers can tell an empty accept from a cancel.
    	        		  stringValue = input.getText();	        		  
    	        		  dialog.hide();
    	        		  JaMainForm.toShowAnalizer = true;
    	        	  }
    	        	  else if(e.getSource() == cancel)
    	        	  {
    	        		  stringValue = null;
    	        		  JaMainForm.toShowAnalizer = true;
    	        		  dialog.hide();
    	        	  }
    	          }
    	        };
    	        
    	        
    	        
    	        // When the input dialog loses activation, the on-screen keyboard opened for it is
    	        // disposed and toShowAnalizer is set to true, whether or not the dialog is still
    	        // open.
    	        dialog.addWindowListener(new WindowListener(){
    				@Override public void windowOpened(WindowEvent e) {}
    				@Override public void windowClosing(WindowEvent e) {}
    				@Override public void windowClosed(WindowEvent e) {}
    				@Override public void windowIconified(WindowEvent e) {}
    				@Override public void windowDeiconified(WindowEvent e) {}
    				@Override public void windowActivated(WindowEvent e) {}

    				@Override
    				public void windowDeactivated(WindowEvent e) 
    				{
    					if(JaTheme.internalKeyboard != null)
    					{
    						JaTheme.internalKeyboard.dispose();
    						
    					}
    					
    					JaMainForm.toShowAnalizer = true;
    				}

    	        });
    	        
        	}
        	else if(dtype == SELECTION_DIALOG)
        	{
    	        actionListener = new ActionListener()
    	        {
    	          public void actionPerformed(ActionEvent e)
    	          {
    	        	  if(!dialog.isVisible()) return;

    	        	  if(e.getSource() == submit)
    	        	  {
    	        		  // A null selection gives a null result, the same as cancel.
    	        		  if(selector.getSelectedItem() != null) stringValue = selector.getSelectedItem().toString();
    	        		  else stringValue = null;  
    	        		  JaMainForm.toShowAnalizer = true;
    	        		  dialog.hide();
    	        	  }
    	        	  else if(e.getSource() == cancel)
    	        	  {
    	        		  stringValue = null;
    	        		  JaMainForm.toShowAnalizer = true;
    	        		  dialog.hide();
    	        	  }
    	          }
    	        };
        	}
        }
        
        
        // Every path above assigns actionListener, so both buttons always get a listener.
        submit.addActionListener(actionListener);
        cancel.addActionListener(actionListener);
        JaTheme.setPanelUI(panelul);
                
        title = new JLabel();
                
    	// The title spans the dialog width set above and is one item height tall. Copying that
    	// into the preferred size makes GroupLayout and pack() keep it.
    	title.setSize((int)dialog.getWidth(), JaTheme.itemHeight);
    	title.setPreferredSize(title.getSize());
    	
    	title.setBackground(JaTheme.labelBackgroundColor);
    	title.setForeground(JaTheme.labelForegroundColor);
    	title.setFont(JaTheme.labelFont);
    	title.setOpaque(false);
    	title.setFocusable(false);
    	
    	
    	// The scroll area is 2 pixels narrower and 110 pixels shorter than the dialog, so 400x300
    	// gives 398x190. pack() uses this as its preferred size.
    	contentHolder.setSize((int)dialog.getWidth() - 2, (int)dialog.getHeight() - 110);
    	contentHolder.setPreferredSize(contentHolder.getSize());
    	contentHolder.setOpaque(false);
    	contentHolder.setBorder(null);

    	// A themed vertical scroll bar, one item height wide, replaces the scroll pane's default
    	// one.
    	JScrollBar sb1 = new JScrollBar(JScrollBar.VERTICAL);
    	sb1.setSize(JaTheme.itemHeight, 100);
    	sb1.setPreferredSize(sb1.getSize());
    	sb1.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
    	sb1.setOpaque(false);
    	
    	contentHolder.setVerticalScrollBar(sb1);
        
    	// Read-only message area, wrapped at word boundaries, in the theme item font at bold 16
    	// point. setColumns and setRows give it a preferred size of 20 columns by 5 rows.
    	JTextArea content = new JTextArea(2, 100);
    	content.setText(msg);
    	content.setColumns(20);
    	content.setRows(5);
    	content.setBorder(null);
    	content.setLineWrap(true);
    	content.setWrapStyleWord(true);
    	content.setBackground(JaTheme.panelBackgroundColor);    
    	content.setForeground(JaTheme.buttonTextColor);	
    	content.setFont(JaTheme.itemFont.deriveFont(Font.BOLD, 16f));    	
    	content.setEditable(false);
    	content.setOpaque(true);
    	content.setBounds(10, 10, content.getWidth() - 20, content.getHeight() - 20);
    	// The same line border is reused for the input field below. The inner empty border pads
    	// the message text by 15 pixels on every side.
    	Border border = BorderFactory.createLineBorder(JaTheme.panelBackgroundColor);
    	content.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(15,15,15,15)));
        
    	
    	// Both buttons are squares one item height wide.
    	cancel.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
    	cancel.setPreferredSize(cancel.getSize());

    	submit.setSize(JaTheme.itemHeight, JaTheme.itemHeight);
    	submit.setPreferredSize(submit.getSize());

    	// set images for buttons
    	JaTheme.setButtonUI(cancel);
    	JaTheme.setButtonUI(submit);
    	
		JaUtils.setCloseIcon(cancel);
		JaUtils.setAcceptIcon(submit);   
    	
    	
    	title.setHorizontalAlignment(JLabel.LEADING);
    	
    	if(dtype == INPUT_DIALOG)
    	{
    		input = new JaTextField(null);
    		input.setBorder(border);    	
    		input.setMargin(new Insets(2,10,2,10));  
    		input.setFont(JaTheme.textfieldFont);
    		input.setBackground(JaTheme.textfieldBackgroundColor);
    		input.setForeground(JaTheme.textfieldTextColor);
    		input.setDisabledTextColor(JaTheme.textfieldDisabledColor);
    		input.setOpaque(JaTheme.textfieldIsOpaque);
    		
    		// Enter in the field clicks submit, running the same listener as a mouse click.
    		if(directAccept) input.addKeyListener(new KeyListener() 
			{			
				@Override public void keyTyped(KeyEvent e) {}			
				@Override public void keyPressed(KeyEvent e) {}			
				@Override public void keyReleased(KeyEvent e) 
				{
					if(e.getKeyChar() == KeyEvent.VK_ENTER)
					{
						submit.doClick();
					}
				}
				
			});
			
			
			// Only one on-screen keyboard is kept, in the shared JaTheme.internalKeyboard. Any
			// earlier one is disposed before a new one is bound to this field and shown.
			if(JaTheme.internalKeyboard != null) JaTheme.internalKeyboard.dispose();
			JaTheme.internalKeyboard = new JaInternalKeyboard(null, null);
			JaTheme.internalKeyboard.setRaiser(input);
    		JaTheme.internalKeyboard.setVisible(true);
			
    	}
    	else if(dtype == SELECTION_DIALOG)
    	{
    		selector = new JComboBox();
    		JaTheme.setComboUI(selector);
    	}
    	else if(dtype == NUMERIC_DIALOG)
    	{
    		// The panel is 40 plus three item heights wide and 60 plus five item heights tall,
    		// inside the 143x340 dialog set above.
    		numericPanel = new JaNumericPanel(new Dimension(40 + 3 * JaTheme.itemHeight, 60 + 5 * JaTheme.itemHeight), "", false);
    	}
    	
		ImageIcon img = null;
    	
		// Chooses the icon, title and scroll content for each type. QUESTION, WARNING and INFO
		// take a translated fixed title and ignore ttl; the other types use ttl. WARNING and INFO
		// hide submit, leaving cancel as the only button, so their result is -1, or 0 when a timed
		// dialog closes itself.
		switch(dtype)
    	{
    		case QUESTION_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.questionIcon")));
    			title.setText(Translator.TranslateString(PhrasesConstants.PHRASES[52]));
    	    	contentHolder.setViewportView(content);
    			break;
    		case WARNING_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.warningIcon")));
    			title.setText(Translator.TranslateString(PhrasesConstants.PHRASES[51]));
    			submit.setVisible(false);
    	    	contentHolder.setViewportView(content);
    			break;
    		case INFO_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.informationIcon")));
    			title.setText(Translator.TranslateString(PhrasesConstants.PHRASES[50]));
    			submit.setVisible(false);
    	    	contentHolder.setViewportView(content);
    			break;
    		case INPUT_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.questionIcon")));
    			title.setText(ttl);
    	    	contentHolder.setViewportView(input);
    			break;    			
    		case SELECTION_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.questionIcon")));
    			title.setText(ttl);
    	    	contentHolder.setViewportView(selector);
    			break;    	
    		case NUMERIC_DIALOG:
    			img = new ImageIcon(com.zalbetor.backsound.utils.Tools.iconToImage(UIManager.getIcon("OptionPane.questionIcon")));
    			title.setText(ttl);
    	    	contentHolder.setViewportView(numericPanel);
    			break;    			
    	}
		    	
		// Scales the option pane icon to 4 pixels less than an item height so it fits inside the
		// title label.
		if(img!=null)
        {
        	img = new ImageIcon(img.getImage().getScaledInstance(
        			JaTheme.itemHeight - 4, 
        			JaTheme.itemHeight - 4, 
        			java.awt.Image.SCALE_SMOOTH));        	
        	title.setIcon(img);
        }
		    
        // Horizontally, the title stretches, the scroll area keeps its preferred width, and submit
        // then cancel sit at the right edge. Vertically, the title, scroll area and button row
        // stack with related gaps, and the scroll area may grow.
        javax.swing.GroupLayout backgroundPanelLayout = new javax.swing.GroupLayout(panelul);
        panelul.setLayout(backgroundPanelLayout);
        backgroundPanelLayout.setHorizontalGroup(
            backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(title, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)   
            .addComponent(contentHolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, backgroundPanelLayout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(submit, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        backgroundPanelLayout.setVerticalGroup(
            backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(backgroundPanelLayout.createSequentialGroup()
                .addComponent(title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)                
                .addComponent(contentHolder, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)                
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(backgroundPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(submit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
                    .addComponent(cancel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        
        dialog.getContentPane().add(panelul);
        
        // pack() sizes the dialog from the preferred sizes set above, replacing the earlier
        // setSize values. The show methods centre the dialog from this packed size, so they
        // position it only after this returns.
        dialog.pack();
        
        return dialog;
                
    }

}
