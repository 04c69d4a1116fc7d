/*
 * Builds a popup window with a draggable title strip, a close button to its right and a scroll
 * pane beneath, laid out with a GroupLayout on the panel returned by getPanel. Pressing the header
 * stores the click point in initialClick, and each drag event then moves the window by the
 * distance from that point. Callers place content with addAndFitWindowToComponent, which sizes the
 * scroll pane to the component and the window around it. Showing the window sets
 * JaMainForm.toShowAnalizer to false, and the close button sets it back to true before closePop.
 */
package com.zalbetor.backsound.components.objects.graphics;

import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.forms.JaMainForm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class JaAdvancedWindow extends JaWindow {
    private final JLabel header;
    private JComponent container;
    private final JButton closeBtn = new JButton();
    private Point initialClick;

    public JaAdvancedWindow(String title, Frame owner, Point location, Dimension size) {
        super(owner, location, size);
        
        // The button is itemHeight+2 wide and itemHeight tall. Setting preferred, minimum and
        // maximum to the same size keeps the PREFERRED_SIZE layout entries from stretching it.
        closeBtn.setSize(new Dimension(JaTheme.itemHeight+2,JaTheme.itemHeight));
        closeBtn.setPreferredSize(closeBtn.getSize());
        closeBtn.setMaximumSize(closeBtn.getSize());
        closeBtn.setMinimumSize(closeBtn.getSize());
        
        if (JaTheme.BUTTON_EMPTY != null) closeBtn.setIcon(JaTheme.BUTTON_EMPTY);
        JaTheme.setButtonUI(closeBtn);
        JaUtils.setCloseIcon(closeBtn);
        
        // Fills the label's background, rounded when the theme asks for it, on a copy of the
        // graphics so the rendering hints stay on the copy. The copy is disposed before
        // super.paint draws the text over the fill.
        header = new JLabel(title) {
            @Override
            public void paint(Graphics g) {
                Graphics2D g2 = (Graphics2D)g.create();
                
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
                
                g2.setColor(getBackground());
                
                if (JaTheme.labelIsRounded) g2.fillRoundRect(0,0,getSize().width-1,getSize().height-1,JaTheme.labelRounding,JaTheme.labelRounding);
                else g2.fillRect(0,0,getSize().width-1,getSize().height-1);
                
                g2.dispose();
                super.paint(g);
            }
        };
        
        // Header and close button together span the window: with width 300 and itemHeight 24 the
        // header is 274 and the button 26.
        header.setSize(new Dimension(size.width-2-JaTheme.itemHeight,JaTheme.itemHeight));
        header.setPreferredSize(header.getSize());
        header.setMaximumSize(header.getSize());
        header.setMinimumSize(header.getSize());
        header.setHorizontalAlignment(JLabel.CENTER);
        header.setHorizontalTextPosition(JLabel.CENTER);
        
        header.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // dragFrame reads this point, and Swing delivers the press on the header before
                // any drag on it.
                initialClick = e.getPoint();
            }
        });

        header.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                dragFrame(e.getPoint());
            }
        });
        
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                closeWindow();
            }
        });
        
        JaTheme.setLabelUI(header);
        
        container = new JScrollPane();
        container.setOpaque(false);
        ((JScrollPane)container).getViewport().setOpaque(false);
        // Two pixels narrower than the window on each side and two short at the bottom, matching
        // the gaps in the layout groups.
        container.setSize(size.width-4,size.height-header.getHeight()-2);
        container.setPreferredSize(container.getSize());
        container.setMinimumSize(container.getSize());
        container.setMaximumSize(container.getSize());
        container.setBorder(null);
        container.setBackground(new Color(0,0,0,0));

        // Replaces the default vertical bar with a transparent one drawn by JaScrollBarUI.
        JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
        sb2.setSize(JaTheme.itemHeight,container.getHeight()-4);
        sb2.setPreferredSize(sb2.getSize());
        sb2.setUI(new JaScrollBarUI(JScrollBar.VERTICAL));
        sb2.setOpaque(false);
        sb2.setBorder(null);
        ((JScrollPane)container).setVerticalScrollBar(sb2);
        
        GroupLayout backgroundLayout = new GroupLayout(getPanel());
        getPanel().setLayout(backgroundLayout);
        // Horizontally the header and close button sit side by side, and the scroll pane spans the
        // width with 2-pixel gaps. Vertically that row comes first, then the pane, then a 2-pixel
        // gap.
        backgroundLayout.setHorizontalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, backgroundLayout.createSequentialGroup()
                            .addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(closeBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                    )
                    .addGroup(GroupLayout.Alignment.TRAILING, backgroundLayout.createSequentialGroup()
                            .addGap(2)
                            .addComponent(container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGap(2)
                    )
        );
        
        backgroundLayout.setVerticalGroup(
                backgroundLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, backgroundLayout.createSequentialGroup()
                                .addGroup(backgroundLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(closeBtn, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addComponent(container, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGap(2)
                        )
        );
        
        // pack sizes the window from the preferred sizes set above.
        pack();
    }

    @Override
    public void setVisible(boolean status) {
        super.setVisible(status);
        if (status) JaMainForm.toShowAnalizer = false;
    }
    
    private void dragFrame(Point p){
        int thisX = getLocation().x;
        int thisY = getLocation().y;

        // The window position cancels out, so the move is the pointer's offset from the press
        // point. Because the header moves with the window, a press at (50,10) followed by a drag
        // event at (60,12) shifts the window 10 right and 2 down.
        int xMoved = (thisX + p.x) - (thisX + initialClick.x);
        int yMoved = (thisY + p.y) - (thisY + initialClick.y);
        
        int X = thisX + xMoved;
        int Y = thisY + yMoved;
        
        setLocation(X, Y);
    }
    
    public void setHeaderTitle(String title){
        header.setText(title);
    }
    
    public JScrollPane getContainer() {
        return (JScrollPane)container;
    }

    /**
     * getContainer and addAndFitWindowToComponent cast this field to JScrollPane, so the component
     * passed here must be one. It is not added to the layout.
     */
    public void setContainer(JComponent component) {
        container = component;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Header and scroll pane follow the new size only for positive dimensions, and the null
        // checks skip whichever field is still null.
        if (width > 0){
            if (header != null){
                header.setSize(new Dimension(width-2-JaTheme.itemHeight,JaTheme.itemHeight));
                header.setPreferredSize(header.getSize());
                header.setMaximumSize(header.getSize());
                header.setMinimumSize(header.getSize());
            }
            if (height > 0){
                if (container != null){
                    // Here the pane is width-24 by height-40, so a 300 by 200 window gets a 276 by
                    // 160 pane.
                    container.setSize(width-10-14,height-40);
                    container.setPreferredSize(container.getSize());
                    container.setMinimumSize(container.getSize());
                    container.setMaximumSize(container.getSize());
                }
            }
        }
    }
    
    private void resizeByDiffWidth(int dif,int min,int max){
        int diff = dif;
        // Clamps the change so the new width stays within min and max: at width 300, a change of
        // -250 with min 100 becomes -200.
        if (getWidth() + dif < min) diff = min - getWidth();
        else if (getWidth() + dif > max) diff = max - getWidth();
        
        setSize(getWidth() + diff, getHeight());
        setPreferredSize(getSize());
    }
    
    protected void closeWindow(){
        // Disposes the theme's internal keyboard if one exists, then sets
        // JaMainForm.toShowAnalizer back to true before closePop.
        if (JaTheme.internalKeyboard != null) JaTheme.internalKeyboard.dispose();
        JaMainForm.toShowAnalizer = true;
        closePop();
    }
    
    public void addAndFitWindowToComponent(JComponent component){
        if (component != null){
            // The pane gets 2 pixels of width and 20 of height beyond the component, and the
            // window gets 4 and itemHeight+2 beyond the pane. A 200 by 100 component with
            // itemHeight 24 gives a 202 by 120 pane request and a 206 by 146 window. The setSize
            // call here also runs this class's override.
            container.setSize(component.getWidth()+2,component.getHeight()+20);
            container.setPreferredSize(container.getSize());
            
            setSize(container.getWidth()+4,container.getHeight()+JaTheme.itemHeight+2);
            header.setSize(new Dimension(getWidth()-2-JaTheme.itemHeight,JaTheme.itemHeight));
            header.setPreferredSize(header.getSize());

            ((JScrollPane)container).setViewportView(component);
            repaint();
        }
    }
    
    public JButton closeButton(){
        return closeBtn;
    }
}
