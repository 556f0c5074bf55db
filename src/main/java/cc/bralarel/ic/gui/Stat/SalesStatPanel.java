/*
 * Shows one salesperson's order details for a date range in a paged table, with a summary grid of
 * sales, purchases, cost and gross profit. The constructor adds the query bar as component 1, the
 * summary as component 2 and the table holder as component 3. Later code finds these panels by
 * index, so the add order must stay as it is. The summary comes from summarizePayments for
 * "orders", then for "purchase", then summarizeCost, which reads the totals left in fields by the
 * earlier calls. Scrolling and arrow keys load pages through RecordTableController and the static
 * TableActionListener.handlerCount, with a 200 ms Timer merging rapid scroll events.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

public final class SalesStatPanel extends JPanel implements ActionListener,ComponentListener,AdjustmentListener{
	JTableIC table;
	JScrollBar scrollBar;
	Timer scrollTimer;
	/**
	 * selectPrefix, whereClause, tableName, totalCount and pageSize are static in
	 * RecordTableController (StockPanel reads them by class name). Setting them through this
	 * instance therefore changes them for every panel.
	 */
	RecordTableController state = new RecordTableController();
	/**
	 * summarizePayments fills these totals and summarizeCost reads totalSales, totalReceived and
	 * totalPaid. The calls must therefore run in that order.
	 */
	float totalSales=0,totalPaid=0,totalReceived=0;
	public SalesStatPanel() {
		// Resets the shared first-row index, so paging starts at the top.
		TableActionListener.handlerCount=0;
		state.selectPrefix="";
		state.tableName = "orderstat";
		state.computeTotalCount("");
		state.whereClause="";
		JPanel panel1 = new JPanel();
		JPanel panel2 = new JPanel();
		scrollBar = new JScrollBar();
		/*将滚动条的最大值层到最大页取到的起始记录号而不是totalCount，因为最后一页只显示了最后几条记录*/
		scrollBar.setValues(0,1,1,state.totalCount-state.pageSize+1+1/*表头占去一行*/);
		scrollBar.addAdjustmentListener(this);
		// One arrow click on the bar moves by a whole page of rows.
		scrollBar.setUnitIncrement(state.pageSize);
		Vector columnNames = new Vector();

		columnNames.add("订单号");
		columnNames.add("产品型号");
		columnNames.add("数量");
		columnNames.add("销售价");
		columnNames.add("进货价");
		columnNames.add("成本价");
		columnNames.add("供应商");
		columnNames.add("日期");
		Vector data = new Vector();

		table = new JTableIC(columnNames,data,panel1,scrollBar);
		table.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				onKeyPressed(e);
			}
		});
		JScrollPane scrollPane = new JScrollPane(table);
		// Resize events from the scroll pane reach componentResized, which recomputes how many
		// rows fit per page.
		scrollPane.addComponentListener(this);
		// The table pane's own bar is hidden; the separate scrollBar on the east side drives
		// paging instead.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		JPanel panel3 = new JPanel();
		panel3.setLayout(new BorderLayout());
		panel3.add(scrollPane,BorderLayout.CENTER);
		panel3.add(scrollBar,BorderLayout.EAST);
		JPanel panel = new JPanel();
		JPanel panel4 = new JPanel();
		panel4.setPreferredSize(new Dimension(800,200));

		// Resulting child order: 0 status panel, 1 query bar, 2 summary, 3 table holder, 4 filler.
		// getComponent(1/2/3) elsewhere depends on it.
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add(new StatusPanel());
		add(panel1);
		add(panel);
		add(panel3);
		add(panel4);
		// This must run before fillSummaryPanel, which reads the date fields and salesperson combo
		// from component 1.
		buildQueryPanel(panel1);
		fillSummaryPanel(panel);
		ComponentStyler.makeTransparent(this);
	} 
	/**
	 * Groups one salesperson's bills in the given table by pay_type, treating "现金" rows as cash
	 * and any other type as cheque. With one row it assigns values, with two it accumulates, and
	 * with any other row count all values stay zero. It returns four lines: total, outstanding
	 * (total minus both paid amounts), cash paid and cheque paid. Example: cash 100/80 and other
	 * 50/50 give a total of 150 and an outstanding amount of 20. For "purchase" it sets totalPaid;
	 * for other types it sets totalSales and totalReceived.
	 */
	public Vector summarizePayments(String begin,String end,String billType,String billMan){
		// Quotes are escaped in the three values, while billType is placed in the SQL as a table
		// name.
		String s = "select pay_type,sum(total_price),sum(amount_paid) from "+billType+" where sale_person='"+new DbQuery().escapeQuote(billMan)+"' and add_time>='"+new DbQuery().escapeQuote(begin)+"' and add_time<='"+new DbQuery().escapeQuote(end)+"' group by pay_type";
		System.out.println(s);
		ArrayList queryResult2 = DbQuery.queryList(s);
		Vector v = new Vector();
		HashMap hm = null;
		float cashPrice=0f,cashPaid=0f,otherPrice=0f,otherPaid=0f;

		try{
			if(queryResult2.size()==1){

				hm =(HashMap)queryResult2.get(0);
				if(((String)hm.get("pay_type")).equals("现金")){
					cashPrice = Float.parseFloat((String)hm.get("total_price"));
					cashPaid = Float.parseFloat((String)hm.get("amount_paid"));
				}else{
					otherPrice = Float.parseFloat((String)hm.get("total_price"));
					otherPaid = Float.parseFloat((String)hm.get("amount_paid"));
				}
			}else if(queryResult2.size()==2){
				for(int i=0;i<queryResult2.size();i++){
					hm =(HashMap)queryResult2.get(i);
					System.out.println(hm);
					if(((String)hm.get("pay_type")).equals("现金")){
						cashPrice += Float.parseFloat((String)hm.get("total_price"));
						cashPaid += Float.parseFloat((String)hm.get("amount_paid"));
					}else{
						otherPrice += Float.parseFloat((String)hm.get("total_price"));
						otherPaid += Float.parseFloat((String)hm.get("amount_paid"));
					}
				}
			}


			if(billType.equals("purchase")){
				v.add("|-------------总采购    :"+String.valueOf(cashPrice+otherPrice));
				v.add("                  应付金额:"+String.valueOf((cashPrice+otherPrice)-cashPaid-otherPaid));
				v.add("                  已付现金:"+String.valueOf(cashPaid));
				v.add("                  已付支票:"+String.valueOf(otherPaid));
				totalPaid = cashPaid + otherPaid;
			}else{
				v.add("|-------------总销售    :"+String.valueOf(cashPrice+otherPrice));
				v.add("                  应收金额:"+String.valueOf((cashPrice+otherPrice)-cashPaid-otherPaid));
				v.add("                  已收现金:"+String.valueOf(cashPaid));
				v.add("                  已收支票:"+String.valueOf(otherPaid));
				totalSales = cashPrice+otherPrice;
				totalReceived = cashPaid + otherPaid;
			}
		}catch(Exception e){
			if(billType.equals("purchase")){
				v.add("|-------------总采购    :0");
				v.add("                  应付金额:0");
				v.add("                  已付现金:0");
				v.add("                  已付支票:0");
			}else{
				v.add("|-------------总销售    :0");
				v.add("                  应收金额:0");
				v.add("                  已收现金:0");
				v.add("                  已收支票:0");
				totalSales = cashPrice+otherPrice;
			}
		}
		return v;
	}
	/**
	 * Gross profit is totalSales minus the summed number*stock_price of the salesperson's order
	 * details in the range. Example: sales of 150 and cost of 90 give a profit of 60. When no rows
	 * match, the sum is null, so the cost shows "0" and the profit equals the sales.
	 */
	public Vector summarizeCost(String begin,String end,String billMan){
		String s = "select sum(number*stock_price) as cost from orders_detail where sale_person='"+billMan+"' and add_time>='"+begin+"' and add_time<='"+end+"'";
		System.out.println(s);
		String totalCost = (String)(DbQuery.queryRow(s).get("cost"));
		String profit = null;
		try{
			if(totalCost!=null){
				profit = String.valueOf(totalSales-Float.parseFloat(totalCost));
			}
			else
			{
				totalCost="0";
				profit = String.valueOf(totalSales);
			}
		}catch(Exception e){
			profit = String.valueOf(totalSales);
		}
		// fillSummaryPanel reads entries 1, 2, 4 and 5 beside the labels with the same index.
		// Entries 0 and 3 stay blank because those labels take the payment vectors instead.
		Vector v = new Vector();
		v.add("");
		v.add("|-------------总成本:"+totalCost);
		v.add("|-------------毛利:"+profit);
		v.add("");
		v.add("|-------------应收:"+String.valueOf(totalReceived));
		v.add("|-------------应付:"+String.valueOf(totalPaid));
		return v;
	}
	/**
	 * Lays out six labels in a GridBagLayout. Labels 0 to 2 go in column 0 and labels 3 to 5 in
	 * column 4, at rows 0, 4 and 8, with each value one column to the right. Labels 0 and 3 get
	 * four payment lines stacked on rows startY to startY+3, which is why startY steps by 4.
	 */
	public void fillSummaryPanel(final JPanel panel){
		Vector labelsStr = new Vector();

		labelsStr.add("销售总额:");
		labelsStr.add("     总成本:");
		labelsStr.add("         毛利:");
		labelsStr.add("采购总额:");
		labelsStr.add("         已付:");
		labelsStr.add("         应付:");
		JPanel tempPanel = (JPanel)getComponent(1);
		
		String beginDate = ((JTextField)tempPanel.getComponent(1)).getText();
		String endDate = ((JTextField)tempPanel.getComponent(3)).getText();
		String billMan = (String)((JComboBox)tempPanel.getComponent(5)).getSelectedItem();
		// The begin date is re-parsed with zero days added, which puts it back in yyyy-MM-dd form.
		// The end date gets one extra day, so add_time<= that day covers the whole chosen end day.
		beginDate = DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(beginDate,"yyyy-MM-dd"),0),"yyyy-MM-dd");
		endDate = DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(endDate,"yyyy-MM-dd"),1),"yyyy-MM-dd");
		Vector summaryInfoSale = summarizePayments(beginDate,endDate,"orders",billMan);
		Vector summaryInfoPurchase = summarizePayments(beginDate,endDate,"purchase",billMan);
		Vector summaryInfoCost = summarizeCost(beginDate,endDate,billMan);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		panel.setLayout(gbl);
		int leftX = 0,startY = 0;
		for(int i=0;i<labelsStr.size();i++){

			// Starting the second column resets the row to 0.
			if(i==3){leftX=4;startY=0;}
			JLabel label = new JLabel((String)labelsStr.get(i));
			gbc.gridx = leftX;
			gbc.gridy = startY;
			gbl.setConstraints(label,gbc);
			panel.add(label);

			if(i==0){
				for(int j=0;j<summaryInfoSale.size();j++){
					label = new JLabel((String)summaryInfoSale.get(j));
					gbc.gridx = leftX+1;
					gbc.gridy = startY+j;
					gbl.setConstraints(label,gbc);
					panel.add(label);
				}
			}else if(i==3){
				// The purchase vector is read with the sales vector's size; both always hold four
				// entries.
				for(int j=0;j<summaryInfoSale.size();j++){
					label = new JLabel((String)summaryInfoPurchase.get(j));
					gbc.gridx = leftX+1;
					gbc.gridy = startY+j;
					gbl.setConstraints(label,gbc);
					panel.add(label);
				}
			}else{
				label = new JLabel((String)summaryInfoCost.get(i));
				gbc.gridx = leftX+1;
				gbc.gridy = startY;
				gbl.setConstraints(label,gbc);
				panel.add(label);
			}
			startY += 4;
		}
		// spacer between the sales and purchase columns
		JLabel label = new JLabel("           ");
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbl.setConstraints(label,gbc);
		panel.add(label);
		panel.updateUI();
	}
	/**
	 * The up and page-up keys, and the down and page-down keys, page the table through a new
	 * controller, passing the summary panel (component 2). The scroll bar is then moved to the new
	 * first row with this listener removed. Without that, setValue would fire
	 * adjustmentValueChanged and load the page a second time.
	 */
	public void onKeyPressed(KeyEvent e) {
		JPanel panel = (JPanel)getComponent(2);
		int keyCode = e.getKeyCode();
		switch(keyCode){
			case KeyEvent.VK_UP :
			case KeyEvent.VK_PAGE_UP:
				RecordTableController temp1 = new RecordTableController();
				temp1.handleUpKey(keyCode,table,panel);
				scrollBar.removeAdjustmentListener(this);
				scrollBar.setValue(TableActionListener.handlerCount);
				scrollBar.addAdjustmentListener(this);
				break;

			case KeyEvent.VK_DOWN :
			case KeyEvent.VK_PAGE_DOWN:
				RecordTableController temp2 = new RecordTableController();
				temp2.handleDownKey(keyCode,table,panel);
				scrollBar.removeAdjustmentListener(this);
				scrollBar.setValue(TableActionListener.handlerCount);
				scrollBar.addAdjustmentListener(this);
				break;
		}
		table.updateUI();
	}

	/**
	 * Merges scroll events into one delayed load. The first event creates a one-shot 200 ms timer
	 * whose listener receives the start row. Later events store the row in the static handlerCount
	 * and restart or start the timer, so only the position held 200 ms after the last move is
	 * loaded. Negative values are clamped to 0.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e){
		int curStartHandler = e.getValue();
		if(curStartHandler<0) curStartHandler=0;
		if(scrollTimer==null){
			scrollTimer = new Timer(200,new TableActionListener(curStartHandler,"orders",table));
			scrollTimer.setRepeats(false);
			scrollTimer.start();
		}else if(scrollTimer.isRunning()){
			TableActionListener.handlerCount=curStartHandler;
			scrollTimer.restart();
		}else{
			TableActionListener.handlerCount = curStartHandler;
			scrollTimer.start();
		}

	}

	/**
	 * The add order below fixes the indexes read elsewhere: 1 begin field, 3 end field, 5
	 * salesperson combo.
	 */
	public void buildQueryPanel(JPanel panel){
		panel.setLayout(new FlowLayout());
		JComboBox combo1 = new JComboBox();
		// The combo shares the find button's name, so picking a salesperson reruns the search
		// through handleAction.
		combo1.setName("查找");
		combo1.setPreferredSize(new Dimension(100,25));
		ArrayList al = DbQuery.queryList("select name from userinfo");
		for(int i=0;i<al.size();i++){
			combo1.addItem(((HashMap)al.get(i)).get("name"));
		}
		combo1.addActionListener(this);

		JTextField beginDate = new JTextField(7);
		String s = DbQuery.currentTimeString();
		// Takes the date part before the first space of the current time string; this relies on a
		// space separating the date from the time.
		beginDate.setText(s.substring(0,s.indexOf(" ")));
		JTextField endDate = new JTextField(7);
		endDate.setText(s.substring(0,s.indexOf(" ")));

		ImageIcon printIcon = new ImageIcon(Images.class.getResource("print_o.jpg"));
		JButton print = new JButton(printIcon);
		print.setPreferredSize(new Dimension(60,30));
		print.setName("打印");
		print.addActionListener(this);

		ImageIcon findIcon = new ImageIcon(Images.class.getResource("find_o.jpg"));
		JButton find = new JButton(findIcon);
		find.setPreferredSize(new Dimension(60,30));
		find.setName("查找");
		find.addActionListener(this);

		panel.add(new JLabel("从"));
		panel.add(beginDate);
		panel.add(new JLabel("到"));
		panel.add(endDate);
		panel.add(new JLabel("销售人员:"));
		panel.add(combo1);
		panel.add(find);
		panel.add(print);

	}
	

	/**
	 * A combo box as source makes the JButton cast throw ClassCastException. The catch then
	 * handles the event as a combo, using its name.
	 */
	public void actionPerformed(ActionEvent e){
		Object o = e.getSource();
		try{

			JButton button = (JButton)o;
			handleAction(button.getName());
		}catch(Exception ee){
			JComboBox comboBox = (JComboBox)o;
			handleAction(comboBox.getName());
		}
	}
	public void handleAction(String buttonName){
		if(buttonName.equals("查找")){
			JPanel tempPanel = (JPanel)getComponent(1);
		
			String billMan = (String)((JComboBox)tempPanel.getComponent(5)).getSelectedItem();
			String beginDate = ((JTextField)tempPanel.getComponent(1)).getText();
			String endDate = ((JTextField)tempPanel.getComponent(3)).getText();
			beginDate = DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(beginDate,"yyyy-MM-dd"),0),"yyyy-MM-dd");
			endDate = DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(endDate,"yyyy-MM-dd"),1),"yyyy-MM-dd");
			// The query pages over orders_detail starting at row 0 with pageSize rows, filtered by
			// the where clause below. The end date has one day added, as in fillSummaryPanel.
			state.selectPrefix = "select limit 0 "+state.pageSize+" * from orders_detail";
			state.whereClause=" where sale_person='"+billMan+"' and add_time>='"+beginDate+"' and add_time<='"+endDate+"'";
			// The count is refreshed for the new filter before the bar's maximum is set from it.
			state.refreshCount();
			scrollBar.setValues(0,1,1,state.totalCount+1);
			table.deleteRecord();
			JPanel panel = (JPanel)getComponent(2);
			// fillSummaryPanel only adds labels, so the old ones must be removed first.
			panel.removeAll();
			fillSummaryPanel(panel);
			ComponentStyler.makeTransparent(this);
		}else if(buttonName.equals("打印")){
			StatusPanel.showInfo("暂未做");
		}
	}
	public void componentHidden(ComponentEvent e){}
	public void componentMoved(ComponentEvent e){}
	public void componentShown(ComponentEvent e){}
	/**
	 * The scroll pane sits at index 0 of the table holder because it was added before the bar.
	 * After resizeAndReload, the bar's page step is set to the recomputed pageSize.
	 */
	public void componentResized(ComponentEvent e){
		JScrollPane scrollPane = (JScrollPane)((JPanel)getComponent(3)).getComponent(0);
		state.resizeAndReload(scrollPane,table);
		scrollBar.setBlockIncrement(state.pageSize);
		table.updateUI();
	}
}
