/*
 * Shows purchase records from the database as a paged table, with staff, supplier and date
 * filters, a per-purchase detail window and a payment strip. The constructor counts the rows,
 * wires a separate JScrollBar to the table and stacks four children: status, filter, table and
 * payment panels. Filter actions rebuild queryHelper.whereClause, clear the table, recount the
 * rows and reset the scroll bar. Scroll-bar moves are debounced by a one-shot Timer that passes
 * the row offset to TableActionListener, whose static handlerCount is shared with key handling.
 * Handlers fetch child panels and filter controls by index, so the order of add calls in the
 * constructor and buildFilterPanel must stay fixed.
 */
package cc.bralarel.ic.gui.ListTable;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;
import cc.bralarel.ic.util.TableHeaderInitializer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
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
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;

/**
 * 读取数据库中采购缴费列表<br>
 * 
 * @see StatusPanel <br>
 * @see TableActionListener <br>
 * @see RecordTableController <br>
 * @see JTableIC <br><br>
 * 使用说明： <br>
 * 可以直接创建：<br>
 * PurchaseListPanel paymentListPanel = new PurchaseListPanel();<br>
 * 然后将这个Panel加入Frame中就可以了；<br>
 */
public final class PurchaseListPanel extends JPanel implements ActionListener, AdjustmentListener, ComponentListener, KeyListener
{
	/**
	 * Passed to JTableIC as its header vector when the table is built.
	 */
	Vector headers = new Vector();
	Vector items = new Vector();
	/**
	 * Created lazily on the first scroll adjustment and reused afterwards, so at most one pending
	 * reload exists at a time.
	 */
	Timer scrollTimer = null;
	/**
	 * Holds the query prefix, the active where clause, the page size and the total row count that
	 * the scroll bar range is built from.
	 */
	RecordTableController queryHelper = new RecordTableController();
	JTableIC table;
	/**
	 * Stands in for the scroll pane's own vertical bar: its value is a record offset, not a pixel
	 * position.
	 */
	JScrollBar scrollBar;
	/**
	 * Starts at 0, so the first click is always far more than 200 ms after it and only records its
	 * time.
	 */
	long lastClickTime;

	/**
	 * 生成PurchaseListPanel面板
	 */
	public PurchaseListPanel()
	{

		// 收款面板，同时交给表格使用
		JPanel paymentPanel = new JPanel();

		// queryHelper指定使用的列表名
		TableActionListener.handlerCount = 0;
		// handlerCount is reset on the line above so the prefix embeds offset 0 and the first page
		// starts at the first record.
		queryHelper.selectPrefix = "select limit " + TableActionListener.handlerCount + " " + queryHelper.pageSize + " * from purchase";
		queryHelper.whereClause = "";
		queryHelper.tableName = "Purchaselist";

		// 这里统计数据库table的记录总条目数
		queryHelper.computeTotalCount("select * from purchase");

		// 列表的栏目名称
		Vector columnNames = null;
		columnNames = queryHelper.purchasePaymentColumnsCn();

		// 初始化过滤面板
		JPanel filterPanel = new JPanel();

		JPanel tablePane = new JPanel();

		scrollBar = new JScrollBar();
		// Maximum is the total record count, so each scroll-bar step maps to one record offset.
		scrollBar.setValues(0, 1, 1, queryHelper.totalCount);
		scrollBar.addAdjustmentListener(this);
		// set the unit scroll to pageSize rows
		scrollBar.setUnitIncrement(queryHelper.pageSize);

		// 创建表格
		table = new JTableIC(columnNames, headers, paymentPanel, scrollBar);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Every click goes through the 200 ms double-click test rather than opening
				// details directly.
				handleTableClick();
			}

		});
		// Arrow and page keys are handled in keyPressed, which also keeps the scroll bar in step.
		table.addKeyListener(this);

		// Constructing the scroll pane
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.addComponentListener(this);
		// Vertical movement comes only from the separate scrollBar placed EAST of the pane.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		// the separate scrollbar does the vertical scrolling
		tablePane.setLayout(new BorderLayout());
		tablePane.add(scrollPane, BorderLayout.CENTER);
		tablePane.add(scrollBar, BorderLayout.EAST);

		JPanel paymentPane = new JPanel();
		paymentPane.setPreferredSize(new Dimension(800, 200));
		// Children are added in a fixed order, and actionPerformed, componentResized and
		// keyPressed reach them by index 1, 2 and 3.
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.add(new StatusPanel());
		this.add(filterPanel);
		this.add(tablePane);
		this.add(paymentPane);

		// 加入业务员、供货商、日期等过滤选项栏
		this.buildFilterPanel(filterPanel);

		// 创建收款面板
		this.buildPaymentPanel(paymentPanel);

		ComponentStyler.makeTransparent(this);

	}

	/**
	 * 两次点击间隔不超过200毫秒时显示采购详细
	 */
	public void handleTableClick()
	{
		// Example: a click at t=1000 stores 1000; a click at t=1150 differs by 150, which is
		// within 200, so details open; a click at t=1400 differs by 400 and is stored instead.
		if (System.currentTimeMillis() - lastClickTime <= 200)
		{
			this.showPurchaseDetail();
		}
		else
		{
			lastClickTime = System.currentTimeMillis();
		}
	}

	/**
	 * Opens a separate window listing the purchase_detail rows of the purchase selected in the
	 * main table.
	 */
	public void showPurchaseDetail()
	{
		// 列表的栏目名称
		Vector columnNames = queryHelper.stockListColumnsCn();
		Vector detailContent = new Vector();
		int selectRowIndex = table.getSelectedRow();
		// Column 0 of the selected row is the purchase id used as the key into purchase_detail.
		String pid = (String) table.getValueAt(selectRowIndex, 0);
		ArrayList detail = DbQuery.queryList("select * from purchase_detail where purchase_id=" + pid);
		HashMap hm = new HashMap();
		// Row values are read in this field order so they line up with the headers from
		// stockListColumnsCn.
		Vector contentHeader = queryHelper.stockListFieldNames();
		for (int i = 0; i < detail.size(); i++)
		{
			Vector row = new Vector();
			hm = (HashMap) detail.get(i);
			for (int j = 0; j < contentHeader.size(); j++)
			{
				row.add(hm.get((String) contentHeader.get(j)));
			}
			detailContent.add(row);
		}

		JFrame jf = new JFrame("采购详细");
		jf.setSize(1000, 300);
		jf.setLocation(10, 150);
		jf.setVisible(true);

		JTable table = new JTable(detailContent, columnNames);

		JScrollPane jsp = new JScrollPane(table);
		Container contains = jf.getContentPane();
		contains.add(jsp);

		contains.setBackground(new Color(241, 241, 241, 241));
		table.setOpaque(false);
		jsp.setOpaque(false);
		jsp.getViewport().setOpaque(false);
		new TableHeaderInitializer(table);

		ImageIcon img = new ImageIcon(Images.class.getResource("logo.png"));

		jf.setIconImage(img.getImage());

		// The frame is shown before the scroll pane is added, so validate lays out the newly added
		// table.
		jf.validate();
	}

	/**
	 * 创建过滤面板
	 */
	public void buildFilterPanel(JPanel filterPanel)
	{
		filterPanel.setLayout(new FlowLayout());

		// 业务员
		JComboBox _staff = new JComboBox();
		_staff.setPreferredSize(new Dimension(100, 20));
		ArrayList staffArray = DbQuery.queryList("select distinct add_person from purchase_detail");
		// The dashed first entry means no staff filter; actionPerformed detects it by searching
		// for "------".
		_staff.addItem("----------------");// blank for all
		for (int i = 0; i < staffArray.size(); i++)
		{
			HashMap staffName = (HashMap) staffArray.get(i);
			_staff.addItem(staffName.get("add_person"));
		}
		// The component name, not its text, is what actionPerformed compares to choose a branch.
		_staff.setName("业务员");
		_staff.addActionListener(this);
		filterPanel.add(new JLabel("业务员:"));
		filterPanel.add(_staff);

		// 供货商
		JComboBox _company = new JComboBox();
		_company.setPreferredSize(new Dimension(100, 20));
		ArrayList purchaseArray = DbQuery.queryList("select distinct company from purchase");
		_company.addItem("----------------");
		for (int i = 0; i < purchaseArray.size(); i++)
		{
			HashMap purchaseName = (HashMap) purchaseArray.get(i);
			_company.addItem(purchaseName.get("company"));
		}
		_company.setName("供货商");
		_company.addActionListener(this);
		filterPanel.add(new JLabel("供货商:"));
		filterPanel.add(_company);

		//创建日期from、to
		String now = DbQuery.currentTimeString();
		// Keeps the text before the first space of the current time string, the date part, as the
		// default for both date fields.
		String aDate = now.substring(0, now.indexOf(" "));

		filterPanel.setLayout(new FlowLayout());
		filterPanel.add(new JLabel("从:")); //from指出起始日期
		// The from field is filter child 5 and the to field child 7; actionPerformed reads them by
		// those positions.
		JTextField textField_from = new JTextField(6);
		textField_from.setText(aDate);
		filterPanel.add(textField_from);
		filterPanel.add(new JLabel("到:"));
		JTextField textField_to = new JTextField(6);
		textField_to.setText(aDate);
		filterPanel.add(textField_to);

		ImageIcon img = new ImageIcon(Images.class.getResource("find_o.jpg"));
		JButton btnFind = new JButton(img);
		btnFind.setName("查找");
		btnFind.setPreferredSize(new Dimension(60, 30));
		btnFind.addActionListener(this);
		filterPanel.add(btnFind);

		//创建一个打印按钮
		ImageIcon img2 = new ImageIcon(Images.class.getResource("print_o.jpg"));

		JButton btnPrint = new JButton(img2);//一个打印图片
		btnPrint.setName("打印");
		btnPrint.setPreferredSize(new Dimension(60, 30));
		btnPrint.addActionListener(this);
		filterPanel.add(btnPrint);
	}

	/**
	 * 创建收款面板
	 */
	public void buildPaymentPanel(JPanel paymentPanel)
	{

		//收金额
		JLabel labelgather = new JLabel("应收金额:");

		JLabel label1 = new JLabel("付款方式");
		JComboBox jb = new JComboBox();
		jb.addItem("电汇");
		jb.addItem("现金");
		jb.addItem("邮汇");
		jb.setName("pay_type");

		JTextField jt = new JTextField(10);
		jt.setName("total_price-amount_paid");

		ImageIcon imgGather = new ImageIcon(Images.class.getResource("gathering_o.jpg"));

		JButton btGather = new JButton(imgGather);//一个收款图片
		btGather.setName("收款");
		btGather.setPreferredSize(new Dimension(60, 30));
		// No branch in actionPerformed matches this name, so a click runs only its shared reset
		// steps.
		btGather.addActionListener(this);

		paymentPanel.setLayout(new FlowLayout());
		paymentPanel.add(label1);
		paymentPanel.add(jb);
		paymentPanel.add(labelgather);
		paymentPanel.add(jt);
		paymentPanel.add(btGather);

	}

	/**
	 * 实现滚动条的滚动控制
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		int pos = e.getValue();
		System.out.println(pos);
		// Negative positions are clamped so the offset handed on is never below zero.
		if (pos < 0)
		{
			pos = 0;
		}

		// First move: the offset goes in through the listener's constructor; later moves store it
		// in handlerCount, so the reload runs only after 200 ms with no further movement.
		if (scrollTimer == null)
		{
			// constructing the scroll timer
			scrollTimer = new Timer(200, new TableActionListener(pos, "client", table));

			// the timer would fire only once
			scrollTimer.setRepeats(false);
			scrollTimer.start();
		}
		else if (scrollTimer.isRunning())
		{
			TableActionListener.handlerCount = pos;
			scrollTimer.restart();
		}
		else
		{
			TableActionListener.handlerCount = pos;
			scrollTimer.start();
		}

	}

	/**
	 * 处理用户界面动作的函数：<br>
	 * 包括按业务员、供货商和日期的过滤操作。
	 */
	public void actionPerformed(ActionEvent e)
	{
		// first,we need to get the name of the source button
		String buttonName = null;
		javax.swing.JLabel labelgather = null;
		// Child 1 is the filter panel; indices 1, 3, 5 and 7 are the staff combo, supplier combo,
		// from field and to field in buildFilterPanel's add order.
		javax.swing.JPanel paymentPane = (javax.swing.JPanel) this.getComponent(1);
		String _staff_S = (String) ((javax.swing.JComboBox) paymentPane.getComponent(1)).getSelectedItem();//业务员
		String _compony_S = (String) ((javax.swing.JComboBox) paymentPane.getComponent(3)).getSelectedItem();//供货商
		String start = ((JTextField) paymentPane.getComponent(5)).getText(); //起始日期
		String end = ((JTextField) paymentPane.getComponent(7)).getText(); //结束日期

		// Buttons and combo boxes both send events here; a failed JButton cast falls back to
		// reading the name from a JComboBox.
		try
		{
			JButton btn = (JButton) e.getSource();
			buttonName = btn.getName();
		}
		catch (Exception ec)
		{
			JComboBox btn = (JComboBox) e.getSource();
			buttonName = btn.getName();
		}

		// 按业务员查询记录
		if (buttonName.equals("业务员"))
		{

			// Choosing a staff entry replaces the whole clause, so only that one filter applies;
			// the dashed entry clears it.
			if (_staff_S.indexOf("------") != -1)
			{
				queryHelper.whereClause = "";
			}
			else
			{
				// ********* 按需修改的地方主要是这里，首先是生成一个查询的where子句 ***************************
				queryHelper.whereClause = " where add_person='" + _staff_S.replace("'", "''") + "'";
			}

		}
		else if (buttonName.equals("供货商"))
		{

			if (_compony_S.indexOf("------") != -1)
			{
				queryHelper.whereClause = "";
			}
			else
			{
				// Single quotes are doubled so the name stays one SQL string literal.
				queryHelper.whereClause = " where company='" + _compony_S.replace("'", "''") + "'";
			}

		}
		else if (buttonName.equals("查找"))
		{
			//将时间细化
			Date toDate; // to 
			// The end day is moved one day forward so records timestamped during the chosen end
			// day still satisfy add_time<= the bound.
			toDate = DbQuery.parseDate(end, "yyyy-MM-dd");
			toDate = DbQuery.addDays(toDate, 1); //此天加一天
			end = DbQuery.formatDate(toDate, "yyyy-MM-dd"); //结束时间（即加一天后）

			// Every condition is appended as " and ...", so the clause is rebuilt from empty on
			// each search.
			queryHelper.whereClause = "";//多条件（业务员，供应商，时间）查询需要置空。
			try
			{
				if (_staff_S.indexOf("------") != -1)
				{
				}
				else
				{
					queryHelper.whereClause += " and add_person='" + _staff_S.replace("'", "''") + "'";
				}

				if (start != null)
				{
					queryHelper.whereClause += " and add_time>='" + start.replace("'", "''") + "'";
				}

				if (end != null)
				{
					queryHelper.whereClause += " and add_time<='" + end.replace("'", "''") + "'";
				}

				if (_compony_S.indexOf("------") != -1)
				{
				}
				else
				{	//供应商的选择
					queryHelper.whereClause += " and company='" + _compony_S.replace("'", "''") + "'";

				}
				// Drops the leading " and" (4 characters): " and add_person='X' and add_time>='S'"
				// becomes " where  add_person='X' and add_time>='S'".
				queryHelper.whereClause = " where " + queryHelper.whereClause.substring(4, queryHelper.whereClause.length());//处理查询条件
				System.out.println(queryHelper.whereClause); //测试一下Where子串

			}
			catch (Exception exception)
			{
				System.out.println(exception.toString());
			}

		}
		else if (buttonName.equals("打印")) //print
		{
			StatusPanel.showInfo("暂未做");
		}

		// reset all
		table.deleteRecord();
		// The recount uses the same prefix and clause as the page queries, and the scroll bar
		// range below is rebuilt from its result.
		queryHelper.computeTotalCount(queryHelper.selectPrefix + queryHelper.whereClause);

		// reset scrollBar's maximum
		scrollBar.setValues(0, 1, 1, queryHelper.totalCount);
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

	/**
	 * 当ScrollPane总体大小由于改变窗口等原因需要改变时，表格的大小也要同步的被改变<br>
	 * 这主要是考虑到记录的条目数随着表格的大小而变化
	 */
	public void componentResized(ComponentEvent e)
	{
		// Child 2 is tablePane, whose first child is the JScrollPane added in the constructor.
		javax.swing.JPanel scrollPanel = (javax.swing.JPanel) this.getComponent(2); // get Scrollpane directly
		JScrollPane scrollPane = (JScrollPane) scrollPanel.getComponent(0);

		// first call the Controler to handle event
		new RecordTableController().resizeAndReload(scrollPane, table);

		// reset the scroll bar's increment
		scrollBar.setBlockIncrement(queryHelper.pageSize);
	}

	public void keyPressed(KeyEvent e)
	{
		// Child 3 is the fourth panel added in the constructor and is passed to the controller's
		// key handlers.
		javax.swing.JPanel statusPanel = (javax.swing.JPanel) this.getComponent(3); // get the bottom panel directly

		int code = e.getKeyCode();
		if (code == KeyEvent.VK_UP || code == KeyEvent.VK_PAGE_UP)
		{
			new RecordTableController().handleUpKey(code, table, statusPanel);
			// The listener is detached while the bar is synced to the new offset, so setValue does
			// not start another debounced reload.
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}
		else if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_PAGE_DOWN)
		{
			new RecordTableController().handleDownKey(code, table, statusPanel);
			scrollBar.removeAdjustmentListener(this);
			scrollBar.setValue(TableActionListener.handlerCount);
			scrollBar.addAdjustmentListener(this);
		}

		// Runs after every key press, including keys other than the four handled above.
		table.deleteRecord();
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}
	
}
