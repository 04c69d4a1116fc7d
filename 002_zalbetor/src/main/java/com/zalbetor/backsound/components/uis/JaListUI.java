/*
 * Gives lists the theme's item font and its normal and selected colours, leaving the basic list
 * behaviour unchanged.
 */
package com.zalbetor.backsound.components.uis;

import com.zalbetor.backsound.components.objects.graphics.JaTheme;

import javax.swing.plaf.basic.BasicListUI;

/**
 * List delegate with the theme's item colours and font.
 */
public class JaListUI extends BasicListUI {

    @Override
    protected void installDefaults() {
        super.installDefaults();
        // With opacity off, the list no longer fills its own area, so space not covered by cells
        // shows what lies behind it.
        list.setOpaque(false);
        list.setFont(JaTheme.itemFont);
        list.setBackground(JaTheme.itemBackgroundColor);
        list.setForeground(JaTheme.itemTextColor);
        list.setSelectionBackground(JaTheme.itemSelectedColor);
        list.setSelectionForeground(JaTheme.itemSelectedTextColor);
    }
}
