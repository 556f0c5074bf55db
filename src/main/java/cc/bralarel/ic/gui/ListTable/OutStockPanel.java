/*
 * Builds the out_stock_detail list panel in the same way as the in-stock panel, but filters on
 * sale_person instead of add_person. The query bar, paging table and separate scroll bar share one
 * RecordTableController, whose where clause the filter actions rewrite before recounting rows. A
 * one-shot timer debounces scroll-bar changes, and arrow or page keys page the table and then move
 * the bar silently. The page offset is the static TableActionListener.handlerCount, shared
 * process-wide. Handlers find children by index, so the constructor's add order must be kept.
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
 * The panel listens to its own controls, so every event comes back to the methods below.
 */
public  final class  OutStockPanel  extends JPanel implements ActionListener,AdjustmentListener,ComponentListener,KeyListener{
	Vector columns = new Vector();
	Vector rows = new Vector();
	/**
	 * Built in the constructor from the stockListColumnsCn vector, the empty columns vector,
	 * headPanel and scrollBar.
	 */
	JTableIC table;
	/**
	 * Null until the first scroll-bar change, then kept and reused.
	 */
	javax.swing.Timer scrollTimer = null;
	JScrollBar scrollBar;
	/**
	 * Carries selectPrefix, whereClause and totalCount between the constructor, actionPerformed
	 * and the count refresh.
	 */
	RecordTableController query = new RecordTableController();
	
	public OutStockPanel(){
	   JPanel headPanel = new JPanel();
	   JPanel bottomPanel = new JPanel();
	   // Zeroing the shared offset first makes this prefix start at row 0. It is not rebuilt
	   // anywhere shown.
	   TableActionListener.handlerCount = 0; 
	   query.selectPrefix = "select limit "+TableActionListener.handlerCount+" "+query.pageSize+" * from out_stock_detail";
	   query.whereClause ="";
	   query.tableName = "OutStockList";
	   // The first count is unfiltered, covering every out_stock_detail row.
	   query.computeTotalCount("select * from out_stock_detail");
	 Vector data =  query.stockListColumnsCn();
	 JPanel queryPanel = new JPanel();
	 JPanel scrollPanel = new JPanel();
	   
	   scrollBar = new JScrollBar();	  
      // Sets the maximum to totalCount with extent 1, so each bar unit is one record.
      scrollBar.setValues(0, 1, 1, query.totalCount);		    
	  scrollBar.addAdjustmentListener(this);
      // A click on the arrow buttons moves pageSize records.
      scrollBar.setUnitIncrement(query.pageSize);
       
      // headPanel gets its controls only after this, from buildPaymentBar.
      table = new JTableIC(data,columns,headPanel,scrollBar);
      table.addKeyListener(this); 
      JScrollPane scrollPane =  new JScrollPane(table);
      
	  scrollPane.addComponentListener(this);
	  // The pane's bar is suppressed; scrollBar, added at EAST, does the paging instead.
	  scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
	  
	  scrollPanel.setLayout(new BorderLayout());
	  scrollPanel.add(scrollPane,BorderLayout.CENTER);
	  scrollPanel.add(scrollBar,BorderLayout.EAST);
	  
	   bottomPanel.setPreferredSize( new Dimension(800,200));
	  
	   this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
	
	  StatusPanel statusPanel = new StatusPanel();
	  // Keep this order: actionPerformed reads index 1, componentResized reads index 2 and
	  // keyPressed reads index 3.
	  this.add(statusPanel);
	  this.add(queryPanel);
	  this.add(scrollPanel);
	  this.add(bottomPanel); 
	  
	  // Built after being added. The combo ends at index 1 and the date fields at 3 and 5, where
	  // actionPerformed expects them.
	  buildQueryBar(queryPanel);
	  buildPaymentBar(headPanel);
	  
	  ComponentStyler.makeTransparent(this);
	   
	   
	}
	
	public void buildQueryBar(JPanel panel){
		panel.setLayout(new FlowLayout());
	 JComboBox sale = new JComboBox();
	 sale.setPreferredSize(new Dimension(100,20));
	 // Lists each distinct sale_person after the placeholder, read from maps keyed by column name.
	 ArrayList am = DbQuery.queryList("select distinct sale_person from out_stock_detail");
		  // actionPerformed treats this dashed entry, found by its "------" run, as no person
		  // filter.
		  sale.addItem("----------------");
		for(int i =0;i<am.size();i++){
		   sale.addItem( (String) ((HashMap) am.get(i)).get("sale_person"));
		} 
	 // The source is identified by this name in actionPerformed.
	 sale.setName("经手人");
	 sale.addActionListener(this);
	 
	   panel.add(new JLabel("经手人:"));
	   panel.add(sale);
	   String availableDate = DbQuery.currentTimeString();
	       // Cuts the current time string at its first space, and both range fields start from
	       // that same day.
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
	 * Only the 收款 button is wired up, and its clicks fall through actionPerformed to the reload.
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
	 * Re-arms a non-repeating 200 ms timer on every bar change, so a drag triggers one load after
	 * it stops. Values after the first reach the listener through the static handlerCount. For
	 * example, 20 then 50 in quick succession gives one run with handlerCount 50.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event){
	    int index = event.getValue();
	    System.out.println(index);
            // Negative values are clamped to 0.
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
	 * Reads the person combo and date fields by child index, then sets query.whereClause for the
	 * combo or 查找. Every source, including 打印 and 收款, then clears the table, recounts with the
	 * clause and resets the bar to 0.
	 */
	public void actionPerformed(ActionEvent e){
	    JPanel Query = (JPanel)getComponent(1);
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
	    // The cast fails for the combo box, and the catch takes its name instead.
	    calc = (JButton)e.getSource();
	   cname = calc.getName();
	  }
	 catch(Exception e3){
	    JComboBox calc2 = (JComboBox)e.getSource(); 
	   cname = calc2.getName();
	  }
	  if(cname.equals("经手人")){ 
	   // The placeholder drops the filter. A real name becomes sale_person='...' with single
	   // quotes doubled.
	   if(jcStr.indexOf("------") != -1)
	     query.whereClause = "";
	   else          
	    query.whereClause = " where sale_person='"+jcStr.replace("'", "''")+"'"; 
	  }
	  else if(cname.equals("查找")){
	   // Adding one day makes the <= bound take in all of the chosen 'to' day.
	   Date newDate = DbQuery.parseDate(toDate, "yyyy-MM-dd");
	      newDate = DbQuery.addDays(newDate, 1);
	     String toDate2= DbQuery.formatDate(newDate,"yyyy-MM-dd");
	     query.whereClause = "";
	     try{      
	     // Every condition is prefixed with " and " and the first one is trimmed afterwards.
	     if(jcStr.indexOf("------") == -1)     
	        query.whereClause += " and sale_person='"+jcStr.replace("'", "''")+"'";
	     if(fromDate != null)
	   query.whereClause += " and add_time>='"+fromDate.replace("'", "''")+"'"; 
	  if(toDate2 != null){
	   query.whereClause += " and add_time<='"+toDate2+"'";
	  }
	  // Dropping four characters removes the leading " and": " and sale_person='a'" becomes "
	  // where  sale_person='a'". With no condition the substring throws, and the catch prints it.
	  query.whereClause =" where "+query.whereClause.substring(4,query.whereClause.length());
	 }
	 catch(Exception ex){
	   System.out.println(ex.toString());
	 }
	}
	else if(cname.equals("打印")){
	 StatusPanel.showInfo("暂未做");
	}
	   // Runs for every source, so the table is cleared and recounted even when the clause is
	   // unchanged.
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
	            // The scroll pane is the first child of scrollPanel at index 2.
	            JScrollPane scrollPane =(JScrollPane) ((JPanel)this.getComponent(2)).getComponent(0);	            
		    RecordTableController q = new RecordTableController();
		    q.resizeAndReload(scrollPane,table);
	            // Uses pageSize from this panel's controller, not from the short-lived one above.
	            scrollBar.setBlockIncrement(query.pageSize);
	            
	}	
	
	//键盘事件触动
	public void keyPressed(KeyEvent event){
	  // The bottom panel at index 3 goes to handleUpKey or handleDownKey.
	  JPanel j = (JPanel)this.getComponent(3);
	  int code = event.getKeyCode();
	  if(code == KeyEvent.VK_UP || code == KeyEvent.VK_PAGE_UP){
	     RecordTableController rq = new RecordTableController();
	      rq.handleUpKey(code,table,j);
	      // Detaching the listener keeps setValue from arming the timer and reloading again.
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
	  // Called after every key press, paging or not.
	  table.deleteRecord();
        }  
        public void keyReleased(KeyEvent event){
       } 
        public void keyTyped(KeyEvent event){
        }
	
	
}
