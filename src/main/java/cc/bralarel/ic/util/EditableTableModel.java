/*
 * Table model over a vector of row vectors in which only columns 7 and 9 can be edited. Rows and
 * column names are static, so every instance shares the same data, and each constructor call
 * replaces it for all of them.
 */
package cc.bralarel.ic.util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class EditableTableModel extends AbstractTableModel {
  public static Vector rows = new Vector();
  static Vector columnNames = new Vector();

  public EditableTableModel(Vector rs, Vector cn) {
    rows = rs;
    columnNames = cn;
  }

  public EditableTableModel() {}
  /*
   * @see TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return columnNames.size();
  }

  public String getColumnName(int column) {
     return (String)columnNames.get(column); }
    /*
     * @see TableModel#getRowCount()
     */
    public int getRowCount() {
      return rows.size();
    }

    public Object getValueAt(int row, int column) {
       return ((Vector) rows.get(row)).get(column);
    }


      public boolean isCellEditable(int row, int column) {
        boolean isEditable = false;
        if (column == 7 || column == 9) {
          isEditable = true;
        }
        return isEditable;
      }

      /**
       * Replaces the cell by inserting the value before the old one and then removing the shifted
       * old element: row [a,b,c] with column 1 set to x becomes [a,x,b,c], then [a,x,c].
       */
      public void setValueAt(Object value, int row, int column) {
        ( (Vector) rows.get(row)).add(column, value);
        ( (Vector) rows.get(row)).remove(column + 1);
      }



}
