/*
 * Builds the stock-out screen from two tables. The upper table lists sales-order lines to ship.
 * The lower table pages through open orders, moved by an external scroll bar and a debounced
 * timer. Clicking or keying a lower row appends that order's outstanding lines above. Clicking an
 * upper row offers the stock prices for its model in the 进价 column. 出库 validates every upper row
 * into one batch of inserts and updates and runs it only if all rows pass. setFocusable marks
 * which table was used last, and that decides what 删除 acts on.
 */
package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.EditableTableModel;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;
import cc.bralarel.ic.util.TableColumnWidths;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.table.TableColumn;

public final class StockOutPanel extends JPanel implements ActionListener,
	KeyListener, ItemListener, ComponentListener, AdjustmentListener {

    /**
     * Rows of the lower order table, handed to JTableIC together with the external scroll bar.
     */
    Vector pendingItems = new Vector();
    /**
     * Given to the upper table's model at construction; the row edits below go through the static
     * EditableTableModel.rows instead.
     */
    Vector tableRows = new Vector();
    /**
     * Created on the first scroll event and reused afterwards to debounce page reloads.
     */
    Timer refreshTimer = null;
    static JComboBox priceBox = null;
    JComboBox comboBox = new JComboBox();
    RecordTableController helper = new RecordTableController();
    JScrollBar scrollBar;
    /**
     * Its focusable flag doubles as a marker of which of the two tables the user worked in last.
     */
    static JTable orderTable = null;
    JTableIC stockTable;
    ArrayList selectedOrders = new ArrayList();
    
    /**
     * Initializes the <code>StockOutPanel</code>.
     */
    public StockOutPanel() {
        
        // Paging offset reset to 0, so the select prefix built next and the scroll bar both start
        // at the first page.
        TableActionListener.handlerCount=0;
        RecordTableController.selectPrefix = "select limit "
            + TableActionListener.handlerCount + " " + RecordTableController.pageSize
            + " distinct orders_id,currency,tax,total_price,client_id,client_name,company,"
            + "destination,amount_paid,remark,add_person,sale_person,pay_type,finished from"
            + " orders,orders_detail";
        RecordTableController.tableName = "outstock";
        
        // Counts distinct open orders (finished not 'y') that have at least one line where number
        // - delivered_number is not zero; whereClause applies the same filter to page queries.
        helper
            .applyCount("select count(*) as add_time from (select distinct orders_id from orders,"
                + "orders_detail where orders.finished<>'y' and orders.orders_id=orders_detail.orders_id and number - delivered_number <> 0)");
        helper.whereClause = " where orders.finished<>'y' and orders.orders_id=orders_detail.orders_id "
            + "and number - delivered_number <> 0";
        final Vector columnNames2 = new Vector();
        final String number = "数量";
        final String price = "单价";
        final String orderNo = "发货单号";
        final String orderTime = "销售日期";
        final String inPrice = "报价";
        final String type = "型号";
        columnNames2.add(type);
        columnNames2.add(number);
        columnNames2.add(price);
        columnNames2.add(orderNo);
        columnNames2.add(orderTime);
        columnNames2.add(inPrice);
        Vector columnNames = helper.saleColumnsCn();
        // Upper table; its columns come from saleColumnsCn and fillRows adds one row per order
        // line.
        orderTable = new JTable(new EditableTableModel(tableRows, columnNames));
        // Clicking the upper table marks it as the target for 删除 and rebuilds the 进价 choices for
        // the clicked row's model.
        orderTable.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent me) {
                orderTable.setFocusable(true);
                loadPriceEditor();
                stockTable.setFocusable(false);
            }
        });
        orderTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent k) {
                orderTable.setFocusable(true);
                stockTable.setFocusable(false);
            }
        });
        TableColumnWidths.setColumnWidths(columnNames, orderTable);
        JScrollPane orderPane = new JScrollPane(orderTable);
        JPanel saleTablePanel = new JPanel();
        JPanel headerPanel = new JPanel();
        
        headerPanel.setMinimumSize(new Dimension(800,180));
        JPanel buttonPanel = new JPanel();
        JPanel allTablePanel = new JPanel();
        // Fills allTablePanel with the lower table and its scroll bar before the panel is added
        // below.
        setupTable(allTablePanel);
        // The add order fixes the child indices used elsewhere: 2 is allTablePanel
        // (componentResized) and 3 is headerPanel (handleKeyScroll).
        setLayout(new javax.swing.BoxLayout(this,BoxLayout.PAGE_AXIS));
        add(new StatusPanel());
        add(orderPane);
        add(allTablePanel);
        add(headerPanel);
        add(buttonPanel);
        add(new JLabel("                                                     "));
        add(new JLabel("                                                     "));
        addButtons(buttonPanel);
        ComponentStyler.makeTransparent(this);
    }
    
    /**
     * Reads the model name from column 2 of the selected upper row and queries the distinct stock
     * prices for it. It installs them as a combo-box editor on the 进价 column. The editor is
     * rebuilt on every click, so the list matches the row just clicked. Relies on a row being
     * selected when called.
     */
    public void loadPriceEditor() {
        int row = orderTable.getSelectedRow();
        String priceCell = (String) orderTable.getValueAt(row, 2);
        ArrayList doubles = DbQuery
            .queryList("select distinct stock_price from stock where product_model='"
                + priceCell + "'");
        JComboBox temp = new JComboBox();
        for(int i=0;i<doubles.size();i++) {
            HashMap item = (HashMap) doubles.get(i);
            temp.addItem(item.get("stock_price"));
        }
        
        TableColumn col = orderTable.getColumn("进价");
        col.setCellEditor(new DefaultCellEditor(temp));
    }
    
    /**
     * The scroll pane's own vertical bar is turned off, so paging goes only through scrollBar,
     * whose range runs to helper.totalCount and whose unit step is one page.
     */
    public void setupTable(JPanel table) {
        scrollBar = new JScrollBar();
        scrollBar.setValues(0, 1, 1, helper.totalCount);
        scrollBar.addAdjustmentListener(this);
        scrollBar.setUnitIncrement(helper.pageSize);
        stockTable = new JTableIC(helper.orderSummaryColumns(), this.pendingItems,new JPanel(),scrollBar);
        
        // Clicking a lower row makes it the active table and lists that order's outstanding lines
        // above.
        stockTable.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent me) {
                orderTable.setFocusable(false);
                stockTable.setFocusable(true);
                loadOrderDetails();
            }
        });
        
        stockTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent k) {
                orderTable.setFocusable(false);
                stockTable.setFocusable(true);
                handleKeyScroll(k);
            }
        });
        JScrollPane scrollPane = new JScrollPane(stockTable);
        scrollPane.addComponentListener(this);
        scrollPane.setPreferredSize(new Dimension(300,200));
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        table.setLayout(new BorderLayout());
        table.add(scrollPane, BorderLayout.CENTER);
        table.add(scrollBar, BorderLayout.EAST);
    }
    /**
     * Uses column 0 of the selected lower row as the order id and asks fillRows for that order's
     * lines with something left to deliver. Lines already listed are skipped there, so clicking
     * several orders accumulates their lines.
     */
    public void loadOrderDetails() {
        int row = stockTable.getSelectedRow();
        String orderId = (String) stockTable.getValueAt(row,0);
        String selectSql = "select * from orders_detail where number - delivered_number <> 0 and orders_id="
            + orderId;
        fillRows("", selectSql);
    }
    /**
     * Up/Page Up and Down/Page Down move the page through RecordTableController. The scroll bar is
     * then set to the new offset with this listener detached. Without that, setValue would fire
     * adjustmentValueChanged and schedule a second, timed reload of the same page. Any other key
     * still reloads the selected order's lines.
     */
    public void handleKeyScroll(KeyEvent k) {
    	JPanel panel = (JPanel) this.getComponent(3);
    	int key=0;
    	key = k.getKeyCode();
    	switch (key) {
	    	  case KeyEvent.VK_UP:
	    	  case KeyEvent.VK_PAGE_UP: {
	    	      new RecordTableController().handleUpKey(key,stockTable,panel);
	    	      // 取消ListeneR
	    	      scrollBar.removeAdjustmentListener(this);
	    	      scrollBar.setValue(TableActionListener.handlerCount);
	    	      // 恢复Listener
	    	      scrollBar.addAdjustmentListener(this);
	    	  }
	    	  break;
	    	  case KeyEvent.VK_DOWN:
	    	  case KeyEvent.VK_PAGE_DOWN: {
	    	      new RecordTableController().handleDownKey(key,stockTable,panel);
	    	      // 取消ListeneR
	    	      scrollBar.removeAdjustmentListener(this);
	    	      scrollBar.setValue(TableActionListener.handlerCount);
	    	      // 恢复Listener
	    	      scrollBar.addAdjustmentListener(this);
	    	  }
    	}
    	loadOrderDetails();
        stockTable.updateUI();
    }
    /**
     * actionPerformed dispatches on the names 出库, 删除 and 打印, and imgs must stay in the same order
     * as buttons.
     */
    public void addButtons(JPanel parent) {
        parent.setLayout(new FlowLayout());
        final String[] buttons = {"出库","删除","打印"};
        ArrayList imgs = new ArrayList();
        imgs.add("out_o.jpg");
        imgs.add("del_o.jpg");
        imgs.add("print_o.jpg");
        for (int i = 0; i < buttons.length; i++) {
            ImageIcon imgIco = new ImageIcon(Images.class.getResource((String) imgs.get(i)));
        	JButton add = new JButton(imgIco);
            add.setPreferredSize(new Dimension(60,30));
            add.setName(buttons[i]);
            parent.add(add);
            add.addActionListener(this);
        }
    }
    /**
     * Debounces scrolling: each new value goes into the static TableActionListener.handlerCount,
     * and the single-shot 200 ms timer is restarted. The page therefore reloads once, 200 ms after
     * the last movement. For example, values 10, 20 and 40 arriving within 200 ms give one reload
     * at offset 40. Negative values are clamped to 0.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        int handlerCount = e.getValue();
        if(handlerCount<0) handlerCount=0;
        if(refreshTimer==null) {
            // The first event passes its offset through the constructor rather than the static
            // field.
            refreshTimer = new Timer(200, new TableActionListener(handlerCount,"orders", stockTable));
            refreshTimer.setRepeats(false);
            refreshTimer.start();
        } else {
            if(refreshTimer.isRunning()) {
                TableActionListener.handlerCount=handlerCount;
                refreshTimer.restart();
            }else {
                TableActionListener.handlerCount=handlerCount;
                refreshTimer.start();
            }
        }
        
    }
    
    public void actionPerformed(ActionEvent ae) {
        JButton caller = (JButton) ae.getSource();
        String name = caller.getName();
        if (name.equals("删除")) {
            // Acts only when the upper table was the last one clicked or keyed.
            if(orderTable.isFocusable()&& orderTable.getRowCount()!=0) {
                int[] rows = orderTable.getSelectedRows();
                for(int i=0;i<rows.length;i++) {
                    // getSelectedRows is ascending and each removal shifts later rows up by one,
                    // hence rows[i]-i. Selecting rows 2 and 5 removes index 2, then index 4, which
                    // held the old row 5.
                    EditableTableModel.rows.remove((rows[i]-i));
                }
                orderTable.updateUI();
            } else StatusPanel.showError("请选择要删除的行。");
        } else if (name.equals("打印")) {
        } else if (name.equals("出库")) {
            // Validates each upper row in turn, collecting SQL in nestedSqls, and stops at the
            // first bad row with execResult false. Nothing reaches the database until every row
            // has passed.
            boolean execResult = true;
            ArrayList nestedSqls = new ArrayList();
            int colCount = orderTable.getRowCount();
            if (colCount == 0) StatusPanel.showError("请选择出库项!");
            else StatusPanel.showInfo("正在出库,请等待!...");
            String lastOrderId = "";
            String stockId = null;
            JTextField text = null;
            // Text typed into a cell is not yet in the model, so the editor's text field is read
            // directly for the selected row. When no cell is being edited, or the editor is not a
            // text field, text stays null.
            try { text = (JTextField) orderTable.getEditorComponent();} catch (Exception e) {}
            String destId = null;
            for (int i = 0; i < colCount; i++) {
                // Column 9 is 进价; it holds the 请选择 placeholder set by fillRows until a stock price
                // is picked.
                String price = (String) orderTable.getValueAt(i,9);
                if(price.equals("请选择")) {StatusPanel.showError("请选择‘进价’");execResult = false;break;}
                String commitNum = "";
                if(text!=null && i==orderTable.getSelectedRow()) commitNum = text.getText();
                else commitNum = (String) orderTable.getValueAt(i,7);
                // Column 7 starts as the remaining quantity; a row left empty is skipped and adds
                // no SQL.
                if(commitNum.length()>0 ) {
                    try {
                        // Re-parsing through Long strips spaces and leading zeros, so " 007"
                        // becomes "7". The check then caps it at column 5 minus column 6: with 数量
                        // 10 and 已发货数 4, only 1 to 6 is accepted.
                        commitNum = String.valueOf(Long.parseLong(commitNum.trim()));
                        // more than zero and no more than the line still owes (数量 - 已发货数)
                        if (Long.parseLong(commitNum) <= 0 || Long.parseLong(commitNum) > Long.parseLong((String) orderTable.getValueAt(i,5)) - Long.parseLong((String) orderTable.getValueAt(i,6)))
                            throw new NumberFormatException();
                    } catch (NumberFormatException e) {
                        StatusPanel.showError("第" + (i+1) + "行出库数量无效！");
                        execResult = false;
                        break;
                    }
                    String orderLineId = (String) orderTable.getValueAt(i,0);
                    String oldOrderLineId = (String) orderTable.getValueAt(i,1);
                    String currentDeliveredCount = "";
                    // A new out_stock header is written whenever the order id differs from the
                    // previous row's. It copies the orders row and gets a fresh out_stock_id.
                    // fillRows lists an order's lines together, so each run of rows from one order
                    // shares one header and destId.
                    if(!orderLineId.equals(lastOrderId)) {
                        lastOrderId = orderLineId;
                        destId = SqlBuilderUtil.nextId("out_stock","out_stock_id");
                        HashMap orderMap = DbQuery.queryRow("select * from orders where orders_id=" + orderLineId);
                        orderMap.put("add_time","'now'");
                        orderMap.put("add_person",MainWindow.userName);
                        orderMap.put("out_stock_id",destId);
                        nestedSqls.add(new SqlBuilderUtil().buildInsertSql(orderMap,"out_stock"));
                    }
                    // Each detail row copies the original orders_detail row into out_stock_detail,
                    // stamped with the header id and the quantity shipped now. The matching
                    // orders_detail line then has that quantity added to delivered_number.
                    HashMap deliveryMap = DbQuery.queryRow("select * from orders_detail where orders_detail_id=" + oldOrderLineId);
                    if ("".equals(deliveryMap.get("manufacture_time"))) deliveryMap.remove("manufacture_time");//空日期不能插入
                    deliveryMap.put("add_time","'now'");
                    deliveryMap.put("add_person",MainWindow.userName);
                    deliveryMap.put("delivered_number",commitNum);
                    deliveryMap.put("out_stock_id",destId);
                    nestedSqls.add(new SqlBuilderUtil().buildInsertSql(deliveryMap,"out_stock_detail"));
                    String modelQty = "update orders_detail set delivered_number=delivered_number+" + commitNum + 
                    " where orders_detail_id=" + oldOrderLineId;
                    System.out.println(modelQty);
                    nestedSqls.add(modelQty);

                    // Looks for a stock row in 真实库存 with the chosen price, the same model and
                    // enough quantity for this row. If none is found, the whole stock-out is
                    // abandoned before anything runs.
                    HashMap stockItem = DbQuery.queryRow("select stock_id from stock where storage_room='真实库存' and stock_price=" + price
                        + " and number>=" + commitNum + " and product_model='" + new DbQuery().escapeQuote((String) deliveryMap.get("product_model")) + "'");
                    stockId = (String) stockItem.get("stock_id");
                    if (stockId != null && !stockId.equals("")) {
                        String updateSql = "update stock set number=number-" + commitNum
                            + " where stock_id=" + stockId;
                        nestedSqls.add(updateSql);
                    } else {
                        StatusPanel.showError("第" + (i+1) + "行数据库存不足，请先入库！");
                        execResult=false;
                        break;
                    }
                }
            }
            if (execResult) {
                if (nestedSqls.size() > 0) {
                    // An empty result from executeBatch is taken as success; any other text keeps
                    // the rows on screen.
                    String op = new SqlBuilderUtil().executeBatch(nestedSqls);
                    if(op.equals("")) StatusPanel.showInfo("已完成出库!");
                    else execResult = false;
                } else StatusPanel.showError("请选择要出库的项!");
            }
            if (!execResult) return; // nothing was saved: the rows stay to be corrected
            // After a successful batch the upper table is emptied and deleteRecord is called on
            // the lower table.
            EditableTableModel.rows.clear();
            orderTable.updateUI();
            stockTable.deleteRecord();
        }    
    }
    
    /**
     * Runs the given query and appends its rows to the order table.
     * 
     * @param selectedCustomer not used
     * @param selectSql select SQL
     */
    public void fillRows(String selectedCustomer, String selectSql) {
        
        EditableTableModel model = new EditableTableModel();
        ArrayList rsx = DbQuery.queryList(selectSql);
        for(int j=0;j<rsx.size();j++) {
            HashMap m = (HashMap) rsx.get(j);
            // Each result line is compared by orders_detail_id against column 1 of every listed
            // row.
            boolean listed = false; // a line already in the table is not added again
            for (int r = 0; r < EditableTableModel.rows.size(); r++) listed |= ((Vector) EditableTableModel.rows.get(r)).get(1).equals(m.get("orders_detail_id"));
            if (listed) continue;
            // actionPerformed indexes this column order: 0 orders_id, 1 orders_detail_id, 2
            // product_model, 5 number, 6 delivered_number, 7 remaining, 8 price, 9 进价 placeholder.
            final Vector rowData = new Vector();
            rowData.add(m.get("orders_id")); //这是订单号
            rowData.add(m.get("orders_detail_id")); // orders_detail_id
            rowData.add(m.get("product_model"));//型号
            rowData.add(m.get("mfg"));//厂商
            rowData.add(m.get("package"));//封装
            String numberStr = (String) m.get("number");
            String deliverededStr = (String) m.get("delivered_number");
            rowData.add(numberStr); //数量
            rowData.add(deliverededStr); // 已发货数
            try {
                // Remaining quantity: number 10 and delivered 4 give 6. A missing or non-integer
                // value leaves the cell empty, so 出库 skips the row unless a quantity is typed.
                rowData.add(String.valueOf(Integer.parseInt(numberStr) - Integer.parseInt(deliverededStr)));
            } catch (Exception e) {rowData.add("");}
            rowData.add(m.get("price"));//单价
            rowData.add("请选择");//进价
            rowData.add(m.get("add_time"));//日期
            rowData.add(m.get("remark"));//备注
            EditableTableModel.rows.add(rowData);
        }
        orderTable.updateUI();
    }

    /**
     * Implement KeyListener's keyPressed(KeyEvent) method
     */
    public void keyPressed(KeyEvent k) {
    }

    /**
     * Implement KeyListener's keyReleased(KeyEvent) method
     */
    public void keyReleased(KeyEvent k) {

    }

    /**
     * Implement KeyListener's keyTyped(KeyEvent) method
     */
    public void keyTyped(KeyEvent k) {
    }

    /**
     * Implement ItemListener's itemStateChanged method
     */
    public void itemStateChanged(ItemEvent ie) {
    }

    /**
     *  Implement ComponentListener's componentHidden method
     */
    public void componentHidden(ComponentEvent ce) {
    }

    /**
     * Implement ComponentListener's componentMoved method
     */
    public void componentMoved(ComponentEvent ce) {
    }

    /**
     * Implement ComponentListener's componentShown method
     */
    public void componentShown(ComponentEvent ce) {
    }

    /**
     * Implement ComponentListener's componentResized method
     */
    public void componentResized(ComponentEvent ce) {
        // Index 2 is allTablePanel and its child 0 the lower scroll pane, set by the constructor's
        // add order and by setupTable.
        JScrollPane pane = (JScrollPane) ((JPanel) this.getComponent(2)).getComponent(0);
        helper.resizeAndReload(pane,stockTable);
        // Read after resizeAndReload, so a page-sized jump uses the page size that call leaves.
        scrollBar.setBlockIncrement(helper.pageSize);
        stockTable.updateUI();
    }

}
