/*
 * Read-only table model over a vector of row vectors. Rows and column names are static, so
 * constructing an instance replaces the data seen by every instance.
 */
package cc.bralarel.ic.util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class ReadOnlyTableModel extends AbstractTableModel {
  public static Vector rows = new Vector();
  static Vector columnNames = new Vector();

  public ReadOnlyTableModel(Vector rs, Vector cn) {
    rows = rs;
    columnNames = cn;
  }

  public ReadOnlyTableModel() {}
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
       Vector newRow = new Vector();
       Object obj = null;
       // A row or column out of range gives null instead of throwing, so a row shorter than the
       // header shows blank cells.
       if (row < rows.size()){
         newRow = (Vector)rows.get(row);
         if (column < newRow.size())
         obj = newRow.get(column);
       }
       return obj;
    }


      public boolean isCellEditable(int row, int column) {
        return false;
      }

}
