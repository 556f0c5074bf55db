/*
 * Shows the accounting records in a paged table, with a filter bar above it and a collection bar
 * handed to the table. A RecordTableController holds the where clause, the page size and the total
 * record count. The filter bar's combos, date fields and buttons feed actionPerformed, which
 * rebuilds the where clause, recounts the records, resets the external scroll bar and recalculates
 * the totals. Scroll bar moves are debounced by a one-shot 200 ms Timer running
 * TableActionListener, while arrow and page keys go through RecordTableController handlers; both
 * share the static offset TableActionListener.handlerCount.
 */
package cc.bralarel.ic.gui.ListTable;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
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

public final class WasteBookPanel
	extends JPanel
	implements ActionListener,AdjustmentListener,ComponentListener,KeyListener
	{
	/**
	 * Handed to the JTableIC constructor together with the column list from payerColumnsCn.
	 */
	Vector columnNames=new Vector();
	Vector entries=new Vector();
	/**
	 * Created lazily on the first scroll event and reused afterwards, so at most one pending
	 * reload exists per panel.
	 */
	Timer adjustTimer=null;
	/**
	 * Holds the paging state that the constructor, actionPerformed and the size handler all read
	 * and change: the select prefix, the where clause, the page size and the total count.
	 */
	RecordTableController query=new RecordTableController();
	JTableIC table;
	JScrollBar scrollBar;
	public WasteBookPanel(){
		JPanel infoBar=new JPanel();
		JPanel paymentBar=new JPanel();

		//reset the paging offset
		TableActionListener.handlerCount=0;
		// handlerCount was just set to 0, so the first query starts at offset 0 and fetches
		// pageSize rows.
		query.selectPrefix="select limit "+TableActionListener.handlerCount+" "
						+query.pageSize+" * from accounting";
		query.whereClause="";
		query.tableName="WasteBook";
		// Fills query.totalCount, which the next lines use as the scroll bar's maximum.
		query.computeTotalCount("select * from accounting");

		Vector columns=query.payerColumnsCn();
		JPanel filterBar=new JPanel();
		JPanel tableBar=new JPanel();

		//external scroll bar that pages through the records
		scrollBar=new JScrollBar();
		// The bar's range spans the record count, so a bar value is a record offset; each unit
		// step moves one page.
		scrollBar.setValues(0,1,1,query.totalCount);
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(query.pageSize);
		table=new JTableIC(columns,columnNames,paymentBar,scrollBar);
		table.addKeyListener(this);
		JScrollPane tableScroll=new JScrollPane(table);
		tableScroll.addComponentListener(this);
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		tableBar.setLayout(new BorderLayout());
		tableBar.add(tableScroll,BorderLayout.CENTER);
		tableBar.add(scrollBar,BorderLayout.EAST);
		JPanel statusBar=new JPanel();
		statusBar.setPreferredSize(new Dimension(800,200));


		// actionPerformed, componentResized and keyPressed look up children by index, so this add
		// order must stay: 0 status, 1 filter, 2 table, 3 bottom bar.
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		this.add(new StatusPanel());
		this.add(filterBar);
		this.add(tableBar);
		this.add(statusBar);

		buildFilterPanel(filterBar);
		buildPaymentPanel(paymentBar);

		ComponentStyler.makeTransparent(this);
	}

	/*
	 * Filter bar: unit, income/payment, date range, find and print buttons.
	 */
	public void buildFilterPanel(JPanel pnl){
		JButton btn;
		ImageIcon icon;
		JComboBox cmb;
		// actionPerformed reads this panel by child index: 1 unit combo, 3 type combo, 5 "from"
		// field, 7 "to" field. Labels occupy the even slots, so the add order below must not
		// change.
		pnl.setLayout(new FlowLayout());
		cmb=new JComboBox();
		cmb.setPreferredSize(new Dimension(100,20));
		// The leading dash entry means "no filter"; actionPerformed tests for it with
		// indexOf("------"), which matches both dash placeholders.
		ArrayList<HashMap> temp=DbQuery.queryList("select distinct payment_porsen from accounting");
		cmb.addItem("----------------");
		for(int i=0;i<temp.size();i++)
			cmb.addItem(temp.get(i).get("payment_porsen"));
		// Both combos and the first button share this name, so choosing an item runs the same
		// branch in actionPerformed as pressing that button.
		cmb.setName("\u67e5\u627e");
		cmb.addActionListener(this);
		pnl.add(new JLabel("\u5355\u4f4d:"));
		pnl.add(cmb);
		cmb=new JComboBox();
		cmb.addItem("-------");
		cmb.addItem("\u6536\u6b3e");
		cmb.addItem("\u4ed8\u6b3e");
		pnl.add(new JLabel("\u6536\u6b3e/\u4ed8\u6b3e:"));
		pnl.add(cmb);
		cmb.setName("\u67e5\u627e");
		cmb.addActionListener(this);
		//both date fields start with today's date
		String nowTime=DbQuery.currentTimeString();
		String dateStr=nowTime.substring(0,nowTime.indexOf(" "));
		pnl.setLayout(new FlowLayout());
		pnl.add(new JLabel("\u4ece:"));
		JTextField tf=new JTextField(6);
		tf.setText(dateStr);
		pnl.add(tf);
		pnl.add(new JLabel("\u5230:"));
		tf=new JTextField(6);
		tf.setText(dateStr);
		pnl.add(tf);
		icon=new ImageIcon(Images.class.getResource("find_o.jpg"));
		btn=new JButton(icon);
		btn.setName("\u67e5\u627e");
		btn.setPreferredSize(new Dimension(60,30));
		btn.addActionListener(this);
		pnl.add(btn);

		icon=new ImageIcon(Images.class.getResource("print_o.jpg"));
		btn=new JButton(icon);
		btn.setName("\u6253\u5370");
		btn.setPreferredSize(new Dimension(60,30));
		btn.addActionListener(this);
		pnl.add(btn);
	}

	/**
	 * Sums only the rows the table currently holds, not every matching record. A cell containing
	 * "-" counts as a payment. For example, "100", "-30" and "-20" give income 100.0 and outcome
	 * -50.0, which is shown as 50.0.
	 */
	public void showTotals(){
		int rowCount=table.getRowCount();
		float income=0,outcome=0;
		String temp="";
		for(int i=0;i<rowCount;i++){
			temp=(String)table.getValueAt(i,0);
			// Empty cells are skipped; a non-numeric cell would make Float.parseFloat throw.
			if(temp!=null){
				if(temp.indexOf("-")>=0)
					outcome+=Float.parseFloat(temp);
				else income+=Float.parseFloat(temp);
			}
		}
		//strip the minus sign from the payment total
		String outcomeStr=String.valueOf(outcome);
		if(outcomeStr.startsWith("-"))
			outcomeStr=outcomeStr.substring(1,outcomeStr.length());
		StatusPanel.showPlain("\u6536\u5165\u6c47\u603b:"+String.valueOf(income)+"        \u652f\u51fa\u6c47\u603b:"+outcomeStr);
	}

	/*
	 * Payment bar: payment type, amount and collect button.
	 */
	public void buildPaymentPanel(JPanel pnl){
		// Only the button gets a listener here; its name matches no branch in actionPerformed, so
		// pressing it just clears the table's record and refreshes the count and totals.
		JLabel lb;
		lb=new JLabel("\u5e94\u6536\u91d1\u989d:");
		JComboBox cmb;
		JLabel lb1=new JLabel("\u4ed8\u6b3e\u65b9\u5f0f");
		cmb=new JComboBox();
		cmb.addItem("\u7535\u6c47");
		cmb.addItem("\u73b0\u91d1");
		cmb.addItem("\u90ae\u6c47");
		cmb.setName("pay_type");

		JTextField tf=new JTextField(10);
		tf.setName("total_price-amount_paid");
		ImageIcon icon;
		JButton btn;
		icon=new ImageIcon(Images.class.getResource("gathering_o.jpg"));
		btn=new JButton(icon);
		btn.setName("\u6536\u6b3e");
		btn.setPreferredSize(new Dimension(60,30));
		btn.addActionListener(this);

		pnl.add(lb1);
		pnl.add(cmb);
		pnl.add(lb);
		pnl.add(tf);
		pnl.add(btn);
	}

	public void adjustmentValueChanged(AdjustmentEvent e){
		int i=e.getValue();
		System.out.println(i);
		// Negative bar values are clamped to offset 0.
		if(i<0)i=0;
		//debounce scrolling: reload the page once the bar stops moving
		if(adjustTimer==null){
			// The first event passes the offset to the listener's constructor. Later events store
			// it in the static handlerCount instead and restart the timer, so the reload runs 200
			// ms after the last move.
			adjustTimer=new Timer(200,new TableActionListener(i,"client",table));
			adjustTimer.setRepeats(false);
			adjustTimer.start();
		}else if(adjustTimer.isRunning()){
			TableActionListener.handlerCount=i;
			adjustTimer.restart();
		}else{
			TableActionListener.handlerCount=i;
			adjustTimer.start();
		}
	}
	public void actionPerformed(ActionEvent e){
		JButton btn=null;
		JComboBox cmb;
		String nmbox,cmbox2;//unit, income/payment
		String nmfield,nmfield2;//from date, to date
		// Child 1 is the filter bar; the selected items and field texts are read before the source
		// is known, whatever triggered the event.
		JPanel pnl=(JPanel)this.getComponent(1);//filter bar
		cmb=(JComboBox)pnl.getComponent(1);
		nmbox=(String)cmb.getSelectedItem();
		cmb=(JComboBox)pnl.getComponent(3);
		cmbox2=(String)cmb.getSelectedItem();

		JTextField tf=(JTextField)pnl.getComponent(5);
		nmfield=tf.getText();
		tf=(JTextField)pnl.getComponent(7);
		nmfield2=tf.getText();
		String actionName="";
		// A non-button source makes the cast throw, and the handler then treats the source as a
		// combo box.
		try{
			btn=(JButton)e.getSource();
			actionName=btn.getName();
		}catch(Exception ex){
			cmb=(JComboBox)e.getSource();
			actionName=cmb.getName();
		}

		if(actionName.equals("\u5355\u4f4d")){
			if(nmbox.indexOf("------")!=-1)
				query.whereClause="";
			else query.whereClause=" where payment_porsen='"+nmbox.replace("'","''")+"'";
		}else if(actionName.equals("\u6536\u6b3e/\u4ed8\u6b3e")){
			if(cmbox2.equals("\u4ed8\u6b3e"))
				query.whereClause=" where money<0";
			else if(cmbox2.equals("\u6536\u6b3e"))
				query.whereClause=" where money>0";
			else query.whereClause="";
		}
		else if(actionName.equals("\u67e5\u627e")){

			//end date is exclusive of the next day
			String dateStr=DbQuery.formatDate(DbQuery.addDays(DbQuery.parseDate(nmfield2,"yyyy-MM-dd"),1), "yyyy-MM-dd");
			query.whereClause="";
			// Each part is added with a leading " and", so any combination of filters can be
			// joined before the prefix is swapped below.
			try{
				if(nmbox.indexOf("------")==-1){
					query.whereClause=query.whereClause+" and payment_porsen='"+nmbox.replace("'","''")+"'";
				}
				if(cmbox2.indexOf("------")==-1){
					if(cmbox2.equals("\u4ed8\u6b3e"))
						query.whereClause=query.whereClause+" and money<0";
					else if(cmbox2.equals("\u6536\u6b3e"))
						query.whereClause=query.whereClause+" and money>0";
				}
				if(nmfield!=null){
					query.whereClause+=(" and add_time>='"+DbQuery.formatDate
						(DbQuery.addDays(DbQuery.parseDate(nmfield,"yyyy-MM-dd"),0),"yyyy-MM-dd")+
						"'");

				}
				if(dateStr!=null){
					query.whereClause+=(" and add_time<='"+DbQuery.formatDate
						(DbQuery.addDays(DbQuery.parseDate(dateStr,"yyyy-MM-dd"),0),"yyyy-MM-dd")+
						"'");

				}
				//replace the leading " and" with " where"
				query.whereClause=" where "+query.whereClause.substring(4,query.whereClause.length());
				System.out.println(query.whereClause);
			}catch(Exception ex){
				System.out.println(ex.toString());
				// On a failure the filter is dropped entirely, so the table falls back to all
				// records.
				query.whereClause="";
				StatusPanel.showError("日期格式错误");
			}
			}else if(actionName.equals("\u6253\u5370")){
				StatusPanel.showInfo("\u6682\u672a\u505a");
			}
			// Runs after every action, including the print and collection buttons, before the
			// count and totals are refreshed.
			table.deleteRecord();

		// The bar is reset to offset 0 with the filtered record count as its new maximum.
		query.computeTotalCount("select * from accounting"+query.whereClause);
		scrollBar.setValues(0,1,1,query.totalCount);
		showTotals();
	}

	public void componentHidden(ComponentEvent e){

	}
	public void componentMoved(ComponentEvent e){

	}
	public void componentShown(ComponentEvent e){

	}
	public void componentResized(ComponentEvent e){
		RecordTableController ctr;
		// Child 2 is the table bar, whose first child is the scroll pane added in the constructor.
		JScrollPane sp=(JScrollPane)((JPanel)this.getComponent(2)).getComponent(0);
		ctr=new RecordTableController();
		ctr.resizeAndReload(sp,table);
		scrollBar.setBlockIncrement(query.pageSize);
		showTotals();
	}
	public void keyPressed(KeyEvent e){
		RecordTableController ctr=null;
		// Child 3 is the bottom bar, which the key handlers receive.
		JPanel pnl=(JPanel)this.getComponent(3);
		int kc=e.getKeyCode();
		if(kc==KeyEvent.VK_UP||kc==KeyEvent.VK_PAGE_UP){
			(ctr=new RecordTableController()).handleUpKey(kc,table,pnl);
			//move the bar without triggering another reload
			scrollBar.removeAdjustmentListener(this);
			// The bar is set to the shared offset TableActionListener.handlerCount.
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}else if(kc==KeyEvent.VK_DOWN||kc==KeyEvent.VK_PAGE_DOWN){
			(ctr=new RecordTableController()).handleDownKey(kc,table,pnl);
			//move the bar without triggering another reload
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}
		// Runs for every key pressed, not only the navigation keys.
		table.deleteRecord();
	}
	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}

	/*
	 * Cached class whose package holds the button images.
	 */

}
