/*
 * Builds the order list screen: a filter row, an order table paged through its own scroll bar, and
 * an order-detail popup opened by double-click. Paging state lives in orderQuery (query prefix,
 * where clause, page size, total count) and in the static TableActionListener.handlerCount row
 * offset, which the scroll, key and filter handlers read or write. A filter action rebuilds the
 * where clause, clears the table and recounts. Scroll-bar moves are debounced by a timer that
 * loads rows at the new offset. Several handlers find child components by position, so the order
 * in which the constructor and addFilterControls add them must stay fixed.
 */
package cc.bralarel.ic.gui.ListTable;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;
import cc.bralarel.ic.util.TableHeaderInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

public final class OrderListPanel extends JPanel implements ActionListener, AdjustmentListener, ComponentListener, KeyListener {

  /**
   * Starts empty and is handed to JTableIC; inside the constructor, a local columnNames holding
   * the display headers shadows it.
   */
  Vector columnNames = new Vector();
  Vector unusedRows = new Vector();

  /**
   * Created on the first scroll event and reused after that, so all later scrolls share one timer.
   */
  Timer scrollTimer = null;

  /**
   * Holds the paging query parts (selectPrefix, whereClause, pageSize, totalCount), which the
   * constructor, the filter actions and the resize handler share.
   */
  RecordTableController orderQuery = new RecordTableController();
  JTableIC orderTable;

  JScrollBar verticalScrollBar;

  //记录用户上次点击的时间，来检测双击事件
  long lastClickTime = 0;

  public OrderListPanel() {
    JPanel firstPanel = new JPanel();
    JPanel salePaymentPanel = new JPanel();
    // 初始化表格
    TableActionListener.handlerCount = 0;
    // handlerCount is a static row offset shared through TableActionListener and reset to 0 just
    // above, so this prefix reads as HSQLDB's "select limit <offset> <count>" starting at the
    // first order.
    orderQuery.selectPrefix =
        "select limit " + TableActionListener.handlerCount + " " + orderQuery.pageSize + " * from orders";
    orderQuery.whereClause = "";
    orderQuery.tableName = "Salelist";
    // The count over all orders sets the scroll bar's range below.
    orderQuery.computeTotalCount("select * from orders");
    Vector columnNames = orderQuery.salePaymentColumnsCn();
    //第二个 panel
    JPanel secondPanel = new JPanel();
    //第三个Panel
    JPanel thirdPanel = new JPanel();
    //第四个Panel
    JPanel fourthPanel = new JPanel();
    verticalScrollBar = new JScrollBar();
    // Value 0 is below the minimum of 1, so the range model lowers the minimum to 0; positions
    // then run from 0 to totalCount - 1 with extent 1, one per order record.
    verticalScrollBar.setValues(0, 1, 1, orderQuery.totalCount);
    verticalScrollBar.addAdjustmentListener(this);
    // An arrow click on the scroll bar moves by one page of rows.
    verticalScrollBar.setUnitIncrement(orderQuery.pageSize);
    // firstPanel, which later holds the payment controls, goes to the table instead of into this
    // panel's own layout.
    orderTable = new JTableIC(columnNames, this.columnNames, firstPanel, verticalScrollBar);
    orderTable.addKeyListener( (KeyListener) this);
    // Every single click goes to handleTableClick, which decides whether it completes a double
    // click.
    orderTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        handleTableClick();
      }
    });

    JScrollPane scrollPane = new JScrollPane(orderTable);
    scrollPane.addComponentListener(this);
    //不显示自带的垂直滚动条，使用单独的滚动条
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    thirdPanel.setLayout(new BorderLayout());
    thirdPanel.add(scrollPane,
                   BorderLayout.CENTER);
    thirdPanel.add(verticalScrollBar,
                   BorderLayout.EAST);

    fourthPanel.setPreferredSize(new Dimension(800, 200));

    this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    // Child order matters: actionPerformed, componentResized and keyPressed fetch index 1
    // (filters), 2 (table and scroll bar) and 3 (fourth panel) by position.
    this.add(new StatusPanel());
    this.add(secondPanel);
    this.add(thirdPanel);
    this.add(fourthPanel);

    //初始化第二个Panel
    addFilterControls(secondPanel);
    addPaymentControls(firstPanel);
    ComponentStyler.makeTransparent(this);
  }

  /**
   * 处理表格单击事件
   */
  public void handleTableClick() {
    // A click within 200 ms of the last recorded click opens the details, and only a slower click
    // updates lastClickTime; for clicks at 0, 150 and 180 ms, both the second and the third open
    // details, because the recorded time stays at 0.
    if (System.currentTimeMillis() - this.lastClickTime <= 200)
      showOrderDetails();
    else
      this.lastClickTime = System.currentTimeMillis();
  }

  /**
   * 显示订单详细
   */
  public void showOrderDetails() {

    Vector orderColumnCn = orderQuery.stockListColumnsCn();
    Vector orderDetailRows = new Vector();
    // Needs a selected row whose first column holds the order id as a String; the id is appended
    // to the query without quotes.
    int selectedRowIndex=orderTable.getSelectedRow();
    String orderId=(String)orderTable.getValueAt(selectedRowIndex,0);
    ArrayList orderDetailList = DbQuery.queryList("select * from orders_detail where orders_id=" + orderId);
    HashMap m = new HashMap();
    Vector orderDetailFields = orderQuery.stockListFieldNames();

    int rowsCount = orderDetailList.size();

    if (rowsCount > 0) {
      for (int i = 0; i < rowsCount; i++) {
        Vector aRow = new Vector();
        m = (HashMap) orderDetailList.get(i);
        // Cells follow the order of stockListFieldNames, and a field missing from a result map
        // becomes a null cell.
        for (int k = 0; k < orderDetailFields.size(); k++) {
          aRow.add(m.get( (String) orderDetailFields.get(k)));
        }
        orderDetailRows.add(aRow);
      }
    }

    JFrame f = new JFrame("订单详细");
    f.setSize(1000, 300);
    f.setLocation(10, 150);
    // The frame is shown before the table is added; the validate call at the end lays out the
    // added scroll pane.
    f.setVisible(true);
    JTable jt = new JTable(orderDetailRows, orderColumnCn);
    JScrollPane jsp = new JScrollPane(jt);

    Container cp = f.getContentPane();
    cp.add(jsp);
    cp.setBackground(new Color(241, 241, 241, 241));

    jt.setOpaque(false);
    jsp.setOpaque(false);
    jsp.getViewport().setOpaque(false);
    TableHeaderInitializer initHeader = new TableHeaderInitializer(jt);
    
    URL img = Images.class.getResource("logo.png");
    ImageIcon logo = new ImageIcon(img);
    f.setIconImage(logo.getImage());
    
    f.validate();

  }

  /**
   *添加第二个panel的元素
   */
  public void addFilterControls(JPanel secondPanel) {
    //第二个panel
    secondPanel.setLayout(new FlowLayout());
    JComboBox salesPersonFilterCombo = new JComboBox();
    salesPersonFilterCombo.setPreferredSize(new Dimension(100, 20));
    ArrayList salesPersonList = DbQuery.queryList("select distinct sale_person from orders_detail");
    // The dash entry means no filter; actionPerformed detects it by searching for a run of six
    // dashes.
    salesPersonFilterCombo.addItem("----------------");
    for (int i = 0; i < salesPersonList.size(); i++) {
      salesPersonFilterCombo.addItem( (String) ( (HashMap) salesPersonList.get(i)).get("sale_person"));
    }
    // Both combos and the search button carry the name 查找, so any of them runs the combined search
    // in actionPerformed.
    salesPersonFilterCombo.setName("查找");
    salesPersonFilterCombo.addActionListener(this);
    // Labels and fields alternate, so the sales-person combo, client combo, from-date field and
    // to-date field land at indices 1, 3, 5 and 7, which actionPerformed reads by position.
    secondPanel.add(new JLabel("业务员:"));
    secondPanel.add(salesPersonFilterCombo);

    JComboBox clientFilterCombo = new JComboBox();
    clientFilterCombo.setPreferredSize(new Dimension(100, 20));
    ArrayList clientList = DbQuery.queryList("select distinct company from orders");
    clientFilterCombo.addItem("----------------");
    for (int i = 0; i < clientList.size(); i++) {
      clientFilterCombo.addItem( (String) ( (HashMap) clientList.get(i)).get("company"));
    }
    clientFilterCombo.setName("查找");
    clientFilterCombo.addActionListener(this);
    secondPanel.add(new JLabel("客户:"));
    secondPanel.add(clientFilterCombo);

    String currentTime = DbQuery.currentTimeString();
    // Keeps the text before the first space as the default for both date fields; if the string
    // holds no space, indexOf returns -1 and substring throws.
    currentTime = currentTime.substring(0, currentTime.indexOf(" "));
    secondPanel.setLayout(new FlowLayout());
    secondPanel.add(new JLabel("从:"));
    JTextField dateFromTextField = new JTextField(6);
    dateFromTextField.setText(currentTime);
    secondPanel.add(dateFromTextField);

    secondPanel.add(new JLabel("到:"));
    JTextField dateToTextField = new JTextField(6);
    dateToTextField.setText(currentTime);
    secondPanel.add(dateToTextField);

    URL icon = Images.class.getResource("find_o.jpg");
    ImageIcon sc = new ImageIcon(icon);
    JButton searchBtn = new JButton(sc);
    searchBtn.setName("查找");
    searchBtn.setPreferredSize(new Dimension(60, 30));
    searchBtn.addActionListener(this);
    secondPanel.add(searchBtn);

    icon = Images.class.getResource("print_o.jpg");
    sc = new ImageIcon(icon);
    JButton printBtn = new JButton(sc);
    printBtn.setName("打印");
    printBtn.setPreferredSize(new Dimension(60, 30));
    printBtn.addActionListener(this);
    secondPanel.add(printBtn);
  }

  /**添加firstpanel中的收款的控件
   *
   * @param firstPanel 收款控件所在的panel
   */
  public void addPaymentControls(JPanel firstPanel) {
    JLabel salePrice = new JLabel("应收金额:");
    JLabel salePaymentWayLbl = new JLabel("付款方式");
    JComboBox salePaymentWayCom = new JComboBox();
    salePaymentWayCom.addItem("电汇");
    salePaymentWayCom.addItem("现金");
    salePaymentWayCom.addItem("邮汇");
    // The payment combo has no action listener; only the confirm button below reports to
    // actionPerformed.
    salePaymentWayCom.setName("pay_type");
    JTextField salePriceTextField = new JTextField(10);
    salePriceTextField.setName("total_price-amount_paid");
    URL icon = Images.class.getResource("gathering_o.jpg");
    ImageIcon sc = new ImageIcon(icon);
    JButton confirmSalePaymentBtn = new JButton(sc);
    // No branch of actionPerformed matches the name 收款, so a press only clears the table and
    // recounts with the current query.
    confirmSalePaymentBtn.setName("收款");
    confirmSalePaymentBtn.setPreferredSize(new Dimension(60, 30));
    confirmSalePaymentBtn.addActionListener(this);
    firstPanel.setLayout(new FlowLayout());
    firstPanel.add(salePaymentWayLbl);
    firstPanel.add(salePaymentWayCom);
    firstPanel.add(salePrice);
    firstPanel.add(salePriceTextField);
    firstPanel.add(confirmSalePaymentBtn);
  }

  /**
   * 화면을 움직일때 해당위치로 테이블 Row를 가져온다
   */
  public void adjustmentValueChanged(AdjustmentEvent event) {
    int adjustmentPosition = event.getValue();
    System.out.println(adjustmentPosition);
    if (adjustmentPosition < 0)
      adjustmentPosition = 0;
    // A single non-repeating 200 ms timer fires only after scroll events have paused for 200 ms,
    // so a drag loads one page instead of one per step.
    if (scrollTimer == null) {
      // The first event passes its position to the listener's constructor; later events reuse this
      // timer and its listener and hand the new position over through the static handlerCount
      // instead.
      scrollTimer = new Timer(200, new TableActionListener(adjustmentPosition, "client", orderTable));
      scrollTimer.setRepeats(false);
      scrollTimer.start();
    }
    else {
      if (scrollTimer.isRunning()) {
        TableActionListener.handlerCount = adjustmentPosition;
        scrollTimer.restart();
      } else {
        TableActionListener.handlerCount = adjustmentPosition;
        scrollTimer.start();
      }
    }
  }

  //Action事件发生时
  public void actionPerformed(ActionEvent e) {
    JButton btn = null;
    // Filter values are read by child position from the second panel, whichever control fired.
    JPanel salesFilterPanel = (JPanel) this.getComponent(1);
    String name = (String) ( (JComboBox) salesFilterPanel.getComponent(1)).getSelectedItem();
    String companyName = (String) ( (JComboBox) salesFilterPanel.getComponent(3)).getSelectedItem();
    String dateFromStr = ( (JTextField) salesFilterPanel.getComponent(5)).getText();
    String dateToStr = ( (JTextField) salesFilterPanel.getComponent(7)).getText();

    String btnName = "";
    try {
      // A combo is not a JButton, so this cast throws and the name is then read from the combo
      // instead.
      btnName = ( (JButton) e.getSource()).getName();
    }
    catch (Exception ex) {
      btnName = ( (JComboBox) e.getSource()).getName();
    }
    if (btnName.equals("业务员")) {
      // The dash entry clears the filter; otherwise single quotes in the name are doubled so it
      // stays inside the SQL string literal.
      if (name.indexOf("------") != -1) {
        orderQuery.whereClause = "";
      }
      else
        orderQuery.whereClause = " where sale_person='" + name.replace("'", "''") + "'";
    }
    else if (btnName.equals("客户")) {
      if (companyName.indexOf("------") != -1) {
        // back to the orders table alone, as the list started
        orderQuery.selectPrefix =
            "select limit " + TableActionListener.handlerCount + " " + orderQuery.pageSize + " * from orders";
        orderQuery.whereClause = "";
      }
      else {
        // Joins orders to orders_detail for the chosen company and lists detail columns instead of
        // whole order rows.
        String temp = " distinct orders_detail_id,orders_id,product_model,number,delivered_number,price,total_amount,provide_shang,batch_code,package,sale_person,add_time";
        orderQuery.selectPrefix =
            "select limit " + TableActionListener.handlerCount + " " + orderQuery.pageSize + " " + temp + " " +
            "from orders,orders_detail";
        orderQuery.whereClause = " where orders.orders_id=orders_detail.orders_id and orders.company='" +
            companyName.replace("'", "''") + "'";
      }

    }
    else if (btnName.equals("查找")) {
      // The to-date is moved one day later because an add_time on the end day D, which carries a
      // time, compares greater than D alone; with the bound set to D+1, that whole day passes the
      // <= test.
      String tempDateTo = DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(dateToStr, "yyyy-MM-dd"), 1), "yyyy-MM-dd");
      orderQuery.whereClause = "";
      try {
        if (name.indexOf("------") == -1) {
          // Each condition is appended with a leading " and", so the order of these checks does
          // not matter.
          orderQuery.whereClause += " and sale_person='" + name.replace("'", "''") + "'";
        }
        if (dateFromStr != null) {
          orderQuery.whereClause += " and add_time>='" +
              DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(dateFromStr, "yyyy-MM-dd"), 0), "yyyy-MM-dd") +
              "'";
        }
        if (tempDateTo != null) {
          orderQuery.whereClause += " and add_time<='" +
              DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(tempDateTo, "yyyy-MM-dd"), 0), "yyyy-MM-dd") +
              "'";
        }
        if (companyName.indexOf("------") == -1) {
          orderQuery.whereClause += " and company='" + companyName.replace("'", "''") + "'";
        }
        // substring(4) drops the first " and" (four characters), so " and x and y" becomes " where
        // x and y".
        orderQuery.whereClause = " where " + orderQuery.whereClause.substring(4,orderQuery.whereClause.length());
        System.out.println(orderQuery.whereClause);
      }
      catch (Exception ex1) {
        // An exception inside the try is printed and leaves whereClause as built so far, still
        // starting with " and" if this rewrite was not reached.
        System.out.println(ex1.toString());
      }

    }
    else if (btnName.equals("打印")) {
      StatusPanel.showInfo("暂未做");

    }
    // 显示表格数据
    orderTable.deleteRecord();
    orderQuery.computeTotalCount(orderQuery.selectPrefix + orderQuery.whereClause);
    verticalScrollBar.setValues(0, 1, 1, orderQuery.totalCount);
  }

  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  public void componentShown(ComponentEvent e) {

  }

  /**
   *  窗口大小变化时，重新调整显示的行数
   */
  public void componentResized(ComponentEvent e) {
    // The scroll pane is reached as child 0 of the third panel; the resize and reload run on a
    // fresh controller, and the block increment is then taken from orderQuery.pageSize.
    JScrollPane scrollPane = (JScrollPane)((JPanel)this.getComponent(2)).getComponent(0);
    RecordTableController recordTableController = new RecordTableController();
    recordTableController.resizeAndReload(scrollPane,orderTable);
    verticalScrollBar.setBlockIncrement(orderQuery.pageSize);
  }

  public void keyPressed(KeyEvent e) {
    JPanel fourthPanel = (JPanel) this.getComponent(3);
    int keyCode = e.getKeyCode();

    // Arrow and page keys go to a fresh controller; any key press, handled or not, then clears the
    // table's rows.
    if(keyCode == KeyEvent.VK_UP || keyCode== KeyEvent.VK_PAGE_UP) {
       RecordTableController recordTableController = new RecordTableController();
       recordTableController.handleUpKey(keyCode, orderTable, fourthPanel);
       // The listener is detached while the bar moves to the new offset, so this programmatic
       // change does not also schedule the timer reload.
       verticalScrollBar.removeAdjustmentListener(this);
       verticalScrollBar.setValue(TableActionListener.handlerCount);
       verticalScrollBar.addAdjustmentListener(this);
    } else if(keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_PAGE_DOWN){
       RecordTableController recordTableController = new RecordTableController();
       recordTableController.handleDownKey(keyCode, orderTable, fourthPanel);
       verticalScrollBar.removeAdjustmentListener(this);
       verticalScrollBar.setValue(TableActionListener.handlerCount);
       verticalScrollBar.addAdjustmentListener(this);
    }
    //清空jtable
    orderTable.deleteRecord();
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }
}
