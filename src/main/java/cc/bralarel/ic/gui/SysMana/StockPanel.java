/*
 * Shows stock records in a table that loads one page at a time, paged by a separate scrollbar, by
 * the arrow and page keys, and by resizing of the table's scroll pane. A supplier combo box
 * filters the table, and buttons import, export or replace stock through ExcelTransferThread.
 * Children of this panel are found by index: 0 status bar, 1 supplier row, 2 table with scrollbar,
 * 4 buttons, 5 a detail area filled when a row is clicked. Scrollbar moves are debounced by a 200
 * ms single-shot Timer whose TableActionListener works from the static handlerCount, which the key
 * handlers read back to move the scrollbar.
 */
package cc.bralarel.ic.gui.SysMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.ExcelTransferThread;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;

/**
 * 库存操作面板
 */
public final class StockPanel extends JPanel implements ActionListener,AdjustmentListener,MouseListener,ComponentListener,KeyListener,ItemListener{

	JTableIC stockTable;//库存表格
	JScrollBar scrollBar;//滚动条
	Vector headers =  new Vector();
	Vector pendingRows =  new Vector();
	/**
	 * Created on the first scrollbar event and reused after that; see adjustmentValueChanged.
	 */
	Timer refreshTimer = null;//处理滚动条移动事件的定时器
	ArrayList distributors;
	/**
	 * Counts supplier ItemEvents; itemStateChanged applies the filter only on even, nonzero
	 * counts.
	 */
	int changeCount = 0;//记录选择改变的次数
	/**
	 * Its totalCount and pageSize set the scrollbar's range and its block increment.
	 */
	RecordTableController stockQuery = new  RecordTableController();


	public StockPanel(){
		
		RecordTableController stockQuery = new  RecordTableController();
		stockQuery.tableName = "stock";
		stockQuery.computeTotalCount("select * from stock");
		// selectPrefix and whereClause are static, so these values apply to every
		// RecordTableController, including the ones created in the event handlers; the empty
		// whereClause starts with all suppliers shown.
		RecordTableController.selectPrefix = "select limite 0 10 * from stock";
		RecordTableController.whereClause = "";
		Vector columns = stockQuery.productColumnsCn();
		JPanel topPanel = new JPanel();
		scrollBar = new JScrollBar();
		stockTable = new JTableIC(columns,headers,new JPanel(),scrollBar);
		stockTable.addMouseListener(this);
		stockTable.addKeyListener(this);
		JPanel t_middleP = new JPanel();
		// Value 0, extent 1, minimum 1 and maximum totalCount-pageSize+2; with 100 rows and a page
		// of 10 the maximum is 92. The unit increment of one page makes each arrow click move a
		// full page.
		scrollBar.setValues(0,1,1,stockQuery.totalCount-stockQuery.pageSize+2);
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(stockQuery.pageSize);
		JScrollPane scrollPane = new JScrollPane(stockTable);
		// Resizes of the scroll pane reach componentResized, which refits the page to the new
		// size.
		scrollPane.addComponentListener(this);
			// The built-in vertical bar is turned off; the separate scrollBar placed east of it
			// does the paging.
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		t_middleP.setLayout(new BorderLayout());
		t_middleP.add(scrollPane,BorderLayout.CENTER);
		t_middleP.add(scrollBar,BorderLayout.EAST);
		JPanel b_middleP = new JPanel();
		JPanel optionPanel = new JPanel();
  	
		Vector shipmentRows = new Vector();
		Vector shipmentColumns = stockQuery.shipmentColumns();
		JTable shipmentTable = new JTable(shipmentRows,shipmentColumns);
		JPanel shipmentPanel = new JPanel();
		JScrollPane shimentScroll = new JScrollPane(shipmentTable);
		JScrollBar shipmentBar = new JScrollBar();
		shipmentBar.setValues(10000,1000,1,10000);
		shipmentBar.setUnitIncrement(10-1);
		shipmentPanel.setLayout(new BorderLayout());
		shipmentPanel.add(shimentScroll,BorderLayout.CENTER);
		shipmentPanel.add(shipmentBar,BorderLayout.EAST);
		// Moves of this bar go to the same adjustmentValueChanged as the main scrollbar and so
		// also reload the stock table.
		shipmentBar.addAdjustmentListener(this);
		
		JPanel bottomPanel = new JPanel();
  	bottomPanel.setPreferredSize(new Dimension(800,200));
		// Vertical stacking; the add order below fixes the child indexes the handlers use.
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		this.add(new StatusPanel());
		this.add(topPanel);this.add(t_middleP);this.add(b_middleP);this.add(optionPanel);this.add(bottomPanel);
		
		fillDistributorPanel(topPanel);
  	buttonPanel(optionPanel);
  	ComponentStyler.makeTransparent(this);	
	}

	//填充供货商
	public void fillDistributorPanel(JPanel topPanel){

		// Loads the supplier rows once; combo items are added in the same order, so a combo index
		// is also an index into distributors.
		this.distributors = DbQuery.queryList("select distributor_id,company from distributor");
		topPanel.setLayout(new FlowLayout());
		JLabel label = new JLabel("供货商:");
		JComboBox dist = new JComboBox();
		// The listener is attached before the items, so adding the first item, which becomes the
		// selection, fires one SELECTED event and leaves changeCount at 1 after construction.
		dist.addItemListener(this);
		dist.setPreferredSize(new Dimension(200,25));
		for(int i=0;i<distributors.size();i++){
			dist.addItem(((HashMap)distributors.get(i)).get("company"));
		}
		topPanel.add(label);topPanel.add(dist);
	
	}


	//按钮面板
	public void buttonPanel(JPanel bottomPanel){
		bottomPanel.setLayout(new FlowLayout());
		// Each label becomes a button name, the key actionPerformed matches; icons are paired with
		// labels by position in iconNames.
		String[] opts={"导入","导出","覆盖"};//导入、导出、大量入库
		ArrayList iconNames = new ArrayList();
		iconNames.add("import_o.jpg");iconNames.add("export_o.jpg");iconNames.add("replace_o.jpg");
		for(int i= 0;i<opts.length;i++){
			ImageIcon icon = new ImageIcon(Images.class.getResource((String)iconNames.get(i)));
			JButton button = new JButton(icon);
			button.setName(opts[i]);
			bottomPanel.add(button);
			button.addActionListener(this);
		}
	}

	/**
	 * 响应滚动条移动事件,动态加载库存表格
	 */
	public void adjustmentValueChanged(AdjustmentEvent e){
		
		int currentValue = e.getValue();
		System.out.println(currentValue);
		if(currentValue<0)currentValue=0;
		// The first event builds a single-shot timer carrying its value; later events store their
		// value in the static handlerCount and restart or start the timer, so only the last
		// position within 200 ms is loaded. Events at 10, 20 and 30 arriving 50 ms apart fire the
		// listener once, 200 ms after the 30, with handlerCount 30.
		if(refreshTimer==null){
			refreshTimer = new Timer(200,new TableActionListener(currentValue,"stock",stockTable));
			refreshTimer.setRepeats(false);
			refreshTimer.start();
		}else{
			if(refreshTimer.isRunning()){
				//如果在200ms之内事件又产生,则重置计数器,重新计时
				TableActionListener.handlerCount = currentValue;
				refreshTimer.restart();
			}else{
				//如果running的状态为false说明上次事件已经无效,直接使用自己的逻辑
				TableActionListener.handlerCount = currentValue;
				refreshTimer.start();
			}
		}
	}

	/**
	 * 响应鼠标点击事件
	 */
	public void mouseClicked(MouseEvent me){
		ReadOnlyTableModel rm = new ReadOnlyTableModel();
		// Child 5 is the bottom detail area; populatePanel fills it for the selected table row.
		JPanel bottomPanel = (JPanel)this.getComponent(5);
		RecordTableController tableController = new RecordTableController();
		tableController.populatePanel(bottomPanel,stockTable.getSelectedRow());
	}public void mouseEntered(MouseEvent me){}public void mouseExited(MouseEvent me){}
	public void mousePressed(MouseEvent me){System.out.println("ccccccccccccccccccccc");}
	public void mouseReleased(MouseEvent me){System.out.println("ccccccccccccccccccccc");}

	/**
	 * 供应商选择改变事件,响应表格更新
	 */
	public void itemStateChanged(ItemEvent ie){
		int selectedRow = stockTable.getSelectedRow();
		RecordTableController recordController = new RecordTableController();
		if(selectedRow==-1){
			selectedRow = 0;
		}
		// A user's change of supplier fires DESELECTED, then SELECTED. Starting from 1 after
		// construction, DESELECTED sees 1 and is skipped, SELECTED sees 2 and applies the filter,
		// leaving 3; the next change filters at 4, so each change reloads the table once.
		if(changeCount!=0&&changeCount%2==0){
			JComboBox suppliers = (JComboBox) ((JPanel)this.getComponent(1)).getComponent(1);
			int posi = suppliers.getSelectedIndex();
			String dis_id = (String)((HashMap)distributors.get(posi)).get("distributor_id");
			// Since whereClause is the static field, this filter stays in force for later paging,
			// resizing and key handling.
			recordController.whereClause = " where distributor_id="+dis_id;
			recordController.reloadTable(stockTable);
			recordController.computeTotalCount("select * from stock"+recordController.whereClause);
			scrollBar.setValues(0,1,1,stockQuery.totalCount-stockQuery.pageSize+2);
		}
		changeCount += 1;
		stockTable.updateUI();
	}

	/**
	 * 响应导入、导出、覆盖按钮事件
	 */
	public void actionPerformed(ActionEvent e){

		// Only the three buttons register this listener, so the source is cast straight to
		// JButton.
		String type = ((JButton)e.getSource()).getName();
		if(type.equals("导入")){
			
			//从节点中动态获取数据,保证实时正确
			JComboBox suppliers = (JComboBox) ((JPanel)this.getComponent(1)).getComponent(1);
			int posi = suppliers.getSelectedIndex();
			importData((String)((HashMap)distributors.get(posi)).get("company"),(String)((HashMap)distributors.get(posi)).get("distributor_id"));

		}else if(type.equals("导出")){

			JComboBox suppliers = (JComboBox) ((JPanel)this.getComponent(1)).getComponent(1);
			int posi = suppliers.getSelectedIndex();
			exportData((String)((HashMap)distributors.get(posi)).get("distributor_id"));

		}else if(type.equals("覆盖")){
			
			//从节点中动态获取数据,保证实时正确
			JComboBox suppliers = (JComboBox) ((JPanel)this.getComponent(1)).getComponent(1);
			int posi = suppliers.getSelectedIndex();
			replaceData((String)((HashMap)distributors.get(posi)).get("company"),(String)((HashMap)distributors.get(posi)).get("distributor_id"));
		}
	}


	public void componentHidden(ComponentEvent ce){}
	public void componentMoved(ComponentEvent ce){}
	public void componentShown(ComponentEvent ce){}

	/**
	 * 组件大小改变事件,动态改变表格中显示的纪录条数
	 */
	public void componentResized(ComponentEvent ce){
		// Child 2 holds the table's scroll pane at index 0, the first component added to it.
		JPanel topPanel = (JPanel)this.getComponent(2);
		JScrollPane tableScrollPane = (JScrollPane)topPanel.getComponent(0);
		RecordTableController recordController = new RecordTableController();
		// resizeAndReload refits the page to the scroll pane; the block increment then follows
		// pageSize, so a click on the track moves one page.
		recordController.resizeAndReload(tableScrollPane,stockTable);
		scrollBar.setBlockIncrement(stockQuery.pageSize);
		stockTable.updateUI();
	}

	/**
	 * 键盘输入事件,处理上、下、pageup、pagedown,movedown,moveup
	 */
	public void keyPressed(KeyEvent ke){
		JPanel stockPanel = (JPanel) this.getComponent(2);
		int keyType = ke.getKeyCode();
		if(keyType == KeyEvent.VK_UP||keyType == KeyEvent.VK_PAGE_UP){
			RecordTableController recordController = new RecordTableController();
			recordController.handleUpKey(keyType,stockTable,stockPanel);
			// The listener is removed while the scrollbar moves to the new offset, so this
			// programmatic change does not start another debounced reload.
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);	
		}else if(keyType == KeyEvent.VK_DOWN||keyType == KeyEvent.VK_PAGE_DOWN){
			RecordTableController recordController = new RecordTableController();
			recordController.handleDownKey(keyType,stockTable,stockPanel);
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}
	}
	public void keyReleased(KeyEvent ke){}
	public void keyTyped(KeyEvent ke){}

	/**
	 * 导入库存文件
	 */
	public void importData(String dis_company,String dis_id){

		System.out.println("*************import data****************");
		// The JFrame is never shown and only owns the FileDialog; setVisible blocks until the
		// modal dialog closes, and getFile returns null if it was cancelled.
		JFrame souce = new JFrame();
		souce.setLocation(300,300);
		FileDialog fd = new FileDialog(souce);
		fd.setVisible(true);
		if(fd.getFile()!=null){

			String file = fd.getDirectory() + fd.getFile();
			ExcelTransferThread eth = new ExcelTransferThread();
			eth.startImport(file,dis_company,dis_id);
			// After the import, the total is recounted and the table reloaded using the unfiltered
			// stock query.
			stockQuery.computeTotalCount("select * from stock");
			stockQuery.reloadTable(stockTable);
			stockTable.updateUI();

		}	
		

	}

	/**
	 * 选择要导出至的文档,启动导出工具进行库存数据的导出
	 */
	public void exportData(String dis_id){
	
		System.out.println("*************export data****************");
		JFrame souce = new JFrame();
		souce.setLocation(300,300);
		FileDialog fd = new FileDialog(souce);
		fd.setVisible(true);
		if(fd.getFile()!=null){
			String file = fd.getDirectory() + fd.getFile();
			try{
				ExcelTransferThread eth = new ExcelTransferThread();
				eth.startExport(dis_id,file);
			}catch(Exception wfe){}
		}
		
	}

	/**
	 * 大量入库,即清除原有的数据,再导入数据
	 */
	public void replaceData(String dis_company,String dis_id){
		
		System.out.println("*************bestrow data****************");
		JFrame souce = new JFrame();
		souce.setLocation(300,300);
		FileDialog fd = new FileDialog(souce);
		fd.setVisible(true);
		if(fd.getFile()!=null){
			// The status is shown before the replace import starts; afterwards the table is only
			// repainted, with no recount or reload.
			StatusPanel.showStatus("正在删除旧的数据,请等待......");
			String file = fd.getDirectory() + fd.getFile();
			ExcelTransferThread eth = new ExcelTransferThread();
			eth.startReplaceImport(file,dis_company,dis_id);
			stockTable.updateUI();
		}

	}


}
