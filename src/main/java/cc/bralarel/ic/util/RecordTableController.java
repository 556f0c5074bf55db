/*
 * Keeps one shared query state: select prefix, where and order clauses, table name, page size and
 * the loaded records. It uses that state to page through database rows shown in a Swing table and
 * to copy a chosen row into a form panel. loadRecords stores DbQuery's row maps in records,
 * loadRows turns each map into a Vector ordered by the key list getColumnsForTable picks for
 * tableName, and reloadTable hands that Vector to ReadOnlyTableModel.rows. typeList reads a form
 * into a name-to-value map for inserts and updates, and populatePanel writes one record back into
 * the same kinds of fields. Since every field is static, all instances act on the same state, and
 * selectPrefix and tableName must be set before reloading, listing or deleting does anything
 * useful.
 */
package cc.bralarel.ic.util;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import cc.bralarel.ic.gui.MainWindow;

public final class RecordTableController
{

    /**
     * Holds no instance state; every method reads or writes the static fields at the bottom, so
     * separate instances share one query, one page position and one record list.
     */
    public RecordTableController()
    {
    }

    /**
     * Builds a map keyed by component name by trying casts in turn: text field gives its text,
     * combo box its selected item, check box "true" or "false", and a nested panel its own
     * recursively collected map. A component that fits none of these, such as a label, fails every
     * cast and is dropped by the empty last catch. Two fields with the same name keep only the
     * value put last, and an unnamed field lands under the null key.
     */
    public static HashMap typeList(JPanel panel)
    {
        HashMap values = new HashMap();
        // getComponents returns only direct children, which is why nested panels are handled by
        // the recursive call further down.
        Component components[] = panel.getComponents();
        for(int i = 0; i < components.length; i++)
            try
            {
                JTextField jtextfield = (JTextField)components[i];
                values.put(jtextfield.getName(), jtextfield.getText());
            }
            catch(Exception exception)
            {
                try
                {
                    JComboBox jcombobox = (JComboBox)components[i];
                    // If the selected item is not a String this cast throws; the check box and
                    // panel casts then fail too, so that combo box is left out of the map.
                    String selected = (String)jcombobox.getSelectedItem();
                    values.put(jcombobox.getName(), selected);
                }
                catch(Exception exception1)
                {
                    try
                    {
                        JCheckBox jcheckbox = (JCheckBox)components[i];
                        String checked = String.valueOf(jcheckbox.isSelected());
                        values.put(jcheckbox.getName(), checked);
                    }
                    catch(Exception exception2)
                    {
                        try
                        {
                            // Nested values are merged after the outer ones already seen, so a
                            // nested field overwrites an earlier outer field with the same name.
                            HashMap nested = typeList((JPanel)components[i]);
                    
                            Object keys[] = nested.keySet().toArray();
                            for(int k = 0; k < keys.length; k++)
                            {
                                Object value = nested.get((String)keys[k]);
                                values.put(keys[k], value);
                            }
                        }
                        catch(Exception exception3)
                        {
                        }
                    }
                }
            }

        return values;
    }

    /**
     * Copies the record at the given index in records into the panel's fields, matched by
     * component name; an index at or beyond records.size() leaves the panel untouched. The indices
     * line up with the table rows because loadRows builds one row per record in order.
     */
    public void populatePanel(JPanel panel, int row)
    {
        if(row < records.size())
        {
            HashMap record = (HashMap)records.get(row);
            Component components[] = panel.getComponents();
            for(int j = 0; j < components.length; j++)
                try
                {
                    JTextField jtextfield = (JTextField)components[j];
                    String name = jtextfield.getName();
                    // A name such as "number-delivered_number" shows the difference of two record
                    // values as a float: with "10" and "4" the field reads "6.0". Because the test
                    // is indexOf > 0, a name that starts with "-" is looked up as a plain key.
                    if(name.indexOf("-") > 0)
                    {
                        String minuendKey = name.substring(0, name.indexOf("-"));
                        String subtrahendKey = name.substring(name.indexOf("-") + 1, name.length());
                        // A missing key gives null and a non-numeric value fails to parse; either
                        // exception drops into the combo and panel attempts, which fail, so the
                        // field keeps its old text and the first exception is printed.
                        jtextfield.setText(String.valueOf(Float.parseFloat((String)record.get(minuendKey)) - Float.parseFloat((String)record.get(subtrahendKey))));
                    } else
                    {
                        // A key absent from the record passes null to setText.
                        jtextfield.setText((String)record.get(jtextfield.getName()));
                    }
                }
                catch(Exception exception)
                {
                    try
                    {
                        JComboBox jcombobox = (JComboBox)components[j];
                        String value = (String)record.get(jcombobox.getName());
                        // A null value leaves the box's current selection as it is.
                        if(value != null)
                            jcombobox.setSelectedItem(value);
                    }
                    catch(Exception exception1)
                    {
                        // a check box shows the "true"/"false" that typeList stored for it
                        if(components[j] instanceof JCheckBox)
                            ((JCheckBox)components[j]).setSelected("true".equals(record.get(components[j].getName())));
                        else
                        try
                        {
                            JPanel nestedPanel = (JPanel)components[j];
                            // A nested panel is filled from the same record, so fields can sit at
                            // any depth of the panel tree.
                            populatePanel(nestedPanel, row);
                        }
                        catch(Exception exception2)
                        {
                            // Prints the exception from the first text-field attempt, not the
                            // later ones, for a component that is none of the handled types.
                            System.out.println(exception.toString());
                        }
                    }
                }

        }
    }

    /**
     * Column labels for the full stock view. The two optional price columns appear only when
     * MainWindow.userRights contains one of the listed strings. indexOf is a substring test, so a
     * match anywhere in the rights text counts, and the number of columns varies by user.
     */
    public Vector stockColumnsAll()
    {
        Vector vector = new Vector();
        vector.add("\u5355\u53F7");
        vector.add("\u578B\u53F7");
        vector.add("\u6570\u91CF");
        vector.add("\u5355\u4EF7");
        vector.add("\u5C0F\u8BA1");
        vector.add("\u5E93\u5B58\u6570\u91CF");
        // Same rights test as in stockColumnsBasic, stockColumnsWithUpdate and stockFieldNames.
        if(MainWindow.userRights.indexOf("\u8FDB\u8D27\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.add("\u8FDB\u8D27\u4EF7");
        if(MainWindow.userRights.indexOf("\u90E8\u95E8\u7ECF\u7406") != -1 || MainWindow.userRights.indexOf("\u6210\u672C\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.add("\u6210\u672C\u4EF7");
        vector.add("\u53C2\u8003\u4EF7");
        vector.add("\u5382\u5BB6");
        vector.add("\u54C1\u724C");
        vector.add("\u5C01\u88C5");
        vector.add("\u6279\u53F7");
        vector.add("\u63CF\u8FF0");
        return vector;
    }

    /**
     * Like stockColumnsAll but with the first rights-dependent column only and fewer fixed
     * columns.
     */
    public Vector stockColumnsBasic()
    {
        Vector vector = new Vector();
        vector.add("\u5355\u53F7");
        vector.add("\u578B\u53F7");
        vector.add("\u6570\u91CF");
        vector.add("\u5355\u4EF7");
        vector.add("\u5C0F\u8BA1");
        vector.add("\u5E93\u5B58\u6570\u91CF");
        if(MainWindow.userRights.indexOf("\u8FDB\u8D27\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.add("\u8FDB\u8D27\u4EF7");
        vector.add("\u5382\u5BB6");
        vector.add("\u54C1\u724C");
        vector.add("\u6279\u53F7");
        vector.add("\u63CF\u8FF0");
        return vector;
    }

    public Vector shipmentColumns()
    {
        Vector vector = new Vector();
        vector.add("ID\u53F7");
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u4EA7\u54C1\u578B\u53F7");
        vector.add("\u8BA2\u8D2D\u6570\u91CF");
        vector.add("\u5DF2\u53D1\u6570\u91CF");
        vector.add("\u9000\u8D27\u6570\u91CF");
        vector.add("\u5355\u4EF7");
        vector.add("\u91D1\u989D");
        vector.add("\u4F9B\u8D27\u5546");
        vector.add("\u751F\u4EA7\u65F6\u95F4");
        vector.add("\u9500\u552E\u4EBA");
        return vector;
    }

    public Vector companyColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u516C\u53F8\u540D\u79F0");
        vector.add("\u8054\u7CFB\u4EBA");
        vector.add("\u8054\u7CFB\u7535\u8BDD");
        vector.add("\u624B\u673A");
        vector.add("\u4F20\u771F");
        vector.add("\u516C\u53F8\u5730\u5740");
        vector.add("E_mail");
        vector.add("\u5E10\u53F7");
        vector.add("\u6237\u540D");
        vector.add("\u5F00\u6237\u94F6\u884C");
        return vector;
    }

    /**
     * Database keys for the ten columns labelled by companyColumnsCn; the counts match, so
     * position i of one list belongs to position i of the other.
     */
    public Vector companyFieldNames()
    {
        Vector vector = new Vector();
        vector.add("company");
        vector.add("contact");
        vector.add("tel");
        vector.add("mobile");
        vector.add("fax");
        vector.add("address");
        vector.add("email");
        vector.add("bank_account_no");
        vector.add("bank_account_name");
        vector.add("bank");
        return vector;
    }

    /**
     * Fifteen keys, matching the fifteen labels of clientColumnsCn by position.
     */
    public Vector clientFieldNames()
    {
        Vector vector = new Vector();
        vector.add("company");
        vector.add("contact");
        vector.add("tel");
        vector.add("mobile");
        vector.add("fax");
        vector.add("address");
        vector.add("city");
        vector.add("post_code");
        vector.add("email");
        vector.add("website");
        vector.add("bank_account_no");
        vector.add("bank_account_name");
        vector.add("bank");
        vector.add("tax_code");
        vector.add("remark");
        return vector;
    }

    public Vector clientColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u516C\u53F8\u540D\u79F0");
        vector.add("\u8054\u7CFB\u4EBA");
        vector.add("\u8054\u7CFB\u7535\u8BDD");
        vector.add("\u624B\u673A");
        vector.add("\u4F20\u771F");
        vector.add("\u516C\u53F8\u5730\u5740");
        vector.add("\u6240\u5728\u57CE\u5E02");
        vector.add("\u90AE\u7F16");
        vector.add("E_mail");
        vector.add("\u4E3B\u9875");
        vector.add("\u5E10\u53F7");
        vector.add("\u6237\u540D");
        vector.add("\u5F00\u6237\u94F6\u884C");
        vector.add("\u7A0E\u53F7");
        vector.add("\u5907\u6CE8");
        return vector;
    }

    public Vector productColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u4EA7\u54C1\u578B\u53F7");
        vector.add("\u6570\u91CF");
        vector.add("\u54C1\u724C");
        vector.add("\u6279\u53F7");
        vector.add("\u5C01\u88C5");
        vector.add("\u63CF\u8FF0");
        vector.add("\u5907\u6CE8");
        return vector;
    }

    /**
     * Seven keys, matching the seven labels of productColumnsCn by position.
     */
    public Vector productFieldNames()
    {
        Vector vector = new Vector();
        vector.add("product_model");
        vector.add("number");
        vector.add("mfg");
        vector.add("batch_code");
        vector.add("package");
        vector.add("description");
        vector.add("remark");
        return vector;
    }

    public Vector invoiceColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u8868\u540D");
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u7A0E\u7387");
        vector.add("\u603B\u4EF7");
        vector.add("\u5BA2\u6237\u540D\u79F0");
        vector.add("\u5BA2\u6237\u5355\u4F4D");
        vector.add("\u5DF2\u4ED8\u8D27\u6B3E");
        vector.add("\u65E5\u671F");
        return vector;
    }

    /**
     * Shared by the "orders" and "quotation" tables through getColumnsForTable; rowFromMap treats
     * position 1 here specially for quotation.
     */
    public Vector invoiceFieldNames()
    {
        Vector vector = new Vector();
        vector.add("tables");
        vector.add("orders_id");
        vector.add("tax");
        vector.add("total_price");
        vector.add("client_name");
        vector.add("company");
        vector.add("amount_paid");
        vector.add("add_time");
        return vector;
    }

    /**
     * Labels for the stock table; the two optional columns use the same rights tests as
     * stockFieldNames, so label and key lists stay the same length for any user.
     */
    public Vector stockColumnsWithUpdate()
    {
        Vector vector = new Vector();
        vector.addElement(new String("\u578B\u53F7"));
        vector.addElement(new String("\u54C1\u724C"));
        vector.addElement(new String("\u5C01\u88C5"));
        vector.addElement(new String("\u6279\u53F7"));
        vector.addElement(new String("\u6570\u91CF"));
        if(MainWindow.userRights.indexOf("\u8FDB\u8D27\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.addElement(new String("\u8FDB\u8D27\u4EF7"));
        if(MainWindow.userRights.indexOf("\u90E8\u95E8\u7ECF\u7406") != -1 || MainWindow.userRights.indexOf("\u6210\u672C\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.addElement(new String("\u6210\u672C\u4EF7"));
        vector.addElement(new String("\u53C2\u8003\u4EF7"));
        vector.addElement(new String("\u4F9B\u5E94\u5546"));
        vector.addElement(new String("\u63CF\u8FF0"));
        vector.addElement(new String("\u66F4\u65B0\u65E5\u671F"));
        vector.addElement(new String("\u64CD\u4F5C\u8005"));
        vector.addElement(new String("\u5907\u6CE8"));
        return vector;
    }

    /**
     * Keys for the "stock_table" view; the rights tests mirror stockColumnsWithUpdate so both
     * lists gain or lose the same two columns together.
     */
    public Vector stockFieldNames()
    {
        Vector vector = new Vector();
        vector.add("product_model");
        vector.add("mfg");
        vector.add("package");
        vector.add("batch_code");
        vector.add("number");
        if(MainWindow.userRights.indexOf("\u8FDB\u8D27\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.add("stock_price");
        if(MainWindow.userRights.indexOf("\u90E8\u95E8\u7ECF\u7406") != -1 || MainWindow.userRights.indexOf("\u6210\u672C\u4EF7") != -1 || MainWindow.userRights.indexOf("\u8D85\u7EA7\u7528\u6237") != -1)
            vector.add("cost_price");
        vector.add("referrence_price");
        vector.add("distributor_name");
        vector.add("description");
        vector.add("add_time");
        vector.add("add_person");
        vector.add("remark");
        return vector;
    }

    public Vector paymentColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u603B\u91D1\u989D");
        vector.add("\u5DF2\u4ED8");
        vector.add("\u4ED8\u6B3E\u65B9\u5F0F");
        vector.add("\u4ED8\u6B3E\u5355\u4F4D");
        vector.add("\u7ECF\u624B\u4EBA");
        vector.add("\u65F6\u95F4");
        return vector;
    }

    /**
     * Seven keys, matching paymentColumnsCn by position.
     */
    public Vector paymentFieldNames()
    {
        Vector vector = new Vector();
        vector.add("orders_id");
        vector.add("total_price");
        vector.add("amount_paid");
        vector.add("pay_type");
        vector.add("company");
        vector.add("add_person");
        vector.add("add_time");
        return vector;
    }

    public Vector payerColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u91D1\u989D");
        vector.add("\u4ED8\u6B3E\u65B9\u5F0F");
        vector.add("\u4ED8\u6B3E\u4EBA");
        vector.add("\u7ECF\u624B\u4EBA");
        vector.add("\u65F6\u95F4");
        return vector;
    }

    /**
     * Five keys, matching the five labels of payerColumnsCn by position.
     */
    public Vector wasteBookFieldNames()
    {
        Vector vector = new Vector();
        vector.add("money");
        vector.add("payment_type");
        vector.add("payment_porsen");
        vector.add("add_person");
        vector.add("add_time");
        return vector;
    }

    public Vector orderSummaryColumns()
    {
        Vector vector = new Vector();
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u7A0E\u7387");
        vector.add("\u603B\u4EF7");
        vector.add("\u5BA2\u6237\u540D\u79F0");
        vector.add("\u5BA2\u6237\u5355\u4F4D");
        vector.add("\u5DF2\u4ED8\u8D27\u6B3E");
        vector.add("\u65E5\u671F");
        return vector;
    }

    public Vector outStockFieldNames()
    {
        Vector vector = new Vector();
        vector.add("orders_id");
        vector.add("tax");
        vector.add("total_price");
        vector.add("client_name");
        vector.add("company");
        vector.add("amount_paid");
        vector.add("add_time");
        return vector;
    }

    public Vector inStockFieldNames()
    {
        Vector vector = new Vector();
        vector.add("purchase_id");
        vector.add("tax");
        vector.add("total_price");
        vector.add("contant");
        vector.add("company");
        vector.add("amount_paid");
        vector.add("add_time");
        return vector;
    }

    public Vector saleColumnsCn()
    {
        Vector vector = new Vector();
        vector.addElement(new String("\u8BA2\u5355\u53F7"));
        vector.addElement(new String("ID\u53F7"));
        vector.addElement(new String("\u578B\u53F7"));
        vector.addElement(new String("\u54C1\u724C"));
        vector.addElement(new String("\u5C01\u88C5"));
        vector.addElement(new String("\u6570\u91CF"));
        vector.addElement(new String("\u5DF2\u51FA\u6570\u91CF"));
        vector.addElement(new String("\u672C\u6B21\u51FA\u8D27\u6570\u91CF"));
        vector.addElement(new String("\u552E\u4EF7"));
        vector.addElement(new String("\u8FDB\u4EF7"));
        vector.addElement(new String("\u65E5\u671F"));
        vector.addElement(new String("\u5907\u6CE8"));
        return vector;
    }

    public Vector purchaseColumnsCn()
    {
        Vector vector = new Vector();
        vector.addElement(new String("\u8BA2\u5355\u53F7"));
        vector.addElement(new String("ID\u53F7"));
        vector.addElement(new String("\u578B\u53F7"));
        vector.addElement(new String("\u54C1\u724C"));
        vector.addElement(new String("\u5C01\u88C5"));
        vector.addElement(new String("\u6570\u91CF"));
        vector.addElement(new String("\u5DF2\u5165\u6570\u91CF"));
        vector.addElement(new String("\u672C\u6B21\u5165\u5E93\u6570\u91CF"));
        vector.addElement(new String("\u552E\u4EF7"));
        vector.addElement(new String("\u8FDB\u4EF7"));
        vector.addElement(new String("\u65E5\u671F"));
        vector.addElement(new String("\u5907\u6CE8"));
        return vector;
    }

    /**
     * Position 1 here is purchase_id, which rowFromMap fills from fallback keys for the "purchase"
     * table.
     */
    public Vector purchaseFieldNames()
    {
        Vector vector = new Vector();
        vector.add("tables");
        vector.add("purchase_id");
        vector.add("tax");
        vector.add("total_price");
        vector.add("distributor_name");
        vector.add("company");
        vector.add("amount_paid");
        vector.add("add_time");
        return vector;
    }

    public Vector orderStatFieldNames()
    {
        Vector vector = new Vector();
        vector.add("orders_id");
        vector.add("product_model");
        vector.add("number");
        vector.add("price");
        vector.add("stock_price");
        vector.add("cost_price");
        vector.add("provide_shang");
        vector.add("add_time");
        return vector;
    }

    public Vector salePaymentColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u603B\u4EF7");
        vector.add("\u5DF2\u652F\u4ED8");
        vector.add("\u5BA2\u6237");
        vector.add("\u652F\u4ED8\u65B9\u5F0F");
        vector.add("\u9500\u552E\u5458");
        vector.add("\u65F6\u95F4");
        return vector;
    }

    public Vector salePaymentFieldNames()
    {
        Vector vector = new Vector();
        vector.add("orders_id");
        vector.add("total_price");
        vector.add("amount_paid");
        vector.add("company");
        vector.add("pay_type");
        vector.add("sale_person");
        vector.add("add_time");
        return vector;
    }

    public Vector purchasePaymentColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u8BA2\u5355\u53F7");
        vector.add("\u603B\u4EF7");
        vector.add("\u5DF2\u652F\u4ED8");
        vector.add("\u4F9B\u8D27\u5546");
        vector.add("\u652F\u4ED8\u65B9\u5F0F");
        vector.add("\u91C7\u8D2D\u5458");
        vector.add("\u65F6\u95F4");
        return vector;
    }

    public Vector purchasePaymentFieldNames()
    {
        Vector vector = new Vector();
        vector.add("purchase_id");
        vector.add("total_price");
        vector.add("amount_paid");
        vector.add("company");
        vector.add("pay_type");
        vector.add("add_person");
        vector.add("add_time");
        return vector;
    }

    /**
     * The fourth label and the presence of one later column depend on tableName. equals is
     * case-sensitive, so "PurchaseList" and "Purchaselist" are tested separately, and the column
     * skipped for "PurchaseList" is still added for "Purchaselist".
     */
    public Vector stockListColumnsCn()
    {
        Vector vector = new Vector();
        vector.add("\u5355\u53F7");
        vector.add("\u578B\u53F7");
        vector.add("\u6570\u91CF");
        if(tableName.equals("PurchaseList") || tableName.equals("Purchaselist"))
            vector.add("\u5DF2\u6536\u6570\u91CF");
        else
        if(tableName.equals("InStockList"))
            vector.add("\u5DF2\u5165\u6570\u91CF");
        else
        if(tableName.equals("OutStockList"))
            vector.add("\u5DF2\u51FA\u6570\u91CF");
        else
            vector.add("\u5DF2\u53D1\u6570\u91CF");
        vector.add("\u4EF7\u683C");
        vector.add("\u603B\u4EF7");
        if(!tableName.equals("PurchaseList"))
            vector.add("\u4F9B\u8D27\u5546");
        vector.add("\u5C01\u88C5");
        vector.add("\u4E1A\u52A1\u5458");
        vector.add("\u65F6\u95F4");
        return vector;
    }

    /**
     * The first key is the id column chosen by tableName; any name other than the three list
     * tables falls back to orders_id. The person column is add_person for purchase and in-stock
     * lists and sale_person otherwise.
     */
    public Vector stockListFieldNames()
    {
        Vector vector = new Vector();
        if(tableName.equals("PurchaseList") || tableName.equals("Purchaselist"))
            vector.add("purchase_id");
        else
        if(tableName.equals("InStockList"))
            vector.add("in_stock_id");
        else
        if(tableName.equals("OutStockList"))
            vector.add("out_stock_id");
        else
            vector.add("orders_id");
        vector.add("product_model");
        vector.add("number");
        vector.add("delivered_number");
        vector.add("price");
        vector.add("total_amount");
        if(!tableName.equals("PurchaseList"))
            vector.add("provide_shang");
        vector.add("package");
        if(tableName.equals("PurchaseList") || tableName.equals("InStockList") || tableName.equals("Purchaselist"))
            vector.add("add_person");
        else
            vector.add("sale_person");
        vector.add("add_time");
        return vector;
    }

    /**
     * Maps tableName to the key list whose order defines the table's columns. Several names share
     * a list: "orders" and "quotation" both use invoiceFieldNames, and "Purchaselist" and
     * "purchaseRece" both use purchasePaymentFieldNames. "SaleList" and "Salelist" differ only in
     * case but pick different lists. A name matching nothing, including the initial "", yields an
     * empty Vector and therefore empty rows.
     */
    public Vector getColumnsForTable()
    {
        Vector vector = new Vector();
        if(tableName.equals("stock"))
            vector = productFieldNames();
        else
        if(tableName.equals("client"))
            vector = clientFieldNames();
        else
        if(tableName.equals("distributor"))
            vector = companyFieldNames();
        else
        if(tableName.equals("orders"))
            vector = invoiceFieldNames();
        else
        if(tableName.equals("quotation"))
            vector = invoiceFieldNames();
        else
        if(tableName.equals("stock_table"))
            vector = stockFieldNames();
        else
        if(tableName.equals("ordersRece"))
            vector = paymentFieldNames();
        else
        if(tableName.equals("outstock"))
            vector = outStockFieldNames();
        else
        if(tableName.equals("instock"))
            vector = inStockFieldNames();
        else
        if(tableName.equals("purchase"))
            vector = purchaseFieldNames();
        else
        if(tableName.equals("orderstat"))
            vector = orderStatFieldNames();
        else
        if(tableName.equals("WasteBook"))
            vector = wasteBookFieldNames();
        else
        if(tableName.equals("SaleList") || tableName.equals("PurchaseList") || tableName.equals("OutStockList") || tableName.equals("InStockList"))
            vector = stockListFieldNames();
        else
        if(tableName.equals("Salelist"))
            vector = salePaymentFieldNames();
        else
        if(tableName.equals("Purchaselist") || tableName.equals("purchaseRece"))
            vector = purchasePaymentFieldNames();
        return vector;
    }

    /**
     * Produces one table row by looking up each key of getColumnsForTable in the record, in order.
     * The list is rebuilt per record, so rights-dependent columns follow the current
     * MainWindow.userRights.
     */
    public Vector rowFromMap(HashMap record)
    {
        Vector fieldNames = getColumnsForTable();
        Vector row = new Vector();
        for(int i = 0; i < fieldNames.size(); i++)
            if(i == 1 && tableName.equals("quotation"))
            {
                String id = (String)record.get("orders_id");
                if(id == null || id.length() == 0)
                    id = (String)record.get("quotation_id");
                row.add(id);
            } else
            if(i == 1 && tableName.equals("purchase"))
            {
                // For purchases the second cell tries purchase_id, then ask_price_id, then
                // orders_id; a record with purchase_id "" and ask_price_id "A7" shows "A7".
                String id = (String)record.get("purchase_id");
                if(id == null || id.length() == 0)
                    id = (String)record.get("ask_price_id");
                if(id == null || id.length() == 0)
                    id = (String)record.get("orders_id");
                row.add(id);
            } else
            {
                // A key missing from the record adds a null cell, keeping later cells in their
                // columns.
                row.add(record.get(fieldNames.get(i)));
            }

        return row;
    }

    /**
     * Replaces the shared records list, so later populatePanel and deleteRecord calls index into
     * the latest result.
     */
    public ArrayList loadRecords(String sql)
    {
        ArrayList rows = DbQuery.queryList(sql);
        records = rows;
        return rows;
    }

    /**
     * Row i of the returned Vector comes from records.get(i), which keeps table selection indices
     * valid for records.
     */
    public Vector loadRows(String sql)
    {
        loadRecords(sql);
        Vector rows = new Vector();
        for(int i = 0; i < records.size(); i++)
            rows.add(rowFromMap((HashMap)records.get(i)));

        return rows;
    }

    /**
     * Runs the statement, then reloads the shared model rows. reloadTable does not use the table
     * argument itself.
     */
    public void runSqlAndReload(String sql, JTable jtable)
    {
        SqlBuilderUtil builder = new SqlBuilderUtil();
        builder.runUpdate(sql);
        reloadTable(jtable);
    }

    /**
     * Deletes by the id column named after the table: for tableName "client" and client_id "42"
     * the statement is "delete from client where client_id=42". The row must be a valid index into
     * records or get throws.
     */
    public void deleteRecord(int row, JTable jtable)
    {
        HashMap record = (HashMap)records.get(row);
        String id = (String)record.get(tableName + "_id");
        String sql = "delete from " + tableName + " where " + tableName + "_id=" + id;
        runSqlAndReload(sql, jtable);
    }

    /**
     * The key column passed to the builder is name + "_id", the same naming rule deleteRecord
     * uses; values usually comes from typeList.
     */
    public void saveRecord(String name, HashMap values, JTable jtable)
    {
        SqlBuilderUtil builder = new SqlBuilderUtil();
        String sql = builder.buildUpdateSql(values, name, name + "_id");
        runSqlAndReload(sql, jtable);
    }

    /**
     * Does nothing until a select prefix is set. applyLimit runs first so the offset written into
     * the prefix reflects the current TableActionListener.handlerCount. The clauses are joined
     * with no separators, so each stored piece must begin with its own space.
     */
    public void reloadTable(JTable jtable)
    {
        if(selectPrefix == null || selectPrefix.length() <= 0)
            return;
        applyLimit();
        String sql = selectPrefix + whereClause + orderClause;
        // Loads the page into the static model rows and logs the statement text.
        ReadOnlyTableModel.rows = loadRows(sql);
        System.out.println(sql);
    }

    public void resizeAndReload(JScrollPane jscrollpane, JTable jtable)
    {
        // One row per 18.2 pixels of viewport height, minus one: a height of 200 gives round(10.99
        // - 1) = 10 rows.
        pageSize = Math.round(jscrollpane.getHeight() / 18.2F - 1.0F);
        // Overwrites any earlier ordering with newest add_time first.
        orderClause = " order by add_time desc";
        reloadTable(jtable);
    }

    /**
     * Only a prefix containing "limit" is rewritten. The first four space-separated tokens are
     * assumed to be select, limit, offset and count, and they are replaced. With prefix "select
     * limit 0 9 * from stock ", handlerCount 18 and pageSize 9, the result is "select limit 18 9 *
     * from stock ".
     */
    public void applyLimit()
    {
        if(selectPrefix.indexOf("limit") > 0)
            selectPrefix = "select limit " + TableActionListener.handlerCount + " " + pageSize + " " + skipTokens(selectPrefix, " ", 4);
    }

    /**
     * Drops count leading tokens, each ending at the first separator. If the separator is missing,
     * indexOf gives -1, the substring starts at 0 and the text is unchanged; a count of 0 also
     * returns it unchanged.
     */
    public String skipTokens(String text, String separator, int count)
    {
        for(int j = 1; j <= count; j++)
            text = text.substring(text.indexOf(separator) + 1, text.length());

        return text;
    }

    /**
     * Inserts the form's values plus three fields set after typeList, so they override any form
     * fields of the same names. The id value is an expression string such as
     * "NextVal.nextVal('client','client_id')" for tableName "client". The page offset is reset to
     * 0 before the reload.
     */
    public void insertRecord(JPanel jpanel, JTable jtable)
    {
        HashMap values = typeList(jpanel);
        values.put("add_time", "now");
        values.put("add_person", MainWindow.userName);
        values.put(tableName + "_id", "NextVal.nextVal('" + tableName + "','" + tableName + "_id')");
        DbQuery.insertRecord(values, tableName);
        System.out.println(values);
        TableActionListener.handlerCount = 0;
        reloadTable(jtable);
    }

    public void prevPage(JTable jtable)
    {
        // Moves back one page: an offset of 9 with pageSize 9 becomes 0 and reloads the first
        // page. From offset 0 it becomes -9, is clamped to 0 and nothing is reloaded.
        TableActionListener.handlerCount = TableActionListener.handlerCount - pageSize;
        if(TableActionListener.handlerCount >= 0)
            reloadTable(jtable);
        else
        if(TableActionListener.handlerCount < 0)
            TableActionListener.handlerCount = 0;
        jtable.changeSelection(jtable.getRowCount(), 0, true, true);
    }

    public void nextPage(JTable jtable)
    {
        // A page with fewer rows than pageSize is taken as the last one, so the offset does not
        // advance. With pageSize 9 and 5 rows shown, the call returns at once.
        boolean flag = jtable.getRowCount() < pageSize;
        if(flag)
        {
            return;
        } else
        {
            TableActionListener.handlerCount = TableActionListener.handlerCount + pageSize;
            reloadTable(jtable);
            jtable.changeSelection(-1, -1, true, true);
            return;
        }
    }

    /**
     * On the top row, moves to the previous page and shows either row 9 (clamped by showRecord to
     * the last loaded row) for VK_UP, or row 0 for any other key. On other rows VK_UP shows the
     * row above the selection.
     */
    public void handleUpKey(int keyCode, JTable jtable, JPanel jpanel)
    {
        int row = jtable.getSelectedRow();
        if(row == 0)
        {
            prevPage(jtable);
            if(keyCode == KeyEvent.VK_UP)
            {
                showRecord(jpanel, 9);
            } else
            {
                showRecord(jpanel, 0);
            }
        } else
        if(keyCode == KeyEvent.VK_UP)
            showRecord(jpanel, row - 1);
        else
            showRecord(jpanel, 0);
    }

    /**
     * On the row at index pageSize - 1, moves to the next page and shows row 0 for VK_DOWN or the
     * last row for other keys. Elsewhere VK_DOWN shows the row below; any other key asks for
     * getRowCount(), which showRecord clamps to the last row.
     */
    public void handleDownKey(int keyCode, JTable jtable, JPanel jpanel)
    {
        int row = jtable.getSelectedRow();
        if(row == pageSize - 1)
        {
            nextPage(jtable);
            if(keyCode == KeyEvent.VK_DOWN)
            {
                showRecord(jpanel, 0);
            } else
            {
                showRecord(jpanel, jtable.getRowCount());
            }
        } else
        if(keyCode == KeyEvent.VK_DOWN)
            showRecord(jpanel, row + 1);
        else
            showRecord(jpanel, jtable.getRowCount());
    }

    /**
     * Clamps the index against ReadOnlyTableModel.rows, which has the same length as records after
     * loadRows. With 5 rows, a request for row 9 becomes 4. With none, row 0 is passed on, and
     * populatePanel then skips it because 0 is not below an empty size.
     */
    public void showRecord(JPanel jpanel, int row)
    {
        int rowCount = ReadOnlyTableModel.rows.size();
        if(rowCount == 0)
            row = 0;
        else
        if(row >= rowCount)
            row = rowCount - 1;
        populatePanel(jpanel, row);
    }

    public void refreshCount()
    {
        // Counts with the where clause but without the order clause, which a count does not need.
        String sql = selectPrefix + whereClause;
        computeTotalCount(sql);
    }

    /**
     * An empty statement gives a count of 0. Otherwise the statement must contain "from", or
     * substring(-1) throws. Everything from the first "from" onward is kept behind a count select,
     * so "select * from stock where x" becomes "select count(add_time) as add_time from stock
     * where x". count(add_time) counts only rows whose add_time is not null.
     */
    public void computeTotalCount(String sql)
    {
        if(sql.length() == 0)
        {
            totalCount = 0;
            return;
        }
        String fromClause = sql.substring(sql.indexOf("from"), sql.length());
        sql = "select count(add_time) as add_time " + fromClause;
        System.out.println(sql);
        HashMap count = DbQuery.queryRow(sql);
        // The count comes back as a String under the alias add_time and is parsed; a null or
        // non-numeric value throws.
        totalCount = Integer.parseInt((String)count.get("add_time"));
    }

    /**
     * The caller supplies the whole count statement, which must name its result column add_time.
     */
    public void applyCount(String sql)
    {
        HashMap count = DbQuery.queryRow(sql);
        totalCount = Integer.parseInt((String)count.get("add_time"));
    }

    /**
     * True when Float.parseFloat accepts the text. That includes forms such as "1e3", "NaN",
     * "Infinity" and surrounding spaces. null and unparsable text are caught and give false.
     */
    public boolean isNumeric(String text)
    {
        boolean numeric = false;
        try
        {
            Float.parseFloat(text);
            numeric = true;
        }
        catch(Exception exception)
        {
        }
        return numeric;
    }

    /**
     * Rows per page; used as the limit count, as the page step and for the last-row check in
     * handleDownKey. resizeAndReload recomputes it.
     */
    public static int pageSize = 9;
    /**
     * Row maps from the latest loadRecords call; its indices match the table rows.
     */
    public static ArrayList records = new ArrayList();
    /**
     * Leading part of every select; while empty, reloadTable returns at once. applyLimit rewrites
     * it in place.
     */
    public static String selectPrefix = "";
    public static String whereClause = "";
    public static String orderClause = "";
    /**
     * Chooses the key and label lists and names both the SQL table and its id column (tableName +
     * "_id") in delete and insert.
     */
    public static String tableName = "";
    /**
     * Set only by computeTotalCount and applyCount.
     */
    public static int totalCount = 0;
    public static int defaultPageSize = 9;
    public static ArrayList cachedRecords = new ArrayList();
    public static String extraFilter = "";
    /**
     * Built once when the class is initialised, so later changes to MainWindow.userName do not
     * change this text.
     */
    public static String personFilter = " where add_person='" + MainWindow.userName + "'";
    public static String searchKeyword = "";
    public static String tempText = "";
    public static int pageIndex = 0;

}
