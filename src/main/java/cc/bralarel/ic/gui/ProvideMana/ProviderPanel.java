/*
 * Supplier management panel with a search bar, a paged distributor table driven by its own scroll
 * bar, and a purchase table for the clicked supplier. Below them sit a grid of detail text fields
 * and add, delete and modify buttons. Paging and filtering go through static state shared with
 * RecordTableController (selectPrefix, whereClause, tableName, totalCount, pageSize, records),
 * TableActionListener.handlerCount and SalesTableModel.rows, so that state is common to every
 * instance. Handlers reach child panels by their position, which the constructor fixes by the
 * order it adds them.
 */
package cc.bralarel.ic.gui.ProvideMana;

import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SalesTableModel;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;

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
 * The panel is its own listener for the buttons, the paging scroll bar, table clicks and keys, and
 * resizing of the table's scroll pane.
 */
public final class ProviderPanel extends JPanel implements ActionListener,AdjustmentListener,MouseListener,ComponentListener,KeyListener{
	Vector headers = new Vector();
	Vector rowData = new Vector();      //显示数据

	/**
	 * One-shot timer reused across scroll events to delay page loads; it stays null until the
	 * first adjustment.
	 */
	Timer loadTimer = null;
	
	JTableIC table;
	JScrollBar scrollBar,otherScrollBar;
	JTable purchaseTable;

	public ProviderPanel(){
		JPanel panel = new JPanel();  //详细值
		JPanel searchBar = new JPanel();
		RecordTableController controller = new RecordTableController();
		// handlerCount is reset before selectPrefix is built, so the first page query embeds 0 as
		// its start value followed by pageSize.
		TableActionListener.handlerCount = 0;
		RecordTableController.selectPrefix = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " * from distributor";
		RecordTableController.whereClause = "";
		RecordTableController.tableName = "distributor";
		// totalCount must be known before the scroll bar is set up, because the bar's maximum is
		// taken from it.
		controller.computeTotalCount("select * from distributor");
		Vector headers = controller.companyColumnsCn();    //题头
		JPanel headerPane = new JPanel();
		
		JPanel tablePane = new JPanel();
		scrollBar = new JScrollBar();
		
		
		// The bar's value is used as a row offset into the distributor list, so its maximum is the
		// record count and one unit step moves a whole page.
		scrollBar.setValues(0,1,1,RecordTableController.totalCount);   //scrollBar : value,extent,min,max
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(RecordTableController.pageSize);
		
		
		table = new JTableIC(headers,rowData,panel,scrollBar);
		
		table.addKeyListener(this);
		table.addMouseListener(this);
		/***table滚动显示的类**/
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.addComponentListener(this);
		// The scroll pane's own vertical bar is turned off; the separate scrollBar placed at EAST
		// does the paging instead.
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		tablePane.setLayout(new BorderLayout());
		tablePane.add(scrollPane,BorderLayout.CENTER);
		tablePane.add(scrollBar,BorderLayout.EAST);
		Vector headers2 = new Vector();
		JPanel tablePane2 = new JPanel();
		tablePane2.setLayout(new BorderLayout());
		purchaseTable = new JTable(new SalesTableModel("purchase"));
		tablePane2.add(new JScrollPane(purchaseTable),BorderLayout.CENTER);
		JPanel scrollPane2 = new JPanel();
		// scrollPane2 is an empty panel that only reserves 800x200 pixels at the bottom.
		scrollPane2.setPreferredSize(new Dimension(800,200));
		// The add order below fixes the child indices the handlers rely on: 0 status, 1 search
		// bar, 2 table pane, 3 purchase table, 4 detail fields, 5 buttons, 6 spacer.
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		this.add(new StatusPanel());
		this.add(searchBar);
		this.add(tablePane);
		this.add(tablePane2);
		this.add(panel);
		this.add(headerPane);
		this.add(scrollPane2);
		
		addSearchControls(searchBar);
		addDetailFields(panel);
		addActionButtons(headerPane);
		ComponentStyler.makeTransparent(this);
	}
	
	// 单引号转义，避免拼接 SQL 时被注入
	static String escapeSql(String value){
		// Doubling each quote keeps the value inside one SQL string literal; e.g. a'b becomes
		// a''b.
		return value.replace("'", "''");
	}
	
	public void addSearchControls(JPanel panel){
		panel.setLayout(new FlowLayout());
		JLabel tmpLabel = new JLabel("产品型号:");
		panel.add(tmpLabel);
		// The two text boxes end up as children 1 and 3 of the search bar, behind their labels,
		// which is how the find handlers read them.
		JTextField productMode = new JTextField(10);
		panel.add(productMode);
		tmpLabel = new JLabel("供货商名称:");
		panel.add(tmpLabel);
		JTextField distributor = new JTextField(10);
		panel.add(distributor);
		
		ImageIcon blurFind = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
		JButton findButton = new JButton(blurFind);
		findButton.setName("模糊查找");
		findButton.setPreferredSize(new Dimension(60,30));
		ImageIcon rigorFind = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
		JButton findButton2 = new JButton(rigorFind);
		findButton2.setName("精确查找");
		findButton2.setPreferredSize(new Dimension(60,30));
		findButton.addActionListener(this);
		findButton2.addActionListener(this);
		panel.add(findButton);
		panel.add(findButton2);
	}
	
	public void addDetailFields(JPanel panel){
		RecordTableController controller = new RecordTableController();
		Vector columns = controller.clientColumnsCn();
		Vector columnEn = controller.clientFieldNames();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		panel.setLayout(layout);
		
		int xtmp=0;
		int ytmp = 0;
		for(int i=0;i<columnEn.size();i++){
			// Same five-row column layout as the add frame; label i is child 2i and its box child
			// 2i+1, so the first three boxes are children 1, 3 and 5.
			if(i==5){
				ytmp = 0;
				xtmp=2;
			}else if(i==10){
				ytmp = 0;
				xtmp=4;
			}
			JLabel columnLabel = new JLabel((String)columns.get(i)+":");
			c.gridx = xtmp;
			c.gridy = ytmp;
			layout.setConstraints(columnLabel, c);
			panel.add(columnLabel);
			// The first three labels are blue, marking the fields the add button requires.
			if(i==0||i==1||i==2){
				columnLabel.setForeground(Color.blue);
			}
			JTextField inputBox = new JTextField(10);
			inputBox.setName((String)(columnEn.get(i)));
			c.gridx = xtmp+1;
			c.gridy = ytmp;
			layout.setConstraints(inputBox, c);
			panel.add(inputBox);
			ytmp++;
		}
	}
	
	public void addActionButtons(JPanel panel){
		// Names and icon files pair up by index, so both lists must keep the same length and
		// order.
		String[] buttonNames = {"增加","删除","修改"};
		ArrayList iconNames = new ArrayList();
		iconNames.add("add_o.jpg");
		iconNames.add("del_o.jpg");
		iconNames.add("updata_o.jpg");
		for(int i=0;i<buttonNames.length;i++){
			ImageIcon icon = new ImageIcon(Images.class.getResource((String)iconNames.get(i)));
			JButton button = new JButton(icon);
			button.setPreferredSize(new Dimension(60,30));
			button.setName(buttonNames[i]);
			panel.add(button);
			button.addActionListener(this);
		}
	}
	
	/*******AdjustmentListener*************/
	public void adjustmentValueChanged(AdjustmentEvent e) {
		Object scr = e.getSource();
		if(scr == scrollBar){
			int scrollValue = e.getValue();
			System.out.println(scrollValue);
			// A value below 0 is treated as offset 0.
			if(scrollValue<0){
				scrollValue = 0;
			}
			// Events are coalesced. The first creates a one-shot 200 ms timer with its value, and
			// later ones store the value in TableActionListener.handlerCount and restart or start
			// that same timer. Drag values 10, 20, 30 within 200 ms therefore fire the listener
			// once, with handlerCount 30.
			if(loadTimer == null){
				loadTimer = new Timer(200,new TableActionListener(scrollValue,"distributor",table));
				loadTimer.setRepeats(false);
				loadTimer.start();
			}else{
				if(loadTimer.isRunning()){
					TableActionListener.handlerCount = scrollValue;
					loadTimer.restart();
				}else{
					TableActionListener.handlerCount = scrollValue;
					loadTimer.start();
				}
			}
		}else if(scr == otherScrollBar){
		}
	}

	
	/*****MouseListener*************/
	public void mouseClicked(MouseEvent e) {
		int row = table.getSelectedRow();
		// The selected view row indexes RecordTableController.records directly, so this needs a
		// selected row and table rows in the same order as records.
		HashMap clientRow = (HashMap)RecordTableController.records.get(row);
		String client_id = (String)clientRow.get("distributor_id");
		// Lists that distributor's purchase detail lines by joining purchase and purchase_detail
		// on purchase_id.
		String saleSQL = "select distinct purchase_detail_id,product_model,number,reimbursement_number," +
				"price,total_amount,company,purchase.add_time,sale_person" +
				" from purchase,purchase_detail where purchase.purchase_id=purchase_detail.purchase_id" +
				" and distributor_id="+client_id;
		System.out.println(saleSQL);
		SalesTableModel.loadRows(saleSQL);
		// updateUI repaints the purchase table with the rows SalesTableModel.loadRows just loaded.
		purchaseTable.updateUI();
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String buttonName = ((JButton)source).getName();
		if(buttonName.equals("增加")){
			// Child 4 is the detail panel; its boxes 1, 3 and 5 are the three blue-labelled
			// fields, read here as company, contact and tel.
			JPanel inputArea = (JPanel)this.getComponent(4);
			JTextField company = (JTextField)inputArea.getComponent(1);
			String compName = company.getText();
			JTextField contact = (JTextField)inputArea.getComponent(3);
			String contactName = contact.getText();
			JTextField tel = (JTextField)inputArea.getComponent(5);
			String telName = tel.getText();
			if(compName == null||compName.length()==0||contactName == null||contactName.length()==0||telName == null||telName.length()==0){
                                                      StatusPanel.showError("公司名称、联系电话、联系人不能为空!");
			}else{
                                                      String sql = "select * from distributor where company=\'"+escapeSql(compName)+"\'";
				HashMap sameDis = DbQuery.queryRow(sql);
				String comName = (String)sameDis.get("company");
				// A returned row with a non-empty company means the name is taken; only otherwise
				// is the record added through the table.
				if(comName == null||comName.length()==0){
					table.addRecord(inputArea);
				}else{
                                                                        StatusPanel.showError("不能添加同一名称客户!");
				}
			}
		}
		else if(buttonName.equals("删除")){
			JPanel inputArea = (JPanel)this.getComponent(4);    //得到详细信息的面板
			// Delete and modify both refuse to act while the first detail box, child 1, is empty.
			JTextField id = (JTextField)inputArea.getComponent(1);
			String idNum = id.getText();
			if(idNum == null||idNum.length() == 0){
				StatusPanel.showError("请选择需要删除的供货商!");
			}else{
				table.editRecord(inputArea);
			}
		}
		else if(buttonName.equals("修改")){
			JPanel inputArea = (JPanel)this.getComponent(4);    //得到详细信息的面板
			JTextField id = (JTextField)inputArea.getComponent(1);
			String idNum = id.getText();
			if(idNum == null||idNum.length() == 0){
				StatusPanel.showError("请选择需要修改的供货商!");
			}else{
				table.bindSelectedRow(inputArea,"distributor");
			}
		}
		else if(buttonName.equals("精确查找")){  //编号和名称都是精确查找的
			// Each search first clears the shared purchase rows; with both boxes empty no branch
			// runs, whereClause keeps its previous value and the purchase table shows empty.
			SalesTableModel.rows.clear();
			JPanel findBar = (JPanel)this.getComponent(1);
			RecordTableController recController = new RecordTableController();
			JTextField mode = (JTextField)findBar.getComponent(1);
			String modelName = mode.getText();
			JTextField tdis = (JTextField)findBar.getComponent(3);
			String distributorName = tdis.getText();
			String id = "";
			// Three cases. With both boxes filled, rows match when the distributor bought this
			// exact model or its company or contact equals the name. With only a model, the id
			// list alone decides; with only a name, company or contact does. Each case keeps only
			// rows added by the current user and restarts paging at offset 0.
			if(modelName.length()>0&&distributorName.length()>0){
				// The ids of every distributor with a purchase line of this model, joined into a
				// comma list for the IN clause.
				String prpSQL = "select distinct distributor_id,company from purchase,purchase_detail where purchase.purchase_id=purchase_detail.purchase_id and purchase_detail.product_model ='"+
				escapeSql(modelName)+"'";
				id = distributorIds(prpSQL);
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' " +
						"and (distributor_id in ("+id+") or company='"+escapeSql(distributorName)+"' or contact='"+escapeSql(distributorName)+"')";
				table.deleteRecord();
				SalesTableModel.searchByModel(modelName, distributorName, "purchase");  //产品，供货商名称
			}else if(modelName.length()>0){
				String prpSQL = "select distinct distributor_id,company from purchase,purchase_detail where purchase.purchase_id=purchase_detail.purchase_id and purchase_detail.product_model ='"+
				escapeSql(modelName)+"'";
				id = distributorIds(prpSQL);
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' and distributor_id in ("+id+")";
				table.deleteRecord();
				SalesTableModel.searchByModel(modelName, distributorName, "purchase");
			}else if(distributorName.length()>0){
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' and (company='"
				+escapeSql(distributorName)+"' or contact='"+escapeSql(distributorName)+"')";
				table.deleteRecord();
				SalesTableModel.searchByModel(modelName, distributorName, "purchase");
			}
			purchaseTable.updateUI();
			recController.computeTotalCount("select * from distributor");
			// The bar's maximum becomes totalCount - pageSize + 2; e.g. 50 records with pageSize
			// 20 give 32.
			scrollBar.setValues(0, 1, 1, RecordTableController.totalCount-RecordTableController.pageSize+2);
		}
		// 供货商的模糊查找&&条件来自公司名称和联系人
		else if(buttonName.equals("模糊查找")){
			SalesTableModel.rows.clear();
			JPanel findBar = (JPanel)this.getComponent(1);
			RecordTableController recController = new RecordTableController();
			JTextField mode = (JTextField)findBar.getComponent(1);
			String modelName = mode.getText();
			JTextField tdis = (JTextField)findBar.getComponent(3);
			String distributorName = tdis.getText();
			String id = "";
			if(modelName.length()>0&&distributorName.length()>0){
				// Same cases as the exact search, but every text test uses like('%value%'), so any
				// substring of the model, company or contact matches.
				String prpSQL = "select distinct distributor_id,company from purchase,purchase_detail where purchase.purchase_id=purchase_detail.purchase_id and purchase_detail.product_model like('%"+escapeSql(modelName)+"%')";
				id = distributorIds(prpSQL);
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' and (distributor_id in ("+id+") or company like('%"+escapeSql(distributorName)+"%') or contact like('%"+escapeSql(distributorName)+"%'))";
				table.deleteRecord();
				SalesTableModel.searchByFilters(modelName, distributorName, "purchase");  //产品，供货商名称
			}else if(modelName.length()>0){
				String prpSQL = "select distinct distributor_id,company from purchase,purchase_detail where purchase.purchase_id=purchase_detail.purchase_id and purchase_detail.product_model like('%"+escapeSql(modelName)+"%')";
				id = distributorIds(prpSQL);
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' and distributor_id in ("+id+")";
				table.deleteRecord();
				SalesTableModel.searchByFilters(modelName, distributorName, "purchase");
			}else if(distributorName.length()>0){
				TableActionListener.handlerCount = 0;
				RecordTableController.whereClause = " where add_person=\'"+escapeSql(MainWindow.userName) +"\' and (company like('%"+escapeSql(distributorName)+"%') or contact like('%"+escapeSql(distributorName)+"%'))";
				table.deleteRecord();
				SalesTableModel.searchByFilters(modelName, distributorName, "purchase");
			}
			purchaseTable.updateUI();
			recController.computeTotalCount("select * from distributor");
			scrollBar.setValues(0, 1, 1, RecordTableController.totalCount-RecordTableController.pageSize+2);
		}
	}

	/******ComponentListener*****************/
	public void componentHidden(ComponentEvent e) {
		
	}
	public void componentMoved(ComponentEvent e) {
		
	}
	public void componentShown(ComponentEvent e) {
		
	}
	public void componentResized(ComponentEvent e) {
		// Child 2 is the table pane; its first child is the scroll pane added in the constructor.
		JPanel tablePane = (JPanel)this.getComponent(2);
		
		JScrollPane scrolPane = (JScrollPane)tablePane.getComponent(0);
		RecordTableController recTableController = new RecordTableController();
		recTableController.resizeAndReload(scrolPane, table);
		// The block step is set after resizeAndReload, so clicking the bar's track moves by the
		// pageSize as it stands after the reload.
		scrollBar.setBlockIncrement(RecordTableController.pageSize);
	}

	/***********KeyListener****************/
	public void keyPressed(KeyEvent e) {
		// Up/page-up and down/page-down are handed to the controller together with the detail
		// panel, child 4.
		JPanel inputPanel = (JPanel)this.getComponent(4);
		int keyCode = e.getKeyCode();
		if(keyCode == KeyEvent.VK_UP||keyCode==KeyEvent.VK_PAGE_UP){
			RecordTableController tableController = new RecordTableController();
			tableController.handleUpKey(keyCode, table, inputPanel);
			// The listener is removed while the bar is synced to handlerCount, so setValue does
			// not fire adjustmentValueChanged and schedule a second load.
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}else if(keyCode == KeyEvent.VK_DOWN||keyCode==KeyEvent.VK_PAGE_DOWN){
			RecordTableController tableController = new RecordTableController();
			tableController.handleDownKey(keyCode, table, inputPanel);
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}
		// updateUI runs for every key pressed, handled or not.
		table.updateUI();
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyTyped(KeyEvent e) {
	}

	// the ids of every distributor the query lists, as "1,2", or "null" when it lists none
	private static String distributorIds(String sql){
		// The first row replaces the starting "null" and later rows are appended after commas, so
		// ids 7 and 9 give "7,9"; with no rows the filter reads in (null), which matches no row in
		// SQL.
		ArrayList rows = DbQuery.queryList(sql);
		String ids = "null";
		for(int i=0;i<rows.size();i++){
			ids = (i==0?"":ids+",")+((HashMap)rows.get(i)).get("distributor_id");
		}
		return ids;
	}
}
