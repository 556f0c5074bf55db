/*
 * Shows order statistics for one client company over a date range: a query bar, a grid of money
 * totals and a paged table of order rows. The constructor adds its children in a fixed order, and
 * later methods find them by index (1 query bar, 2 summary panel, 3 table and scroll bar), so that
 * order must be kept. A search stores a SELECT prefix and WHERE clause in static fields of
 * RecordTableController, recounts the rows, resets the scroll bar and rebuilds the totals. Scroll
 * bar moves are delayed by a Swing Timer before TableActionListener runs, and key paging writes
 * the static handlerCount back into the scroll bar. The summary comes from three aggregate queries
 * whose results pass from one method to the next through the totals fields.
 */
package cc.bralarel.ic.gui.Stat;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;

public final class OrderStatPanel extends JPanel implements ActionListener,
        ComponentListener, AdjustmentListener {

  JTableIC orderTable;

  JScrollBar scrollBar;

  /**
   * Created on the first scroll event and reused after that, so rapid moves restart one timer
   * instead of starting many.
   */
  Timer scrollTimer;

  RecordTableController recordController = new RecordTableController();
  //当前条件下的销售总额、已付金额与已收金额
  float totalSales=0,totalPaid=0,totalReceived=0;

  /**
   * Static controller fields are set before computeTotalCount, so the first count covers the whole
   * orderstat table with no condition. The where clause is cleared only after that count.
   */
  public OrderStatPanel() {
    TableActionListener.handlerCount = 0;
    //更新总条数
    RecordTableController.selectPrefix = "";
    RecordTableController.tableName = "orderstat";
    recordController.computeTotalCount("");
    RecordTableController.whereClause="";

    JPanel queryPanel = new JPanel();

    JPanel resultPanel = new JPanel();

    //滚动条的最大值由总条数和每页条数决定
    scrollBar = new JScrollBar();
    // The scroll bar steps through records, not pixels. Its maximum is the total count minus one
    // page plus 2. For example, 50 rows with a page size of 10 give a maximum of 42.
    scrollBar.setValues(0, 1, 1, recordController.totalCount-recordController.pageSize + 2);
    scrollBar.addAdjustmentListener(this);
    //单位增量等于每页条数
    scrollBar.setUnitIncrement(recordController.pageSize);

    Vector colName = new Vector();
    colName.add("订单号");
    colName.add("产品型号");
    colName.add("数量");
    colName.add("销售价");
    colName.add("进货价");
    colName.add("成本价");
    colName.add("供应商");
    colName.add("日期");

    orderTable = new JTableIC(colName, new Vector(), queryPanel, scrollBar);
    orderTable.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        handleKeyPress(e);
      }
    });
    JScrollPane sp = new JScrollPane(orderTable);
    sp.addComponentListener(this);
    // The scroll pane's own vertical bar is hidden because the table holds only one page of rows;
    // the separate scrollBar pages through the database instead.
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

    JPanel scrollPanel = new JPanel();
    scrollPanel.setLayout(new BorderLayout());
    scrollPanel.add(sp, BorderLayout.CENTER);
    scrollPanel.add(scrollBar, BorderLayout.EAST);

    JPanel moneyPanel = new JPanel();

    JPanel blankPanel = new JPanel();
    // Filler that keeps the rest of the space below the table empty.
    blankPanel.setPreferredSize(new Dimension(800, 200));

    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    add(new StatusPanel());
    add(queryPanel);
    add(moneyPanel);
    add(scrollPanel);
    add(blankPanel);

    // buildQueryPanel must run before fillSummaryPanel, because fillSummaryPanel reads the dates
    // and company from the query bar's fields.
    buildQueryPanel(queryPanel);
    fillSummaryPanel(moneyPanel);
    ComponentStyler.makeTransparent(this);
  }

  /**
   * 得到指定日期内指定表（orders 或 purchase）的现金与支票金额汇总
   *
   */
  public Vector loadPaymentSummary(String startDate,String endDate,String tableName,String company){
    // Groups by pay_type, so there is one row per payment type. A row whose type is "现金" counts as
    // cash, and any other type counts as cheque. For example, a cash row (total 100, paid 60) plus
    // a cheque row (total 50, paid 20) give a total of 150, an outstanding amount of 150-60-20=70,
    // cash 60 and cheque 20. A result with zero rows or more than two rows leaves every sum at 0.
    String sql = "select pay_type,sum(total_price),sum(amount_paid) from " +
    tableName + " where " + tableName + ".company='"+escapeSql(company)+"' and " + tableName + ".add_time>='"+startDate+"' and " +
    tableName + ".add_time<='"+endDate+"' group by pay_type";
    System.out.println(sql);
    ArrayList arr = DbQuery.queryList(sql);
    Vector moneyVector=new Vector();
    float currentTotal=0f;
    float totalPaid=0f,otherPaid=0f;
    try{
      //有一种都是现金的情况,只一条记录
      if(arr.size()==1){
        HashMap recordMap = (HashMap)arr.get(0);
        if(((String)recordMap.get("pay_type")).equals("现金")){
          currentTotal=Float.parseFloat((String)recordMap.get("total_price"));
          totalPaid=Float.parseFloat((String)recordMap.get("amount_paid"));
        }
        //有一种都是支票一条记录
        else{
          String totalStr = (String)recordMap.get("total_price");
          String receiveStr = (String)recordMap.get("amount_paid");
          currentTotal=Float.parseFloat((String)recordMap.get("total_price"));
          otherPaid=Float.parseFloat((String)recordMap.get("amount_paid"));
        }
      }
      //有两条记录
      else if(arr.size()==2){
        for(int i=0;i<arr.size();i++){
          HashMap recordMap = (HashMap)arr.get(i);
          System.out.println(recordMap);
          if(((String)recordMap.get("pay_type")).equals("现金")){
            currentTotal+=Float.parseFloat((String)recordMap.get("total_price"));
            totalPaid+=Float.parseFloat((String)recordMap.get("amount_paid"));
          }else{
            currentTotal+=Float.parseFloat((String)recordMap.get("total_price"));
            otherPaid+=Float.parseFloat((String)recordMap.get("amount_paid"));
          }
        }
      }
      // Purchase data fills only this.totalPaid, and any other table fills totalSales and
      // totalReceived. loadCostSummary reads these fields later, so both tables must be loaded
      // before it runs.
      if(tableName.equals("purchase")){
        moneyVector.add("|-------------总采购    :" + String.valueOf(currentTotal));
        moneyVector.add("                  应付金额:" + String.valueOf(currentTotal-totalPaid-otherPaid));
        moneyVector.add("                  已付现金:" + String.valueOf(totalPaid));
        moneyVector.add("                  已付支票:" + String.valueOf(otherPaid));
        this.totalPaid=totalPaid+otherPaid;
      }else{
        moneyVector.add("|-------------总销售    :" + String.valueOf(currentTotal));
        moneyVector.add("                  应收金额:" + String.valueOf(currentTotal-totalPaid-otherPaid));
        moneyVector.add("                  已收现金:" + String.valueOf(totalPaid));
        moneyVector.add("                  已收支票:" + String.valueOf(otherPaid));
        this.totalSales=currentTotal;
        this.totalReceived=totalPaid+otherPaid;
      }
    }catch(Exception ex){
      if(tableName.equals("purchase")){
        moneyVector.add("|-------------总采购    :" + "0");
        moneyVector.add("                  应付金额:" + "0");
        moneyVector.add("                  已付现金:" + "0");
        moneyVector.add("                  已付支票:" + "0");
      }else{
        moneyVector.add("|-------------总销售    :" + "0");
        moneyVector.add("                  应收金额:" + "0");
        moneyVector.add("                  已收现金:" + "0");
        moneyVector.add("                  已收支票:" + "0");
        this.totalSales=currentTotal;
      }

    }
    return moneyVector;
  }

  public Vector loadCostSummary(String startDate,String endDate,String company){
    // Cost is the sum of quantity times stock price over the detail rows of the matching orders.
    // Profit is totalSales minus that cost. For example, sales of 150 and a cost of 90 give 60. If
    // the sum is null because no rows matched, the cost shows as "0" and profit equals totalSales.
    String sql = "select sum(number*stock_price) as cost from orders,orders_detail where orders.orders_id=orders_detail.orders_id and orders.company='"+escapeSql(company)+"' and orders.add_time>='"+startDate+"' and orders.add_time<='"+endDate+"'";
    System.out.println(sql);
    String totalCost = (String)DbQuery.queryRow(sql).get("cost");
    String profit=null;
    try{
      if(totalCost!=null){
        float floatTotalCost = Float.parseFloat(totalCost);
        profit=String.valueOf(this.totalSales-floatTotalCost);
      }else{
        totalCost="0";
        profit=String.valueOf(this.totalSales);
      }
    }catch(Exception ex){
      profit=String.valueOf(this.totalSales);
    }
    // Six entries, with blanks at positions 0 and 3. fillSummaryPanel reads entries 1, 2, 4 and 5
    // by the same index as its label rows.
    Vector v = new Vector();
    v.add("");
    v.add("|-------------总成本:" + totalCost);
    v.add("|-------------毛利:" + profit);
    v.add("");

    v.add("|-------------应收:" + String.valueOf(this.totalReceived));
    v.add("|-------------应付:" + String.valueOf(this.totalPaid));
    return v;
  }

  public void fillSummaryPanel(JPanel moneyPanel) {
    Vector sumCate = new Vector();
    sumCate.add("销售总额:");
    sumCate.add("     总成本:");
    sumCate.add("         毛利:");
    sumCate.add("采购总额:");
    sumCate.add("         已付:");
    sumCate.add("         应付:");

    JPanel cPanel = (JPanel)this.getComponent(1);
    String start = ( (JTextField) cPanel.getComponent(1)).getText();
    String end = ( (JTextField) cPanel.getComponent(3)).getText();
    String company =  ( (String) ( (JComboBox) cPanel.getComponent(5))
                       .getSelectedItem());
    // The end date is moved one day forward. Because add_time is compared with <=, rows stamped
    // later on the chosen end day still match.
    String startDateStr=DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(start, "yyyy-MM-dd"), 0), "yyyy-MM-dd");
    String endDateStr=DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(end, "yyyy-MM-dd"), 1), "yyyy-MM-dd");
    // The order of these calls matters. The orders call sets totalSales and totalReceived, the
    // purchase call sets totalPaid, and the cost call reads all three.
    Vector ordersSums = loadPaymentSummary(startDateStr,endDateStr,"orders",company);
    Vector purchaseSums = loadPaymentSummary(startDateStr,endDateStr,"purchase",company);
    Vector costSum = loadCostSummary(startDateStr,endDateStr,company);

    GridBagLayout gbLayout = new GridBagLayout();
    GridBagConstraints gbCons = new GridBagConstraints();
    gbCons.anchor = GridBagConstraints.WEST;

    moneyPanel.setLayout(gbLayout);

    int col=0;
    int row = 0;
    // The first three labels go in column 0 and the last three in column 4, at rows 0, 4 and 8.
    // Entries 0 and 3 expand into four lines at rows 0 to 3 beside their label. The other entries
    // place the single costSum line with the same index.
    for (int i = 0; i < sumCate.size(); i++) {
      if(i==3){
        col=4;
        row=0;
      }
      JLabel label = new JLabel( (String) sumCate.get(i));
      gbCons.gridx = col;
      gbCons.gridy = row;
      gbLayout.setConstraints(label, gbCons);
      moneyPanel.add(label);
      if(i==0){
        for(int j=0;j<ordersSums.size();j++){
          JLabel jLabel = new JLabel((String) ordersSums.get(j));
          gbCons.gridx = col+1;
          gbCons.gridy = row+j;
          gbLayout.setConstraints(jLabel, gbCons);
          moneyPanel.add(jLabel);
        }
      }
      else if(i==3){
        // The loop bound comes from ordersSums; both vectors are built with four lines.
        for(int j=0;j<ordersSums.size();j++){
          JLabel jLabel = new JLabel((String) purchaseSums.get(j));
          gbCons.gridx = col+1;
          gbCons.gridy = row+j;
          gbLayout.setConstraints(jLabel, gbCons);
          moneyPanel.add(jLabel);
        }
      }else{
        JLabel jLabel = new JLabel((String) costSum.get(i));
        gbCons.gridx = col+1;
        gbCons.gridy = row;
        gbLayout.setConstraints(jLabel, gbCons);
        moneyPanel.add(jLabel);
      }

      row += 4;
    }
    // Spacer in column 2 that separates the sales half of the grid from the purchase half.
    JLabel sLabel = new JLabel("           ");
    gbCons.gridx = 2;
    gbCons.gridy = 0;
    gbLayout.setConstraints(sLabel, gbCons);
    moneyPanel.add(sLabel);
    moneyPanel.updateUI();

  }

  public void handleKeyPress(KeyEvent e) {

    // Index 3 is the panel that holds the table's scroll pane and the scroll bar.
    JPanel scrollPanel = (JPanel) this.getComponent(3);
    int keyCode = e.getKeyCode();

    if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_PAGE_UP) {
      RecordTableController rtc = new RecordTableController();
      rtc.handleUpKey(keyCode, orderTable, scrollPanel);
      // The listener is detached so that moving the scroll bar to the new offset does not start
      // another timed query through adjustmentValueChanged.
      scrollBar.removeAdjustmentListener(this);
      scrollBar.setValue(TableActionListener.handlerCount);
      scrollBar.addAdjustmentListener(this);
    }
    else if (keyCode == KeyEvent.VK_DOWN
             || keyCode == KeyEvent.VK_PAGE_DOWN) {
      RecordTableController rtc = new RecordTableController();
      rtc.handleDownKey(keyCode, orderTable, scrollPanel);

      scrollBar.removeAdjustmentListener(this);
      scrollBar.setValue(TableActionListener.handlerCount);
      scrollBar.addAdjustmentListener(this);
    }
    orderTable.updateUI();
  }

  /**
   * 使用计时器实现监听，防止快速拖动滚动条时反复执行查询
   */
  public void adjustmentValueChanged(AdjustmentEvent ae) {

    // Values below zero are clamped to zero.
    int v = ae.getValue();
    if (v < 0)
      v = 0;

    if (this.scrollTimer == null) {
      // Only this first event passes the value to the constructor. Later values reach the listener
      // only through the static handlerCount. setRepeats(false) makes the timer fire once, 200 ms
      // after the last move.
      scrollTimer = new Timer(200, new TableActionListener(v, "orders", this.orderTable));
      scrollTimer.setRepeats(false);
      scrollTimer.start();
    }
    else if (scrollTimer.isRunning()) {
      //更新全局变量
      TableActionListener.handlerCount = v;
      scrollTimer.restart();
    }
    else {
      //更新全局变量
      TableActionListener.handlerCount = v;
      scrollTimer.start();
    }
  }

  public void buildQueryPanel(JPanel queryPanel) {
    queryPanel.setLayout(new FlowLayout());
    JComboBox combo = new JComboBox();
    combo.setName("查找");
    combo.setPreferredSize(new Dimension(100, 25));
    // One entry per company in the client table. Selecting an entry fires actionPerformed, which
    // runs a search.
    ArrayList clients = DbQuery.queryList("select company from client");
    for (int i = 0; i < clients.size(); i++) {
      HashMap map = (HashMap) clients.get(i);
      combo.addItem( (String) map.get("company"));
    }
    combo.addActionListener(this);

    JTextField startTextField = new JTextField(7);
    String nowStr = DbQuery.currentTimeString();
    // Both date fields start at the date part of the current time string, the text before its
    // first space.
    startTextField.setText(nowStr.substring(0, nowStr.indexOf(" ")));
    JTextField endTextField = new JTextField(7);
    endTextField.setText(nowStr.substring(0, nowStr.indexOf(" ")));

    ImageIcon printIcon = new ImageIcon(Images.class.getResource(
        "print_o.jpg"));
    JButton printButton = new JButton(printIcon);
    printButton.setPreferredSize(new Dimension(60, 30));
    printButton.setName("打印");
    printButton.addActionListener(this);

    ImageIcon searchIcon = new ImageIcon(Images.class.getResource(
        "find_o.jpg"));
    JButton searchButton = new JButton(searchIcon);
    searchButton.setPreferredSize(new Dimension(60, 30));
    // The combo box has the same name "查找", so choosing a client and pressing this button both
    // lead to the same search branch in handleButton.
    searchButton.setName("查找");
    searchButton.addActionListener(this);

    queryPanel.add(new JLabel("从"));
    queryPanel.add(startTextField);
    queryPanel.add(new JLabel("到"));
    queryPanel.add(endTextField);

    queryPanel.add(new JLabel("客户名称:"));
    queryPanel.add(combo);

    queryPanel.add(searchButton);
    queryPanel.add(printButton);

  }

  public void actionPerformed(ActionEvent e) {
    JButton comp;
    Object comOb = e.getSource();
    try{
      // A combo box source fails this cast, and the catch then handles it as a JComboBox. Any
      // other source would throw from the catch.
      comp = (JButton) comOb;
      handleButton(comp.getName());
    }catch(Exception ex){
      JComboBox Combo = (JComboBox) comOb;
      handleButton(Combo.getName());
    }
  }

  public void handleButton(String name) {
    if (name.equals("查找")) {

      JPanel cPanel = (JPanel)this.getComponent(1);
      String company =  ( (String) ( (JComboBox) cPanel.getComponent(5))
                         .getSelectedItem());
      String start = ( (JTextField) cPanel.getComponent(1)).getText();
      String end = ( (JTextField) cPanel.getComponent(3)).getText();
      String startDateStr=DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(start, "yyyy-MM-dd"), 0), "yyyy-MM-dd");
      String endDateStr=DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(end, "yyyy-MM-dd"), 1), "yyyy-MM-dd");
      // These are static fields, so the controller's queries and counts use this prefix and
      // condition until the next search replaces them.
      RecordTableController.selectPrefix ="select limit 0 "+RecordTableController.pageSize+" * from orders,orders_detail";
      String whereClause=" where orders.orders_id=orders_detail.orders_id and orders.company='"+escapeSql(company)+"' and " + "orders.add_time>='" + startDateStr + "' and " + "orders.add_time<='" + endDateStr+"'";
      RecordTableController.whereClause = whereClause;

      //重新计算记录数
      this.recordController.refreshCount();
      // The new maximum is the new count plus one. The table is then emptied, so rows show again
      // only after the next scroll or key paging.
      scrollBar.setValues(0, 1, 1, recordController.totalCount + 1);
      orderTable.deleteRecord();

      JPanel jPanel = (JPanel) this.getComponent(2);
      // Old labels are removed before the grid is rebuilt; otherwise the new labels would be
      // stacked on top of them.
      jPanel.removeAll();
      //重新显示合计
      fillSummaryPanel(jPanel);
      // Applied again so that the newly created summary labels also become transparent.
      ComponentStyler.makeTransparent(this);
    }
    else if (name.equals("打印")) {
      StatusPanel.showInfo("暂未做");
    }
  }

  public void componentHidden(ComponentEvent ce) {}

  public void componentMoved(ComponentEvent ce) {}

  public void componentShown(ComponentEvent ce) {}

  public void componentResized(ComponentEvent ce) {

    JScrollPane sp = (JScrollPane) ( (JPanel) this.getComponent(3)).
        getComponent(0);

    // When the scroll pane is resized, the page size is recalculated and the rows are reloaded.
    // The block increment then follows the new page size, so a block step moves one page.
    this.recordController.resizeAndReload(sp, orderTable);

    scrollBar.setBlockIncrement(this.recordController.pageSize);
    orderTable.updateUI();
  }

  // 转义 SQL 字符串常量中的单引号
  private static String escapeSql(String value) {
    // Doubles each single quote so that a company name stays inside its SQL literal, for example
    // a'b becomes a''b. Null is returned unchanged.
    return value == null ? null : value.replace("'", "''");
  }

}
