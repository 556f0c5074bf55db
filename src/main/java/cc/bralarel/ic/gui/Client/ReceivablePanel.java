/*
 * Shows unpaid, unfinished orders in a paged table and records incoming payments against them. The
 * constructor sets the shared RecordTableController filter and page query, sizes a separate
 * scrollbar to the matching row count, and stacks the search, table, payment, spacer and status
 * panels. Scrollbar moves pass through a one-shot Swing timer that hands the page offset to
 * TableActionListener. Arrow keys page through RecordTableController and then sync the scrollbar
 * back. Button handlers and componentResized find their inputs by child index, so the order in
 * which panels and components are added must not change.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * Listens to its own buttons, scrollbar, scroll pane resizes and table keys, and each handler
 * works on the static page state held in RecordTableController and TableActionListener.
 */
public final class ReceivablePanel extends JPanel implements ActionListener, AdjustmentListener, ComponentListener,KeyListener
{
	//用于绑定读滚动条查找的监听器,比如重置计数器被置为0及重启定时器.
	JScrollBar scrollBar;
	/**
	 * Passed to JTableIC together with the column names; nothing in this class fills it.
	 */
	Vector headers = new Vector();
	Vector rowBuffer = new Vector();
	/**
	 * Created on the first scrollbar event and reused after that, so it stays null until the user
	 * scrolls.
	 */
	Timer scrollTimer = null;
	JTableIC table;
	
	public ReceivablePanel()
	{
		JPanel searchPanel = new JPanel();
		JPanel tablePanel = new JPanel();
		JPanel paymentPanel = new JPanel();
		RecordTableController recordTableController = new RecordTableController(); 
		// Reset before the page query is built, because selectPrefix embeds the current offset and
		// the first page must start at row 0.
		TableActionListener.handlerCount = 0;
		//设置计数器为0
		recordTableController.selectPrefix = "select limit "+TableActionListener.handlerCount+" " +RecordTableController.pageSize+" * from orders";
		// Lists only orders with an outstanding balance whose finished flag is not 'y'; the
		// searches below use finished='n' instead.
		recordTableController.whereClause =" where total_price-amount_paid<>0 and finished<>'y'"; 
		recordTableController.tableName = "ordersRece";
		// Counts with the same filter so that the scrollbar range matches the rows the page query
		// can return.
		recordTableController.computeTotalCount("select * from orders where total_price-amount_paid<>0 and finished<>'y'");
		Vector columnNames = recordTableController.paymentColumnsCn();
		scrollBar = new JScrollBar();
		// The scrollbar value is a row offset, not a pixel position: its range runs up to
		// totalCount, and one unit step moves one page.
		scrollBar.setValues(0,1,1,RecordTableController.totalCount);
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(RecordTableController.pageSize);
		
		//显示格式为table
		table = new 
			      JTableIC(columnNames,headers,paymentPanel,scrollBar);
		//给table添加键盘监听器
		table.addKeyListener(this);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.addComponentListener(this);
		// The built-in vertical bar is turned off; paging goes through the separate scrollBar
		// placed at the east edge, whose value is a row offset.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		tablePanel.setLayout(new BorderLayout());
		tablePanel.add(scrollPane,BorderLayout.CENTER);
		tablePanel.add(scrollBar,BorderLayout.EAST);
		
		JPanel southPanel = new JPanel();
		//底部面板
		southPanel.setPreferredSize(new Dimension(800,200));
		//把各面板加到本面板
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		// The order of these adds matters: actionPerformed reads child 0 as the search bar and
		// child 2 as the payment bar, and componentResized reads child 1 as the table panel.
		this.add(searchPanel);
		this.add(tablePanel);
		this.add(paymentPanel);
		this.add(southPanel);
		this.add(new StatusPanel());
		//查询单号,支付单位
		buildSearchBar(searchPanel);
		//收款界面
		buildPaymentBar(paymentPanel);
		ComponentStyler.makeTransparent(this);
	}
	/**
	 * Adds components in a fixed order so that actionPerformed finds the order-number field at
	 * index 1 and the company box at index 3; the buttons' names, not their icons, choose the
	 * branch taken there.
	 */
	public void buildSearchBar(JPanel panel)
	{
		//searchPanel用来存放查询框
		panel.setLayout(new FlowLayout());
		//付款单位下拉框
		JComboBox clientName = new JComboBox();
		clientName.setPreferredSize(new Dimension(100,20));
		//空选项: 只按单号查找
		clientName.addItem("");
		//添加当前所有客户
		ArrayList companyList = DbQuery.queryList("select distinct company from orders");
		// Fills the box from distinct company values in orders, so a company is offered only once
		// it has at least one order.
		for (int i=0;i<companyList.size();i++)
		{
			clientName.addItem(((HashMap)companyList.get(i)).get("company"));
		}
		panel.add(new JLabel("单号:"));
		panel.add(new JTextField(10));
		panel.add(new JLabel("付款单位:"));
		panel.add(clientName);
		//利用类装载器获取图片
		ImageIcon icon = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));	
		JButton blurFind = new JButton(icon);	
		blurFind.setName("模糊查找");
		blurFind.setPreferredSize(new Dimension(60,30));
		
		icon = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
		JButton rigorFind = new JButton(icon);
		rigorFind.setName("精确查找");
		rigorFind.setPreferredSize(new Dimension(60,30));
		
		blurFind.addActionListener(this);
		rigorFind.addActionListener(this);
		//向查询面板添加模糊查找及精确查找按钮
		panel.add(blurFind);
		panel.add(rigorFind);
	}
	/**
	 * Adds the payment-type box at index 1 and the amount field at index 3, which the 收款 branch of
	 * actionPerformed reads back by position.
	 */
	public void buildPaymentBar(JPanel panel)
	{
		//收款列表
		JLabel totailMoney = new JLabel("应收金额:");
		JLabel paymentType = new JLabel("支付方式");
		JComboBox combobox = new JComboBox();
		combobox.addItem("现金");
		combobox.addItem("银行存款");
		combobox.setName("pay_type");
		JTextField numberInput = new JTextField(10);
		numberInput.setName("total_price-amount_paid");
		ImageIcon icon = new ImageIcon(Images.class.getResource("gathering_o.jpg"));
		JButton gathering = new JButton(icon);
		gathering.setName("收款");
		gathering.setPreferredSize(new Dimension(60,30));
		gathering.addActionListener(this);
		//添加支付方式组件
		panel.setLayout(new FlowLayout());
		panel.add(paymentType);
		panel.add(combobox);
		panel.add(totailMoney);
		panel.add(numberInput);
		panel.add(gathering);
	}
	/**
	 * Each event stores the offset and restarts a 200 ms one-shot timer, so TableActionListener
	 * fires once the bar has been still for 200 ms rather than on every intermediate value of a
	 * drag.
	 */
	public void adjustmentValueChanged(AdjustmentEvent ae)
	{
		int v = ae.getValue();
		System.out.println(v);
		if(v<0)
		{
			v = 0;
		}
		if (scrollTimer==null)
		{
			// On the first event the offset goes to the listener's constructor; later events pass
			// it through the static handlerCount instead.
			scrollTimer = new Timer(200,new TableActionListener(v,"client",table));
			scrollTimer.setRepeats(false);
			scrollTimer.start();
		}
		else
		{
			if(scrollTimer.isRunning())
			{
				TableActionListener.handlerCount = v;
				//更新计数器
				scrollTimer.restart();
				//重新启动定时器
			}
			else
			{
				// The timer has already fired, so it is started again rather than restarted.
				TableActionListener.handlerCount = v;
				scrollTimer.start();
			}
		}
	}
	/**
	 * Dispatches on the clicked button's name; each branch that gets past its checks ends with
	 * table.deleteRecord(), and an early return on bad input skips that call.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		//先确定什么地方被单击
		String sourceLabel = ((JButton)ae.getSource()).getName();
		if(sourceLabel.equals("收款"))
		{
			JPanel payPanel = (JPanel)this.getComponent(2);
			// toNumber accepts only text that BigDecimal can parse and returns it without an
			// exponent, e.g. ' 12.50 ' gives '12.50' and '1e2' gives '100', so only a plain number
			// is spliced into the update below; 'abc' gives null.
			String amountToPay = toNumber(((JTextField)payPanel.getComponent(3)).getText());
			if(amountToPay==null)
			{
				StatusPanel.showError("金额格式错误");
				return;
			}
			int selectedRow = table.getSelectedRow();
			if(selectedRow<0)
			{
				StatusPanel.showError("请选择一条记录");
				return;
			}
			// The selected view row is used directly as the index into
			// RecordTableController.records, so the table's row order must match that list.
			HashMap hSelectedOrder = (HashMap)RecordTableController.records.get(selectedRow);
			HashMap hInsertData = new HashMap();
			hInsertData.put("accounting_id",hSelectedOrder.get("orders_id"));
			hInsertData.put("payment_porsen",hSelectedOrder.get("company"));
			hInsertData.put("payment_type",((JComboBox)payPanel.getComponent(1)).getSelectedItem());
			hInsertData.put("add_person",MainWindow.userName);
			hInsertData.put("add_time","'now'");
			hInsertData.put("money",amountToPay);
			//更新订单已付金额的语句
			String updateSql = "update orders set amount_paid=amount_paid+"+amountToPay+" where orders_id="+(String)hSelectedOrder.get("orders_id");
			System.out.println(updateSql);
			DbQuery.insertRecord(hInsertData,"accounting");
			//执行更新
			new SqlBuilderUtil().runUpdate(updateSql);
			table.deleteRecord();
		}
		else if(sourceLabel.equals("模糊查找"))
		{
			JPanel searchPanel = (JPanel)this.getComponent(0);
			String orderId = ((JTextField)searchPanel.getComponent(1)).getText();
			String payCompany = (String)((JComboBox)searchPanel.getComponent(3)).getSelectedItem();
			// Single quotes are doubled before they are spliced into the LIKE patterns; when both
			// inputs are empty no branch runs and whereClause keeps its previous value.
			if(orderId.length()>0&&payCompany.length()>0)
			{
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and orders_id like('%"+orderId.replace("'","''")+"%') and company like('%"+payCompany.replace("'","''")+"%')";
			}
			else if (orderId.length()>0)
			{
				RecordTableController.whereClause =" where total_price-amount_paid<>0 and finished='n' and orders_id like('%"+orderId.replace("'","''")+"%')";
			}
			else if(payCompany.length()>0)
			{
				RecordTableController.whereClause =" where total_price-amount_paid<>0 and finished='n' and company like('%"+payCompany.replace("'","''")+"%')"; 	  	 
			}
			table.deleteRecord();
		}
		else if(sourceLabel.equals("精确查找"))
		{
			JPanel searchPanel = (JPanel)this.getComponent(0);
			String orderId = ((JTextField)searchPanel.getComponent(1)).getText();
			String payCompany = (String)((JComboBox)searchPanel.getComponent(3)).getSelectedItem();
			// A non-empty order number must parse as a number and is normalised before it is
			// compared with orders_id, e.g. ' 0042 ' becomes '42'.
			if(orderId.length()>0)
			{
				orderId = toNumber(orderId);
				if(orderId==null)
				{
					StatusPanel.showError("单号格式错误");
					return;
				}
			}
			if(orderId.length()>0&&payCompany.length()>0)
			{
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and orders_id ="+orderId+" and company ='"+payCompany.replace("'","''")+"'";
			}
			else if (orderId.length()>0)
			{
				RecordTableController.whereClause =" where total_price-amount_paid<>0 and finished='n' and orders_id="+orderId;
			}
			else if(payCompany.length()>0)
			{
				RecordTableController.whereClause =" where total_price-amount_paid<>0 and finished='n' and company='"+payCompany.replace("'","''")+"'"; 
			}
			table.deleteRecord();
		}
	}
    public void componentHidden(ComponentEvent ce)
    {
    	
    }
    public void componentMoved(ComponentEvent ce)
    {
    	
    }
    public void componentShown(ComponentEvent ce)
    {
    	
    }
    /**
     * Recomputes the page for the new viewport through resizeAndReload, then sets the block step
     * from pageSize as it stands after that call.
     */
    public void componentResized(ComponentEvent ce)
    {
 		JScrollPane scrollPanel = (JScrollPane)((JPanel)this.getComponent(1)).getComponent(0);
    	RecordTableController rtm = new RecordTableController();
    	rtm.resizeAndReload(scrollPanel,table);
    	scrollBar.setBlockIncrement(RecordTableController.pageSize);
    }
    /**
     * The four paging keys go to RecordTableController with the payment panel, and the scrollbar
     * is then moved to the new handlerCount.
     */
    public void keyPressed(KeyEvent ke)
    {
    	JPanel payPanel = (JPanel)this.getComponent(2);
    	int keyCode = ke.getKeyCode();
    	if(keyCode==ke.VK_UP||keyCode==ke.VK_PAGE_UP)
    	{
    		RecordTableController rtm =  new RecordTableController();
    		rtm.handleUpKey(keyCode,table,payPanel);
    		// The listener is detached while the value is synced, so setValue does not fire
    		// adjustmentValueChanged and start a second, timer-driven load.
    		scrollBar.removeAdjustmentListener(this);
    		scrollBar.setValue(TableActionListener.handlerCount);
    		scrollBar.addAdjustmentListener(this);
    	}
    	if(keyCode==ke.VK_DOWN||keyCode==ke.VK_PAGE_DOWN)
    	{
    		RecordTableController rtm =  new RecordTableController();
    		rtm.handleDownKey(keyCode,table,payPanel);	
    		scrollBar.removeAdjustmentListener(this);
    		scrollBar.setValue(TableActionListener.handlerCount);
    		scrollBar.addAdjustmentListener(this);
    	}
    	// Runs on every key press, including keys other than the four paging keys.
    	table.deleteRecord();
    }
    public void keyReleased(KeyEvent ke)
    {
    	
    }
    public void keyTyped(KeyEvent ke)
    {
    	
    }
    		
	/**
	 * Trims the text and returns its plain decimal form, or null when BigDecimal rejects it.
	 */
	private static String toNumber(String text)
	{
		try
		{
			return new BigDecimal(text.trim()).toPlainString();
		}
		catch(NumberFormatException nfe)
		{
			return null;
		}
	}
}
