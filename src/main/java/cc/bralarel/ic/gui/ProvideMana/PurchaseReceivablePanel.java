/*
 * Shows purchase orders whose total_price still differs from amount_paid, and records payments
 * against them. The table is paged through static settings on RecordTableController and
 * TableActionListener. The constructor sets the query prefix, filter and table name, then counts
 * rows to size the separate scroll bar; scroll, key and resize events later reload pages. The
 * search buttons replace the static whereClause, and the payment button inserts an accounting row
 * and raises amount_paid. Child components are fetched by position, so the order in which they are
 * added has to be kept.
 */
package cc.bralarel.ic.gui.ProvideMana;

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

public final class PurchaseReceivablePanel extends JPanel implements ActionListener,AdjustmentListener,ComponentListener,KeyListener{
	
	Vector columnNames = new Vector();//真正用于表格的列名
	Vector rowBuffer = new Vector();
	JTableIC table;//主表格
	/**
	 * One-shot timer that holds back page reloads until the scroll bar has been still for 200 ms.
	 */
	Timer refreshTimer = null;
	JScrollBar scrollBar;
	
	public PurchaseReceivablePanel(){
		//设置布局
		JPanel schCond = new JPanel();
		JPanel funcBtnPanle = new JPanel();
		RecordTableController rtc = new RecordTableController();
		// The paging offset is reset to 0 so the first page starts at the first record. That value
		// is also built into selectPrefix.
		TableActionListener.handlerCount = 0;
		// These statics are read by RecordTableController, so they have to be set before
		// computeTotalCount runs and before the table is built.
		RecordTableController.selectPrefix = "select limit "+TableActionListener.handlerCount+" "+RecordTableController.pageSize+" * from purchase";
		RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished<>'y'";
		RecordTableController.tableName = "purchaseRece";
		//执行一次查询得到总行数
		rtc.computeTotalCount("select * from purchase where total_price-amount_paid<>0 and finished<>'y'");
		Vector tableheaders = rtc.purchasePaymentColumnsCn();//取表头属性
		JPanel mainPanel = new JPanel();
		JPanel scrollPanel = new JPanel();
		scrollBar = new JScrollBar();
		// The maximum is the record count, so bar positions stand for record offsets. One unit
		// step is one page.
		scrollBar.setValues(0,1,1,rtc.totalCount);//跟整个记录数有关系了
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(rtc.pageSize);
		table = new JTableIC(tableheaders,columnNames,funcBtnPanle,scrollBar);
		table.addKeyListener(this);
		JScrollPane jsp = new JScrollPane(table);
		jsp.addComponentListener(this);
		// The pane's own vertical bar is hidden. The separate scrollBar placed at EAST drives
		// paging instead.
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);//不显示纵向滚动条
		scrollPanel.setLayout(new BorderLayout());
		scrollPanel.add(jsp,BorderLayout.CENTER);
		scrollPanel.add(scrollBar,BorderLayout.EAST);
		
		JPanel rightPanel = new JPanel();
        rightPanel.setPreferredSize(new Dimension(800,200));
        // The children end up as 0 search bar, 1 table panel, 2 payment bar, 3 spacer and 4
        // status. actionPerformed, componentResized and keyPressed rely on these indexes.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(schCond);
        add(scrollPanel);
        add(funcBtnPanle);
        add(rightPanel);
        add(new StatusPanel());
        //调用生成查询条件面板的方法
        buildSearchBar(schCond);
        //功能按钮
        buildPaymentBar(funcBtnPanle);     
        ComponentStyler.makeTransparent(this);
	}

	public void buildSearchBar(JPanel jp){
		//实际的查询条件区内容
		jp.setLayout(new FlowLayout());
		JComboBox payUnit = new JComboBox();
		payUnit.setPreferredSize(new Dimension(100,20));
		// The empty first item means no company filter. The search handlers leave out the company
		// condition when it is selected.
		payUnit.addItem("");
		ArrayList payUnitVector = DbQuery.queryList("select distinct company from purchase");
		for(int k=0;k<payUnitVector.size();k++){
			HashMap m = (HashMap)payUnitVector.get(k);
			payUnit.addItem(m.get("company"));
		}
		//将查询条件中所有组件添加到这个面板上
		jp.add(new JLabel("单号:"));
		jp.add(new JTextField(10));//单号
		jp.add(new JLabel("收款单位:"));
		jp.add(payUnit);//收款单位
		//模糊及精确搜索按钮
		ImageIcon fuzzySearchIcon = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
		JButton fuzzySearch = new JButton(fuzzySearchIcon);
		// Button names are the keys that actionPerformed dispatches on.
		fuzzySearch.setName("模糊查找");
		fuzzySearch.setPreferredSize(new Dimension(60,30));
		ImageIcon rigorSearchIcon = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
		JButton rigorSearch = new JButton(rigorSearchIcon);
		rigorSearch.setName("精确查找");
		rigorSearch.setPreferredSize(new Dimension(60,30));
		fuzzySearch.addActionListener(this);
		rigorSearch.addActionListener(this);
		jp.add(fuzzySearch);
		jp.add(rigorSearch);		
	}
	
	public void buildPaymentBar(JPanel jp){
		//本次付款金额
		JLabel receivableLabel = new JLabel("应收金额:");
		JLabel payTypeLabel = new JLabel("付款方式");
		JComboBox payTypeBox = new JComboBox();
		payTypeBox.addItem("现金");
		payTypeBox.addItem("银行存款");
		payTypeBox.setName("pay_type");
		
		JTextField amountField_3 = new JTextField(10);
		amountField_3.setName("total_price-amount_paid");
		ImageIcon paymentIcon = new ImageIcon(Images.class.getResource("gathering_o.jpg"));
		JButton buttonPayment = new JButton(paymentIcon);
		buttonPayment.setName("付款");
		buttonPayment.setPreferredSize(new Dimension(60,30));
		buttonPayment.addActionListener(this);
		// Adding the button again below moves it to the end. The final order is label, pay type
		// box, label, amount field, button, so actionPerformed reads index 1 for the box and 3 for
		// the field.
		jp.add(buttonPayment);
		jp.setLayout(new FlowLayout());
		jp.add(payTypeLabel);
		jp.add(payTypeBox);
		jp.add(receivableLabel);
		jp.add(amountField_3);//收款框
		//付款按钮
		jp.add(buttonPayment);		
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e){
		int value = e.getValue();//滚动条位置
		System.out.println(value);
		// Negative positions are clamped to 0.
		if(e.getValue()<0) value = 0;
		if(this.refreshTimer==null){//创建
			// On the first move, the offset goes to the listener's constructor and the timer fires
			// once after 200 ms.
			refreshTimer = new Timer(200,new TableActionListener(value,"client",table));
			refreshTimer.setRepeats(false);
			this.refreshTimer.start();
		}else if(this.refreshTimer.isRunning()){//再动
			TableActionListener.handlerCount = value;
			this.refreshTimer.restart();
		}else{//本不动
			// When the timer is idle, the new offset is stored in the shared static and the timer
			// fires once more.
			TableActionListener.handlerCount = value;
			this.refreshTimer.start();//执行程序
		}
	}

	public void actionPerformed(ActionEvent e){
		String name = ((JButton)e.getSource()).getName();
		if(name.equals("付款")){
			JPanel payPanle = (JPanel)this.getComponent(2);//获得付款面板
			String amountLossText;
			try{
				// BigDecimal rejects blank or non-numeric text. toPlainString turns input like
				// 1.5E2 into 150 before it is spliced into SQL.
				amountLossText = new BigDecimal(((JTextField)payPanle.getComponent(3)).getText().trim()).toPlainString();
			}catch(NumberFormatException nfe){
				StatusPanel.showError("付款金额格式错误");
				return;
			}
			int selectedRow = table.getSelectedRow();
			// getSelectedRow returns -1 when nothing is selected.
			if(selectedRow<0){
				StatusPanel.showError("请选择一条记录");
				return;
			}
			// The selected view row is used directly as an index into
			// RecordTableController.records.
			HashMap m = (HashMap)RecordTableController.records.get(selectedRow);
			HashMap fromRow = new HashMap();
			fromRow.put("accounting_id", m.get("purchase_id"));
			fromRow.put("payment_porsen", m.get("company"));
			fromRow.put("payment_type", ((JComboBox)payPanle.getComponent(1)).getSelectedItem());
			fromRow.put("add_person", MainWindow.userName);//经手人
			fromRow.put("add_time", "'now'");
			// The payment is stored as a negative amount, so 150 becomes -150.
			fromRow.put("money", ("-"+amountLossText));
			String updatePayment = "update purchase set amount_paid=amount_paid+"+amountLossText+" where purchase_id="+(String)m.get("purchase_id");
			
			System.out.println(updatePayment);
			//向数据库更新本次收款记录 和 分表中 已付款的总额 
			DbQuery.insertRecord(fromRow,"accounting");
			new SqlBuilderUtil().runUpdate(updatePayment);
			table.deleteRecord();
		}else if(name.equals("模糊查找")){
			JPanel schCondPanl = (JPanel)this.getComponent(0);//得到查询条件面板
			String formFormCondits = ((JTextField)schCondPanl.getComponent(1)).getText();//得到订货单号
			String payUnitCondtis = (String)((JComboBox)schCondPanl.getComponent(3)).getSelectedItem();//得到订货供应商名称
			// If both fields are empty, the whereClause is left unchanged.
			if(formFormCondits.length()>0&&payUnitCondtis.length()>0){
				// Single quotes in the user text are doubled before it goes into the LIKE
				// patterns.
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and purchase_id like('%"
						+formFormCondits.replace("'", "''")+"%') and company like('%"+payUnitCondtis.replace("'", "''")+"%')";
			}else if(formFormCondits.length()>0){
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and purchase_id like('%"
						+formFormCondits.replace("'", "''")+"%')";
			}else if(payUnitCondtis.length()>0){
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and company like('%"
						+payUnitCondtis.replace("'", "''")+"%')";
			}
			table.deleteRecord();
		}else if(name.equals("精确查找")){
			JPanel schCondPanl = (JPanel)this.getComponent(0);//得到查询条件面板
			String formFormCondits = ((JTextField)schCondPanl.getComponent(1)).getText();//得到订货单号
			String payUnitCondtis = (String)((JComboBox)schCondPanl.getComponent(3)).getSelectedItem();//得到订货供应商名称
			// Uses the same field combinations as the fuzzy search, but tests equality instead of
			// LIKE patterns.
			if(formFormCondits.length()>0&&payUnitCondtis.length()>0){
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and purchase_id ='"
						+formFormCondits.replace("'", "''")+"' and company ='"+payUnitCondtis.replace("'", "''")+"'";
			}else if(formFormCondits.length()>0){
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and purchase_id ='"
						+formFormCondits.replace("'", "''")+"'";
			}else if(payUnitCondtis.length()>0){
				RecordTableController.whereClause = " where total_price-amount_paid<>0 and finished='n' and company='"
						+payUnitCondtis.replace("'", "''")+"'";
			}
			table.deleteRecord();
		}
	}
	
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){}
	public void componentShown(ComponentEvent e){}
	//主表格所在的面板大小调整事件监听器
	public void componentResized(ComponentEvent e){
		// Component 1 is the table panel, and its first child is the scroll pane.
		JScrollPane jsp = (JScrollPane)((JPanel)this.getComponent(1)).getComponent(0);
		RecordTableController rtc = new RecordTableController();
		rtc.resizeAndReload(jsp, table);
		// pageSize can change with the new pane height, so the block increment is reset to one
		// page after each resize.
		this.scrollBar.setBlockIncrement(rtc.pageSize);
	}
	
	public void keyPressed(KeyEvent e){
		JPanel modifyPanl = (JPanel)this.getComponent(2);//得到修改面板
		RecordTableController rtc = new RecordTableController();
		int keyCode = e.getKeyCode();
		if(keyCode==KeyEvent.VK_UP||keyCode==KeyEvent.VK_PAGE_UP){
			rtc.handleUpKey(keyCode, table, modifyPanl);//调用处理过程
			// The listener is detached while the bar moves to the new offset, so this change made
			// by code does not schedule another timed reload.
			this.scrollBar.removeAdjustmentListener(this);
			this.scrollBar.setValue(TableActionListener.handlerCount);
			this.scrollBar.addAdjustmentListener(this);
		}else if(keyCode==KeyEvent.VK_DOWN||keyCode==KeyEvent.VK_PAGE_DOWN){
			rtc.handleDownKey(keyCode, table, modifyPanl);
			this.scrollBar.removeAdjustmentListener(this);
			this.scrollBar.setValue(TableActionListener.handlerCount);
			this.scrollBar.addAdjustmentListener(this);
		}
		// This runs for every key press, including keys other than the arrow and paging keys.
		table.deleteRecord();	
	}

	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}
	
	//按名称加载类
}
