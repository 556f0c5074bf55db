/*
 * Copies stock records between an Excel file and the stock table on a background thread, either
 * importing every sheet into the table or exporting one distributor's rows to a new workbook. A
 * start method stores the path and distributor fields and calls start(). run() then imports when a
 * distributor name is set and exports otherwise, and clears the fields afterwards. Both directions
 * pair columns through two parallel vectors, where entry i of the header list names the Excel
 * column for entry i of the table list. Progress goes to StatusPanel, and imported rows become
 * insert statements built by SqlBuilderUtil.
 */
package cc.bralarel.ic.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import cc.bralarel.ic.gui.MainWindow;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 此类负责处理Excel与数据库的数据导入导出操作
 */
public final class ExcelTransferThread
    extends Thread {
  String filePath; //导出或导入的文件路径
  String distributorName; //导入时对应的供应商名称，如果为空则进行导出
  /**
   * On export this selects the stock rows to write; on import it is stored in each inserted row's
   * distributor_id.
   */
  String distributorId; //供应商ID
  String deleteSql = null; //操作时需要先删除之前的数据，此为删除的SQL语句字符串

  public void run() {
    // startExport never sets distributorName, so it stays null and the export branch runs; both
    // start methods that import pass a name.
    if (distributorName != null && distributorName.length() > 0) {
      importFromExcel();
    }
    else {
      exportToExcel();
    }
    // The fields are reset after the work ends, and deleteSql goes back to null so a delete is
    // never carried into another run.
    filePath = "";
    distributorName = "";
    distributorId = "";
    deleteSql = null;
  }

  /**
   * 库存表中与Excel各列对应的字段名
   */
  public Vector productColumnNames() {
    // Order is the contract: entry i here is the table column for entry i of stockColumnNames. For
    // example, index 1 pairs Excel header "qty" with column "number", and index 0 pairs "partno"
    // with "product_model".
    Vector vec = new Vector();
    vec.add("product_model"); //型号
    vec.add("number"); //数量
    vec.add("mfg"); //厂商
    vec.add("unit"); //单位
    vec.add("batch_code"); //D/C
    vec.add("manufacture"); //厂商描述
    vec.add("stock_price");
    vec.add("cost_price"); //成本
    vec.add("referrence_price"); //参考价格
    vec.add("package"); //包装
    vec.add("description"); //封装描述
    vec.add("commodity_location"); //存放位置
    vec.add("remark"); //备注
    return vec;
  }

  /**
   * Excel中各列的表头名称
   */
  public Vector stockColumnNames() {
    // Export writes these as row 0 of the sheet, and import looks for them with findCell, so the
    // list must keep the same length and order as productColumnNames.
    Vector vec = new Vector();
    vec.add("partno"); //型号
    vec.add("qty"); //数量
    vec.add("mfg"); //厂商
    vec.add("unit"); //单位
    vec.add("dc"); //D/C
    vec.add("manufacture"); //厂商描述
    vec.add("cost");
    vec.add("cost_price"); //成本
    vec.add("quote"); //参考价格
    vec.add("pack"); //包装
    vec.add("description"); //封装描述
    vec.add("place"); //存放位置
    vec.add("remark"); //备注
    return vec;
  }

  /**
   * 进行导出操作
   * @param id 指供应商id
   * @param path 导出的文件路径
   */
  public void startExport(String id, String path) {
    distributorId = id;
    filePath = path;
    // start() runs run() on the new thread, and Java lets a Thread be started only once, so each
    // instance serves a single transfer.
    start();
  }

  public void exportToExcel() {
    // The counted total caps how many result rows are written and is shown in the progress text.
    String totalStr = (String) DbQuery.queryRow("select count(distributor_id) from stock where distributor_id=" + distributorId).get("distributor_id");
    Connection connAccess = null;
    PreparedStatement psAccess = null;
    ReadPropIC rpi = new ReadPropIC("cc.bralarel.ic.base.config");
    String sourceURL = rpi.getProperty("connectURL");
    String classname = rpi.getProperty("connDriver");

    WritableWorkbook workbook = null;
    OutputStream os = null;
    try {
      os = new FileOutputStream(filePath);
      workbook = Workbook.createWorkbook(os);
      WritableSheet sheet = workbook.createSheet("Sheet1", 0);

      // The driver class named in the config is loaded before DriverManager is asked for a
      // connection.
      Class.forName(classname);
      connAccess = DriverManager.getConnection(sourceURL, rpi.getProperty("connectUSER"), rpi.getProperty("connectPWD"));
      psAccess = connAccess.prepareStatement("select * from stock where distributor_id=?");
      psAccess.setString(1, distributorId);
      ResultSet rs = psAccess.executeQuery();

      Vector pcol = productColumnNames();
      Vector scol = stockColumnNames();
      // Row 0 receives the Excel header names, so an exported file carries the headers that
      // importFromExcel later searches for.
      for (int i = 0; i < pcol.size(); i++) {
        Label label = new Label(i, 0, (String) scol.get(i));
        sheet.addCell(label);
      }
      int ind = 1;
      // Data starts at sheet row 1 and stops at the counted total or at the end of the result set,
      // whichever comes first; with a total of 3, rows 1 to 3 are filled.
      while (ind <= Integer.parseInt(totalStr) && rs.next()) {
        for (int i = 0; i < pcol.size(); i++) {
          Label label = new Label(i, ind, rs.getString( (String) pcol.get(i)));
          sheet.addCell(label);
        }
        StatusPanel.showStatus("一共" + totalStr + "数据," + "已导出" + ind + "行数据");
        ind++;
      }

      // Added cells stay in memory until write() serialises the workbook to the output stream, so
      // this must come before the close calls below.
      workbook.write();
      StatusPanel.showStatus("导出完毕!");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        if (psAccess != null) psAccess.close();
        if (connAccess != null) connAccess.close();
        workbook.close();
        os.close();
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
  }

  /**
   * 进行替换导入操作
   * @param path 导入的文件路径
   * @param name 指供应商名称
   * @param id 指供应商id
   */
  public void startReplaceImport(String path, String name, String id) {
    // A replace import is a normal import plus a delete of all stock with this distributor id,
    // which importFromExcel runs before inserting any row.
    deleteSql = "delete from stock where distributor_id=" + id; //删除要替换产品的SQL语句
    startImport(path, name, id);
  }

  public void startImport(String path, String name, String id) {
    // The message is shown on the calling thread, before the background import starts.
    StatusPanel.showStatus("正在导入数据,请耐心等待......");
    filePath = path;
    distributorName = name;
    distributorId = id;
    start();
  }

  public void importFromExcel() {
    Workbook workbook = null;
    InputStream is = null;
    try {
      ArrayList cols = new ArrayList(); //存放Excel中有效的列的列索引
      ArrayList dasqlcols = new ArrayList(); //存放Excel中有效的列的对应数据库的表的字段名

      is = new FileInputStream(filePath);
      try {
        // jxl parses the whole stream here; on failure an error is shown and workbook stays null,
        // so no sheets are read.
        workbook = Workbook.getWorkbook(is);
      }
      catch (Exception ex) {
        StatusPanel.showError("选择正确格式的EXCEL文件！");
      }
      Sheet[] sheets = workbook.getSheets();
      // the old stock is deleted only once the file has opened as a workbook
      if (deleteSql != null) {
        new SqlBuilderUtil().runUpdate(deleteSql);
      }

      Vector pcol = productColumnNames();
      Vector scol = stockColumnNames();
      // Header positions are looked up again for each sheet, because sheets may place the columns
      // differently; the two lists are cleared after each sheet.
      for (int m = 0; m < sheets.length; m++) {
        int rows = sheets[m].getRows();
        for (int i = 0; i < pcol.size(); i++) {
          Cell c = null;
          // findCell returns the first cell whose contents equal the header text, and that cell's
          // column is where the values for this table column are read. A header that is not found
          // leaves its table column out of the insert.
          c = sheets[m].findCell( (String) scol.get(i));
          if (c != null) {
            // The column index is stored as text and parsed back with Integer.parseInt in
            // importSheet.
            cols.add(String.valueOf(c.getColumn()));
            dasqlcols.add( (String) pcol.get(i));
          }
        }
        // rows is the sheet's full row count, including the header row.
        importSheet(dasqlcols, cols, sheets[m], rows, distributorId, distributorName);
        cols.clear();
        dasqlcols.clear();
      }
    }
    catch (Exception ex) {
    }
    finally {
      try {
        if (workbook != null) {
          workbook.close();
        }
        is.close();
      }
      catch (Exception ex1) {}
    }
  }

  /**
   * 对excel表的单个sheet处理
   * @param dasqlcols 有效列的数据库表字段名
   * @param cols 有效列的序号
   * @param sheet 工作表
   * @param rows 工作表的总行数
   * @param distributorId 供应商id
   * @param distributorName 供应商名称
   */
  public void importSheet(ArrayList dasqlcols, ArrayList cols, Sheet sheet,
                          int rows, String distributorId, String distributorName) {
    // Counts rows skipped for a missing model or quantity and rows whose insert failed; the count
    // appears in the progress text.
    int ignoreRow = 0;
    String cu = RecordTableController.tableName;
    String user = MainWindow.userName;
    // The start time is used to print the elapsed milliseconds once every row has been handled.
    long times = System.currentTimeMillis();

    Connection connAccess = null;
    PreparedStatement psAccess = null;
    ReadPropIC rpi = new ReadPropIC("cc.bralarel.ic.base.config");
    String sourceURL = rpi.getProperty("connectURL");
    String classname = rpi.getProperty("connDriver");

    try {
      Class.forName(classname);
      connAccess=DriverManager.getConnection(sourceURL,rpi.getProperty("connectUSER"),rpi.getProperty("connectPWD"));
      // j starts at 1 so that row 0, taken as the header row, is not inserted.
      for (int j = 1; j < rows; j++) {
        HashMap mMap = new HashMap();
        if (distributorName.equals("真实库存")) {
          mMap.put("storage_room", "真实库存");
        }else {
          mMap.put("storage_room", "虚拟库存");
        }

        // This is text for a database sequence call, not a literal id; buildInsertSqlWithValues
        // writes it unquoted when stock_id is an integer-typed column, because isSequenceCall
        // matches it.
        mMap.put("stock_id", "NextVal.nextVal('stock','stock_id')");
        // The value already carries its quotes, and the date branch of the insert builder passes
        // 'now' through unchanged.
        mMap.put("add_time", "'now'");
        mMap.put("add_person", user);
        //以下是供应商名称及id
        mMap.put("distributor_id", distributorId);
        mMap.put("distributor_name", distributorName);

        // Each found column's cell text is stored under its table column name, so the insert holds
        // only columns whose headers were present.
        for (int i = 0; i < cols.size(); i++) {
          Cell cell = sheet.getCell(Integer.parseInt( (String) cols.get(i)), j);
          String data = ( (Cell) cell).getContents();
          mMap.put( (String) dasqlcols.get(i), data);
        }

        String pm=(String)mMap.get("number");
        String md=(String)mMap.get("product_model");

        // A row with an empty quantity or model, such as a blank trailing row, is counted as
        // ignored and not inserted.
        if (pm == null || md == null || pm.length() == 0 || md.length() == 0) {
          ignoreRow++;
        }
else{
          String sql_stock = new SqlBuilderUtil().buildInsertSql(mMap, "stock");

          try{
            // Every row becomes its own statement on the one connection opened above, without an
            // explicit transaction.
            psAccess=connAccess.prepareStatement(sql_stock); // 导入本地数据库
            psAccess.executeUpdate();
            StatusPanel.showStatus("一共" + rows + "数据," + "已导入" + j + "行数据"
                                     + ",错误数据" + ignoreRow + "行");
          }catch(Exception ex){
            // A failed insert is counted as ignored and the loop goes on with the next row.
            ex.printStackTrace();
            ignoreRow++;
          }
        }
      }
      StatusPanel.showStatus("导入完毕!");
      System.out.println(System.currentTimeMillis() - times);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      try {
        if (psAccess != null) psAccess.close();
        if (connAccess != null) connAccess.close();
      }
      catch (Exception ex1) {
        ex1.printStackTrace();
      }
    }
  }
}
