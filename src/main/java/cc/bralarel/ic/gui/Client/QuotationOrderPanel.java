package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.ItemTableModel;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.PrintConfirmDialog;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;
import cc.bralarel.ic.util.TableColumnWidths;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

public final class QuotationOrderPanel extends JPanel implements ActionListener, KeyListener, ItemListener, MouseListener, ComponentListener, AdjustmentListener {

    String currentQuery;

    Vector recordRows = new Vector();

    Vector itemRows = new Vector();

    Timer scrollTimer = null;

    static JComboBox clientBox = null;

    JComboBox comboBox = new JComboBox();

    RecordTableController tableController = new RecordTableController();

    JScrollBar recordScrollBar;

    static JTable itemTable;

    JTableIC recordTable;

    String addPersonFilter = "";

    String salePersonFilter = "";

    String clientWhereClause = "";


    /**
     * This moves str to the front of the shared static clientBox.
     */
    public QuotationOrderPanel(String str) {
        clientBox.getComponents();
        clientBox.addItem(str);
        boolean flag = true;
        int i1 = 0;
        do {
            if (!flag) {
                break;
            }
            // The new entry is appended, then head items are moved to the end one at a time until
            // the head equals str. For example, [a,b,c] becomes [a,b,c,str] and finally
            // [str,a,b,c], with the other items keeping their order. If str was already present,
            // the loop stops at the earlier copy and the appended duplicate stays.
            String s = (String) clientBox.getItemAt(0);
            if (s.equals(str)) {
                flag = false;
            } else {
                clientBox.addItem(s);
                clientBox.removeItemAt(0);
            }
            i1++;
        } while (true);
        clientBox.updateUI();
    }

    public QuotationOrderPanel() {
        // Static paging state is shared with RecordTableController and TableActionListener. It is
        // reset and pointed at the quotation table here, before initBottomTable reads totalCount
        // for the scroll bar range.
        TableActionListener.handlerCount = 0;
        RecordTableController.selectPrefix = "";
        RecordTableController.tableName = "quotation";
        tableController.computeTotalCount("");
        RecordTableController.whereClause = "";
        // Users whose rights string lacks this marker only see rows where they are add_person
        // (clients, quotation details) or sale_person (quotation searches). For other users all
        // three filters stay empty.
        if (MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") == -1) {
            addPersonFilter = (new StringBuffer()).append(" and add_person='").append(escapeSql(MainWindow.userName)).append("'").toString();
            salePersonFilter = (new StringBuffer()).append(" and sale_person='").append(escapeSql(MainWindow.userName)).append("'").toString();
            clientWhereClause = (new StringBuffer()).append(" where add_person='").append(escapeSql(MainWindow.userName)).append("'").toString();
        }
        itemTable = new JTable(new ItemTableModel(itemRows, tableController.stockColumnsAll()));
        TableColumnWidths.setColumnWidths(tableController.stockColumnsAll(), itemTable);
        itemTable.addMouseListener(this);
        itemTable.getTableHeader().setReorderingAllowed(false);
        itemTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                int i1 = keyevent.getKeyCode();
                // Recalculation is skipped for arrow keys (37–40), Enter (10), Tab (9), and codes
                // 46, 110 and 128.
                if (i1 != 40 && i1 != 39 && i1 != 38 && i1 != 37 && i1 != 110 && i1 != 46 && i1 != 10 && i1 != 9 && i1 != 128)
                    recalcEditingTotals();
            }

        });
        JScrollPane jscrollpane = new JScrollPane(itemTable);
        JPanel jpanel1 = new JPanel();
        JPanel jpanel2 = new JPanel();
        jpanel2.setMinimumSize(new Dimension(800, 180));
        JPanel jpanel3 = new JPanel();
        JPanel jpanel4 = new JPanel();
        initBottomTable(jpanel4);
        // Components are added in a fixed order, and other methods find them by index: 0
        // StatusPanel, 1 search bar, 2 item table scroll pane, 3 record table panel, 4 footer
        // fields, 5 action buttons, 6 spacer label. Reordering these adds breaks every
        // getComponent(n) lookup. BoxLayout axis 3 is PAGE_AXIS, so they stack vertically.
        setLayout(new BoxLayout(this, 3));
        add(new StatusPanel());
        add(jpanel1);
        add(jscrollpane);
        add(jpanel4);
        add(jpanel2);
        add(jpanel3);
        add(new javax.swing.JLabel("                                                     "));
        buildSearchBar(jpanel1);
        buildFooterFields(jpanel2);
        buildActionButtons(jpanel3);
        ComponentStyler.makeTransparent(this);
    }

    public void triggerSearch() {
        // A throwaway button carrying the fuzzy-search name sends actionPerformed down the fuzzy
        // branch.
        JButton jbutton = new JButton();
        jbutton.setName("\u6A21\u7CCA\u67E5\u627E");
        actionPerformed(new ActionEvent(jbutton, 0, ""));
    }

    public void initBottomTable(JPanel jpanel1) {
        recordScrollBar = new JScrollBar();
        recordScrollBar.setValues(0, 1, 1, RecordTableController.totalCount);
        recordScrollBar.addAdjustmentListener(this);
        recordScrollBar.setUnitIncrement(RecordTableController.pageSize);
        recordTable = new JTableIC(tableController.invoiceColumnsCn(), recordRows, new JPanel(), recordScrollBar);
        recordTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent mouseevent) {
                itemTable.setFocusable(false);
                recordTable.setFocusable(true);
                showSelectedDetails();
            }

        });
        recordTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                itemTable.setFocusable(false);
                recordTable.setFocusable(true);
                // Rows are cleared before the key is handled so the item table never shows the
                // previous record's lines alongside the new ones.
                ItemTableModel.rows.clear();
                handleRecordKey(keyevent);
            }

        });
        JScrollPane jscrollpane = new JScrollPane(recordTable);
        jscrollpane.addComponentListener(this);
        jscrollpane.setPreferredSize(new Dimension(300, 200));
        // 21 is VERTICAL_SCROLLBAR_NEVER. Paging is done by recordScrollBar, placed East, not by
        // the pane's own bar.
        jscrollpane.setVerticalScrollBarPolicy(21);
        jpanel1.setLayout(new BorderLayout());
        jpanel1.add(jscrollpane, "Center");
        jpanel1.add(recordScrollBar, "East");
    }

    public void showSelectedDetails() {
        ItemTableModel.rows.clear();
        int i1 = recordTable.getSelectedRow();
        // This expects column 0 to hold the document-type label and column 1 the document id. A
        // type matching neither label leaves the query empty.
        String s = (String) recordTable.getValueAt(i1, 1);
        String s1 = (String) recordTable.getValueAt(i1, 0);
        String s2 = "";
        if (s1 != null) {
            // Quotation details are limited to the current user through addPersonFilter. Order
            // details have no such filter.
            if (s1.equals("\u62A5\u4EF7\u5355"))
                s2 = (new StringBuffer()).append("select * from quotation_detail where quotation_id='").append(escapeSql(s)).append("'").append(addPersonFilter).toString();
            else if (s1.equals("\u8BA2\u5355"))
                s2 = (new StringBuffer()).append("select * from orders_detail where orders_id='").append(escapeSql(s)).append("'").toString();
            loadDetailRows("\u4E0B\u8FB9\u8868\u683C", s2);
            recalcTotals();
        }
    }

    public void recalcTotals() {
        JPanel jpanel = (JPanel) getComponent(4);
        float f1 = 0.0F;
        String s = (String) ((JComboBox) jpanel.getComponent(3)).getSelectedItem();
        // The dashed placeholder means no rate, which is 0. Any other entry must parse as a float,
        // or Float.parseFloat throws.
        if (!s.equals("-----------------"))
            f1 = Float.parseFloat(s);
        int i1 = itemTable.getRowCount();
        float f2 = 0.0F;
        for (int j1 = 0; j1 < i1; j1++) {
            String s1 = (String) itemTable.getValueAt(j1, 2);
            String s2 = (String) itemTable.getValueAt(j1, 3);
            int k1 = 0;
            float f4 = 0.0F;
            float f5 = 0.0F;
            try {
                k1 = Integer.parseInt(s1);
                float f3 = Float.parseFloat(s2);
                f5 = (float) k1 * f3;
                // The line total is quantity × price, less the tax rate share. For example, 10 ×
                // 2.5 = 25, and at rate 0.17 the line is 25 − 4.25 = 20.75. Rows whose quantity or
                // price does not parse get 0 and add nothing.
                f4 = f5 - f5 * f1;
            } catch (Exception exception) {
            }
            itemTable.setValueAt(String.valueOf(f4), j1, 4);
            f2 += f4;
        }
        
        ((JTextField) jpanel.getComponent(1)).setText(String.valueOf(f2));
    }

    public void handleRecordKey(KeyEvent keyevent) {
        JPanel jpanel = (JPanel) getComponent(4);
        int i1 = keyevent.getKeyCode();
        if (i1 == 38 || i1 == 33) {
            new RecordTableController().handleUpKey(i1, recordTable, jpanel);
            // The listener is detached while the bar is synced to the new offset. Otherwise
            // setValue would fire adjustmentValueChanged and schedule a second reload.
            recordScrollBar.removeAdjustmentListener(this);
            recordScrollBar.setValue(TableActionListener.handlerCount);
            recordScrollBar.addAdjustmentListener(this);
        } else if (i1 == 40 || i1 == 34) {
            new RecordTableController().handleDownKey(i1, recordTable, jpanel);
            recordScrollBar.removeAdjustmentListener(this);
            recordScrollBar.setValue(TableActionListener.handlerCount);
            recordScrollBar.addAdjustmentListener(this);
        }
        showSelectedDetails();
        recordTable.updateUI();
    }

    public void loadClientBox() {
        String s = (new StringBuffer()).append("select company,client_id from client").append(clientWhereClause).append(" order by add_time desc").toString();
        System.out.println(s);
        ArrayList arraylist = DbQuery.queryList(s);
        Vector newVector = new Vector();
        for (int i1 = 0; i1 < arraylist.size(); i1++) {
            HashMap hashmap = (HashMap) arraylist.get(i1);
            newVector.add((String) hashmap.get("company"));
            // The break comes after the add at index 50, so at most 51 company names are loaded.
            if (i1 == 50)
                break;
        }
        // Build a new combo box with current vector and assign to the static combo reference.
        clientBox = new JComboBox(newVector);
    }

    public void buildSearchBar(JPanel jpanel1) {
        jpanel1.setLayout(new FlowLayout());
        jpanel1.add(new JLabel("\u578B\u53F7:"));
        JTextField jtextfield = new JTextField(6);
        jtextfield.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == 10)
                    triggerSearch();
            }

        });
        jpanel1.add(jtextfield);
        jpanel1.add(new JLabel("   \u5BA2\u6237:"));
        // This replaces the static clientBox with a new instance, so it must run before the box is
        // configured and added below. Because the field is static, the last panel built owns the
        // box that every instance uses.
        loadClientBox();
        clientBox.setPreferredSize(new Dimension(110, 25));
        clientBox.setEditable(true);
        final JTextField editorComponent = (JTextField) clientBox.getEditor().getEditorComponent();
        editorComponent.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                String s = editorComponent.getText();
                int i1 = keyevent.getKeyCode();
                // Arrow keys, Backspace (8) and Enter (10) do not requery. For any other key with
                // non-empty text, the list is rebuilt as the typed text followed by matching
                // companies.
                if (s.length() != 0 && i1 != 40 && i1 != 8 && i1 != 39 && i1 != 10 && i1 != 38 && i1 != 37) {
                    clientBox.setPopupVisible(true);
                    clientBox.removeAllItems();
                    String s1 = (new StringBuffer()).append("select company from client where company like('%").append(escapeSql(s)).append("%')").append(addPersonFilter).toString();
                    ArrayList arraylist = DbQuery.queryList(s1);
                    clientBox.addItem(s);
                    for (int j1 = 0; j1 < arraylist.size(); j1++) {
                        HashMap hashmap = (HashMap) arraylist.get(j1);
                        clientBox.addItem((String) hashmap.get("company"));
                    }
    
                    // The typed text is put back after the items are replaced, so the editor keeps
                    // what the user entered.
                    editorComponent.setText(s);
                }
                // Enter runs a fuzzy search even when the client text is empty.
                if (i1 == 10)
                    triggerSearch();
            }

        });
        jpanel1.add(clientBox);
        ImageIcon imageicon = new ImageIcon(Images.class.getResource("add_o.jpg"));
        JButton jbutton = new JButton(imageicon);
        jbutton.setName("\u52A0");
        jbutton.addActionListener(this);
        jbutton.setFont(new Font("", 8, 8));
        jbutton.setPreferredSize(new Dimension(25, 25));
        jpanel1.add(jbutton);
        jpanel1.add(new JLabel("   \u5355\u636E:"));
        JComboBox jcombobox = new JComboBox();
        jcombobox.addItem("----------");
        jcombobox.addItem("\u62A5\u4EF7\u5355");
        jcombobox.addItem("\u8BA2\u5355");
        jcombobox.addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent actionevent) {
                loadRecordList();
            }

        });
        jpanel1.add(jcombobox);
        ImageIcon imageicon1 = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
        JButton jbutton1 = new JButton(imageicon1);
        jbutton1.setName("\u6A21\u7CCA\u67E5\u627E");
        jbutton1.setPreferredSize(new Dimension(60, 30));
        ImageIcon imageicon2 = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
        JButton jbutton2 = new JButton(imageicon2);
        jbutton2.setName("\u7CBE\u786E\u67E5\u627E");
        jbutton2.setPreferredSize(new Dimension(60, 30));
        jbutton1.addActionListener(this);
        jpanel1.add(jbutton1);
        jbutton2.addActionListener(this);
        jpanel1.add(jbutton2);
    }

    public void loadRecordList() {
        JPanel jpanel = (JPanel) getComponent(1);
        JComboBox jcombobox = (JComboBox) jpanel.getComponent(6);
        String s = (String) jcombobox.getSelectedItem();
        if (s.equals("\u8BA2\u5355")) {
            StatusPanel.showStatus("\u67E5\u770B\u5DF2\u5F80\u8BA2\u5355");
            // The query embeds handlerCount as it stands before the reset below.
            currentQuery = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" orders_id,'\u8BA2\u5355' as tables,tax,total_price,").append("client_name,company,amount_paid,add_time from orders").toString();
        } else if (s.equals("\u62A5\u4EF7\u5355")) {
            StatusPanel.showStatus("\u67E5\u770B\u5DF2\u5F80\u62A5\u4EF7\u5355");
            currentQuery = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" quotation_id,'\u62A5\u4EF7\u5355' as tables,tax,total_price,").append("client_name,company,amount_paid,add_time from quotation").toString();
        }
        // If the placeholder entry is selected, currentQuery keeps its previous value and is
        // re-applied from offset 0.
        TableActionListener.handlerCount = 0;
        RecordTableController.selectPrefix = currentQuery;
        RecordTableController.whereClause = "";
        tableController.computeTotalCount(currentQuery);
        recordScrollBar.setValues(0, 1, 1, RecordTableController.totalCount);
        recordTable.deleteRecord();
    }

    public void buildFooterFields(JPanel jpanel1) {
        jpanel1.setMinimumSize(new Dimension(800, 180));
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        jpanel1.setLayout(gridbaglayout);
        String as[] = {
            "      \u5E94\u6536\u603B\u989D:", "      \u662F\u5426\u542B\u7A0E:", "      \u5DF2\u6536\u91D1\u989D:", "      \u652F\u4ED8\u8D27\u5E01:", "      \u4ED8\u6B3E\u65B9\u5F0F:", "      \u5907\u6CE8:"
        };
        Vector newVector = new Vector();
        newVector.add("\u4EBA\u6C11\u5E01");
        newVector.add("\u7F8E\u5143");
        newVector.add("\u6E2F\u5E01");
        newVector.add("\u53F0\u5E01");
        newVector.add("\u6B27\u5143");
        newVector.add("\u65E5\u5143");
        Vector newVector1 = new Vector();
        newVector1.add("total_price");
        newVector1.add("tax");
        newVector1.add("amount_paid");
        newVector1.add("currency");
        newVector1.add("pay_type");
        newVector1.add("remark");
        int i1 = 0;
        int j1 = 0;
        // Each pass adds a label and then its field, so footer indices are fixed: 1 total_price
        // text, 3 tax combo, 5 amount_paid text, 7 currency combo, 9 pay_type combo, 11 remark
        // text. recalcTotals, recalcEditingTotals, the print action and saveOrder rely on these
        // positions.
        for (int k1 = 0; k1 < as.length; k1++) {
            JLabel jlabel = new JLabel(as[k1]);
            gridbagconstraints.gridx = i1;
            gridbagconstraints.gridy = j1;
            gridbaglayout.setConstraints(jlabel, gridbagconstraints);
            jpanel1.add(jlabel);
            if (k1 == 3) {
                JComboBox jcombobox = new JComboBox(newVector);
                jcombobox.setName((String) newVector1.get(k1));
                jcombobox.setPreferredSize(new Dimension(110, 25));
                gridbagconstraints.gridx = i1 + 1;
                gridbagconstraints.gridy = j1;
                gridbaglayout.setConstraints(jcombobox, gridbagconstraints);
                jpanel1.add(jcombobox);
            } else if (k1 == 1) {
                // 17 is GridBagConstraints.WEST. The constraints object is shared, so every
                // component added after the tax combo is also anchored west.
                gridbagconstraints.anchor = 17;
                ArrayList arraylist = DbQuery.queryList("select * from other where name='tax' order by add_time");
                JComboBox jcombobox2 = new JComboBox();
                jcombobox2.setPreferredSize(new Dimension(110, 20));
                jcombobox2.addItem("-----------------");
                for (int i2 = 0; i2 < arraylist.size(); i2++) {
                    HashMap hashmap2 = (HashMap) arraylist.get(i2);
                    jcombobox2.addItem((String) hashmap2.get("value"));
                }

                jcombobox2.setName((String) newVector1.get(k1));
                jcombobox2.addActionListener(new AbstractAction() {

                    public void actionPerformed(ActionEvent actionevent) {
                        recalcTotals();
                        itemTable.updateUI();
                    }

                });
                gridbagconstraints.gridx = i1 + 1;
                gridbagconstraints.gridy = j1;
                gridbaglayout.setConstraints(jcombobox2, gridbagconstraints);
                jpanel1.add(jcombobox2);
            } else if (k1 == 4) {
                JComboBox jcombobox1 = new JComboBox();
                jcombobox1.addItem("\u73B0\u91D1");
                jcombobox1.addItem("\u94F6\u884C\u5B58\u6B3E");
                jcombobox1.setName((String) newVector1.get(k1));
                jcombobox1.setPreferredSize(new Dimension(110, 25));
                gridbagconstraints.gridx = i1 + 1;
                gridbagconstraints.gridy = j1;
                gridbaglayout.setConstraints(jcombobox1, gridbagconstraints);
                jpanel1.add(jcombobox1);
            } else {
                JTextField jtextfield = new JTextField(10);
                jtextfield.setName((String) newVector1.get(k1));
                jtextfield.setMinimumSize(new Dimension(60, 25));
                gridbagconstraints.gridx = i1 + 1;
                gridbagconstraints.gridy = j1;
                gridbaglayout.setConstraints(jtextfield, gridbagconstraints);
                jpanel1.add(jtextfield);
            }
            // The grid has three label/field pairs per row pair. Items 0–1 go in columns 0/1,
            // items 2–3 in columns 2/3 and items 4–5 in columns 4/5, each on rows 0 and 1. The
            // reset after item 5 is never used.
            j1++;
            if (k1 == 1) {
                i1 = 2;
                j1 = 0;
            }
            if (k1 == 3) {
                i1 = 4;
                j1 = 0;
            }
            if (k1 == 5) {
                i1 = 6;
                j1 = 0;
            }
        }

    }

    public void buildActionButtons(JPanel jpanel1) {
        jpanel1.setLayout(new FlowLayout());
        String as[] = {
            "\u751F\u6210\u62A5\u4EF7\u5355", "\u751F\u6210\u8BA2\u5355", "\u5220\u9664", "\u6253\u5370"
        };
        ArrayList arraylist = new ArrayList();
        arraylist.add("quotation_o.jpg");
        arraylist.add("order_o.jpg");
        arraylist.add("del_o.jpg");
        arraylist.add("print_o.jpg");
        for (int i1 = 0; i1 < as.length; i1++) {
            ImageIcon imageicon = new ImageIcon(Images.class.getResource((String) arraylist.get(i1)));
            JButton jbutton = new JButton(imageicon);
            jbutton.setPreferredSize(new Dimension(60, 30));
            jbutton.setName(as[i1]);
            jpanel1.add(jbutton);
            jbutton.addActionListener(this);
        }

    }

    public void recalcEditingTotals() {
        float f2 = 0.0F;
        JPanel jpanel = (JPanel) getComponent(4);
        JComboBox jcombobox = (JComboBox) jpanel.getComponent(3);
        String s = (String) jcombobox.getSelectedItem();
        if (!s.equals("-----------------"))
            f2 = Float.parseFloat(s);
        JTextField jtextfield = (JTextField) itemTable.getEditorComponent();
        JTextField jtextfield1 = (JTextField) jpanel.getComponent(1);
        int i1 = itemTable.getEditingColumn();
        int j1 = itemTable.getEditingRow();
        int k1 = itemTable.getRowCount();
        float f3 = 0.0F;
        int l1 = 0;
        float f4 = 0.0F;
        for (int i2 = 0; i2 < k1; i2++) {
            String s1 = (String) itemTable.getValueAt(i2, 2);
            String s2 = (String) itemTable.getValueAt(i2, 3);
            String s3 = null;
            // While a cell is being typed in, the model still holds the old value. The edited row
            // therefore reads quantity (column 2) or price (column 3) from the live editor text,
            // and every other row, or every row when neither column is edited, reads from the model.
            if (i1 == 2) {
                if (j1 == i2) {
                    s1 = jtextfield.getText();
                    s2 = (String) itemTable.getValueAt(i2, 3);
                } else {
                    s1 = (String) itemTable.getValueAt(i2, 2);
                    s2 = (String) itemTable.getValueAt(i2, 3);
                }
            } else if (i1 == 3)
                if (j1 == i2) {
                    s2 = jtextfield.getText();
                    s1 = (String) itemTable.getValueAt(i2, 2);
                } else {
                    s2 = (String) itemTable.getValueAt(i2, 3);
                    s1 = (String) itemTable.getValueAt(i2, 2);
                }
            int j2 = 0;
            try {
                j2 = Integer.parseInt(s1);
                // Selection text turns red when a value does not parse. Because the price parse
                // below runs second, its result sets the final colour.
                itemTable.setSelectionForeground(Color.black);
            } catch (Exception exception) {
                itemTable.setSelectionForeground(Color.red);
            }
            float f5 = 0.0F;
            try {
                f5 = Float.parseFloat(s2);
                itemTable.setSelectionForeground(Color.black);
            } catch (Exception exception1) {
                itemTable.setSelectionForeground(Color.red);
            }
            // Each line is rounded to two decimals, and the rounded text is what gets summed, so
            // the total matches the shown line values. For example, 3 × 1.333 = 3.999, which is
            // shown as "4.00" and adds 4.00.
            DecimalFormat decimalformat = new DecimalFormat("#######.00");
            float f6 = (float) j2 * f5;
            float f1 = f6 - f6 * f2;
            itemTable.setValueAt(decimalformat.format(f1), i2, 4);
            f4 += Float.parseFloat(decimalformat.format(f1));
        }

        jtextfield1.setText(String.valueOf(f4));
    }

    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
        int i1 = adjustmentevent.getValue();
        if (i1 < 0)
            i1 = 0;
        // This is a single-shot 200 ms debounce. While the bar is being dragged, each new value
        // restarts the timer, so the reload runs once, 200 ms after the last move. The first value
        // goes to the TableActionListener constructor, and later values go through the static
        // handlerCount.
        if (scrollTimer == null) {
            scrollTimer = new Timer(200, new TableActionListener(i1, "orders", recordTable));
            scrollTimer.setRepeats(false);
            scrollTimer.start();
        } else if (scrollTimer.isRunning()) {
            TableActionListener.handlerCount = i1;
            scrollTimer.restart();
        } else {
            TableActionListener.handlerCount = i1;
            scrollTimer.start();
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // Dispatch goes by component name, so button names must match these strings exactly. Any
        // source that is not a JButton throws ClassCastException.
        JButton jbutton = (JButton) actionevent.getSource();
        String s = jbutton.getName();
        if (s.equals("\u52A0"))
            new AddClientFrame().buildLayout();
        else if (s.equals("\u7CBE\u786E\u67E5\u627E"))
            search("\u7CBE\u786E\u67E5\u627E");
        else if (s.equals("\u6A21\u7CCA\u67E5\u627E"))
            search("\u6A21\u7CCA\u67E5\u627E");
        else if (s.equals("\u751F\u6210\u62A5\u4EF7\u5355"))
            generateDocument("quotation");
        else if (s.equals("\u751F\u6210\u8BA2\u5355"))
            generateDocument("orders");
        else if (s.equals("\u5220\u9664")) {
            // Focusability records which table was used last. mousePressed makes itemTable
            // focusable, and clicks or keys on recordTable do the reverse, so Delete acts on that
            // table.
            if (itemTable.isFocusable() && itemTable.getRowCount() != 0) {
                int ai[] = itemTable.getSelectedRows();
                // Each removal shifts later rows up by one, so the i-th selected index is reduced
                // by i. For example, selected rows [2, 5] remove row 2 and then row 4, which was
                // originally row 5. This relies on getSelectedRows returning ascending indices.
                for (int i1 = 0; i1 < ai.length; i1++)
                    ItemTableModel.rows.remove(ai[i1] - i1);

                recalcTotals();
                itemTable.updateUI();
            } else if (recordTable.isFocusable() && recordTable.getRowCount() != 0) {
                int ai1[] = recordTable.getSelectedRows();
                // Uses the same ascending-index shift as the item table delete above.
                for (int j1 = 0; j1 < ai1.length; j1++)
                    ReadOnlyTableModel.rows.remove(ai1[j1] - j1);

                recordTable.updateUI();
            }
        } else if (s.equals("\u6253\u5370")) {
            JPanel jpanel = (JPanel) getComponent(1);
            JComboBox jcombobox = (JComboBox) jpanel.getComponent(6);
            String s3 = (String) jcombobox.getSelectedItem();
            // Index 3 of the search bar is clientBox, and the client name is taken from its editor
            // text.
            JTextField jtextfield = (JTextField) ((JComboBox) jpanel.getComponent(3)).getEditor().getEditorComponent();
            String s2 = jtextfield.getText();
            // Empty rows are dropped before the document is saved and printed.
            new ItemTableModel().removeEmptyRows(itemTable);
            HashMap hashmap = new HashMap();
            JPanel jpanel1 = (JPanel) getComponent(4);
            JTextField jtextfield1 = (JTextField) jpanel1.getComponent(11);
            String s4 = jtextfield1.getText();
            JTextField jtextfield2 = (JTextField) jpanel1.getComponent(1);
            String s1 = jtextfield2.getText();
            JComboBox jcombobox3 = (JComboBox) jpanel1.getComponent(9);
            hashmap.put("payType", jcombobox3.getSelectedItem());
            // Carriage and other charges are always sent as "0".
            hashmap.put("carriage", "0");
            hashmap.put("other", "0");
            hashmap.put("clientName", s2);
            hashmap.put("totail", s1);
            hashmap.put("remark", s4);
            if (s3.equals("\u62A5\u4EF7\u5355")) {
                // The document is saved before printing, and its id goes into the map. If no
                // client is matched, generateDocument returns null and the dialog receives a null
                // id.
                hashmap.put("id", generateDocument("quotation"));
                new PrintConfirmDialog("\u62A5\u4EF7\u5355", ItemTableModel.rows, hashmap);
            } else if (s3.equals("\u8BA2\u5355")) {
                hashmap.put("id", generateDocument("orders"));
                new PrintConfirmDialog("\u8BA2\u5355", ItemTableModel.rows, hashmap);
            } else {
                StatusPanel.showError("\u8BF7\u9009\u62E9\u9700\u8981\u6253\u5370\u7684\u5355\u636E.");
            }
        }
    }

    public String generateDocument(String str) {
        String s = null;
        JPanel jpanel = (JPanel) getComponent(4);
        String s1 = (String) clientBox.getSelectedItem();
        String s2 = (new StringBuffer()).append("select * from client where company='").append(escapeSql(s1)).append("'").toString();
        HashMap hashmap = (HashMap) DbQuery.queryRow(s2);
        // The document is saved only when the selected company resolves to a client row with a
        // client_id. Otherwise an error is shown and null is returned.
        if (hashmap.get("client_id") != null) {
            s = new ItemTableModel().saveOrder(itemTable, jpanel, s1, str);
            itemTable.updateUI();
            recordTable.deleteRecord();
        } else {
            StatusPanel.showError("\u8BF7\u9009\u62E9\u5BA2\u6237!");
        }
        return s;
    }

    /**
     * s is the product model, s1 the company, s2 the base table name, which has a matching
     * "_detail" table, and s3 the type label. The id is aliased to orders_id so both document
     * kinds share one column name.
     */
    public String buildExactQuery(String s, String s1, String s2, String s3) {
        String s4 = "";
        if (s.length() > 0 && s1.length() == 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,'").append(s3).append("' as tables,tax,total_price,client_name,company,amount_paid,add_time").append(" from ").append(s2).append(" a,").append(s2).append("_detail b").append(" where a.").append(s2).append("_id=b.").append(s2).append("_id and b.product_model='").append(escapeSql(s)).append("'").toString();
        else if (s.length() > 0 && s1.length() > 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,tax,'").append(s3).append("' as tables,total_price,client_name,company,amount_paid,add_time").append(" from ").append(s2).append(" a,").append(s2).append("_detail b").append(" where a.").append(s2).append("_id=b.").append(s2).append("_id and a.company='").append(escapeSql(s1)).append("' and b.product_model='").append(escapeSql(s)).append("'").toString();
        else if (s1.length() > 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,'").append(s3).append("' as tables,tax,total_price,client_name,company,amount_paid,add_time ").append(" from ").append(s2).append(" where company='").append(escapeSql(s1)).append("'").toString();
        // When both model and company are empty, this returns "".
        return s4;
    }

    /**
     * Uses the same argument rules as buildExactQuery, but matches with LIKE '%…%' instead of
     * equality.
     */
    public String buildFuzzyQuery(String s, String s1, String s2, String s3) {
        String s4 = "";
        if (s.length() > 0 && s1.length() == 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,'").append(s3).append("' as tables,tax,total_price,client_name,company,amount_paid,add_time").append(" from ").append(s2).append(" a,").append(s2).append("_detail b").append(" where a.").append(s2).append("_id=b.").append(s2).append("_id and b.product_model like('%").append(escapeSql(s)).append("%')").toString();
        else if (s.length() > 0 && s1.length() > 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,'").append(s3).append("' as tables,tax,total_price,client_name,company,amount_paid,add_time").append(" from ").append(s2).append(" a,").append(s2).append("_detail b").append(" where a.").append(s2).append("_id=b.").append(s2).append("_id and a.company like('%").append(escapeSql(s1)).append("%') and b.product_model like('%").append(escapeSql(s)).append("%')").toString();
        else if (s1.length() > 0)
            s4 = (new StringBuffer()).append("select limit ").append(TableActionListener.handlerCount).append(" ").append(RecordTableController.pageSize).append(" DISTINCT ").append(s2).append("_id as orders_id,'").append(s3).append("' as tables,tax,total_price,client_name,company,amount_paid,add_time").append(" from ").append(s2).append(" where company like('%").append(escapeSql(s1)).append("%')").toString();
        return s4;
    }

    public void search(String s) {
        JPanel jpanel = (JPanel) getComponent(1);
        JTextField jtextfield = (JTextField) jpanel.getComponent(1);
        String s1 = jtextfield.getText();
        JTextField jtextfield1 = (JTextField) clientBox.getEditor().getEditorComponent();
        String s2 = jtextfield1.getText();
        JComboBox jcombobox = (JComboBox) jpanel.getComponent(6);
        String s3 = (String) jcombobox.getSelectedItem();
        (new ItemTableModel()).removeEmptyRows(itemTable);
        if (s.equals("\u7CBE\u786E\u67E5\u627E")) {
            // The stock lookup is capped at 200 rows, starting at 0.
            String s4 = (new StringBuffer()).append("select limit 0 200 * from stock where product_model='").append(escapeSql(s1)).append("'").toString();
            loadDetailRows(s1, s4);
            if (s3.equals("\u8BA2\u5355"))
                currentQuery = buildExactQuery(s1, s2, "orders", "\u8BA2\u5355");
            else if (s3.equals("\u62A5\u4EF7\u5355"))
                currentQuery = (new StringBuffer()).append(buildExactQuery(s1, s2, "quotation", "\u62A5\u4EF7\u5355")).append(salePersonFilter).toString();
            // Paging restarts at offset 0 for the new query. Because selectPrefix is shared static
            // state, the controller and paging listener page through currentQuery from here on.
            TableActionListener.handlerCount = 0;
            RecordTableController.selectPrefix = currentQuery;
            RecordTableController.whereClause = "";
            recordTable.deleteRecord();
        } else if (s.equals("\u6A21\u7CCA\u67E5\u627E")) {
            String s5 = (new StringBuffer()).append("select limit 0 200 * from stock where product_model like('%").append(escapeSql(s1)).append("%')").toString();
            loadDetailRows(s1, s5);
            if (s3.equals("\u8BA2\u5355"))
                currentQuery = buildFuzzyQuery(s1, s2, "orders", "\u8BA2\u5355");
            else if (s3.equals("\u62A5\u4EF7\u5355"))
                currentQuery = (new StringBuffer()).append(buildFuzzyQuery(s1, s2, "quotation", "\u62A5\u4EF7\u5355")).append(salePersonFilter).toString();
            TableActionListener.handlerCount = 0;
            RecordTableController.selectPrefix = currentQuery;
            RecordTableController.whereClause = "";
            recordTable.deleteRecord();
        }
    }

    public void loadDetailRows(String s, String s1) {
        String s4 = "";
        String s5 = "";
        String s6 = "";
        String s7 = "";
        String s8 = "";
        String s9 = "";
        String s10 = "";
        String s11 = "";
        ItemTableModel itemtablemodel = new ItemTableModel();
        ArrayList arraylist = DbQuery.queryList(s1);
        for (int i1 = 0; i1 < arraylist.size(); i1++) {
            HashMap hashmap = (HashMap) arraylist.get(i1);
            Vector newVector = new Vector();
            // Detail rows carry either orders_id or quotation_id, so the id falls back to
            // quotation_id.
            s4 = (String) hashmap.get("orders_id");
            if (s4 == null)
                s4 = (String) hashmap.get("quotation_id");
            s5 = (String) hashmap.get("product_model");
            // Row vector order defines the item table columns: 0 id, 1 product_model, 2 quantity,
            // 3 price, 4 total_amount, 5 stock count, then stock_price, cost_price,
            // referrence_price, manufacture, mfg, package, batch_code, description. recalcTotals
            // reads columns 2–4 by position.
            newVector.add(s4);
            newVector.add(s5);
            // detail rows carry the quantity in "number", stock rows in "numbers"
            String quantityKey = "numbers";
            // The marker string passed by showSelectedDetails selects detail mode. A search whose
            // model text equals that marker would also be read in detail mode.
            if (s.equals("\u4E0B\u8FB9\u8868\u683C"))
                quantityKey = "number";
            newVector.add((String) hashmap.get(quantityKey));
            s6 = (String) hashmap.get("price");
            s7 = (String) hashmap.get("total_amount");
            newVector.add(s6);
            newVector.add(s7);
            if (s.equals("\u4E0B\u8FB9\u8868\u683C")) {
                // In detail mode, the stock column shows the quantity for this model summed over
                // all stock rows, not a value from the detail row.
                String s12 = (new StringBuffer()).append("select sum(number) from stock where product_model='").append(escapeSql((String) hashmap.get("product_model"))).append("'").toString();
                HashMap hashmap1 = (HashMap) DbQuery.queryRow(s12);
                s8 = (String) hashmap1.get("number");
            } else {
                s8 = (String) hashmap.get("number");
            }
            s9 = (String) hashmap.get("stock_price");
            s10 = (String) hashmap.get("cost_price");
            s11 = (String) hashmap.get("referrence_price");
            String s3 = (String) hashmap.get("manufacture");
            String s13 = (String) hashmap.get("mfg");
            String s14 = (String) hashmap.get("package");
            String s15 = (String) hashmap.get("batch_code");
            String s16 = (String) hashmap.get("description");
            newVector.add(s8);
            // the price cells follow the headers, which leave out the prices the user may not see
            if (tableController.stockColumnsAll().contains("\u8FDB\u8D27\u4EF7"))
                newVector.add(s9);
            if (tableController.stockColumnsAll().contains("\u6210\u672C\u4EF7"))
                newVector.add(s10);
            newVector.add(s11);
            newVector.add(s3);
            newVector.add(s13);
            newVector.add(s14);
            newVector.add(s15);
            newVector.add(s16);
            itemtablemodel.addRow(newVector);
        }

        itemTable.updateUI();
    }

    @Override
    public void keyPressed(KeyEvent keyevent) {
    }

    @Override
    public void keyReleased(KeyEvent keyevent) {
    }

    @Override
    public void keyTyped(KeyEvent keyevent) {
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        // A key listener is attached to the editor for the clicked cell so totals follow typing.
        int i1 = itemTable.getSelectedRow();
        int j1 = itemTable.getSelectedColumn();
        TableCellEditor tablecelleditor = itemTable.getCellEditor(i1, j1);
        JTextField jtextfield = (JTextField) itemTable.prepareEditor(tablecelleditor, i1, j1);
        jtextfield.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                recalcEditingTotals();
            }

        });
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
        recordTable.setFocusable(false);
        itemTable.setFocusable(true);
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
    }

    @Override
    public void componentHidden(ComponentEvent componentevent) {
    }

    @Override
    public void componentMoved(ComponentEvent componentevent) {
    }

    @Override
    public void componentShown(ComponentEvent componentevent) {
    }

    @Override
    public void componentResized(ComponentEvent componentevent) {
        // Index 3 is the record table panel, and its child 0 is the scroll pane added as "Center"
        // in initBottomTable.
        JScrollPane jscrollpane = (JScrollPane) ((JPanel) getComponent(3)).getComponent(0);
        tableController.resizeAndReload(jscrollpane, recordTable);
        // Block increment follows the page size the controller recomputed for the new height.
        recordScrollBar.setBlockIncrement(RecordTableController.pageSize);
        recordTable.updateUI();
    }

    /**
     * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so the
     * image-loading expressions need no try block.
     */

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Null passes through unchanged. For example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

}
