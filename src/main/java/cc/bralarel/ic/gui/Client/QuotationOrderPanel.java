/*
 * Swing panel for looking up stock, building quotations or orders, and browsing earlier documents.
 * The model field and client box in the search bar drive two things at once: stock rows loaded
 * into the upper item table, and a paging SQL string stored in the static
 * RecordTableController.selectPrefix, which the lower record table pages through via
 * recordScrollBar and TableActionListener.handlerCount. Selecting a record reloads the item table
 * with that document's detail lines. Line totals and the footer total are recomputed from
 * quantity, price and the selected tax rate. The no-argument constructor must run first, because
 * every other method finds its widgets through fixed getComponent indices and shares static state
 * (clientBox, itemTable, ItemTableModel.rows, the paging statics) with other instances.
 */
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
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

/**
 * The panel registers itself as the listener for its own buttons, the item table's mouse events,
 * the record scroll pane's resizes and the record scroll bar, so those events all come back to the
 * overrides at the end of this class.
 */
public final class QuotationOrderPanel extends JPanel implements ActionListener, KeyListener, ItemListener, MouseListener, ComponentListener, AdjustmentListener {

    /**
     * Holds the record-table query that loadRecordList or search built last, and is copied into
     * RecordTableController.selectPrefix. When the document type box shows its placeholder,
     * neither method assigns it, so the earlier query, or null, is kept.
     */
    String currentQuery;

    /**
     * Row vector handed to JTableIC as the backing data of the lower record table.
     */
    Vector recordRows = new Vector();

    /**
     * Row vector handed to the ItemTableModel that backs the upper item table.
     */
    Vector itemRows = new Vector();

    /**
     * Created on the first scroll-bar event and then reused. It is a one-shot 200 ms timer that
     * debounces paging so that only the final scroll position triggers a load.
     */
    Timer scrollTimer = null;

    /**
     * Static, so the single-argument constructor can reorder the list of the box that the last
     * built panel shows. loadClientBox replaces this reference, and any box built earlier is no
     * longer reached through it.
     */
    static JComboBox clientBox = null;

    JComboBox comboBox = new JComboBox();

    /**
     * Supplies column header lists, the total row count for a query and resize-driven reloads.
     * Paging values themselves live in RecordTableController statics, not in this instance.
     */
    RecordTableController tableController = new RecordTableController();

    /**
     * Pages the record table. Its value is the offset of the first record of the current page, and
     * its maximum is RecordTableController.totalCount.
     */
    JScrollBar recordScrollBar;

    /**
     * Static, so the shared mouse, key and timer paths and other instances all reach the same item
     * table.
     */
    static JTable itemTable;

    /**
     * Lower table listing quotation or order headers. Column 0 holds the type label and column 1
     * the document id, as showSelectedDetails reads them.
     */
    JTableIC recordTable;

    /**
     * SQL fragment appended to quotation-detail and client-name queries to keep only rows added by
     * the current user. It stays empty for users whose rights string contains the marker checked
     * in the constructor.
     */
    String addPersonFilter = "";

    /**
     * Like addPersonFilter, but matches sale_person. Only the quotation searches append it.
     */
    String salePersonFilter = "";

    /**
     * Full WHERE clause rather than an " and ..." fragment, because the client list query in
     * loadClientBox has no other condition.
     */
    String clientWhereClause = "";


    /**
     * This moves company to the front of the shared static clientBox.
     */
    public QuotationOrderPanel(String company) {
        // The new company is added before the loop, so the loop always finds a match and ends. If
        // company was already in the list, the earlier copy ends up first.
        clientBox.getComponents();
        clientBox.addItem(company);
        boolean searching = true;
        do {
            if (!searching) {
                break;
            }
            // The new entry is appended, then head items are moved to the end one at a time until
            // the head equals company. For example, [a,b,c] becomes [a,b,c,company] and finally
            // [company,a,b,c], with the other items keeping their order. If company was already present,
            // the loop stops at the earlier copy and the appended duplicate stays.
            String head = (String) clientBox.getItemAt(0);
            if (head.equals(company)) {
                searching = false;
            } else {
                clientBox.addItem(head);
                clientBox.removeItemAt(0);
            }
        } while (true);
        clientBox.updateUI();
    }

    /**
     * The paging statics are reset first, because they outlive any previous panel. totalCount is
     * then computed with an empty query before initBottomTable reads it to size the scroll bar.
     */
    public QuotationOrderPanel() {
        TableActionListener.handlerCount = 0;
        RecordTableController.selectPrefix = "";
        RecordTableController.tableName = "quotation";
        tableController.computeTotalCount("");
        RecordTableController.whereClause = "";
        // Users whose rights string lacks the checked marker get all three user filters. For
        // everyone else the filters stay empty and every row is visible.
        if (MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") == -1) {
            addPersonFilter = " and add_person='" + escapeSql(MainWindow.userName) + "'";
            salePersonFilter = " and sale_person='" + escapeSql(MainWindow.userName) + "'";
            clientWhereClause = " where add_person='" + escapeSql(MainWindow.userName) + "'";
        }
        // The header list given here fixes the column order that loadDetailRows must follow when
        // it builds each row vector.
        itemTable = new JTable(new ItemTableModel(itemRows, tableController.stockColumnsAll()));
        TableColumnWidths.setColumnWidths(tableController.stockColumnsAll(), itemTable);
        // mousePressed hands the focus flag to this table, so the delete button acts on it.
        // mouseClicked attaches live recalculation to the cell editor.
        itemTable.addMouseListener(this);
        itemTable.getTableHeader().setReorderingAllowed(false);
        // Recomputes totals as keys are released while the table has focus. Navigation keys are
        // skipped so that moving between cells does not rewrite column 4.
        itemTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                int keyCode = keyevent.getKeyCode();
                // Recalculation is skipped for arrow keys, Enter, Tab and the decimal-point keys.
                if (keyCode != KeyEvent.VK_DOWN && keyCode != KeyEvent.VK_RIGHT && keyCode != KeyEvent.VK_UP && keyCode != KeyEvent.VK_LEFT && keyCode != KeyEvent.VK_DECIMAL && keyCode != KeyEvent.VK_PERIOD && keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_TAB && keyCode != KeyEvent.VK_DEAD_GRAVE)
                    recalcEditingTotals();
            }

        });
        JScrollPane itemScrollPane = new JScrollPane(itemTable);
        JPanel searchBar = new JPanel();
        JPanel footer = new JPanel();
        // The footer has a minimum size so its three columns of label and field pairs keep room
        // when the vertical stack shrinks.
        footer.setMinimumSize(new Dimension(800, 180));
        JPanel buttonPanel = new JPanel();
        JPanel recordPanel = new JPanel();
        // Must run after the constructor's computeTotalCount, since it sizes the scroll bar from
        // RecordTableController.totalCount.
        initBottomTable(recordPanel);
        // Components are added in a fixed order, and other methods find them by index: 0
        // StatusPanel, 1 search bar, 2 item table scroll pane, 3 record table panel, 4 footer
        // fields, 5 action buttons, 6 spacer label. Reordering these adds breaks every
        // getComponent(n) lookup. They stack vertically.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        add(new StatusPanel());
        add(searchBar);
        add(itemScrollPane);
        add(recordPanel);
        add(footer);
        add(buttonPanel);
        add(new javax.swing.JLabel("                                                     "));
        // Panels are filled after being added. Inside each panel the add order is fixed too, e.g.
        // search bar: 1 model field, 3 client box, 6 document type box; footer: 1 total field, 3
        // tax box, 9 payment type box, 11 remark field.
        buildSearchBar(searchBar);
        buildFooterFields(footer);
        buildActionButtons(buttonPanel);
        ComponentStyler.makeTransparent(this);
    }

    /**
     * Simulates a click from a button carrying the same name as the fuzzy search button, so
     * pressing Enter in the model field or the client editor runs exactly the fuzzy path in
     * actionPerformed.
     */
    public void triggerSearch() {
        JButton jbutton = new JButton();
        jbutton.setName("\u6A21\u7CCA\u67E5\u627E");
        actionPerformed(new ActionEvent(jbutton, 0, ""));
    }

    /**
     * The unit increment equals the page size, so clicking an arrow of the scroll bar moves by one
     * page of records.
     */
    public void initBottomTable(JPanel recordPanel) {
        recordScrollBar = new JScrollBar();
        recordScrollBar.setValues(0, 1, 1, RecordTableController.totalCount);
        recordScrollBar.addAdjustmentListener(this);
        recordScrollBar.setUnitIncrement(RecordTableController.pageSize);
        recordTable = new JTableIC(tableController.invoiceColumnsCn(), recordRows, new JPanel(), recordScrollBar);
        recordTable.addMouseListener(new MouseAdapter() {

            // The focus flags decide which table's selection the delete button acts on. Clicking a
            // record gives the flag to this table and loads the record's detail lines.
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
                // Clears the item lines before the key is handled. handleRecordKey ends in
                // showSelectedDetails, which loads the lines of whatever row is selected after the
                // move.
                ItemTableModel.rows.clear();
                handleRecordKey(keyevent);
            }

        });
        JScrollPane jscrollpane = new JScrollPane(recordTable);
        jscrollpane.addComponentListener(this);
        // Preferred height of 200 px sets the visible rows that resizeAndReload works from when
        // the pane is resized.
        jscrollpane.setPreferredSize(new Dimension(300, 200));
        // Paging is done by recordScrollBar, placed East, not by
        // the pane's own bar.
        jscrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        recordPanel.setLayout(new BorderLayout());
        recordPanel.add(jscrollpane, "Center");
        recordPanel.add(recordScrollBar, "East");
    }

    /**
     * Replaces the item lines with the detail lines of the selected record. The type label in
     * column 0 picks the detail table, and the id in column 1 filters it.
     */
    public void showSelectedDetails() {
        ItemTableModel.rows.clear();
        int row = recordTable.getSelectedRow();
        String documentId = (String) recordTable.getValueAt(row, 1);
        String documentType = (String) recordTable.getValueAt(row, 0);
        String sql = "";
        // A null type label leaves the item table cleared and skips the reload and the totals.
        if (documentType != null) {
            // Quotation details are narrowed by addPersonFilter, while order details are not
            // filtered by user.
            if (documentType.equals("\u62A5\u4EF7\u5355"))
                sql = "select * from quotation_detail where quotation_id='" + escapeSql(documentId) + "'" + addPersonFilter;
            else if (documentType.equals("\u8BA2\u5355"))
                sql = "select * from orders_detail where orders_id='" + escapeSql(documentId) + "'";
            // The source label passed here is the value loadDetailRows compares against to switch
            // to detail mode. In that mode it reads the quantity key "number" and sums stock per
            // model.
            loadDetailRows("\u4E0B\u8FB9\u8868\u683C", sql);
            recalcTotals();
        }
    }

    /**
     * Rewrites column 4 of every line and the footer total from column 2 (quantity, integer) and
     * column 3 (price). The rate is subtracted: quantity 3, price 2.5, rate 0.1 gives 7.5 - 0.75 =
     * 6.75.
     */
    public void recalcTotals() {
        JPanel footer = (JPanel) getComponent(4);
        float taxRate = 0.0F;
        // The tax box's first entry is a placeholder, so choosing it gives rate 0 and line totals
        // equal quantity times price.
        String rateText = (String) ((JComboBox) footer.getComponent(3)).getSelectedItem();
        if (!rateText.equals("-----------------"))
            taxRate = Float.parseFloat(rateText);
        int rowCount = itemTable.getRowCount();
        float total = 0.0F;
        for (int row = 0; row < rowCount; row++) {
            String quantityText = (String) itemTable.getValueAt(row, 2);
            String priceText = (String) itemTable.getValueAt(row, 3);
            int quantity = 0;
            float lineTotal = 0.0F;
            float amount = 0.0F;
            try {
                // If either cell fails to parse, for example an empty quantity or "2.5" in the
                // integer quantity column, the line total stays 0 and "0.0" is written.
                quantity = Integer.parseInt(quantityText);
                float price = Float.parseFloat(priceText);
                amount = (float) quantity * price;
                lineTotal = amount - amount * taxRate;
            } catch (Exception exception) {
            }
            // Written unformatted, e.g. "6.75" or "0.0". recalcEditingTotals writes the same cell
            // with two decimals instead.
            itemTable.setValueAt(String.valueOf(lineTotal), row, 4);
            total += lineTotal;
        }
        
        ((JTextField) footer.getComponent(1)).setText(String.valueOf(total));
    }

    /**
     * Up or Page Up and Down or Page Down are handed to a fresh RecordTableController, which moves
     * the page and updates TableActionListener.handlerCount. Every key, paging or not, then
     * reloads the details of the selected row.
     */
    public void handleRecordKey(KeyEvent keyevent) {
        JPanel footer = (JPanel) getComponent(4);
        int keyCode = keyevent.getKeyCode();
        if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_PAGE_UP) {
            new RecordTableController().handleUpKey(keyCode, recordTable, footer);
            // The listener is removed while the bar is moved to the new offset. Otherwise setValue
            // would fire adjustmentValueChanged and start a second, timer-driven reload of the
            // same page.
            recordScrollBar.removeAdjustmentListener(this);
            recordScrollBar.setValue(TableActionListener.handlerCount);
            recordScrollBar.addAdjustmentListener(this);
        } else if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_PAGE_DOWN) {
            new RecordTableController().handleDownKey(keyCode, recordTable, footer);
            recordScrollBar.removeAdjustmentListener(this);
            recordScrollBar.setValue(TableActionListener.handlerCount);
            recordScrollBar.addAdjustmentListener(this);
        }
        showSelectedDetails();
        recordTable.updateUI();
    }

    /**
     * Must run before buildSearchBar configures clientBox, because it builds a new static box and
     * replaces the old reference.
     */
    public void loadClientBox() {
        // Newest clients come first. Non-privileged users see only clients they added, through
        // clientWhereClause.
        String sql = "select company,client_id from client" + clientWhereClause + " order by add_time desc";
        System.out.println(sql);
        ArrayList rows = DbQuery.queryList(sql);
        Vector companies = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            HashMap row = (HashMap) rows.get(i);
            companies.add(row.get("company"));
            // The break comes after the add, so at most 51 companies are listed (indices 0 to 50).
            if (i == 50)
                break;
        }
        // Build a new combo box with current vector and assign to the static combo reference.
        clientBox = new JComboBox(companies);
    }

    /**
     * Lays out the search bar left to right: model field, client box with its add button, document
     * type box, then the fuzzy and exact search buttons. The method and its callers rely on that
     * order for indices.
     */
    public void buildSearchBar(JPanel searchBar) {
        searchBar.setLayout(new FlowLayout());
        searchBar.add(new JLabel("\u578B\u53F7:"));
        JTextField modelField = new JTextField(6);
        modelField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent keyevent) {
                if (keyevent.getKeyCode() == KeyEvent.VK_ENTER)
                    triggerSearch();
            }

        });
        searchBar.add(modelField);
        searchBar.add(new JLabel("   \u5BA2\u6237:"));
        // Replaces the static clientBox before it is styled and added, so the box shown here is
        // the freshly loaded one.
        loadClientBox();
        clientBox.setPreferredSize(new Dimension(110, 25));
        // Editable, so the typed text can be used for live filtering and read by search through
        // the editor component.
        clientBox.setEditable(true);
        final JTextField editorComponent = (JTextField) clientBox.getEditor().getEditorComponent();
        editorComponent.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent keyevent) {
                String text = editorComponent.getText();
                int keyCode = keyevent.getKeyCode();
                // Arrow keys, Backspace and Enter do not requery. For any other key with
                // non-empty text, the list is rebuilt as the typed text followed by matching
                // companies.
                if (text.length() != 0 && keyCode != KeyEvent.VK_DOWN && keyCode != KeyEvent.VK_BACK_SPACE && keyCode != KeyEvent.VK_RIGHT && keyCode != KeyEvent.VK_ENTER && keyCode != KeyEvent.VK_UP && keyCode != KeyEvent.VK_LEFT) {
                    // Typing rebuilds the list on each key release with companies whose name
                    // contains the text, narrowed by addPersonFilter.
                    clientBox.setPopupVisible(true);
                    clientBox.removeAllItems();
                    String sql = "select company from client where company like('%" + escapeSql(text) + "%')" + addPersonFilter;
                    ArrayList rows = DbQuery.queryList(sql);
                    // The typed text goes in as the first item, so the user's own entry stays
                    // available even when the query matches nothing.
                    clientBox.addItem(text);
                    for (int i = 0; i < rows.size(); i++) {
                        HashMap row = (HashMap) rows.get(i);
                        clientBox.addItem(row.get("company"));
                    }
    
                    // Emptying and refilling the list can change the editor's text, so the typed
                    // text is written back and the field keeps what the user entered.
                    editorComponent.setText(text);
                }
                // Enter runs the fuzzy search, matching the Enter handling on the model field.
                if (keyCode == KeyEvent.VK_ENTER)
                    triggerSearch();
            }

        });
        searchBar.add(clientBox);
        // Icons are loaded as resources next to the Images class. The buttons show only icons, so
        // their names, not visible text, identify them.
        ImageIcon addIcon = new ImageIcon(Images.class.getResource("add_o.jpg"));
        JButton addClientButton = new JButton(addIcon);
        // actionPerformed dispatches on this name, so it must match the string compared there.
        addClientButton.setName("\u52A0");
        addClientButton.addActionListener(this);
        addClientButton.setFont(new Font("", 8, 8));
        addClientButton.setPreferredSize(new Dimension(25, 25));
        searchBar.add(addClientButton);
        searchBar.add(new JLabel("   \u5355\u636E:"));
        JComboBox documentTypeBox = new JComboBox();
        documentTypeBox.addItem("----------");
        documentTypeBox.addItem("\u62A5\u4EF7\u5355");
        documentTypeBox.addItem("\u8BA2\u5355");
        // Each selection change, including back to the placeholder, resets paging and reloads the
        // record list.
        documentTypeBox.addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent actionevent) {
                loadRecordList();
            }

        });
        searchBar.add(documentTypeBox);
        ImageIcon fuzzyIcon = new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
        JButton fuzzyButton = new JButton(fuzzyIcon);
        fuzzyButton.setName("\u6A21\u7CCA\u67E5\u627E");
        fuzzyButton.setPreferredSize(new Dimension(60, 30));
        ImageIcon exactIcon = new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
        JButton exactButton = new JButton(exactIcon);
        exactButton.setName("\u7CBE\u786E\u67E5\u627E");
        exactButton.setPreferredSize(new Dimension(60, 30));
        fuzzyButton.addActionListener(this);
        searchBar.add(fuzzyButton);
        exactButton.addActionListener(this);
        searchBar.add(exactButton);
    }

    /**
     * Builds the record query for the chosen type. Both tables yield the same column list with a
     * constant type-label column, and the offset and page size follow directly after select.
     */
    public void loadRecordList() {
        JPanel searchBar = (JPanel) getComponent(1);
        JComboBox documentTypeBox = (JComboBox) searchBar.getComponent(6);
        String documentType = (String) documentTypeBox.getSelectedItem();
        // The placeholder type matches neither branch, so the previous currentQuery is paged
        // again.
        if (documentType.equals("\u8BA2\u5355")) {
            StatusPanel.showStatus("\u67E5\u770B\u5DF2\u5F80\u8BA2\u5355");
            currentQuery = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " orders_id,'\u8BA2\u5355' as tables,tax,total_price," + "client_name,company,amount_paid,add_time from orders";
        } else if (documentType.equals("\u62A5\u4EF7\u5355")) {
            StatusPanel.showStatus("\u67E5\u770B\u5DF2\u5F80\u62A5\u4EF7\u5355");
            currentQuery = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " quotation_id,'\u62A5\u4EF7\u5355' as tables,tax,total_price," + "client_name,company,amount_paid,add_time from quotation";
        }
        // Paging restarts at offset 0, and the total is recounted for the new query so the scroll
        // bar's range fits it.
        TableActionListener.handlerCount = 0;
        RecordTableController.selectPrefix = currentQuery;
        RecordTableController.whereClause = "";
        tableController.computeTotalCount(currentQuery);
        recordScrollBar.setValues(0, 1, 1, RecordTableController.totalCount);
        recordTable.deleteRecord();
    }

    /**
     * Places six label and input pairs in a GridBagLayout, two rows per column pair. With i = 0..5
     * the pairs land at grid x 0, 0, 2, 2, 4, 4 and y 0, 1, 0, 1, 0, 1, giving columns of total
     * and tax, paid and currency, payment type and remark.
     */
    public void buildFooterFields(JPanel footer) {
        footer.setMinimumSize(new Dimension(800, 180));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        footer.setLayout(layout);
        // labels and fieldNames are parallel by index. Each input gets the column name at the same
        // index as its component name.
        String labels[] = {
            "      \u5E94\u6536\u603B\u989D:", "      \u662F\u5426\u542B\u7A0E:", "      \u5DF2\u6536\u91D1\u989D:", "      \u652F\u4ED8\u8D27\u5E01:", "      \u4ED8\u6B3E\u65B9\u5F0F:", "      \u5907\u6CE8:"
        };
        Vector currencies = new Vector();
        currencies.add("\u4EBA\u6C11\u5E01");
        currencies.add("\u7F8E\u5143");
        currencies.add("\u6E2F\u5E01");
        currencies.add("\u53F0\u5E01");
        currencies.add("\u6B27\u5143");
        currencies.add("\u65E5\u5143");
        Vector fieldNames = new Vector();
        fieldNames.add("total_price");
        fieldNames.add("tax");
        fieldNames.add("amount_paid");
        fieldNames.add("currency");
        fieldNames.add("pay_type");
        fieldNames.add("remark");
        int gridX = 0;
        int gridY = 0;
        // Each pass adds exactly two components, a label then an input, which is why the input for
        // item i sits at footer index 2i+1.
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel(labels[i]);
            constraints.gridx = gridX;
            constraints.gridy = gridY;
            layout.setConstraints(label, constraints);
            footer.add(label);
            if (i == 3) {
                JComboBox currencyBox = new JComboBox(currencies);
                currencyBox.setName((String) fieldNames.get(i));
                currencyBox.setPreferredSize(new Dimension(110, 25));
                constraints.gridx = gridX + 1;
                constraints.gridy = gridY;
                layout.setConstraints(currencyBox, constraints);
                footer.add(currencyBox);
            } else if (i == 1) {
                // The constraints object is shared, so every
                // component added after the tax combo is also anchored west.
                constraints.anchor = GridBagConstraints.WEST;
                // Tax options come from "other" rows named 'tax', oldest first. Each value must
                // parse as a float rate, e.g. "0.17" gives 17% deducted from each line.
                ArrayList taxRows = DbQuery.queryList("select * from other where name='tax' order by add_time");
                JComboBox taxBox = new JComboBox();
                taxBox.setPreferredSize(new Dimension(110, 20));
                taxBox.addItem("-----------------");
                for (int j = 0; j < taxRows.size(); j++) {
                    HashMap taxRow = (HashMap) taxRows.get(j);
                    taxBox.addItem(taxRow.get("value"));
                }

                taxBox.setName((String) fieldNames.get(i));
                // Changing the rate recomputes every line total and the footer total immediately.
                taxBox.addActionListener(new AbstractAction() {

                    public void actionPerformed(ActionEvent actionevent) {
                        recalcTotals();
                        itemTable.updateUI();
                    }

                });
                constraints.gridx = gridX + 1;
                constraints.gridy = gridY;
                layout.setConstraints(taxBox, constraints);
                footer.add(taxBox);
            } else if (i == 4) {
                JComboBox payTypeBox = new JComboBox();
                payTypeBox.addItem("\u73B0\u91D1");
                payTypeBox.addItem("\u94F6\u884C\u5B58\u6B3E");
                payTypeBox.setName((String) fieldNames.get(i));
                payTypeBox.setPreferredSize(new Dimension(110, 25));
                constraints.gridx = gridX + 1;
                constraints.gridy = gridY;
                layout.setConstraints(payTypeBox, constraints);
                footer.add(payTypeBox);
            } else {
                JTextField field = new JTextField(10);
                field.setName((String) fieldNames.get(i));
                field.setMinimumSize(new Dimension(60, 25));
                constraints.gridx = gridX + 1;
                constraints.gridy = gridY;
                layout.setConstraints(field, constraints);
                footer.add(field);
            }
            // After the second and fourth pairs the column moves right by two grid cells and the
            // row resets to 0. The move after the sixth pair is not used.
            gridY++;
            if (i == 1) {
                gridX = 2;
                gridY = 0;
            }
            if (i == 3) {
                gridX = 4;
                gridY = 0;
            }
            if (i == 5) {
                gridX = 6;
                gridY = 0;
            }
        }

    }

    /**
     * Four buttons whose names (parallel to the icon file names by index) are the strings
     * actionPerformed dispatches on.
     */
    public void buildActionButtons(JPanel buttonPanel) {
        buttonPanel.setLayout(new FlowLayout());
        String names[] = {
            "\u751F\u6210\u62A5\u4EF7\u5355", "\u751F\u6210\u8BA2\u5355", "\u5220\u9664", "\u6253\u5370"
        };
        ArrayList icons = new ArrayList();
        icons.add("quotation_o.jpg");
        icons.add("order_o.jpg");
        icons.add("del_o.jpg");
        icons.add("print_o.jpg");
        for (int i = 0; i < names.length; i++) {
            ImageIcon icon = new ImageIcon(Images.class.getResource((String) icons.get(i)));
            JButton button = new JButton(icon);
            button.setPreferredSize(new Dimension(60, 30));
            button.setName(names[i]);
            buttonPanel.add(button);
            button.addActionListener(this);
        }

    }

    /**
     * Live variant of recalcTotals used while a cell is being typed in. It formats each line total
     * to two decimals and sums the rounded values, so the footer total matches the cells shown.
     */
    public void recalcEditingTotals() {
        float taxRate = 0.0F;
        JPanel footer = (JPanel) getComponent(4);
        // The tax combo is footer index 3, the second input added by buildFooterFields.
        JComboBox taxBox = (JComboBox) footer.getComponent(3);
        String rateText = (String) taxBox.getSelectedItem();
        if (!rateText.equals("-----------------"))
            taxRate = Float.parseFloat(rateText);
        // When no cell is being edited, getEditorComponent returns null and getEditingColumn
        // returns -1. Neither branch below reads the editor then.
        JTextField editor = (JTextField) itemTable.getEditorComponent();
        JTextField totalField = (JTextField) footer.getComponent(1);
        int editingColumn = itemTable.getEditingColumn();
        int editingRow = itemTable.getEditingRow();
        int rowCount = itemTable.getRowCount();
        float total = 0.0F;
        for (int row = 0; row < rowCount; row++) {
            String quantityText = (String) itemTable.getValueAt(row, 2);
            String priceText = (String) itemTable.getValueAt(row, 3);
            // While a cell is being typed in, the model still holds the old value. The edited row
            // therefore reads quantity (column 2) or price (column 3) from the live editor text,
            // and every other row, or every row when neither column is edited, reads from the model.
            if (editingColumn == 2) {
                if (editingRow == row) {
                    quantityText = editor.getText();
                    priceText = (String) itemTable.getValueAt(row, 3);
                } else {
                    quantityText = (String) itemTable.getValueAt(row, 2);
                    priceText = (String) itemTable.getValueAt(row, 3);
                }
            } else if (editingColumn == 3)
                if (editingRow == row) {
                    priceText = editor.getText();
                    quantityText = (String) itemTable.getValueAt(row, 2);
                } else {
                    priceText = (String) itemTable.getValueAt(row, 3);
                    quantityText = (String) itemTable.getValueAt(row, 2);
                }
            // An unparseable value counts as 0 and turns the selection foreground red, and a
            // successful parse turns it back to black.
            int quantity = 0;
            try {
                quantity = Integer.parseInt(quantityText);
                itemTable.setSelectionForeground(Color.black);
            } catch (Exception exception) {
                itemTable.setSelectionForeground(Color.red);
            }
            float price = 0.0F;
            try {
                price = Float.parseFloat(priceText);
                itemTable.setSelectionForeground(Color.black);
            } catch (Exception exception1) {
                itemTable.setSelectionForeground(Color.red);
            }
            // With no mandatory integer digit, 6.75 formats as "6.75" and 0.5 as ".50". Both parse
            // back correctly for the running total.
            DecimalFormat format = new DecimalFormat("#######.00");
            float amount = (float) quantity * price;
            float lineTotal = amount - amount * taxRate;
            itemTable.setValueAt(format.format(lineTotal), row, 4);
            total += Float.parseFloat(format.format(lineTotal));
        }

        // Written as a plain float string of the summed rounded values, e.g. 6.75 + 0.5 gives
        // "7.25".
        totalField.setText(String.valueOf(total));
    }

    /**
     * Debounces paging. The first event creates a one-shot 200 ms timer carrying the offset. Later
     * events store the offset in TableActionListener.handlerCount and restart the timer, so a drag
     * loads only once it pauses.
     */
    public void adjustmentValueChanged(AdjustmentEvent adjustmentevent) {
        int value = adjustmentevent.getValue();
        if (value < 0)
            value = 0;
        if (scrollTimer == null) {
            scrollTimer = new Timer(200, new TableActionListener(value, "orders", recordTable));
            scrollTimer.setRepeats(false);
            scrollTimer.start();
        } else if (scrollTimer.isRunning()) {
            // A running timer is restarted, pushing the load back another 200 ms from this event.
            TableActionListener.handlerCount = value;
            scrollTimer.restart();
        } else {
            // An idle timer from an earlier scroll is started again and loads the offset just
            // stored.
            TableActionListener.handlerCount = value;
            scrollTimer.start();
        }
    }

    /**
     * Every registered source is a JButton, including the unattached one from triggerSearch. The
     * button's name selects the action.
     */
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // The cast to JButton fails for any other source, so only buttons may register this panel
        // as their ActionListener.
        JButton button = (JButton) actionevent.getSource();
        String name = button.getName();
        if (name.equals("\u52A0"))
            new AddClientFrame().buildLayout();
        else if (name.equals("\u7CBE\u786E\u67E5\u627E"))
            search("\u7CBE\u786E\u67E5\u627E");
        else if (name.equals("\u6A21\u7CCA\u67E5\u627E"))
            search("\u6A21\u7CCA\u67E5\u627E");
        else if (name.equals("\u751F\u6210\u62A5\u4EF7\u5355"))
            generateDocument("quotation");
        else if (name.equals("\u751F\u6210\u8BA2\u5355"))
            generateDocument("orders");
        else if (name.equals("\u5220\u9664")) {
            // The item table wins if it holds the focus flag and has rows. Otherwise the record
            // table's selection is removed.
            if (itemTable.isFocusable() && itemTable.getRowCount() != 0) {
                int selected[] = itemTable.getSelectedRows();
                // Rows shift up after each removal, so the i-th selected index is reduced by i.
                // For example, selected [1, 3] removes 1, then index 2, which was originally row
                // 3.
                for (int i = 0; i < selected.length; i++)
                    ItemTableModel.rows.remove(selected[i] - i);

                recalcTotals();
                itemTable.updateUI();
            } else if (recordTable.isFocusable() && recordTable.getRowCount() != 0) {
                // Removes the selected records only from ReadOnlyTableModel.rows, with the same
                // index shift. No database call is made here.
                int selectedRecords[] = recordTable.getSelectedRows();
                for (int i = 0; i < selectedRecords.length; i++)
                    ReadOnlyTableModel.rows.remove(selectedRecords[i] - i);

                recordTable.updateUI();
            }
        } else if (name.equals("\u6253\u5370")) {
            // Print gathers the client editor text and the footer values by fixed index, then
            // saves the document through generateDocument and passes its id into printInfo.
            JPanel searchBar = (JPanel) getComponent(1);
            JComboBox documentTypeBox = (JComboBox) searchBar.getComponent(6);
            String documentType = (String) documentTypeBox.getSelectedItem();
            JTextField clientEditor = (JTextField) ((JComboBox) searchBar.getComponent(3)).getEditor().getEditorComponent();
            String clientName = clientEditor.getText();
            // Blank item lines are dropped before the rows are saved and printed.
            new ItemTableModel().removeEmptyRows(itemTable);
            HashMap printInfo = new HashMap();
            JPanel footer = (JPanel) getComponent(4);
            JTextField remarkField = (JTextField) footer.getComponent(11);
            String remark = remarkField.getText();
            JTextField totalField = (JTextField) footer.getComponent(1);
            String total = totalField.getText();
            JComboBox payTypeBox = (JComboBox) footer.getComponent(9);
            printInfo.put("payType", payTypeBox.getSelectedItem());
            // Carriage and other charges are always sent as "0". The total is the footer total
            // field's current text, not a fresh recalculation.
            printInfo.put("carriage", "0");
            printInfo.put("other", "0");
            printInfo.put("clientName", clientName);
            printInfo.put("totail", total);
            printInfo.put("remark", remark);
            // The id is null if generateDocument finds no matching client. The print dialog is
            // opened in that case too.
            if (documentType.equals("\u62A5\u4EF7\u5355")) {
                printInfo.put("id", generateDocument("quotation"));
                new PrintConfirmDialog("\u62A5\u4EF7\u5355", ItemTableModel.rows, printInfo);
            } else if (documentType.equals("\u8BA2\u5355")) {
                printInfo.put("id", generateDocument("orders"));
                new PrintConfirmDialog("\u8BA2\u5355", ItemTableModel.rows, printInfo);
            } else {
                StatusPanel.showError("\u8BF7\u9009\u62E9\u9700\u8981\u6253\u5370\u7684\u5355\u636E.");
            }
        }
    }

    /**
     * Saves the item lines as a quotation or order for the selected company, but only when that
     * company exists in client. It returns the id from saveOrder, or null after showing an error.
     */
    public String generateDocument(String table) {
        String documentId = null;
        JPanel footer = (JPanel) getComponent(4);
        // For an editable combo the selected item can be free text, so the lookup below is what
        // checks that it names a real client.
        String company = (String) clientBox.getSelectedItem();
        String sql = "select * from client where company='" + escapeSql(company) + "'";
        HashMap client = DbQuery.queryRow(sql);
        // A missing client row shows up as a map with no client_id, which takes the error branch.
        if (client.get("client_id") != null) {
            documentId = new ItemTableModel().saveOrder(itemTable, footer, company, table);
            itemTable.updateUI();
            recordTable.deleteRecord();
        } else {
            StatusPanel.showError("\u8BF7\u9009\u62E9\u5BA2\u6237!");
        }
        return documentId;
    }

    /**
     * The table has a matching "_detail" table, and typeLabel names the document type. The id is aliased to orders_id so both document
     * kinds share one column name.
     */
    public String buildExactQuery(String model, String company, String table, String typeLabel) {
        // Three cases: model only joins header and detail tables and filters by exact model; model
        // and company adds an exact company filter; company only queries the header table without
        // the join. With both empty it returns "".
        String sql = "";
        // DISTINCT keeps one row per document when several of its detail lines share the model.
        if (model.length() > 0 && company.length() == 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,'" + typeLabel + "' as tables,tax,total_price,client_name,company,amount_paid,add_time" + " from " + table + " a," + table + "_detail b" + " where a." + table + "_id=b." + table + "_id and b.product_model='" + escapeSql(model) + "'";
        else if (model.length() > 0 && company.length() > 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,tax,'" + typeLabel + "' as tables,total_price,client_name,company,amount_paid,add_time" + " from " + table + " a," + table + "_detail b" + " where a." + table + "_id=b." + table + "_id and a.company='" + escapeSql(company) + "' and b.product_model='" + escapeSql(model) + "'";
        else if (company.length() > 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,'" + typeLabel + "' as tables,tax,total_price,client_name,company,amount_paid,add_time " + " from " + table + " where company='" + escapeSql(company) + "'";
        // The paging offset is read from TableActionListener.handlerCount when the string is
        // built.
        return sql;
    }

    /**
     * Same three cases as buildExactQuery, but each filter is a substring match, so model "74"
     * also matches any model containing "74". Both inputs empty returns "".
     */
    public String buildFuzzyQuery(String model, String company, String table, String typeLabel) {
        String sql = "";
        if (model.length() > 0 && company.length() == 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,'" + typeLabel + "' as tables,tax,total_price,client_name,company,amount_paid,add_time" + " from " + table + " a," + table + "_detail b" + " where a." + table + "_id=b." + table + "_id and b.product_model like('%" + escapeSql(model) + "%')";
        else if (model.length() > 0 && company.length() > 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,'" + typeLabel + "' as tables,tax,total_price,client_name,company,amount_paid,add_time" + " from " + table + " a," + table + "_detail b" + " where a." + table + "_id=b." + table + "_id and a.company like('%" + escapeSql(company) + "%') and b.product_model like('%" + escapeSql(model) + "%')";
        else if (company.length() > 0)
            sql = "select limit " + TableActionListener.handlerCount + " " + RecordTableController.pageSize + " DISTINCT " + table + "_id as orders_id,'" + typeLabel + "' as tables,tax,total_price,client_name,company,amount_paid,add_time" + " from " + table + " where company like('%" + escapeSql(company) + "%')";
        return sql;
    }

    /**
     * Loads stock matching the model into the item table, then builds the record query for the
     * chosen type and restarts paging at offset 0. searchType must equal one of the two search
     * button names, or nothing after the blank-line cleanup runs.
     */
    public void search(String searchType) {
        JPanel searchBar = (JPanel) getComponent(1);
        JTextField modelField = (JTextField) searchBar.getComponent(1);
        String model = modelField.getText();
        // The company comes from the editor text, not the selected item, so partially typed names
        // work with the fuzzy search.
        JTextField clientEditor = (JTextField) clientBox.getEditor().getEditorComponent();
        String company = clientEditor.getText();
        JComboBox documentTypeBox = (JComboBox) searchBar.getComponent(6);
        String documentType = (String) documentTypeBox.getSelectedItem();
        (new ItemTableModel()).removeEmptyRows(itemTable);
        // ItemTableModel.rows is not cleared here, so lines already present stay after the
        // blank-line cleanup above.
        if (searchType.equals("\u7CBE\u786E\u67E5\u627E")) {
            // Stock results are capped at 200 rows from offset 0, independent of the record
            // paging.
            String sql = "select limit 0 200 * from stock where product_model='" + escapeSql(model) + "'";
            loadDetailRows(model, sql);
            // Quotation searches also apply salePersonFilter, while order searches are not
            // narrowed by user.
            if (documentType.equals("\u8BA2\u5355"))
                currentQuery = buildExactQuery(model, company, "orders", "\u8BA2\u5355");
            else if (documentType.equals("\u62A5\u4EF7\u5355"))
                currentQuery = buildExactQuery(model, company, "quotation", "\u62A5\u4EF7\u5355") + salePersonFilter;
            TableActionListener.handlerCount = 0;
            RecordTableController.selectPrefix = currentQuery;
            RecordTableController.whereClause = "";
            recordTable.deleteRecord();
        } else if (searchType.equals("\u6A21\u7CCA\u67E5\u627E")) {
            String sql = "select limit 0 200 * from stock where product_model like('%" + escapeSql(model) + "%')";
            loadDetailRows(model, sql);
            if (documentType.equals("\u8BA2\u5355"))
                currentQuery = buildFuzzyQuery(model, company, "orders", "\u8BA2\u5355");
            else if (documentType.equals("\u62A5\u4EF7\u5355"))
                currentQuery = buildFuzzyQuery(model, company, "quotation", "\u62A5\u4EF7\u5355") + salePersonFilter;
            TableActionListener.handlerCount = 0;
            RecordTableController.selectPrefix = currentQuery;
            RecordTableController.whereClause = "";
            recordTable.deleteRecord();
        }
    }

    /**
     * Turns query rows into item-table row vectors through ItemTableModel.addRow. source selects
     * the mode: the detail label from showSelectedDetails, or any other text (search passes the
     * model) for stock rows.
     */
    public void loadDetailRows(String source, String sql) {
        String id = "";
        String model = "";
        String price = "";
        String totalAmount = "";
        String stockCount = "";
        String stockPrice = "";
        String costPrice = "";
        String referencePrice = "";
        ItemTableModel itemModel = new ItemTableModel();
        // Each result row is a map from column name to value, cast here to String.
        ArrayList rows = DbQuery.queryList(sql);
        for (int i = 0; i < rows.size(); i++) {
            HashMap row = (HashMap) rows.get(i);
            Vector cells = new Vector();
            // Detail rows carry orders_id or quotation_id. Stock rows carry neither, so their id
            // cell is null.
            id = (String) row.get("orders_id");
            if (id == null)
                id = (String) row.get("quotation_id");
            model = (String) row.get("product_model");
            // Row vector order defines the item table columns: 0 id, 1 product_model, 2 quantity,
            // 3 price, 4 total_amount, 5 stock count, then stock_price, cost_price,
            // referrence_price, manufacture, mfg, package, batch_code, description. recalcTotals
            // reads columns 2–4 by position.
            cells.add(id);
            cells.add(model);
            // detail rows carry the quantity in "number", stock rows in "numbers"
            String quantityKey = "numbers";
            // In detail mode the quantity comes from the detail row's "number". In stock mode it
            // comes from "numbers" and the stock count from "number".
            if (source.equals("\u4E0B\u8FB9\u8868\u683C"))
                quantityKey = "number";
            cells.add(row.get(quantityKey));
            price = (String) row.get("price");
            totalAmount = (String) row.get("total_amount");
            cells.add(price);
            cells.add(totalAmount);
            if (source.equals("\u4E0B\u8FB9\u8868\u683C")) {
                // In detail mode the stock column shows the total stock of the line's model, read
                // back from the result map under the key "number".
                String sumSql = "select sum(number) from stock where product_model='" + escapeSql((String) row.get("product_model")) + "'";
                HashMap stockSum = DbQuery.queryRow(sumSql);
                stockCount = (String) stockSum.get("number");
            } else {
                stockCount = (String) row.get("number");
            }
            stockPrice = (String) row.get("stock_price");
            costPrice = (String) row.get("cost_price");
            referencePrice = (String) row.get("referrence_price");
            String manufacture = (String) row.get("manufacture");
            String mfg = (String) row.get("mfg");
            String packageName = (String) row.get("package");
            String batchCode = (String) row.get("batch_code");
            String description = (String) row.get("description");
            // The stock count fills column 5. Restricted price columns come next, and only when
            // the headers include them.
            cells.add(stockCount);
            // the price cells follow the headers, which leave out the prices the user may not see
            if (tableController.stockColumnsAll().contains("\u8FDB\u8D27\u4EF7"))
                cells.add(stockPrice);
            if (tableController.stockColumnsAll().contains("\u6210\u672C\u4EF7"))
                cells.add(costPrice);
            cells.add(referencePrice);
            cells.add(manufacture);
            cells.add(mfg);
            cells.add(packageName);
            cells.add(batchCode);
            cells.add(description);
            // Added cells follow the header order set in the constructor. A change to
            // stockColumnsAll needs the same change here.
            itemModel.addRow(cells);
        }

        // Repaints after all rows are added, since addRow's own notifications are not relied on
        // here.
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

    /**
     * Starts editing the selected cell and attaches a key listener to its editor component. Keys
     * typed while that editor holds focus then also trigger recalcEditingTotals.
     */
    @Override
    public void mouseClicked(MouseEvent mouseevent) {
        int row = itemTable.getSelectedRow();
        int column = itemTable.getSelectedColumn();
        // Uses the current selection, which the preceding press has already set to the clicked
        // cell.
        TableCellEditor cellEditor = itemTable.getCellEditor(row, column);
        JTextField field = (JTextField) itemTable.prepareEditor(cellEditor, row, column);
        // The cast to JTextField requires every item column to use a text-field editor.
        field.addKeyListener(new KeyAdapter() {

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

    /**
     * Hands the focus flag to the item table. The delete action then removes item lines instead of
     * records.
     */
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

    /**
     * Fires when the record scroll pane is resized. resizeAndReload fits the page to the visible
     * area and reloads it.
     */
    @Override
    public void componentResized(ComponentEvent componentevent) {
        JScrollPane jscrollpane = (JScrollPane) ((JPanel) getComponent(3)).getComponent(0);
        tableController.resizeAndReload(jscrollpane, recordTable);
        // The block increment follows the page size, so clicking the scroll bar track moves one
        // page.
        recordScrollBar.setBlockIncrement(RecordTableController.pageSize);
        recordTable.updateUI();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // Null passes through unchanged. For example, the text a'b becomes a''b and is read back
        // as a'b inside '...'.
        return value == null ? null : value.replace("'", "''");
    }

}
