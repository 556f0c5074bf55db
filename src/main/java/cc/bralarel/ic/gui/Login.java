/*
 * Shows an undecorated login window where the user picks a department, then a name from that
 * department, and types a password. main first runs checkLicense, then opens either this window or
 * a RegisterFrame. Picking a department reloads the name list through queryRows. A successful
 * login disposes the window and opens MainWindow for the chosen name. queryRows borrows a pooled
 * connection from ConnPoolIC for each query and returns the rows as maps keyed by lowercase column
 * label.
 */
package cc.bralarel.ic.gui;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.base.conn.ConnPoolIC;
import cc.bralarel.ic.gui.Other.ExitOnCloseListener;
import cc.bralarel.ic.util.CodeGenerator;
import cc.bralarel.ic.util.DataType;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.DesCipher;
import cc.bralarel.ic.util.SecretKeyLoader;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class Login implements ActionListener {

	JComboBox nameBox; // 操作员下拉框

	JPasswordField passwordField; //操作员密码

	JLabel statusLabel; // 错误信息

	JPanel formPanel; // 输入操作员信息面板

	JButton loginButton; // 登陆按钮

	JButton cancelButton; // 取消按钮

	JComboBox deptBox; // 部门下拉框
	
	
	final JFrame frame = new JFrame("青松IC系统"); // 系统登陆窗口

	public Login() {

		 
		
		// Runs before the department box is built, because buildDeptVector needs these rows.
		ArrayList deptList = loadDepartments(); // 取得部门

		// 构建组件标签
		// 姓名标签
		JLabel deptLabel = new JLabel("                                   姓名:");
		// The captions do not follow the variable names: deptLabel holds the name caption,
		// personLabel the password caption and passwordLabel the department caption. The grid rows
		// below place each one by its caption.
		deptLabel.setFont(new Font("", Font.PLAIN, 12));
		// 密码标签
		JLabel personLabel = new JLabel("                                   密码:");
		personLabel.setFont(new Font("", Font.PLAIN, 12));
		// 部门标签
		JLabel passwordLabel = new JLabel("                                   部门:");
		passwordLabel.setFont(new Font("", Font.PLAIN, 12));
		
		// 构建下拉框
		// 部门下拉框
		deptBox = new JComboBox(buildDeptVector(deptList));
		// The first item is blank, so no department is selected at start and the name box stays
		// empty until one is picked.
		deptBox.setFont(new Font("", Font.PLAIN, 12));
		deptBox.setBackground(new Color(62,176,255));
		
		JTextField deptText = (JTextField) deptBox.getEditor().getEditorComponent();
		
		deptBox.setPreferredSize(new Dimension(132, 25));
		
		
		
		// 姓名下拉框
		nameBox = new JComboBox();
		nameBox.setFont(new Font("", Font.PLAIN, 12));
		JTextField nameText = (JTextField) nameBox.getEditor().getEditorComponent();
		nameBox.setBackground(new Color(62,176,255));
		
		nameBox.setPreferredSize(new Dimension(132, 25));
		
		// 密码输入框
		passwordField = new JPasswordField(12);
		
		passwordField.setFont(new Font("", Font.PLAIN, 12));
		
		passwordField.setOpaque(false);
		
		
		// Enter in the password field calls actionPerformed with loginButton as source, so it
		// takes the same path as a click.
		passwordField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER)
					actionPerformed(new ActionEvent(loginButton, 0, ""));
			}
		});
		
		formPanel = new JPanel();

		// 构造按钮
		// 登录按钮
		ImageIcon enterIcon = new ImageIcon(Images.class.getResource("enter_o.jpg"));
		loginButton = new JButton(enterIcon);
		loginButton.setPreferredSize(new Dimension(60, 30));
		
		ImageIcon cancelIcon = new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
		// 取消按钮
		cancelButton = new JButton(cancelIcon);
		cancelButton.setPreferredSize(new Dimension(60, 30));
		
		// 错误提示标签
		statusLabel = new JLabel("   ");
		statusLabel.setForeground(Color.yellow);
		
		
		 ImageIcon  background = new ImageIcon(Images.class.getResource("login.png"));
		 JLabel bg = new  JLabel(background);
		 

		GridBagLayout formGridBag = new GridBagLayout();
		GridBagConstraints formConstraints = new GridBagConstraints();

		// The background image label bg is the container. formPanel holds the captions, boxes and
		// status label in a GridBagLayout, and p3 lays the buttons out side by side with
		// FlowLayout.
		bg.setLayout(new FlowLayout());
		bg.add(formPanel);
		formPanel.setLayout(formGridBag);
		
		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout());
		bg.add(p3);

		// 构造登录框背景图片
		background.getImage();
		bg.getGraphics();

	

		
		frame.getContentPane().add(bg);

		frame.addWindowListener(new ExitOnCloseListener());

		formConstraints.anchor = GridBagConstraints.WEST;


		// 空标签
		JLabel space = new JLabel("                                         ");
		
		space.setOpaque(false);
		// Grid rows run top to bottom: spacers in rows 0 to 2, the status label in row 3, then
		// department, name and password in rows 4 to 6.
		formConstraints.gridx = 2;
		formConstraints.gridy = 0;
		formGridBag.setConstraints(space, formConstraints);
		formPanel.add(space);

		// 空标签
		formConstraints.anchor = GridBagConstraints.WEST;
		JLabel space2 = new JLabel("   ");
		space2.setOpaque(false);
		formConstraints.gridx = 0;
		formConstraints.gridy = 1;
		formGridBag.setConstraints(space2, formConstraints);
		formPanel.add(space2);

		// 空标签
		formConstraints.anchor = GridBagConstraints.WEST;
		JLabel space3 = new JLabel("   ");
		space3.setOpaque(false);
		formConstraints.gridx = 0;
		formConstraints.gridy = 2;
		formGridBag.setConstraints(space3, formConstraints);
		formPanel.add(space3);

		//错误提示标签
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 1;
		formConstraints.gridy = 3;
		formGridBag.setConstraints(statusLabel, formConstraints);
		formPanel.add(statusLabel);

		//部门标签
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 0;
		formConstraints.gridy = 4;
		formGridBag.setConstraints(passwordLabel, formConstraints);
		formPanel.add(passwordLabel);

		//部门下拉框
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 1;
		formConstraints.gridy = 4;
		formGridBag.setConstraints(deptBox, formConstraints);
		formPanel.add(deptBox);
		
		
		//操作员标签
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 0;
		formConstraints.gridy = 5;
		formGridBag.setConstraints(deptLabel, formConstraints);
		formPanel.add(deptLabel);
		
		//操作员下拉列表
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 1;
		formConstraints.gridy = 5;
		formGridBag.setConstraints(nameBox, formConstraints);
		formPanel.add(nameBox);

		//密码标签
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 0;
		formConstraints.gridy = 6;
		formGridBag.setConstraints(personLabel, formConstraints);
		formPanel.add(personLabel);
		
		//密码输入框
		formConstraints.anchor = GridBagConstraints.WEST;
		formConstraints.gridx = 1;
		formConstraints.gridy = 6;
		formGridBag.setConstraints(passwordField, formConstraints);
		formPanel.add(passwordField);

		//登录按钮
		formConstraints.gridx = 0;
		formConstraints.gridy = 7;
		formGridBag.setConstraints(loginButton, formConstraints);
		p3.add(loginButton);
		
		loginButton.setOpaque(false);

		//取消按钮
		formConstraints.gridx = 1;
		formConstraints.gridy = 7;
		formGridBag.setConstraints(cancelButton, formConstraints);
		p3.add(cancelButton);
		
		cancelButton.setOpaque(false);
		
		p3.add(new JLabel("       "));

		ImageIcon frameIcon = new ImageIcon(Images.class.getResource("logo.png"));
		frame.setIconImage(frameIcon.getImage());
		// 设置面板透明
		
		formPanel.setOpaque(false);
		p3.setOpaque(false);
	
		

		// 为部门下拉列表,登录按钮和取消按钮加监听器
		deptBox.addActionListener(this);
		// The listeners are added after deptBox is filled, so building the list sends no name
		// query.
		loginButton.addActionListener(this);
		cancelButton.addActionListener(this);

		frame.setResizable(false);
		frame.validate();
		nameBox.requestFocus();
		nameBox.grabFocus();
		frame.setLocation(300, 300);
		// setUndecorated must be called before the frame first becomes displayable, otherwise
		// Swing throws IllegalComponentStateException; here it precedes setVisible.
		frame.setUndecorated(true);
		// With no title bar, the window is moved by dragging. point holds where the press landed
		// inside the frame.
		final Point point = new Point();
		frame.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				
				point.x = e.getX();
				point.y = e.getY();
				
			}

		});
		frame.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				// Event coordinates are relative to the frame, so each drag moves it by the
				// pointer's offset from the press point. Pressed at (10,10) and dragged to
				// (15,12), the frame moves 5 right and 2 down.
				Point p = frame.getLocation();
				frame.setLocation(p.x + e.getX() - point.x, p.y + e.getY()
						- point.y);
			}

		});

		frame.setVisible(true);
		frame.setSize(305, 200);
	}

	/**
	 * 从数据库加载部门
	 */
	public ArrayList loadDepartments() {
		// 查询所有部门
		ArrayList departmentList = DbQuery.queryList("select DISTINCT dept from userinfo");
		return departmentList;
	}

	/*
	 * 填充姓名下拉列表
	 */
	public void fillNameBox(ArrayList nameList) {
		// Old names are cleared first, so switching department replaces the list. Each element
		// must be a HashMap with a "name" entry, which queryRows produces from userinfo columns.
		this.nameBox.removeAllItems();
		for (int i = 0; i < nameList.size(); i++) {
			this.nameBox.addItem((String) (((HashMap) nameList.get(i)).get("name")));
		}
	}

	/*
	 * 设置部门下拉列表内容
	 */
	public Vector buildDeptVector(ArrayList depList) {
		// Each element must be a HashMap with a "dept" entry. The vector gets a leading blank
		// item, then one item per department.
		Vector depVector = new Vector();
		depVector.add("");
		for (int i = 0; i < depList.size(); i++) {
			depVector.add((String) (((HashMap) depList.get(i)).get("dept")));
		}
		return depVector;
	}

	public static void main(String[] args) {

	
	
		// Chooses the window once at startup: a matching license code or a remaining login count
		// opens Login; otherwise RegisterFrame opens.
		if (checkLicense()) {
			new Login();
		} else {
			new RegisterFrame();
		}

	}

	/**
	 * 版权验证,如果有license,验证license是否有效,无,则验证登录次数
	 */

	public static boolean checkLicense() {
		// Returns true when the code generated from the company and tel values equals the stored
		// hashcode. Otherwise it falls back to a counter kept encrypted in the 'loginnumber' row.
		// If the counter decrypts to 3, the encrypted 2 is written back and true returned; at 0 or
		// below nothing is written and false is returned.
		boolean result = false;
		// 查找数据库中hashcode
		HashMap curr = DbQuery.queryRow("select * from other where name='hashcode'");

		// 根据company和tel生成hashcode
		ArrayList company_person = DbQuery
				.queryList("select * from other where name='company' or name='tel'");
		String com_pers = "";
		// The values are joined in the order the query returns them, with no separator.
		for (int i = 0; i < company_person.size(); i++) {
			com_pers += (String) ((HashMap) company_person.get(i)).get("value");
		}

		String tempHashCode = CodeGenerator.generateCode(com_pers);
		// 对比
		String oldHashCode = (String) curr.get("value");
		if (tempHashCode.equals(oldHashCode)) {
			result = true;
		} else {
			HashMap log = DbQuery.queryRow("select * from other where name='loginnumber'");
			try {
				DesCipher cipher = new DesCipher(SecretKeyLoader.loadSecretKey());
				int number = Integer.parseInt(cipher
						.decrypt((String) (log.get("value"))));
				if (number > 0) {

					String sql = "update other set value='"
							+ cipher.encrypt(String.valueOf(number - 1))
							+ "' where name='loginnumber'";
					new SqlBuilderUtil().runUpdate(sql);
					result = true;
				}

			} catch (Exception e) {
				// Any failure to read, decrypt, parse or update the counter is printed and leaves
				// the result false.
				System.out.println(e.toString());
			}
		}

		return result;

	}

	/**
	 * 捕捉登陆窗口上发生的动作
	 */
	public void actionPerformed(ActionEvent evt) {

		Object source = evt.getSource();

		if (source == (Object) this.cancelButton) {
			System.exit(0);
		}

		else if (source == (Object) this.loginButton) {
			login();
		}

		else if (source == (Object) this.deptBox) {
			// Fires on each selection. Choosing the blank first item binds an empty string as the
			// dept parameter.
			String dep = (String) deptBox.getSelectedItem();
			ArrayList resultDep = queryRows("select * from userinfo where dept=?",
					new String[] { dep });
			fillNameBox(resultDep);
		}

	}

	public void login() {

		// Both values are bound as parameters; the name is whatever the name box currently shows.
		ArrayList users = queryRows(
				"select * from userinfo where pwd=? and name=?",
				new String[] { passwordField.getText(),
						(String) this.nameBox.getSelectedItem() });

		// Any matching row counts as success.
		if (users.size() > 0) {
			
			// 加载数据类型部分
			DataType dataType = new DataType();
			// 初始化系统部分

			frame.dispose();

			MainWindow mw = new MainWindow();
			mw.setUserName((String) this.nameBox.getSelectedItem());
			mw.initialize();

		} else {
			// On failure the window stays open and this message shows in the status label.
			this.statusLabel.setText("密码不正确,请重新输入!");
		}
	}

	// 以参数方式执行查询,返回各行(列名小写为键)
	public static ArrayList queryRows(String sql, String[] params) {
		// Each call builds a ConnPoolIC, which reuses the shared static pool unless it is empty.
		// Parameters bind 1-based in array order. Every column is read as a string under its
		// lowercase label, so "Name" becomes "name".
		ArrayList rows = new ArrayList();
		ConnPoolIC pool = new ConnPoolIC();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = pool.getConnection();
			ps = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					row.put(md.getColumnLabel(c).toLowerCase(), rs.getString(c));
				}
				rows.add(row);
			}
			// On an exception, the rows read so far are returned. If no connection was available,
			// prepareStatement on null throws and the list comes back empty.
			rs.close();
		} catch (Exception e) {
			pool.logError(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					pool.logError(e);
				}
			}
			// The connection always goes back to the pool here, so a failed query does not leave
			// it marked "using".
			if (conn != null) {
				pool.releaseConnection(conn);
			}
		}
		return rows;
	}

}
