/*
 * Lists user accounts from the userinfo table, edits one account in a form and edits that
 * account's rights as a grid of checkboxes. The table is built during field initialisation, and
 * the constructor then builds the form, the rights grid and the buttons. Clicking a row copies
 * that row's map into the form and ticks each checkbox whose name is among the user's userright
 * rows. A button press reads the form back by component order, validates it, and passes the values
 * and the checkboxes to saveUser or to delete statements. The users list and the table rows share
 * one order, so a selected row index picks the same map from both.
 */
package cc.bralarel.ic.gui.SysMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class UserManagePanel extends JPanel implements ActionListener, ItemListener, MouseListener {
    /**
     * Holds the rights checkboxes plus two unnamed spacer labels; every named child is a
     * JCheckBox, and the loops here cast any named child on that basis.
     */
    JPanel rightsPanel = new JPanel();

    /**
     * Children alternate label and input, so input k sits at index 2k+1; mouseClicked and
     * actionPerformed read inputs by these fixed indexes.
     */
    JPanel userFormPanel = new JPanel();

    /**
     * One HashMap per userinfo row, in the same order as the table rows; createUserTable fills it
     * and mouseClicked and actionPerformed index into it by selected row.
     */
    ArrayList users;

    /**
     * Runs before the constructor body and also assigns users; because users has no initializer of
     * its own, that assignment is kept.
     */
    JTable userTable = this.createUserTable();

    JScrollPane tableScroll;

    /**
     * Column keys in form order; the two "pwd" entries mean the second password field overwrites
     * the first in the map built by actionPerformed.
     */
    String[] fieldKeys;


    /**
     * Children are added empty and filled afterwards; on screen they stack as status line, table,
     * form, rights grid, buttons and a 200-pixel spacer.
     */
    public UserManagePanel() {
        this.setOpaque(false);
        this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        JPanel buttomPanel = new JPanel();
        this.tableScroll = new JScrollPane(this.userTable);
        this.tableScroll.setPreferredSize(new Dimension(800, 200));
        JPanel temPanel = new JPanel();
        temPanel.setPreferredSize(new Dimension(800, 200));
        this.add(new StatusPanel());
        this.add(this.tableScroll);
        this.add(this.userFormPanel);
        this.add(this.rightsPanel);
        this.add(buttomPanel);
        this.add(temPanel);
        this.buildUserForm(this.userFormPanel);
        this.buildRightsPanel(this.rightsPanel);
        this.buildButtons(buttomPanel);
        ComponentStyler.makeTransparent(this);
    }

    public JTable createUserTable() {
        String sqlca = null;
        // A rights string containing "超级用户" loads every account; any other user loads only the row
        // whose name equals their own, with each single quote doubled, so O'Neil is sent as
        // 'O''Neil'.
        if (MainWindow.userRights.indexOf("超级用户") >= 0) {
            sqlca = "select * from userinfo";
        } else {
            sqlca = "select * from userinfo where name='" + String.valueOf(MainWindow.userName).replace("'", "''") + "'";
        }
        this.users = DbQuery.queryList(sqlca);
        Vector columnHeaders = new Vector();
        columnHeaders.add("ID号");
        columnHeaders.add("昵称");
        columnHeaders.add("真实姓名");
        columnHeaders.add("部门");
        columnHeaders.add("电话");
        columnHeaders.add("邮箱");
        Vector rows = new Vector();
        // Each map becomes one six-cell row in header order; a key absent from the map gives a
        // null cell.
        for (int i = 0; i < users.size(); i++) {
            Vector tempv = new Vector();
            HashMap userMap = (HashMap) users.get(i);
            tempv.add(userMap.get("user_id"));
            tempv.add(userMap.get("name"));
            tempv.add(userMap.get("real_name"));
            tempv.add(userMap.get("dept"));
            tempv.add(userMap.get("tel"));
            tempv.add(userMap.get("email"));
            rows.add(tempv);
        }
        JTable usertab = new JTable(new ReadOnlyTableModel(rows, columnHeaders));
        // Row clicks reach mouseClicked, which loads the clicked user into the form.
        usertab.addMouseListener(this);
        return usertab;
    }

    public void buildRightsPanel(JPanel panel) {
        // Display text with padding; optioncontent holds the bare right name at the same index, 32
        // entries each, and the bare name becomes the checkbox name that is stored in userright.
        String[] labelContent = {"库存管理      ", "入库      ", "出库      ", "查询      ", "退货      ",
                "统计管理      ", "公司统计", "客户统计", "销售统计", "矩形图    ",
                "系统管理      ", "添加用户", "权限管理", "导入导出", "其他设置",
                "客户管理      ", "客户列表", "销售管理", "应收        ",
                "供货商管理   ", "供货商    ", "采购管理", "应付        ",
                "业务列表      ", "流水帐    ", "销售列表", "采购列表", "出库列表", "入库列表",
                "其他             ", "进货价   ", "成本价   "};
        String[] optioncontent = {"库存管理", "入库", "出库", "查询", "退货", "统计管理", "公司统计", "客户统计", "销售统计",
                "矩形图", "系统管理", "添加用户", "权限管理", "导入导出", "其他设置", "客户管理", "客户列表", "销售管理", "应收", "供货商管理", "供货商",
                "采购管理", "应付", "业务列表", "流水帐", "销售列表", "采购列表", "出库列表", "入库列表", "其他", "进货价", "成本价"};
        GridBagLayout grid1 = new GridBagLayout();
        GridBagConstraints bons1 = new GridBagConstraints();
        bons1.anchor = GridBagConstraints.WEST;
        panel.setLayout(grid1);
        bons1.gridy = 0;
        bons1.gridx = 0;
        // Unnamed blank label at cell (0,0) that widens the left margin; loops that skip null
        // names ignore it.
        JLabel jl = new JLabel("                                                          ");
        grid1.setConstraints(jl, bons1);
        panel.add(jl);
        // Groups occupy odd columns 1, 3, 5 and up, each starting at row 1.
        int x1 = 1;
        int y1 = 1;
        for (int i = 0; i < labelContent.length; i++) {
            // each group of rights starts a new column
            if (i == 5) {
                // For example index 4 lands at column 1, row 5, and index 5 resets to column 3,
                // row 1.
                y1 = 1;
                x1 = 3;
            } else if (i == 10) {
                y1 = 1;
                x1 = 5;
            } else if (i == 15) {
                y1 = 1;
                x1 = 7;
            } else if (i == 19) {
                y1 = 1;
                x1 = 9;
            } else if (i == 23) {
                y1 = 1;
                x1 = 11;
            } else if (i == 29) {
                y1 = 1;
                x1 = 13;
            }
            // Only indexes 0, 5 and 10 use the WEST anchor; every other checkbox, including the
            // later group heads, uses EAST.
            if (i == 0 || i == 5 || i == 10) {
                bons1.anchor = GridBagConstraints.WEST;
                JCheckBox ra = new JCheckBox(labelContent[i], false);
                ra.setName(optioncontent[i]);
                ra.addItemListener(this);
                bons1.gridx = x1;
                bons1.gridy = y1;
                grid1.setConstraints(ra, bons1);
                panel.add(ra);
            } else {
                bons1.anchor = GridBagConstraints.EAST;
                JCheckBox ra = new JCheckBox(labelContent[i], false);
                ra.setName(optioncontent[i]);
                ra.addItemListener(this);
                bons1.gridx = x1;
                bons1.gridy = y1;
                grid1.setConstraints(ra, bons1);
                panel.add(ra);
            }
            y1++;
        }
        // Trailing spacer reuses the last row and anchor left in bons1 (row 3, EAST after index
        // 31) and sits at column 20.
        bons1.gridx = 20;
        jl = new JLabel("                                                                       ");// 设置权限显示位置
        grid1.setConstraints(jl, bons1);
        panel.add(jl);
    }

    /**
     * Lays out eight label/input pairs, four pairs per row on rows 0 and 2, each pair in columns x
     * and x+1.
     */
    public void buildUserForm(JPanel panel) {
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints bons = new GridBagConstraints();
        String[] fieldNames = {"      级别:", "      昵称:", "      密码:", "      密码:", "      姓名:", "      部门:", "      电话:", "      邮箱:"};
        this.fieldKeys = new String[] {"level", "name", "pwd", "pwd", "real_name", "dept", "tel", "email"};
        panel.setLayout(grid);
        // Level choices; mouseClicked selects the stored level string, so stored values must match
        // these items to show.
        JComboBox jc = new JComboBox();
        jc.setName("level");
        jc.setPreferredSize(new Dimension(110, 25));
        jc.addItem("普通用户");
        jc.addItem("部门经理");
        jc.addItem("超级用户");
        int x = 0;
        int y = 0;
        for (int i = 0; i < fieldNames.length; i++) {
            // The fifth pair wraps to the second form row, putting its label at (0,2) and its
            // input at (1,2).
            if (i == 4) {
                x = 0;
                y = 2;
            }
            JLabel jl = new JLabel(fieldNames[i]);
            bons.gridx = x;
            bons.gridy = y;
            grid.setConstraints(jl, bons);
            panel.add(jl);
            // Both password inputs are named "pwd"; actionPerformed tells them apart only by their
            // order.
            if (i == 2 || i == 3) {
                JTextField txt = new JPasswordField(10);
                txt.setName("pwd");
                bons.gridx = x + 1;
                grid.setConstraints(txt, bons);
                panel.add(txt);
            } else if (i == 0) {
                bons.gridx = x + 1;
                grid.setConstraints(jc, bons);
                panel.add(jc);
            } else {
                JTextField txt = new JTextField(10);
                // All plain text inputs share this name, so actionPerformed maps them to fieldKeys
                // purely by position.
                txt.setName("textfield");
                bons.gridx = x + 1;
                grid.setConstraints(txt, bons);
                panel.add(txt);
            }
            x += 2;
        }
    }

    /**
     * Each button's name is the action key that actionPerformed compares, and its icon is a
     * resource found next to the Images class; butnames and buttext pair by index.
     */
    public void buildButtons(JPanel pannel) {
        pannel.setLayout(new FlowLayout());
        String[] butnames = new String[] {"增加", "删除", "修改"};
        ArrayList buttext = new ArrayList();
        buttext.add("add_o.jpg");
        buttext.add("del_o.jpg");
        buttext.add("updata_o.jpg");
        for (int i = 0; i < butnames.length; i++) {
            ImageIcon addImg = new ImageIcon(Images.class.getResource((String) buttext.get(i)));
            JButton b = new JButton(addImg);
            b.setName(butnames[i]);
            pannel.add(b);
            b.addActionListener(this);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Uses the selected view row as an index into users, which holds because both were filled
        // in the same order.
        HashMap userMap = (HashMap) users.get(this.userTable.getSelectedRow());
        // the form alternates labels and inputs, so the inputs sit at the odd indexes
        ((JComboBox) userFormPanel.getComponent(1)).setSelectedItem(userMap.get("level"));
        ((JTextField) userFormPanel.getComponent(3)).setText((String) userMap.get("name"));
        ((JPasswordField) userFormPanel.getComponent(5)).setText((String) userMap.get("pwd"));
        ((JPasswordField) userFormPanel.getComponent(7)).setText((String) userMap.get("pwd"));
        ((JTextField) userFormPanel.getComponent(9)).setText((String) userMap.get("real_name"));
        ((JTextField) userFormPanel.getComponent(11)).setText((String) userMap.get("dept"));
        ((JTextField) userFormPanel.getComponent(13)).setText((String) userMap.get("tel"));
        ((JTextField) userFormPanel.getComponent(15)).setText((String) userMap.get("email"));
        this.userFormPanel.updateUI();
        Component[] comps = this.rightsPanel.getComponents();
        // Loads the stored right names for this user, with the id appended to the statement
        // unquoted.
        ArrayList rights =
            DbQuery.queryList("select right from userright where user_id=" + (String) userMap.get("user_id"));
        ArrayList rightTypes = new ArrayList();
        for (int i = 0; i < rights.size(); i++) {
            HashMap right = (HashMap) rights.get(i);
            rightTypes.add(right.get("right"));
        }
        // Setting a group head fires itemStateChanged and toggles its members, but heads precede
        // their members in component order, so each member is then set again from its own stored
        // right.
        for (int i = 0; i < comps.length; i++) {
            String subcomName = comps[i].getName();
            if (subcomName != null) {
                int mm = rightTypes.indexOf(subcomName);
                if (mm >= 0) {
                    ((JCheckBox) comps[i]).setSelected(true);
                } else {
                    ((JCheckBox) comps[i]).setSelected(false);
                }
            }
        }
        ((JTextField) userFormPanel.getComponent(3)).setEditable(false);
        this.rightsPanel.updateUI();
    }

    /**
     * The remaining MouseListener callbacks do nothing; only clicks load a user.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Writes one user and replaces that user's rights; user_id "0000" takes the insert path, any
     * other id the update path, and both then re-run the "添加用户" action on a new MainWindow.
     */
    public void saveUser(HashMap userMap, Component[] components, String user_id) {
        ArrayList ca = new ArrayList();
        SqlBuilderUtil sb = new SqlBuilderUtil();
        String sql = null;
        // "0000" marks a new user
        if (user_id.equals("0000")) {
            // Gets the new id from the database's nextval for userinfo.user_id and stores it in
            // the map, so the insert and the rights rows use the same id.
            HashMap m = DbQuery.queryRow("select limit 0 1 nextval('userinfo', 'user_id') as user_id from nouse");
            user_id = (String) m.get("user_id");
            userMap.put("user_id", user_id);
            sql = sb.buildInsertSql(userMap, "userinfo");
            ca.add(sql);
            // Each ticked checkbox yields one userright row holding a fresh right_id, the user id
            // and the checkbox name.
            for (int i = 0; i < components.length; i++) {
                String subcomName = components[i].getName();
                if (subcomName != null) {
                    boolean isSelected = ((JCheckBox) components[i]).isSelected();
                    if (isSelected) {
                        String rightId = SqlBuilderUtil.nextId("userright", "right_id");
                        sql = "insert into userright values(" + rightId + "," + user_id + ",'" + subcomName + "')";
                        ca.add(sql);
                    }
                }
            }
            // Sends the user insert and all rights inserts together as one batch.
            sb.executeBatch(ca);
            StatusPanel.showInfo("已完成操作!");
            MainWindow mw = new MainWindow();
            // A bare button named "添加用户" serves as the event source, imitating a click on that
            // menu entry.
            JButton rab = new JButton();
            rab.setName("添加用户");
            mw.actionPerformed(new ActionEvent(rab, 0, ""));
        } else {
            sql = sb.buildUpdateSql(userMap, "userinfo", "user_id");
            DbQuery.queryRow(sql);
            ca.add(sql);
            // Deleting every existing right before the inserts makes the saved set exactly the
            // ticked boxes, so the delete must stay ahead of them in the batch.
            ca.add("delete from userright where user_id = " + user_id);
            for (int i = 0; i < components.length; i++) {
                String subcomName = components[i].getName();
                if (subcomName != null) {
                    boolean isSelected = ((JCheckBox) components[i]).isSelected();
                    if (isSelected) {
                        String rightId = SqlBuilderUtil.nextId("userright", "right_id");
                        sql = "insert into userright values(" + rightId + "," + user_id + ",'" + subcomName + "')";
                        ca.add(sql);
                    }
                }
            }
            sb.executeBatch(ca);
            StatusPanel.showInfo("已完成操作!");
            MainWindow mw = new MainWindow();
            JButton rab = new JButton();
            rab.setName("添加用户");
            mw.actionPerformed(new ActionEvent(rab, 0, ""));
        }
    }

    /**
     * Checks in order that the name is non-empty, the two passwords match and no userinfo row has
     * the name, and reports only the first failure; an empty name returns false without any query.
     */
    public boolean validateNewUser(String pwd1, String pwd2, String name) {
        boolean result = false;
        if (name.length() > 0) {
            // Shows the waiting message first; any later failure replaces it with its own message.
            StatusPanel.showError("正在处理,请稍等!");
            if (pwd1.equals(pwd2)) {
                HashMap um = DbQuery.queryRow("select name from userinfo where name='" + name.replace("'", "''") + "'");
                // A null name in the returned row is taken as no existing user.
                if (um.get("name") == null) {
                    result = true;
                } else {
                    StatusPanel.showError("此昵称已存在,请重新输入新的昵称!");
                }
            } else {
                StatusPanel.showError("密码必须相同,请输入正确的密码!");
            }
        } else {
            StatusPanel.showError("昵称不能为空!");
        }
        return result;
    }

    /**
     * Only compares the passwords, so two empty fields pass.
     */
    public boolean checkPassword(String pwd1, String pwd2) {
        boolean result = false;
        if (pwd1.equals(pwd2)) {
            StatusPanel.showError("正在处理,请稍等!");
            result = true;
        } else {
            StatusPanel.showError("密码必须相同,请输入正确的密码!");
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String btnName = ((JButton) e.getSource()).getName();
        HashMap userMap = new HashMap();
        Component[] components = this.userFormPanel.getComponents();
        // Inputs at indexes 3, 5 and 7 are the nickname and the two password fields.
        String pwd1 = ((JTextField) this.userFormPanel.getComponent(5)).getText();
        String pwd2 = ((JTextField) this.userFormPanel.getComponent(7)).getText();
        String name = ((JTextField) this.userFormPanel.getComponent(3)).getText();
        // Each named input consumes the next key, giving level, name, pwd, pwd, real_name, dept,
        // tel and email in that order.
        int mFeld = 0;
        for (int i = 0; i < components.length; i++) {
            String componentName = components[i].getName();
            if (componentName != null) {
                if (componentName.equals("level")) {
                    userMap.put(this.fieldKeys[mFeld], ((JComboBox) components[i]).getSelectedItem());
                    mFeld++;
                }
                // Plain if rather than else if is harmless because a component has one name.
                if (componentName.equals("pwd")) {
                    userMap.put(this.fieldKeys[mFeld], ((JPasswordField) components[i]).getText());
                    mFeld++;
                } else if (componentName.equals("textfield")) {
                    userMap.put(this.fieldKeys[mFeld], ((JTextField) components[i]).getText());
                    mFeld++;
                }
            }
        }
        Component[] comp = this.rightsPanel.getComponents();
        // Adds use the sentinel id "0000", which saveUser turns into a new database id.
        if (btnName.equals("增加")) {
            boolean valStat = this.validateNewUser(pwd1, pwd2, name);
            if (valStat) {
                this.saveUser(userMap, comp, "0000");
            }
        } else if (btnName.equals("修改")) {
            boolean cpStat = false;
            cpStat = this.checkPassword(pwd1, pwd2);
            if (cpStat) {
                // Nothing is saved without a selected row, and the id comes from the users map
                // rather than from the form.
                int ms = this.userTable.getSelectedRow();
                if (ms != -1) {
                    HashMap user = (HashMap) this.users.get(ms);
                    String user_id = (String) user.get("user_id");
                    userMap.put("user_id", user_id);
                    this.saveUser(userMap, comp, user_id);
                }
            }
            // The menu is refreshed after every modify press, whether or not a save happened.
            new MainWindow().refreshMenu();
        } else if (btnName.equals("删除")) {
            int rows = this.userTable.getSelectedRow();
            if (rows != -1) {
                // The id comes from the first table column, and the user row and rights rows are
                // removed by two separate updates.
                String user_id = (String) this.userTable.getValueAt(rows, 0);
                String sql1 = "delete from userinfo where user_id=" + user_id;
                String sql2 = "delete from userright where user_id=" + user_id;
                SqlBuilderUtil sb = new SqlBuilderUtil();
                sb.runUpdate(sql1);
                sb.runUpdate(sql2);
                new MainWindow().refreshCenter();
            }
        }
    }

    /**
     * Matches the changed checkbox by its padded label, so the strings compared here must equal
     * labelContent exactly, padding included.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        String peo = ((JCheckBox) e.getSource()).getLabel();
        // Members are set to the head's new state; a member's own event matches no head label, so
        // the cascade stops after one level.
        boolean k = ((JCheckBox) e.getSource()).isSelected();
        // Named children are all checkboxes; the spacer labels are skipped by the null-name test.
        Component[] comp = this.rightsPanel.getComponents();
        // a group checkbox toggles all rights of its group
        if (peo.equals("库存管理      ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    // Group heads are matched by label, but their members are listed here by hand
                    // rather than by grid position, so a right added to buildRightsPanel must also
                    // be added to its head's list.
                    if (peo1.equals("入库      ") || peo1.equals("出库      ") || peo1.equals("查询      ")
                            || peo1.equals("退货      ")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("统计管理      ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("公司统计") || peo1.equals("销售统计") || peo1.equals("客户统计")
                            || peo1.equals("矩形图    ")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("系统管理      ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("添加用户") || peo1.equals("权限管理") || peo1.equals("导入导出") || peo1.equals("其他设置")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("客户管理      ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("客户列表") || peo1.equals("销售管理") || peo1.equals("应收        ")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("供货商管理   ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("供货商    ") || peo1.equals("采购管理") || peo1.equals("应付        ")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("业务列表      ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("流水帐    ") || peo1.equals("销售列表") || peo1.equals("采购列表")
                            || peo1.equals("出库列表") || peo1.equals("入库列表")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        } else if (peo.equals("其他             ")) {
            for (int i = 0; i < comp.length; i++) {
                if (comp[i].getName() != null) {
                    String peo1 = ((JCheckBox) comp[i]).getLabel();
                    if (peo1.equals("进货价   ") || peo1.equals("成本价   ")) {
                        if (k) {
                            ((JCheckBox) comp[i]).setSelected(true);
                        } else {
                            ((JCheckBox) comp[i]).setSelected(false);
                        }
                    }
                }
            }
        }
    }

}
