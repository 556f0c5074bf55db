/*
 * Searches stock by product model, either fuzzy (LIKE) or exact, and shows the matches in a paged
 * table. It can delete all matched rows after confirmation or print them. The current query lives
 * in RecordTableController's static fields (selectPrefix, whereClause, totalCount, pageSize), and
 * the first shown row lives in TableActionListener.handlerCount. The search buttons rewrite
 * whereClause and the count. Scrolling and keys load pages through a 200 ms timer. Delete and
 * print act on the whereClause left by the last search.
 */
package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.PrintConfirmDialog;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * 库存查询面板: 按型号模糊/精确查找,分页显示,删除找到的库存,打印库存清单
 */
public final class StockPanel extends JPanel implements ActionListener,AdjustmentListener{
	Vector rowData = new Vector();
	Timer loadTimer = null;
	JTableIC table;
	JScrollBar scrollBar;
	JTextField modelField = new JTextField(15);
	RecordTableController controller = new RecordTableController();

	public StockPanel(){
		TableActionListener.handlerCount = 0;
		// Built while handlerCount is 0, so this reads "limit 0 pageSize".
		RecordTableController.selectPrefix = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " * from stock";
		RecordTableController.whereClause = "";
		RecordTableController.tableName = "stock_table";
		// With the where clause empty, this counts every stock row.
		controller.computeTotalCount("select * from stock");
		JPanel searchBar = new JPanel();
		JPanel tablePane = new JPanel();
		JPanel buttonPane = new JPanel();
		scrollBar = new JScrollBar();
		// Here the bar's maximum is the full row count, with no last-page adjustment.
		scrollBar.setValues(0,1,1,RecordTableController.totalCount);
		scrollBar.addAdjustmentListener(this);
		scrollBar.setUnitIncrement(RecordTableController.pageSize);
		table = new JTableIC(controller.stockColumnsWithUpdate(),rowData,new JPanel(),scrollBar);
		table.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				// After any key, the bar is moved to the current first row with this listener
				// detached, so moving it does not trigger another load.
				int keyCode = e.getKeyCode();
				if(keyCode == KeyEvent.VK_UP||keyCode == KeyEvent.VK_PAGE_UP){
					controller.handleUpKey(keyCode, table, new JPanel());
				}else if(keyCode == KeyEvent.VK_DOWN||keyCode == KeyEvent.VK_PAGE_DOWN){
					controller.handleDownKey(keyCode, table, new JPanel());
				}
				scrollBar.removeAdjustmentListener(StockPanel.this);
				scrollBar.setValue(TableActionListener.handlerCount);
				scrollBar.addAdjustmentListener(StockPanel.this);
				table.updateUI();
			}
		});
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.addComponentListener(new ComponentAdapter(){
			// A resize recomputes the rows per page and reloads them, then aligns the bar's page
			// step with the new size.
			public void componentResized(ComponentEvent e){
				controller.resizeAndReload(scrollPane, table);
				scrollBar.setBlockIncrement(RecordTableController.pageSize);
				table.updateUI();
			}
		});
		tablePane.setLayout(new BorderLayout());
		tablePane.add(scrollPane,BorderLayout.CENTER);
		tablePane.add(scrollBar,BorderLayout.EAST);
		this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		this.add(new StatusPanel());
		this.add(searchBar);
		this.add(tablePane);
		this.add(buttonPane);
		searchBar.setLayout(new FlowLayout());
		searchBar.add(new JLabel("产品型号:"));
		searchBar.add(modelField);
		addButtons(searchBar,new String[]{"模糊查找","精确查找"},new String[]{"blurfind_o.jpg","rigorfind_o.jpg"});
		addButtons(buttonPane,new String[]{"删除","打印"},new String[]{"del_o.jpg","print_o.jpg"});
		ComponentStyler.makeTransparent(this);
	}

	public void addButtons(JPanel panel,String[] names,String[] icons){
		for(int i=0;i<names.length;i++){
			JButton button = new JButton(new ImageIcon(Images.class.getResource(icons[i])));
			button.setName(names[i]);
			button.setPreferredSize(new Dimension(60,30));
			button.addActionListener(this);
			panel.add(button);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e){
		// The first event creates a one-shot timer whose listener gets the row. Later events
		// update handlerCount and call restart, which also starts a stopped timer, so the load
		// runs 200 ms after the last move.
		int scrollValue = e.getValue();
		if(scrollValue<0){
			scrollValue = 0;
		}
		if(loadTimer == null){
			loadTimer = new Timer(200,new TableActionListener(scrollValue,"stock",table));
			loadTimer.setRepeats(false);
			loadTimer.start();
		}else{
			TableActionListener.handlerCount = scrollValue;
			loadTimer.restart();
		}
	}

	public void actionPerformed(ActionEvent e){
		String buttonName = ((JButton)e.getSource()).getName();
		// Quotes are escaped before the text enters either clause. Example: a fuzzy search for
		// "74HC" yields " where product_model like('%74HC%')". An empty model clears the filter,
		// so all stock is shown.
		String model = new DbQuery().escapeQuote(modelField.getText().trim());
		if(buttonName.equals("模糊查找")||buttonName.equals("精确查找")){
			if(model.length()==0){
				RecordTableController.whereClause = "";
			}else if(buttonName.equals("模糊查找")){
				RecordTableController.whereClause = " where product_model like('%"+model+"%')";
			}else{
				RecordTableController.whereClause = " where product_model='"+model+"'";
			}
			// Clears the rows and moves back to the top. The new count then sets the bar's range
			// and the message.
			TableActionListener.handlerCount = 0;
			table.deleteRecord();
			controller.computeTotalCount("select * from stock"+RecordTableController.whereClause);
			scrollBar.setValues(0,1,1,RecordTableController.totalCount);
			StatusPanel.showInfo("共找到"+RecordTableController.totalCount+"条库存");
		}else if(buttonName.equals("删除")){
			// Deletion is refused when the last search found nothing. Otherwise the delete
			// statement uses the same where clause, and the count is passed as text.
			if(RecordTableController.totalCount==0){
				StatusPanel.showError("没有可删除的库存!");
			}else{
				new DeleteConfirmThread("delete from stock"+RecordTableController.whereClause,String.valueOf(RecordTableController.totalCount));
			}
		}else if(buttonName.equals("打印")){
			new PrintConfirmDialog("库存");
		}
	}
}
