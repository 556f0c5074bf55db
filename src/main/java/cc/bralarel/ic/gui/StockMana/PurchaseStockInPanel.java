/*
 * Receives purchased goods into stock. A paged table lists purchases that still have undelivered
 * lines; an external scroll bar, debounced by a 200 ms timer, and the arrow and page keys move
 * through it. Clicking or moving in that table fills the line table with the chosen purchase's
 * outstanding purchase_detail rows. The user types quantities there and presses the stock-in
 * button, which writes in_stock, in_stock_detail and stock records and raises delivered_number on
 * each line. Paging state lives in static fields of RecordTableController and TableActionListener,
 * and line rows live in the static EditableTableModel.rows, so they are shared across instances.
 */
package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.EditableTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.TableColumnWidths;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

public final class PurchaseStockInPanel extends JPanel implements ActionListener,KeyListener,ItemListener,ComponentListener,AdjustmentListener
{
	//用于表格的空数据
	Vector emptyRows = new Vector();
	/**
	 * Handed to the line table's model at construction.
	 */
	Vector tableRows = new Vector();
	
	//滚动后延迟刷新的计时器
	Timer reloadTimer = null;
	
	static JComboBox stockComboBox = null;
	
	JComboBox filterComboBox = new JComboBox();
	
	RecordTableController purchaseQuery = new RecordTableController();
	JScrollBar scrollBar;
	static JTable purchaseTable;

	JTableIC detailTable ;
	ArrayList pendingList = new ArrayList() ;
	
	public PurchaseStockInPanel()
	{
		// The shared offset is reset before it is inlined into the select prefix; the prefix is
		// built once as a plain string, so later changes to handlerCount do not alter it.
		TableActionListener.handlerCount = 0;
		RecordTableController.selectPrefix = "select limit " + 
		TableActionListener.handlerCount + " " + RecordTableController.pageSize +
		" distinct purchase_id,currency,tax,total_price,distributor_id,contant," +
		"company,destination,amount_paid,remark,add_person,pay_type,finished from " +
		"purchase,purchase_detail" ;
		RecordTableController.tableName = "instock";
		// Counts distinct unfinished purchases that have at least one line where number differs
		// from delivered_number; this runs before layoutDetailArea, which reads totalCount as the
		// scroll bar maximum.
		purchaseQuery.applyCount("select count(*) as add_time from (select distinct purchase_id from purchase,purchase_detail" +
									" where purchase.finished<>'y' and " +
									"purchase.purchase_id=purchase_detail.purchase_id and " +
									"number - delivered_number <> 0)");
		RecordTableController.whereClause = " where purchase.finished<>'y' "+
		"and purchase.purchase_id=purchase_detail.purchase_id and "+
		"number - delivered_number <> 0";
		Vector columnNameCNList = new Vector();
		columnNameCNList.add("型号");
		columnNameCNList.add("数量");
		columnNameCNList.add("单价");
		columnNameCNList.add("发货单号");
		columnNameCNList.add("销售日期");
		columnNameCNList.add("报价");
		
		purchaseTable = new JTable(new EditableTableModel(tableRows,purchaseQuery.purchaseColumnsCn()));
		TableColumnWidths.setColumnWidths(purchaseQuery.purchaseColumnsCn(),purchaseTable);
		JScrollPane sp = new JScrollPane(purchaseTable);
		
		
		JPanel actionPane = new JPanel();
		JPanel chengPinPanel = new JPanel();
		chengPinPanel.setMinimumSize(new Dimension(800,180));
		JPanel shopMenuPane = new JPanel();
		layoutDetailArea(shopMenuPane);
		
		// The order of these children matters: index 2 is the paged-table area and index 3 the
		// panel that handleKeyNavigation passes on, both fetched by position, so inserting a
		// component earlier shifts them and breaks the casts.
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add(new StatusPanel());
		add(sp);
		add(shopMenuPane);
		add(chengPinPanel);
		add(actionPane);
		add(new JLabel("                                                     "));
		add(new JLabel("                                                     "));
		addToolButtons(actionPane);
		
		ComponentStyler.makeTransparent(this);
	}




	public void layoutDetailArea(JPanel panel)
	{
		scrollBar = new JScrollBar();
		scrollBar.setValues(0,1,1,purchaseQuery.totalCount);
		scrollBar.addAdjustmentListener(this);
		// One arrow click on the bar steps a full page of rows.
		scrollBar.setUnitIncrement(purchaseQuery.pageSize);

		detailTable = new JTableIC(purchaseQuery.orderSummaryColumns() , 
			emptyRows , new JPanel() , scrollBar);
		detailTable.addMouseListener(	new MouseAdapter()
										{
											public void mouseClicked(MouseEvent e)
											{
												// Focus moves to the paged table so the key listener
												// below receives navigation keys.
												purchaseTable.setFocusable(false);
												detailTable.setFocusable(true);
												loadSelectedDetails();		
											}
										});
		detailTable.addKeyListener(	new KeyAdapter()
									{
										public void keyPressed(KeyEvent e)
										{
											purchaseTable.setFocusable(false);
											detailTable.setFocusable(true);
											handleKeyNavigation(e);		
										}
									});
		JScrollPane sp = new JScrollPane( detailTable );
		sp.addComponentListener(this);
		sp.setPreferredSize(new Dimension(300,200));
		// The pane's own vertical bar is hidden because the external scrollBar on the east edge
		// pages through the records instead.
		sp.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_NEVER);

	

		panel.setLayout(new BorderLayout());
		panel.add(sp , BorderLayout.CENTER);
		panel.add(scrollBar , BorderLayout.EAST);
	}
	
	

	public void loadSelectedDetails()
	{
		int row = detailTable.getSelectedRow();
		// Column 0 of the selected paged row is the purchase id, spliced into the query so only
		// that purchase's lines with an outstanding quantity load.
		String purchaseId = (String)detailTable.getValueAt(row,0);
		
		loadDetailRows("" , "select * from purchase_detail where number - delivered_number <> 0 and purchase_id=" + purchaseId);
	}


	public void handleKeyNavigation(KeyEvent e)
	{
		JPanel dTableP = (JPanel)getComponent(3);
			int c = e.getKeyCode();
			switch(c)
			{
				//上移
				case KeyEvent.VK_UP :
				case KeyEvent.VK_PAGE_UP :
							(new RecordTableController()).handleUpKey( c , detailTable ,dTableP );
							// The listener is removed around setValue so that syncing the bar to
							// the new offset does not fire adjustmentValueChanged and schedule a
							// second, timed reload.
							scrollBar.removeAdjustmentListener(this);
							scrollBar.setValue( TableActionListener.handlerCount );
							scrollBar.addAdjustmentListener(this);
							break;
				//下移
				case KeyEvent.VK_DOWN :
				case KeyEvent.VK_PAGE_DOWN :
									(new RecordTableController()).handleDownKey( c , detailTable ,dTableP );
									scrollBar.removeAdjustmentListener(this);
									scrollBar.setValue( TableActionListener.handlerCount );
									scrollBar.addAdjustmentListener(this);
									break;
				default : 
							break;
			}
		// This runs after every key, handled or not, so the line table always follows the current
		// selection.
		loadSelectedDetails();//获取明细表的数据
		detailTable.updateUI();//重绘
	}






	public void addToolButtons(JPanel actionPane)
	{
			actionPane.setLayout(new FlowLayout());
			
			String[] s = {"入库" , "删除" , "打印"};
			
			ArrayList imgL = new ArrayList();
			imgL.add("in_s_o.jpg");
			imgL.add("del_o.jpg");
			imgL.add("print_o.jpg");
			
	
			for(int i = 0 ; i < s.length ; i ++)
			{
				//按钮图片资源所在的类
				ImageIcon icon = new ImageIcon(Images.class.getResource((String)imgL.get(i)));
				JButton button = new JButton(icon);
				button.setPreferredSize(new Dimension(60,30));
				button.setName(s[i]);
				actionPane.add( button );
				// All three buttons share this listener; actionPerformed tells them apart by the
				// label passed to setName.
				button.addActionListener(this);//这里只有一个听众接受每个按钮的事件
			}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int v = e.getValue();
		if( v < 0)
		{
			v = 0;
		}

		// The timer is built once with the first value; later values go through the static
		// handlerCount. While it is running, each new event restarts the 200 ms wait, so dragging
		// from 0 to 50 fires one reload after the last movement, not fifty.
		if(reloadTimer == null)
		{
			reloadTimer = new Timer(200 , new TableActionListener(v , "purchase" , detailTable ));
			reloadTimer.setRepeats(false);
			reloadTimer.start();
		}
		else
		{
			if(reloadTimer.isRunning())
			{
				TableActionListener.handlerCount = v;
				reloadTimer.restart();
			}
			else
			{
				TableActionListener.handlerCount = v;
				reloadTimer.start();
			}

		}
	}






	public void actionPerformed(ActionEvent e)
	{
		JButton button = (JButton)e.getSource();
		String actionName = button.getName();//获取事件源的名字，以判断是哪一个组建发出的事件。
		if(actionName.equals("删除"))
		{
			if(purchaseTable.getRowCount() == 0)
			{
				StatusPanel.showError("请选择要删除的行。");
				return;
			}
			int[] selectedRows = purchaseTable.getSelectedRows();
			for(int i = 0 ; i < selectedRows.length ; i ++)
			{
				// The selected indexes ascend, and each removal shifts later rows up by one, so
				// subtracting i keeps the index right: with selection {2,5}, row 2 is removed and
				// then index 4, the row that was at 5.
				EditableTableModel.rows.remove(selectedRows[i] - i);
			}
			purchaseTable.updateUI();
		}
		else if(actionName.equals("打印"))
		{
		}
		else if(actionName.equals("入库"))
		{
			
			int n =purchaseTable.getRowCount();
			if(n==0)
				StatusPanel.showError("请选择入库项.");
			else
				StatusPanel.showInfo("正在入库,请等待!...");
			
		
			String in_stock_id=null,purchaseDetailId;
			String in_odd="";
			String original_id="",writtenId="";
			HashMap records ;
			// A cell still being edited has not yet been written to the model, so for the selected
			// row the editor's live text is read instead of the table value.
			JTextField editor = (JTextField) purchaseTable.getEditorComponent(); 
			for(int i=0;i<n;i++)
			{
				String input="";
				if( editor!=null && i==purchaseTable.getSelectedRow())
				{
					
					input=editor.getText();
				}
				else
					input=(String)purchaseTable.getValueAt(i, 7); 
				// Rows left blank are skipped entirely.
				if(input.length()>0)
				{
					try
					{
						// Parsing normalises the text, so " 007 " becomes "7"; text that is not an
						// integer shows an error and only that row is skipped.
						input = String.valueOf(Integer.parseInt(input.trim()));
					}
					catch(NumberFormatException ex)
					{
						StatusPanel.showError("入库数目必须为整数.");
						continue;
					}
					original_id=(String)purchaseTable.getValueAt(i, 0);
					purchaseDetailId = (String)purchaseTable.getValueAt(i, 1);
					
					
					// One in_stock header is written per run of consecutive rows sharing a
					// purchase id; the same id appearing again after a different one gets a second
					// header.
					if(!original_id.equals(writtenId))
					{
						writtenId=original_id;
						records=DbQuery.queryRow("select * from purchase where purchase_id="+original_id);
						records.put("add_time", "'now'");
						records.put("add_person",MainWindow.userName);
						in_stock_id=SqlBuilderUtil.nextId("in_stock", "in_stock_id");
						records.put("in_stock_id",in_stock_id);
						DbQuery.insertRecord(records, "in_stock");
						
						String sql = "select Max(in_stock_odd_id) from in_stock";
						records=DbQuery.queryRow(sql);
						in_odd=(String)records.get("in_stock_odd_id");
					}
					
					String sql = "select * from purchase_detail where purchase_detail_id=" + purchaseDetailId;
					
					records=DbQuery.queryRow(sql);
					if("".equals(records.get("manufacture_time"))) records.remove("manufacture_time");//空日期不能插入
					records.put("add_time","'now'");
					records.put("add_person",MainWindow.userName);
					records.put("delivered_number",input);
					records.put("in_stock_id",in_stock_id);
					DbQuery.insertRecord(records, "in_stock_detail");
					
					// The same map is reused for the stock insert and still carries the detail
					// columns and the values set above; the purchase price becomes stock_price.
					records.put("stock_price", records.get("price"));
					records.put("number", input);
					records.put("storage_room", "真实库存");
					records.put("stock_id", SqlBuilderUtil.nextId("stock", "stock_id"));
					DbQuery.insertRecord(records, "stock");
					// Received quantity is added to the line: ordered 10, delivered 4, input 6
					// gives delivered 10, so number - delivered_number is 0 and the line drops out
					// of the outstanding filter.
					sql = "update purchase_detail set delivered_number=delivered_number+" + input +" where purchase_detail_id=" + purchaseDetailId;
					System.out.println(sql);					
					(new SqlBuilderUtil()).runUpdate(sql);
					StatusPanel.showInfo("已完成入库!");
				}
					
				
			}
			// After every row is processed, the line table is emptied and the paged table's
			// deleteRecord is called.
			EditableTableModel.rows.clear();
			purchaseTable.updateUI();
			detailTable.deleteRecord();

		}
	}




	public void loadDetailRows(String text , String query)
	{	
		EditableTableModel tableModel = new EditableTableModel();
		
		ArrayList dataList = cc.bralarel.ic.util.DbQuery.queryList(query);
		
		for(int i = 0 ; i < dataList.size() ; i ++)
		{
			HashMap m = (HashMap)dataList.get(i);
			Vector row = new Vector();
	
			row.add( (String) m.get("purchase_id") );
			row.add( (String) m.get("purchase_detail_id") );
			row.add( (String) m.get("product_model") );
			row.add( (String) m.get("mfg") );
			row.add( (String) m.get("package") );
			String number = (String) m.get("number");
			String delevered_number = (String) m.get("delivered_number");
			row.add( number );
			row.add( delevered_number );
			try
			{
				// Ordered "10" and delivered "4" give a remaining count of "6"; if either value
				// does not parse, the cell is left empty.
				int restNumber = Integer.parseInt(number) - Integer.parseInt(delevered_number);
				row.add( String.valueOf(restNumber) );
			}
			catch(Exception ex)
			{
				row.add("");
			}
			// This blank cell is where the user types the quantity for this receipt.
			row.add( "" );//本次入库数目
			row.add( (String) m.get("price") );
			row.add( (String) m.get("add_time") );
			row.add( (String) m.get("remark") );
			
			
			// Rows are appended to the shared static list the line table displays, and the repaint
			// below shows them.
			EditableTableModel.rows.add( row );
		}
		
		purchaseTable.updateUI();
	}
	
	public void keyPressed(KeyEvent e)
	{
	
	}
	
	
	public void keyReleased(KeyEvent e)
	{
	
	}
	
	public void keyTyped(KeyEvent e)
	{
	
	}
	
	public void itemStateChanged(ItemEvent e)
	{
	
	}

	public void componentHidden(ComponentEvent arg0) {
		
		
	}

	public void componentMoved(ComponentEvent arg0) {
		
		
	}

	public void componentShown(ComponentEvent arg0) {
		
		
	}

	public void componentResized(ComponentEvent arg0) {
		// Child 2 is the paged-table area, and its first child is the scroll pane added at
		// BorderLayout.CENTER.
		JPanel pPanel = (JPanel)getComponent(2);
		JScrollPane scrollPane = (JScrollPane)pPanel.getComponent(0);
		purchaseQuery.resizeAndReload( scrollPane , detailTable );
		// The value is read after the resize call, so a block click moves by the page size in
		// effect once the resize has run.
		scrollBar.setBlockIncrement( purchaseQuery.pageSize );
		detailTable.updateUI();
		
	}
	
	

}
