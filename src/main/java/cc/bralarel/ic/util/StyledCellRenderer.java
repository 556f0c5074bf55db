/*
 * Renders every table cell the same way, ignoring selection and focus: centred text in a 12-point
 * plain font on a light grey background with a raised bevel border.
 */
package cc.bralarel.ic.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;

public final class StyledCellRenderer extends DefaultTableCellRenderer {
  public Component getTableCellRendererComponent(JTable table,
    Object value, boolean isSelected, boolean hasFocus, int row,
    int column)
  {
    setFont(new Font("", Font.PLAIN, 12));
    // The cell value must be a String or null, otherwise the cast fails.
    setText((String)value);
    setBackground(new Color(241,241,241));
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
   
    setHorizontalAlignment(SwingConstants.CENTER);
    return this;
  }
}
