/*
 * Backs the order and purchase entry tables with rows of Vectors and saves them as SQL; the saving
 * code reads index 1 as product model, 2 as quantity, 3 as price and 4 as total. saveOrder and
 * savePurchase drop empty rows, read header fields from a panel, fetch a new id and build
 * accounting and header inserts. insertDetails then adds one detail insert per row, checks stock,
 * runs all statements in one batch and opens a stock-out or stock-in window. rows and columnNames
 * are static, so all instances share one data set.
 */
package cc.bralarel.ic.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class ItemTableModel extends AbstractTableModel {
  /**
   * Each element is one row Vector; the saving methods read and remove rows here directly, not
   * through the JTable.
   */
  public static Vector rows = new Vector(); //一些行的数据
  static Vector columnNames = new Vector();

  /**
   * Assigning through this still sets the static fields for every instance, and the caller's
   * Vectors are kept as given, so later edits reach them.
   */
  public ItemTableModel(Vector rows, Vector columnNames) {
    this.rows = rows;
    this.columnNames = columnNames;
  }

  public ItemTableModel() {
  }

  public int getColumnCount() {
    return columnNames.size();
  }

  public String getColumnName(int col) {
      return (String) columnNames.get(col);
  }

  public int getRowCount() {
    return rows.size();
  }

  public Object getValueAt(int row, int col) {
    return ( (Vector) rows.get(row)).get(col);
  }
  //return false表示不可修改
  public boolean isCellEditable(int row, int col) {
    // Besides column 3, only the quantity column, saved as number in the details, is editable.
    boolean bo = false;
    if (col == 2) {
      bo=true;
    }
    else if (col==3) { //单价可以修改
        bo=true;
    }
    return bo;
  }

  /**
   * Inserting at c pushes the old value to c+1, which is then removed, so the value is replaced in
   * place: [a, b, 5] with 7 at c=2 becomes [a, b, 7].
   */
  public void setValueAt(Object value, int r, int c) {
    ((Vector)rows.get(r)).add(c, value);//把输入的值在Vector的恰当位置插入进去
    ((Vector)rows.get(r)).remove(c+1);//把原来的删去
  }

  /**
   * 表单中第3列为空的行直接去除
   */
  public void removeEmptyRows(JTable orderTabe) {
    // Values are read through the JTable but rows are removed from the shared Vector, so both must
    // index rows in the same order.
    int totalNum = ( (JTable) orderTabe).getRowCount(); //总行数
    int r = ( (JTable) orderTabe).
        getSelectedRow(); //所选行
    if (totalNum != 0) {
      if (orderTabe.getCellEditor() != null) { //当cell处于编辑状态时
        orderTabe.getCellEditor().stopCellEditing(); //结束编辑,使输入的值进入model
      }
      String judge = "";
      // Going backwards means a removal only shifts rows already checked; with 3 rows the order is
      // 2, 1, 0.
      for (int i = 1; i <= totalNum; i++) { //从最后一行往前遍历所有行
        judge = (String) ( (JTable) orderTabe).getValueAt(totalNum - i, 2);
        if (judge == null || judge.length() == 0 || judge.equals("")) { //如果第totalNum-i行的第3列是空值,则去掉该行
          rows.remove(totalNum - i);
        }
      }
    }
  }

  /**
   * 转义SQL字符串中的单引号,null原样返回
   */
  private static String escapeSql(String value) {
    return value == null ? null : new DbQuery().escapeQuote(value);
  }

  /**
   * Returns the fetched id even when nothing is saved, since the id is fetched before the
   * empty-table and numeric-total check.
   */
  public String saveOrder(JTable orderTable, JPanel panel, String companyName,
                          String tableName) {
    ArrayList sqlList = new ArrayList(), infosList = new ArrayList();
    String tempSql, orderId;
    removeEmptyRows(orderTable); //去除空白行
    //执行插入订单
    HashMap infos = RecordTableController.typeList(panel); //获得订单面板上的信息
    /**在保存订单或进货前，判断金额栏中是否是数字*/
    String totalAmount = (String)infos.get("total_price");//总金额
    // The new id comes back under the key <tableName>_id, lower-cased by DbQuery.
    String orderSql = "select limit 0 1 nextval('"+tableName+"', '"+ tableName +"_id') as "+tableName+"_id from nouse";
    HashMap testMap = DbQuery.queryRow(orderSql);
    orderId = (String)testMap.get(tableName + "_id");
    if (rows.size() > 0 && (new RecordTableController().isNumeric(totalAmount))) {
      infos.put("finished", "n");
      infos.put(tableName + "_id", orderId); //插上产生的订单id
      infos.put("add_time", "now"); //增加日期
      infos.put("add_person", cc.bralarel.ic.gui.MainWindow.userName); //订单填单人
      //由于前面已经有了公司名了,所以可以反过来插入公司和联系人
      HashMap clientInfo = DbQuery.queryRow("select client_id,contact,add_person from client where company='" + escapeSql(companyName) + "'");
      String addPerson = (String)clientInfo.get("add_person");//客户添加人
      infos.put("sale_person", addPerson); //sale_person：经手人
      infos.put("client_id", clientInfo.get("client_id")); //客户id
      infos.put("client_name", clientInfo.get("contact")); //客户联系人
      infos.put("company", companyName);
      System.out.println(infos);

      String amount = (String)infos.get("amount_paid");
      // Only orders get an accounting row here, with a positive amount; a paid value of 0.0 counts
      // as nothing paid.
      if (amount.length() > 0 && !amount.equals("0.0") &&
          tableName.
          equals("orders")) { //订单表,如果输入的amount_paid字段不为空
        //则也插入到accounting中
        HashMap accountingMaps = new HashMap();
        accountingMaps.put("accounting_id", "nextVal('accounting_id')");
        accountingMaps.put("add_time", "'now'");
        accountingMaps.put("add_person", addPerson);
        accountingMaps.put("payment_porsen", infos.get("company"));
        accountingMaps.put("payment_type", infos.get("pay_type"));
        accountingMaps.put("money", infos.get("amount_paid"));
        tempSql = new SqlBuilderUtil().buildInsertSql(accountingMaps, "accounting");
        sqlList.add(tempSql);
      }
      tempSql = new SqlBuilderUtil().buildInsertSql(infos, tableName);
      sqlList.add(tempSql);

      infosList.add(infos);
      insertDetails(orderId, tableName, sqlList, infosList, addPerson); //插入order_detail表
    }
    return orderId;
  }

  /**
   * 插入订单的详细表
   * @param orderId String
   * @param tableName String
   * @param sqlList ArrayList
   * @param infosList ArrayList
   * @param addPerson String
   */
  public void insertDetails(String orderId, String tableName, ArrayList sqlList,
                            ArrayList infosList, String addPerson) {
    // sqlList and infosList are extended in place; infosList ends with the header map first, then
    // one detail map per row in table order.
    String tempSql;
    HashMap tempMap;//当前行组合成的map
    Vector rowVec;
    // One flag covers the whole order: any row failing the stock check stops the stock-out window
    // for all rows.
    boolean canStockOut = true; //标志能不能出库,当Stock里面是是同一价格,并且总库存大于报出库的数量,就意味着能出库,否则则表示不能出库
    HashMap stockData;//产品在stock表的数据

    //循环每一行
    for (int i = 0; i < rows.size(); i++) {
      rowVec = (Vector) rows.get(i);
      tempSql = "select * from stock where product_model='" + escapeSql((String)rowVec.get(1)) + "'";
      stockData = DbQuery.queryRow(tempSql);
      // Each detail map starts from the product's stock record so its columns carry into the
      // detail insert; a missing or empty manufacture time is dropped rather than inserted as an
      // empty string.
      if (stockData.get("manufacture_time") == null||stockData.get("manufacture_time").equals("")) {
        stockData.remove("manufacture_time");
      }
      stockData.put(tableName + "_id", orderId);
      stockData.put("number", rowVec.get(2));//数量
      stockData.put("price", rowVec.get(3));
      stockData.put("total_amount",rowVec.get(4));
      stockData.put("sale_person", addPerson);
      stockData.put("provide_shang", stockData.get("distributor_name"));

      tempSql = new SqlBuilderUtil().buildInsertSql(stockData, tableName +
          "_detail"); //在订单表名后面增加_detail
      sqlList.add(tempSql);
      infosList.add(stockData);
      //检查库存是否只有一种价格并且数量足够
      try {
        // number1 counts this model's stock rows with a positive number and number2 sums them; one
        // such row of 50 passes for a quantity of 30 and fails for 60.
        String selectStockSql = "select DISTINCT stock_price,count(number) as number1,sum(number) as number2 from stock where number>0 and product_model='"+escapeSql((String)rowVec.get(1))+"'";
        HashMap stockSummary = DbQuery.queryRow(selectStockSql);
        int stockPriceNum = Integer.parseInt((String)stockSummary.get("number1"));
        int numberLeft = Integer.parseInt((String)stockSummary.get("number2"));
        int needNum = Integer.parseInt((String)stockData.get("number"));
        if (stockPriceNum!=1||numberLeft<needNum) {
          canStockOut = false;
        }
      }
      catch (Exception ex) {
        // With no matching stock the sum comes back as an empty string, so parseInt throws and
        // lands here.
        canStockOut = false;
      }
    }
    // Statements run together only after every row is prepared; a non-empty returned string means
    // the batch failed.
    String error = new SqlBuilderUtil().executeBatch(sqlList);//批量执行出错,则返回一个出错信息
    if (error.length() > 0) {
      StatusPanel.showError(error);
    }
    else {
      StatusPanel.showInfo("插入数据成功！");
      //订单就要出库
      if (tableName.equals("orders")&&canStockOut) {
        new cc.bralarel.ic.gui.Client.StockOutConfirmDialog(infosList,orderId);
      }
      //进货单就要入库
      else if (tableName.equals("purchase")) {
        new cc.bralarel.ic.gui.ProvideMana.StockInConfirmFrame(infosList,orderId);
      }
    }
  }

  /**
   * Same flow as saveOrder, but the counterparty comes from the distributor table and an entered
   * payment is recorded for any tableName.
   */
  public String savePurchase(JTable orderTable, JPanel panel,
                          String companyName,
                          String tableName) {
    ArrayList sqlList = new ArrayList(), infosList = new ArrayList();

    String tempSql, orderId;
    removeEmptyRows(orderTable); //去除空白行
    //执行插入订单
    HashMap infos = RecordTableController.typeList(panel); //获得订单面板上的信息
    /**在保存订单或进货前，判断金额栏中是否是数字*/
    String totalAmount = (String) infos.get("total_price"); //总金额
    String orderSql = "select limit 0 1 nextval('" + tableName + "', '" +
                      tableName + "_id') as " + tableName + "_id from nouse";
    HashMap testMap = DbQuery.queryRow(orderSql);
    orderId = (String) testMap.get(tableName + "_id");
    if (rows.size() > 0 && (new RecordTableController().isNumeric(totalAmount))) {
      infos.put("finished", "n");
      infos.put(tableName + "_id", orderId); //插上产生的订单id
      infos.put("add_time", "now"); //增加日期
      infos.put("add_person", cc.bralarel.ic.gui.MainWindow.userName); //订单填单人
      //由于前面已经有了公司名了,所以可以反过来插入公司和联系人
      HashMap disInfo = DbQuery.queryRow(
          "select distributor_id,contact,add_person from distributor where company='" +
          escapeSql(companyName) + "'");
      String addPerson = (String) disInfo.get("add_person"); //订单填单人
      infos.put("sale_person", addPerson); //sale_person：经手人
      infos.put("distributor_id", disInfo.get("distributor_id")); //供应商id
      infos.put("distributor_name", disInfo.get("contact")); //供应商联系人
      infos.put("company", companyName);

      String amount = (String) infos.get("amount_paid");
      if (amount.length() > 0 && !amount.equals("0.0")) { //如果输入的amount_paid字段不为空
        //则也插入到accounting中
        HashMap accountingMaps = new HashMap();
        // Here the accounting row reuses the order id as its accounting_id.
        accountingMaps.put("accounting_id", orderId);
        accountingMaps.put("add_time", "'now'");
        accountingMaps.put("add_person", addPerson);
        accountingMaps.put("payment_porsen", infos.get("company"));
        accountingMaps.put("payment_type", infos.get("pay_type"));
        // Purchase payments are stored negative: an amount_paid of 120.5 becomes -120.5.
        accountingMaps.put("money", "-"+(String)infos.get("amount_paid"));
        System.out.println(accountingMaps);
        tempSql = new SqlBuilderUtil().buildInsertSql(accountingMaps, "accounting");
        sqlList.add(tempSql);
      }
      tempSql = new SqlBuilderUtil().buildInsertSql(infos, tableName);
      sqlList.add(tempSql);

      infosList.add(infos);
      insertDetails(orderId, tableName, sqlList, infosList, addPerson); //插入明细表
    }
    return orderId;
  }

  //增加行数据
  public void addRow(Vector incomingRow) {
    // Appends to the shared static rows, so every instance sees the new row.
    String judge = (String) incomingRow.get(0);
    rows.add(incomingRow);
  }


}
