/*
 * Sets each column's preferred width from its header name, matched to columns by index: eight
 * units per character, with 型号 fixed at 100.
 */
package cc.bralarel.ic.util;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * 列宽设置,主要用于打印sql结果表格
 * Title: IC <br>
 *
 */
public final class TableColumnWidths {
  public TableColumnWidths() {
  }

 public static void setColumnWidths(Vector columnNames,JTable table)   {
   for(int i=0;i<columnNames.size();i++){
    TableColumn column=table.getColumnModel().getColumn(i);
    int tmpE=8;//缺省的一个汉字宽度
    String tmpS=(String)columnNames.get(i);
    int tmp=tmpE*tmpS.length();
    // indexOf > 0 ignores a 号 at the first position; 产品编号 gets width 1, while 产品名称 gets 4 × 8 =
    // 32.
    if (tmpS.indexOf("号")>0&&!tmpS.equals("型号")){//如果是一些号:如序号,产品编号........象产品名称,型号这样带"号"的字符还是按照原来那种方式来吧
      tmp=1;
     }
    else if (tmpS.equals("型号")) {
      tmp=100;
    }
    column.setPreferredWidth(tmp);
  }
 }
}
