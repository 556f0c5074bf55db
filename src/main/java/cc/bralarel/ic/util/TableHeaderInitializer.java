/*
 * Gives each column of a table its own StyledCellRenderer as header renderer. All the work happens
 * in the constructor, and the two overloads differ only in accepting a JTable or a JTableIC.
 */
package cc.bralarel.ic.util;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * 此类主要是用于设置表头的属性
 */
public final class TableHeaderInitializer {
  public TableHeaderInitializer(JTable tb) {
    int colCount = tb.getColumnCount();
    for (int j = 0; j < colCount; j++) {
      StyledCellRenderer smt = new StyledCellRenderer();
      TableColumn tc = tb.getColumnModel().getColumn(j);
      tc.setHeaderRenderer(smt);
    }
  }

  public TableHeaderInitializer(JTableIC tb) {
    int colCount = tb.getColumnCount();
    for (int j = 0; j < colCount; j++) {
      StyledCellRenderer smt = new StyledCellRenderer();
      TableColumn tc = tb.getColumnModel().getColumn(j);
      tc.setHeaderRenderer(smt);
    }
  }

}
