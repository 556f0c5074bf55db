/*
 * Builds a Swing list panel over in_stock_detail: a query bar filters by add_person and an
 * add_time range, a table shows one page of rows, and a separate scroll bar sized to the record
 * count drives paging. Filter actions rewrite the where clause in the shared
 * RecordTableController, recount the rows and reset the bar. Scroll-bar moves are debounced
 * through a one-shot timer. Arrow and page keys page the table and then move the bar to match. The
 * page offset lives in the static TableActionListener.handlerCount, and the handlers look children
 * up by index, so the constructor's add order must be kept.
 */
package cc.bralarel.ic.gui.ListTable;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.DbQuery;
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
import java.util.Date;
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

/**
 * The panel is its own action, adjustment, component and key listener, so every control routes
 * back into the handlers below.
 */
public  final class  InStockPanel  extends JPanel implements ActionListener,AdjustmentListener,ComponentListener,KeyListener{
	Vector columns = new Vector();
	Vector rows = new Vector();
	/**
	 * Receives the stockListColumnsCn vector and the empty columns vector in the constructor.
	 */
	JTableIC table;
	/**
	 * Stays null until the first scroll-bar change creates it, and is reused after that.
	 */
	javax.swing.Timer scrollTimer = null;
	JScrollBar scrollBar;
	/**
	 * Holds the select prefix, the current where clause and totalCount. actionPerformed rewrites
	 * whereClause, and computeTotalCount refreshes totalCount.
	 */
	RecordTableController query = new RecordTableController();
	
	public InStockPanel(){
	   JPanel headPanel = new JPanel();
	   JPanel bottomPanel = new JPanel();
	   // Resets the shared static offset so the prefix below is built with offset 0. selectPrefix
	   // is assigned only here.
	   TableActionListener.handlerCount = 0; 
	   query.selectPrefix = "select limit "+TableActionListener.handlerCount+" "+query.pageSize+" * from in_stock_detail";
	   query.whereClause ="";
	   query.tableName = "InStockList";
	   // Counts every row with no filter, so the bar starts with the full range.
	   query.computeTotalCount("select * from in_stock_detail");
	 Vector data =  query.stockListColumnsCn();
	 JPanel queryPanel = new JPanel();
	 JPanel scrollPanel = new JPanel();
	   
	   scrollBar = new JScrollBar();	  
	   // One bar unit per record (value 0, extent 1, maximum totalCount), so the bar value can
	   // stand for a row offset, as handlerCount does in the prefix.
	   scrollBar.setValues(0, 1, 1, query.totalCount);		    
	  scrollBar.addAdjustmentListener(this);
      // A click on the bar's arrows moves a whole page of pageSize records.
      scrollBar.setUnitIncrement(query.pageSize);
       
      // headPanel is still empty here; buildPaymentBar fills it later.
      table = new JTableIC(data,columns,headPanel,scrollBar);
      table.addKeyListener(this); 
      JScrollPane scrollPane =  new JScrollPane(table);
      
	  // Resizes of the pane reach componentResized.
	  scrollPane.addComponentListener(this);
	  // The pane's own vertical bar is hidden because paging goes through scrollBar, placed at
	  // EAST.
	  scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	  scrollPanel.setLayout(new BorderLayout());
	  scrollPanel.add(scrollPane,BorderLayout.CENTER);
	  scrollPanel.add(scrollBar,BorderLayout.EAST);
	  
	   bottomPanel.setPreferredSize( new Dimension(800,200));
	  
	   this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
	
	  StatusPanel statusPanel = new StatusPanel();
	  // This add order matters: actionPerformed reads index 1 as the query bar, componentResized
	  // reads index 2 as the scroll panel, and keyPressed reads index 3 as the bottom panel.
	  this.add(statusPanel);
	  this.add(queryPanel);
	  this.add(scrollPanel);
	  this.add(bottomPanel); 
	  // The query bar is filled after being added. Its combo must sit at index 1 and the date
	  // fields at 3 and 5, because actionPerformed reads them by those indexes.
	  buildQueryBar(queryPanel);
	  buildPaymentBar(headPanel);
	  
	  ComponentStyler.makeTransparent(this);
	   
	   
	}
	
	public void buildQueryBar(JPanel panel){
		panel.setLayout(new FlowLayout());
	 JComboBox add = new JComboBox();
	 add.setPreferredSize(new Dimension(100,20));
	 // Each returned map is keyed by column name, giving one combo entry per distinct add_person.
	 ArrayList am = DbQuery.queryList("select distinct add_person from in_stock_detail");
		  // The dashed placeholder stays first and means no person filter. actionPerformed spots
		  // it by its "------" run.
		  add.addItem("----------------");
		for(int i =0;i<am.size();i++){
		   add.addItem( (String) ((HashMap) am.get(i)).get("add_person"));
		}
	
	 // actionPerformed tells sources apart by this name.
	 add.setName("经手人");
	 add.addActionListener(this);
	 
	   panel.add(new JLabel("经手人:"));
	   panel.add(add);
       String availableDate = DbQuery.currentTimeString();
       // Keeps the text before the first space, which seeds both range fields, so the initial
       // range is a single day.
       availableDate = availableDate.substring(0,availableDate.indexOf(" "));
	   panel.setLayout(new FlowLayout());
	   panel.add(new JLabel("从:"));
	   JTextField from = new JTextField(6);
	   from.setText(availableDate);
	   panel.add(from);
	   panel.add(new JLabel("到:"));
	   JTextField to = new JTextField(6);
	   to.setText(availableDate);
	   panel.add(to);
      ImageIcon icon = new ImageIcon(Images.class.getResource("find_o.jpg"));
       JButton  find = new JButton(icon);
           find.setName("查找");
           find.setPreferredSize(new Dimension(60,30));
           find.addActionListener(this);
      panel.add(find);
      icon = new ImageIcon(Images.class.getResource("print_o.jpg"));
      JButton  print = new JButton(icon);
           print.setName("打印");
           print.setPreferredSize(new Dimension(60,30));
           print.addActionListener(this);
      panel.add(print);    	
	   
	}
	/**
	 * Fills the panel handed to JTableIC. Only the 收款 button gets a listener, and its clicks run
	 * the common tail of actionPerformed.
	 */
	public void buildPaymentBar(JPanel panel){
		JLabel total = new JLabel("应收金额:");
		JLabel pay = new JLabel("付款方式");
		JComboBox payType = new JComboBox();
		  payType.addItem("电汇");
		  payType.addItem("现金");
		  payType.addItem("邮汇");
		  payType.setName("pay_type");
		JTextField totalAmount = new JTextField(10);
		totalAmount.setName("total_price-amount_paid");
        ImageIcon imageg = new ImageIcon(Images.class.getResource("gathering_o.jpg"));
        JButton  gathering = new JButton(imageg);
        gathering.setName("收款");
        gathering.setPreferredSize(new Dimension(60,30));
        gathering.addActionListener(this);
		panel.setLayout(new FlowLayout());
		panel.add(pay);
		panel.add(payType);
		panel.add(total);
		panel.add(totalAmount);
		panel.add(gathering);
	} 
	
	
	
	/**
	 * Debounces bar moves by arming a 200 ms one-shot timer on each change. The first change
	 * builds the timer with its own index, and later ones pass the index through the static
	 * handlerCount. For example, values 30, 60 and 90 within 200 ms restart the timer twice, and
	 * the run then sees handlerCount 90.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event){
	    int index = event.getValue();
	    System.out.println(index);
            // A negative value is clamped to 0 before it is used as an offset.
            if(index<0){
                     index = 0;
                }
            if(scrollTimer == null){
               scrollTimer  = new javax.swing.Timer(200, new TableActionListener(index,"client",table));
               scrollTimer.setRepeats(false);
               scrollTimer.start();
            }
           else if(scrollTimer.isRunning()){
     	      TableActionListener.handlerCount = index;
     	      scrollTimer.restart();
     	    }
     	   else{
     	   	  TableActionListener.handlerCount = index;
     	   	  scrollTimer.start();
     	   }	      
       }	
       
	/**
	 * Shared handler for the person combo and the 查找, 打印 and 收款 buttons. It reads the filter
	 * controls by child index and rebuilds query.whereClause for the combo or 查找. For every source
	 * it then clears the table, recounts the rows and resets the bar.
	 */
	public void actionPerformed(ActionEvent e){
	    JPanel Query = (JPanel)this.getComponent(1);
	      JComboBox jc = (JComboBox)Query.getComponent(1);
	      String jcStr= (String)jc.getSelectedItem();
	      //JcComboBox 查询语句
	      JTextField fromField=(JTextField)Query.getComponent(3);
	     String fromDate = fromField.getText(); 
	      JTextField toField=(JTextField)Query.getComponent(5);
	     String toDate = toField.getText();
	      //JTextField 查询语句
	   String cname ;
	   JButton calc = null;
	   try{
	   	// A combo source fails this cast with a ClassCastException, and the catch takes the name
	   	// from the combo instead.
	   	calc = (JButton)e.getSource();
	   	cname = ((JButton)calc).getName();
	  }
	  	catch(Exception e3){
	  	   JComboBox calc2 = (JComboBox)e.getSource();	  		
	   		cname = ((JComboBox)calc2).getName();
	  	}
	  	if(cname.equals("经手人")){ 
	  		// The placeholder clears the filter. Any other name becomes an equality test with its
	  		// single quotes doubled.
	  		if(jcStr.indexOf("------") != -1)
	  		  query.whereClause = "";
	  		else          
	  		 query.whereClause = " where add_person='"+jcStr.replace("'", "''")+"'"; 
	  	}
	  	else if(cname.equals("查找")){
	  		// Moves the 'to' day D on to D+1, so the <= bound below still admits rows stamped
	  		// during D.
	  		Date newDate = DbQuery.parseDate(toDate, "yyyy-MM-dd");
	            newDate = DbQuery.addDays(newDate, 1);
	           String toDate2= DbQuery.formatDate(newDate,"yyyy-MM-dd");
	           query.whereClause = "";
	          try{
	           
	          // Each condition starts with " and ", so conditions can be joined without tracking
	          // which one comes first.
	          if(jcStr.indexOf("------") == -1)	   
	             query.whereClause += " and add_person='"+jcStr.replace("'", "''")+"'";
	          if(fromDate != null)
	        	query.whereClause += " and add_time>='"+fromDate.replace("'", "''")+"'";	
	           if(toDate2 != null){
	        	query.whereClause += " and add_time<='"+toDate2+"'";
	           }
	           // substring(4) strips the first " and", so " and add_time>='x'" becomes " where
	           // add_time>='x'". If no condition was added, the substring throws, the catch prints
	           // it, and whereClause stays empty.
	           query.whereClause =" where "+query.whereClause.substring(4,query.whereClause.length());
	       }
	       catch(Exception ex){
	        	System.out.println(ex.toString());
	       }
	     }
	     	else if(cname.equals("打印")){
	     	    StatusPanel.showInfo("暂未做");
	     	}
	     		  // Runs for every source, including 打印 and 收款: the count is redone with the
	     		  // current where clause and the bar returns to 0.
	     		  table.deleteRecord();  
	    	      query.computeTotalCount(query.selectPrefix+query.whereClause);
	    	      scrollBar.setValues(0,1,1,query.totalCount);
	    
	} 
	  
	public void componentHidden(ComponentEvent event){
	}
        public void	componentMoved(ComponentEvent event){
       }
      public void	componentShown(ComponentEvent event){
       }
	//组件大小发生变化引发事件.此时需要重新设置查询条数
       public void	componentResized(ComponentEvent event){
	            // Index 2 is scrollPanel, and its first child is the pane added at CENTER.
	            JScrollPane scrollPane =(JScrollPane) ((JPanel)this.getComponent(2)).getComponent(0);	            
		    RecordTableController q = new RecordTableController();
		    q.resizeAndReload(scrollPane,table);
	            // The block increment follows this panel's own controller, not the short-lived one
	            // above.
	            scrollBar.setBlockIncrement(query.pageSize);
	}	
	
	//键盘事件触动
	public void keyPressed(KeyEvent event){
	  // The bottom panel at index 3 is handed to the key handlers.
	  JPanel j = (JPanel)this.getComponent(3);
	  int code = event.getKeyCode();
	  if(code == KeyEvent.VK_UP || code == KeyEvent.VK_PAGE_UP){
	     RecordTableController rq = new RecordTableController();
	      rq.handleUpKey(code,table,j);
	      // The listener is detached while the bar is set to the new offset, so setValue does not
	      // arm the debounce timer and load the page again.
	      scrollBar.removeAdjustmentListener(this);
	      scrollBar.setValue(TableActionListener.handlerCount);
	      scrollBar.addAdjustmentListener(this);
	  }
	  else if(code == KeyEvent.VK_DOWN || code == KeyEvent.VK_PAGE_DOWN){
	    RecordTableController rq = new RecordTableController();
	     rq.handleDownKey(code,table,j);
	     scrollBar.removeAdjustmentListener(this);
	     scrollBar.setValue(TableActionListener.handlerCount);
	     scrollBar.addAdjustmentListener(this);
	  }
	  // Runs for every key, paging keys or not.
	  table.deleteRecord();
        }  
         
        public void keyReleased(KeyEvent event){
       } 
        public void keyTyped(KeyEvent event){
        }
	
	
}
