/*
 * Builds a Swing panel for browsing and editing client records: a paged client table driven by its
 * own scrollbar, an orders table for the clicked client, a grid of text fields, and add, delete,
 * modify and search buttons. Paging and query state is shared through static fields on
 * RecordTableController (selectPrefix, whereClause, tableName, pageSize, totalCount, records),
 * TableActionListener.handlerCount and SalesTableModel; the constructor sets these before the
 * table is built, and each search rewrites whereClause before reloading. Handlers find child
 * panels by their position in add order, so that order must not change. Scrollbar moves are
 * debounced through a one-shot 200 ms Timer.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SalesTableModel;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;
import cc.bralarel.ic.util.TableHeaderInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * <p>Description: 客户资料设置页面</p>
 */
public final class ClientPanel extends JPanel implements ActionListener,
    AdjustmentListener, MouseListener, ComponentListener, KeyListener {
  /**
   * Row vector handed to JTableIC as its data store.
   */
  Vector tempRows;
  Vector rows;
  /**
   * Created on the first client scrollbar event and reused for every later one.
   */
  Timer scrollTimer;
  JTableIC clientTable;
  JTable ordersTable;
  /**
   * Its value is a record offset into the client query, not a pixel position; its maximum comes
   * from RecordTableController.totalCount.
   */
  JScrollBar clientScrollBar;
  JScrollBar detailScrollBar;
  /**
   * True when the user's rights string contains the marker checked in the constructor; such users
   * are not limited to rows they added, here or in searches.
   */
  boolean allUsers;

  public ClientPanel() {
    //创建功能定义容器
    tempRows = new Vector();
    rows = new Vector();
    scrollTimer = null;
    allUsers = false;

    JPanel fieldPanel = new JPanel();
    JPanel buttonPanel = new JPanel();

    //创建table所需的数据
    RecordTableController rtc = new RecordTableController();
    // Reset to 0 before building selectPrefix, because the prefix embeds this offset and the first
    // page must start at record 0.
    TableActionListener.handlerCount = 0; //初始化滚动条移动次数
    // Embeds offset and page size at build time; with a pageSize of 20 this yields "select limit 0
    // 20 * from client".
    RecordTableController.selectPrefix =
        "select limit " + TableActionListener.handlerCount +" "+
        RecordTableController.pageSize +
        " * from client";
    // Users without the marker see only clients whose add_person is their own name, with quotes
    // escaped.
    if(MainWindow.userRights.indexOf("超级用户")<0){
      RecordTableController.whereClause=" where add_person='"+
          escapeSql(MainWindow.userName)+"'";
    }
    else{
      RecordTableController.whereClause="";
      allUsers=true;
    }
    RecordTableController.tableName = "client";
    // Fills RecordTableController.totalCount, which sets the scrollbar maximum just below.
    rtc.computeTotalCount("select * from client");
    Vector columnName = rtc.clientColumnsCn(); //取得字段名称数据
    JPanel searchPanel = new JPanel();
    JPanel tablePanel = new JPanel();

    //向容纳table和滚动条的容器添加table
    clientScrollBar = new JScrollBar();
    clientScrollBar.setValues(0, 1, 1, RecordTableController.totalCount);
    clientScrollBar.addAdjustmentListener(this);
    // One arrow click moves the offset by a whole page of records.
    clientScrollBar.setUnitIncrement(RecordTableController.pageSize);
    // The table gets the field panel and scrollbar as well as column names and rows.
    clientTable = new JTableIC(columnName, tempRows, fieldPanel, clientScrollBar);
    new TableHeaderInitializer(clientTable);
    clientTable.addKeyListener(this);
    clientTable.addMouseListener(this);

    JScrollPane scrollPane = new JScrollPane(clientTable);
    scrollPane.addComponentListener(this);
    // The scroll pane's own vertical bar is hidden because clientScrollBar, placed EAST, does the
    // paging.
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    tablePanel.setLayout(new BorderLayout());
    tablePanel.add(scrollPane, BorderLayout.CENTER);
    tablePanel.add(clientScrollBar, BorderLayout.EAST);

    //设定订单容器
    Vector ordersName = new Vector();
    ordersTable = new JTable(new SalesTableModel("orders"));
    new TableHeaderInitializer(ordersTable);
    JPanel ordersPanel = new JPanel();
    JScrollPane ordersPane = new JScrollPane(ordersTable);
    JScrollBar ordersScrollBar = new JScrollBar();
    ordersScrollBar.setValues(10000, 1000, 1, 10000);
    ordersScrollBar.setUnitIncrement(9);
    ordersPanel.setLayout(new BorderLayout());
    ordersPanel.add(ordersPane, BorderLayout.CENTER);
    ordersScrollBar.addAdjustmentListener(this); //为订单滚动条添加事件处理器

    JPanel transparentPanel = new JPanel();
    transparentPanel.setPreferredSize(new Dimension(800, 200));
    // Add order fixes child indexes: 0 status, 1 search, 2 table, 3 orders, 4 fields, 5 buttons, 6
    // filler; actionPerformed, componentResized and keyPressed use getComponent with these
    // numbers.
    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

    add(new StatusPanel());
    add(searchPanel);
    add(tablePanel);

    add(ordersPanel);
    add(fieldPanel);
    add(buttonPanel);
    add(transparentPanel); //增加一个透明板块,将以上板块撑至上方
    //初始化查询面板
    buildSearchBar(searchPanel);
    //初始化数据字段表单容器
    buildFieldForms(fieldPanel);
    //初始化按钮容器
    buildButtons(buttonPanel);
    //将各容器背景设为透明
    cc.bralarel.ic.util.ComponentStyler.makeTransparent(this);
  }

  //初始化搜索框部分
  public void buildSearchBar(JPanel searchPanel) {
    // Child order here is label 0, product field 1, label 2, name field 3, then the two buttons;
    // both search branches read indexes 1 and 3.
    searchPanel.setLayout(new FlowLayout());

    //将搜索框等组件添加到容器中
    searchPanel.add(new JLabel("产品型号:"));
    JTextField productText = new JTextField(10);
    searchPanel.add(productText);
    searchPanel.add(new JLabel("客户名称:"));
    JTextField nameText = new JTextField(10);
    searchPanel.add(nameText);
    ImageIcon blurfind_o = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
    JButton blurfindButton = new JButton(blurfind_o);
    // The button name, not its icon, is the key actionPerformed dispatches on.
    blurfindButton.setName("模糊查找");
    ImageIcon rigorfind_o = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
    JButton rigorfindButton = new JButton(rigorfind_o);
    rigorfindButton.setName("精确查找");
    blurfindButton.addActionListener(this);
    rigorfindButton.addActionListener(this);
    searchPanel.add(blurfindButton);
    searchPanel.add(rigorfindButton);
  }

  //初始化填写项目表单板块
  public void buildFieldForms(JPanel fieldPanel) {
    //创建表单所需的标签和内容,并赋值给标签和textfield
    RecordTableController rtc = new RecordTableController();
    Vector fieldsChs = rtc.clientColumnsCn();
    Vector fieldsName = rtc.clientFieldNames();
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    // One constraints object is reused for every cell; only gridx and gridy change per component.
    gbc.anchor = GridBagConstraints.EAST;
    fieldPanel.setLayout(gbl);

    int labelGridx = 0;
    int labelGridy = 0;

    // Each pass adds a label then a field, so field i's text box is child 2i+1; indexes 1, 3 and 5
    // (fields 0, 1, 2) are what the add branch reads as company, phone and contact.
    for (int i = 0; i < fieldsName.size(); i++) {
      // Starts a new column pair every five fields: fields 0 to 4 use grid columns 0 and 1, 5 to 9
      // use 2 and 3, 10 onward use 4 and 5, each restarting at row 0.
      if (i == 5) {
        labelGridx = 2;
        labelGridy = 0;
      } else if (i == 10) {
        labelGridx = 4;
        labelGridy = 0;
      }

      JLabel label = new JLabel((String) fieldsChs.get(i) + ":");
      gbc.gridx = labelGridx;
      gbc.gridy = labelGridy;
      gbl.setConstraints(label, gbc);
      fieldPanel.add(label);
      // The first three labels are blue, matching the three fields the add action requires.
      if (i == 0 || i == 1 || i == 2) {
        label.setForeground(Color.blue);
      }

      JTextField field = new JTextField(10);
      // The field name is the database column name from clientFieldNames, parallel by index to the
      // display names.
      field.setName( (String) fieldsName.get(i));
      gbc.gridx = labelGridx + 1;
      gbc.gridy = labelGridy;
      gbl.setConstraints(field, gbc);
      fieldPanel.add(field);

      labelGridy++;
    }
  }

  //初始化按钮板块
  public void buildButtons(JPanel buttonPanel) {
    buttonPanel.setLayout(new FlowLayout());

    //创建按钮标签和内容,并赋值给按钮标签和图标
    String[] buttons_cn = {
        "增加", "删除", "修改"};
    // Parallel to buttons_cn by index: icon i goes on the button named buttons_cn[i].
    ArrayList buttons_pic_name = new ArrayList();
    buttons_pic_name.add("add_o.jpg");
    buttons_pic_name.add("del_o.jpg");
    buttons_pic_name.add("updata_o.jpg");

    //添加图片和命名按钮名称,并创建相应的图标对象
    for (int i = 0; i < buttons_cn.length; i++) {
      ImageIcon image = new ImageIcon(Images.class.getResource((String) buttons_pic_name.get(i)));
      JButton button = new JButton(image);
      button.setName(buttons_cn[i]);
      buttonPanel.add(button);
      button.addActionListener(this);
    }
  }

  /**
   * Debounces paging: only the client scrollbar triggers reloads, and a reload runs 200 ms after
   * the last move.
   */
  public void adjustmentValueChanged(AdjustmentEvent ae) {
    Object scrollBar = ae.getSource();
    if (scrollBar == clientScrollBar) {

      int currentLine = ae.getValue();
      System.out.println(currentLine);
      // Clamps a negative value to offset 0.
      if (currentLine < 0) {
        currentLine = 0;
      }
      // The first event builds the timer with a TableActionListener carrying the offset; later
      // events reuse that same listener and pass the new offset through the static handlerCount
      // instead.
      if (scrollTimer == null) {
        scrollTimer =
            new Timer(200,
                      new TableActionListener(currentLine, "client", clientTable)); //200毫秒之后再处理更新请求
        scrollTimer.setRepeats(false);
        scrollTimer.start();
      } else if (scrollTimer.isRunning()) {
        TableActionListener.handlerCount = currentLine;
        scrollTimer.restart();
      } else {
        TableActionListener.handlerCount = currentLine;
        scrollTimer.start();
      }
    } else if (scrollBar == detailScrollBar) {
    }
  }

  public void mouseClicked(MouseEvent me) {
    int selectedRow = clientTable.getSelectedRow();
    // The selected view row indexes RecordTableController.records, so table rows and that list
    // must stay in the same order.
    HashMap selectedRecord = (HashMap) RecordTableController.records.get(selectedRow);
    String id = (String) selectedRecord.get("client_id");
    // Loads this client's order lines into SalesTableModel; the id is appended unquoted, as a
    // numeric value.
    SalesTableModel.loadRows(
        "select distinct orders_detail_id,product_model,number,reimbursement_number,price,total_amount,company,orders.add_time,provide_shang,sale_person from orders,orders_detail where orders.orders_id=orders_detail.orders_id and client_id=" +
        id);
    // Repaints the orders table so it shows the rows just loaded.
    ordersTable.updateUI();
  }

  public void mouseEntered(MouseEvent me) {
  }

  public void mouseExited(MouseEvent me) {
  }

  public void mousePressed(MouseEvent me) {
  }

  public void mouseReleased(MouseEvent me) {
  }

  public void actionPerformed(ActionEvent ae) {
    // Every source registered with this listener is a JButton, so the cast holds for all events it
    // receives.
    JButton button = (JButton) ae.getSource();
    String buttonName = button.getName();
    if (buttonName.equals("增加")) {
      // Index 4 is the field panel per the constructor's add order.
      JPanel fieldPanel = (JPanel) getComponent(4);
      JTextField company = (JTextField) fieldPanel.getComponent(1);
      JTextField contactPhone = (JTextField) fieldPanel.getComponent(3);
      JTextField contact = (JTextField) fieldPanel.getComponent(5);
      String companyName = company.getText();
      String companyPhone = contactPhone.getText();
      String contactName = contact.getText();
      // Company, phone and contact must all be non-empty before any database call is made.
      if (companyName == null || companyName.length() == 0 ||
          companyPhone == null || companyPhone.length() == 0 ||
          contactName == null || contactName.length() == 0) {
        StatusPanel.showError("公司名称、联系电话、联系人不能为空!");
        return;
      }
      // Rejects a company name already present; a null or empty company in the returned row counts
      // as no match, so the record is added.
      HashMap result = DbQuery.queryRow(
          "select * from client where company='" + escapeSql(companyName) + "'");
      String company1 = (String) result.get("company");
      if (company1 != null && company1.length() != 0) {
        StatusPanel.showError("不能添加同一名称客户!");
      } else {
        clientTable.addRecord(fieldPanel);
      }
    } else if (buttonName.equals("删除")) {
      JPanel fieldPanel = (JPanel) getComponent(4);
      JTextField company = (JTextField) fieldPanel.getComponent(1);
      String companyName = company.getText();
      if (companyName == null || companyName.length() == 0) {
        StatusPanel.showError("请选择需要删除的客户");
        return;
      } else {
        clientTable.editRecord(fieldPanel); //执行删除动作
      }
    } else if (buttonName.equals("修改")) {
      JPanel fieldPanel = (JPanel) getComponent(4);
      JTextField company = (JTextField) fieldPanel.getComponent(1);
      String companyName = company.getText();
      if (companyName == null || companyName.length() == 0) {
        StatusPanel.showError("请选择需要修改的客户");
        return;
      } else {
        clientTable.bindSelectedRow(fieldPanel, "client"); //执行修改动作
      }
    } else if (buttonName.equals("精确查找")) {
      // Clears the previous order rows so the orders table shows only this search's results.
      SalesTableModel.rows.clear();

      RecordTableController rtc = new RecordTableController();
      JPanel searchPanel = (JPanel) getComponent(1);
      JTextField productText = (JTextField) searchPanel.getComponent(1);
      JTextField nameText = (JTextField) searchPanel.getComponent(3);
      String productModel = productText.getText();
      String name = nameText.getText();
      // Four cases: model and name gives clients who ordered that exact model or whose company or
      // contact equals the name; model only gives the clients who ordered it; name only matches
      // company or contact; neither gives all clients.
      if(productModel.length()>0 && name.length()>0){
        // Only the single row queryRow returns is used, so one client id comes from the product
        // match.
        HashMap temp=DbQuery.queryRow("select distinct client_id,company from orders,orders_detail where orders.orders_id=orders_detail.orders_id and orders_detail.product_model ='"+ escapeSql(productModel)+"'");
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                       " where (client_id=" + (String)temp.get("client_id") +
                       " or company='" + escapeSql(name) + "'" +
                       " or contact='" + escapeSql(name) + "')";

      }
      else if(productModel.length()>0) {
        HashMap temp=DbQuery.queryRow("select distinct client_id,company from orders,orders_detail where orders.orders_id=orders_detail.orders_id and orders_detail.product_model ='"+ escapeSql(productModel)+"'");
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                       " where client_id=" + (String)temp.get("client_id");

      } else if(name.length()>0) {
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                       " where (company='" + escapeSql(name) + "'" +
                       " or contact='" + escapeSql(name) + "')";
      } else {
        // The always-true clause lets the add_person suffix below be appended with " and " in
        // every case.
        RecordTableController.whereClause = " where 1=1"; // both fields empty: all clients
      }
      if(!allUsers){
        RecordTableController.whereClause+=" and add_person='"+escapeSql(MainWindow.userName)+"'";
      }
        clientTable.deleteRecord();
        SalesTableModel.searchByModel(productModel,name,"orders");
        rtc.computeTotalCount("select * from client");

      // Maximum is totalCount minus pageSize plus 2; with 100 records and a pageSize of 20 the
      // offset runs up to 82.
      clientScrollBar.setValues(0, 1, 1, RecordTableController.totalCount -
                                RecordTableController.pageSize+2);
      ordersTable.updateUI();
    } else if (buttonName.equals("模糊查找")) {
      // Same flow as the exact search, but every comparison is a LIKE with % on both sides, so
      // partial text matches.
      SalesTableModel.rows.clear();

      RecordTableController rtc = new RecordTableController();
      JPanel searchPanel = (JPanel) getComponent(1);
      JTextField productText = (JTextField) searchPanel.getComponent(1);
      JTextField nameText = (JTextField) searchPanel.getComponent(3);
      String productModel = productText.getText();
      String name = nameText.getText();
      // The product match uses LIKE too, and again only one client id from the returned row is
      // used.
      if(productModel.length()>0 && name.length()>0){
        HashMap temp=DbQuery.queryRow("select distinct client_id,company from orders,orders_detail where orders.orders_id=orders_detail.orders_id and orders_detail.product_model like('%"+ escapeSql(productModel)+"%')");
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                       " where (client_id=" + (String)temp.get("client_id") +
                       " or company like('%" + escapeSql(name) + "%')" +
                       " or contact like('%" + escapeSql(name) + "%'))";

      }
      else if(productModel.length()>0) {
        HashMap temp=DbQuery.queryRow("select distinct client_id,company from orders,orders_detail where orders.orders_id=orders_detail.orders_id and orders_detail.product_model like('%"+ escapeSql(productModel)+"%')");
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                       " where client_id=" + (String)temp.get("client_id");

      } else if(name.length()>0) {
        TableActionListener.handlerCount = 0;
        RecordTableController.whereClause =
                      " where (company like('%" + escapeSql(name) + "%')" +
                      " or contact like('%" + escapeSql(name) + "%'))";
      } else {
        RecordTableController.whereClause = " where 1=1"; // both fields empty: all clients
      }
      if(!allUsers){
        RecordTableController.whereClause+=" and add_person='"+escapeSql(MainWindow.userName)+"'";
      }
        clientTable.deleteRecord();
        SalesTableModel.searchByFilters(productModel,name,"orders");
        rtc.computeTotalCount("select * from client");

      clientScrollBar.setValues(0, 1, 1, RecordTableController.totalCount -
                                RecordTableController.pageSize+2);
      ordersTable.updateUI();
    }
  }

  public void componentHidden(ComponentEvent ce) {
  }

  public void componentMoved(ComponentEvent ce) {
  }

  public void componentShown(ComponentEvent ce) {
  }

  /**
   * Reads pageSize after resizeAndReload so that page-click steps use the value in effect after
   * the resize.
   */
  public void componentResized(ComponentEvent me) {
    // Index 2 is the table panel; its child 0 is the scroll pane added first in the constructor.
    JPanel tablePanel = (JPanel) getComponent(2);
    JScrollPane scrollPane = (JScrollPane) tablePanel.getComponent(0);
    RecordTableController rtc = new RecordTableController();
    rtc.resizeAndReload(scrollPane, clientTable);
    clientScrollBar.setBlockIncrement(RecordTableController.pageSize);
  }

  public void keyPressed(KeyEvent ke) {
    JPanel fieldPanel = (JPanel) getComponent(4);
    int keyCode = ke.getKeyCode();
    // Up and PageUp move the selection through RecordTableController, then the scrollbar is set to
    // match handlerCount.
    if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_PAGE_UP) { //上方向键或上翻页键
      RecordTableController rtc = new RecordTableController();
      rtc.handleUpKey(keyCode, clientTable, fieldPanel);
      // The listener is detached while setting the value so this programmatic change does not
      // start the debounce timer and queue a second reload.
      clientScrollBar.removeAdjustmentListener(this);
      clientScrollBar.setValue(TableActionListener.handlerCount);
      clientScrollBar.addAdjustmentListener(this);

    } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_PAGE_DOWN) {
      RecordTableController rtc = new RecordTableController();
      rtc.handleDownKey(keyCode, clientTable, fieldPanel);
      clientScrollBar.removeAdjustmentListener(this);
      clientScrollBar.setValue(TableActionListener.handlerCount);
      clientScrollBar.addAdjustmentListener(this);

    }
    // Repaints the table after the key moved the selection or page.
    clientTable.updateUI();
  }

  public void keyReleased(KeyEvent ke) {
  }

  public void keyTyped(KeyEvent ke) {
  }


  //转义SQL字符串常量中的单引号
  private static String escapeSql(String value) {
    // Doubles each single quote so values stay inside SQL string literals, for example "a'b"
    // becomes "a''b"; null passes through unchanged.
    return value == null ? null : value.replace("'", "''");
  }
}
