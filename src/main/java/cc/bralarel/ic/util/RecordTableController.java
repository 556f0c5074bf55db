package cc.bralarel.ic.util;

import java.awt.Component;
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

    public RecordTableController()
    {
    }

    public static HashMap typeList(JPanel jpanel)
    {
        HashMap hashmap = new HashMap();
        Component acomponent[] = jpanel.getComponents();
        for(int i = 0; i < acomponent.length; i++)
            try
            {
                JTextField jtextfield = (JTextField)acomponent[i];
                hashmap.put(jtextfield.getName(), jtextfield.getText());
            }
            catch(Exception exception)
            {
                try
                {
                    JComboBox jcombobox = (JComboBox)acomponent[i];
                    String s = (String)jcombobox.getSelectedItem();
                    hashmap.put(jcombobox.getName(), s);
                }
                catch(Exception exception1)
                {
                    try
                    {
                        JCheckBox jcheckbox = (JCheckBox)acomponent[i];
                        String s1 = java.lang.String.valueOf(jcheckbox.isSelected());
                        hashmap.put(jcheckbox.getName(), s1);
                    }
                    catch(Exception exception2)
                    {
                        try
                        {
                            HashMap hashmap1 = typeList((JPanel)acomponent[i]);
                    
                            Object koj[] = hashmap1.keySet().toArray();
                            for(int k = 0; k < koj.length; k++)
                            {
                                Object j = hashmap1.get((String)koj[k]);
                                hashmap.put(koj[k], j);
                            }
                        }
                        catch(Exception exception3)
                        {
                        }
                    }
                }
            }

        return hashmap;
    }

    public void populatePolnel(JPanel jpanel, int i)
    {
        if(i < records.size())
        {
            HashMap hashmap = (HashMap)records.get(i);
            Component acomponent[] = jpanel.getComponents();
            for(int j = 0; j < acomponent.length; j++)
                try
                {
                    JTextField jtextfield = (JTextField)acomponent[j];
                    String s = jtextfield.getName();
                    if(s.indexOf("-") > 0)
                    {
                        String s1 = s.substring(0, s.indexOf("-"));
                        String s5 = s.substring(s.indexOf("-") + 1, s.length());
                        jtextfield.setText(java.lang.String.valueOf(Float.parseFloat((String)hashmap.get(s1)) - Float.parseFloat((String)hashmap.get(s5))));
                    } else
                    {
                        jtextfield.setText((String)hashmap.get(jtextfield.getName()));
                    }
                }
                catch(Exception exception)
                {
                    try
                    {
                        JComboBox jcombobox = (JComboBox)acomponent[j];
                        String s2 = (String)hashmap.get(jcombobox.getName());
                        if(s2 != null)
                            jcombobox.setSelectedItem(s2);
                    }
                    catch(Exception exception1)
                    {
                        // a check box shows the "true"/"false" that typeList stored for it
                        if(acomponent[j] instanceof JCheckBox)
                            ((JCheckBox)acomponent[j]).setSelected("true".equals(hashmap.get(acomponent[j].getName())));
                        else
                        try
                        {
                            JPanel jpanel1 = (JPanel)acomponent[j];
                            populatePolnel(jpanel1, i);
                        }
                        catch(Exception exception2)
                        {
                            System.out.println(exception.toString());
                        }
                    }
                }

        }
    }

    public Vector stockColumnsAll()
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

    public Vector rowFromMap(HashMap hashmap)
    {
        Vector vector = getColumnsForTable();
        Vector vector1 = new Vector();
        for(int i = 0; i < vector.size(); i++)
            if(i == 1 && tableName.equals("quotation"))
            {
                String s = (String)hashmap.get("orders_id");
                if(s == null || s.length() == 0)
                    s = (String)hashmap.get("quotation_id");
                vector1.add(s);
            } else
            if(i == 1 && tableName.equals("purchase"))
            {
                String s1 = (String)hashmap.get("purchase_id");
                if(s1 == null || s1.length() == 0)
                    s1 = (String)hashmap.get("ask_price_id");
                if(s1 == null || s1.length() == 0)
                    s1 = (String)hashmap.get("orders_id");
                vector1.add(s1);
            } else
            {
                vector1.add(hashmap.get(vector.get(i)));
            }

        return vector1;
    }

    public ArrayList loadRecords(String s)
    {
        ArrayList arraylist = DbQuery.queryList(s);
        records = arraylist;
        return arraylist;
    }

    public Vector loadRows(String s)
    {
        loadRecords(s);
        Vector vector = new Vector();
        for(int i = 0; i < records.size(); i++)
            vector.add(rowFromMap((HashMap)records.get(i)));

        return vector;
    }

    public void runSqlAndReload(String s, JTable jtable)
    {
        SqlBuilderUtil sqlbuilderutil = new SqlBuilderUtil();
        sqlbuilderutil.runUpdate(s);
        reloadTable(jtable);
    }

    public void deleteRecord(int i, JTable jtable)
    {
        HashMap hashmap = (HashMap)records.get(i);
        String s = (String)hashmap.get(tableName + "_id");
        String s1 = "delete from " + tableName + " where " + tableName + "_id=" + s;
        runSqlAndReload(s1, jtable);
    }

    public void saveRecord(String s, HashMap hashmap, JTable jtable)
    {
        SqlBuilderUtil sqlbuilderutil = new SqlBuilderUtil();
        String s1 = sqlbuilderutil.buildUpdateSql(hashmap, s, s + "_id");
        runSqlAndReload(s1, jtable);
    }

    public void reloadTable(JTable jtable)
    {
        if(selectPrefix == null || selectPrefix.length() <= 0)
            return;
        applyLimit();
        String s = selectPrefix + whereClause + orderClause;
        ReadOnlyTableModel.rows = loadRows(s);
        System.out.println(s);
    }

    public void resizeAndReload(JScrollPane jscrollpane, JTable jtable)
    {
        Float float1 = Float.valueOf(java.lang.String.valueOf(jscrollpane.getHeight()));
        
        pageSize = Math.round(float1.floatValue() / 18.2F - 1.0F);
        orderClause = " order by add_time desc";
        reloadTable(jtable);
    }

    public void applyLimit()
    {
        if(selectPrefix.indexOf("limit") > 0)
            selectPrefix = "select limit " + TableActionListener.handlerCount + " " + pageSize + " " + skipTokens(selectPrefix, " ", 4);
    }

    public String skipTokens(String s, String s1, int i)
    {
        for(int j = 1; j <= i; j++)
            s = s.substring(s.indexOf(s1) + 1, s.length());

        return s;
    }

    public void insertRecord(JPanel jpanel, JTable jtable)
    {
        HashMap hashmap = typeList(jpanel);
        hashmap.put("add_time", "now");
        hashmap.put("add_person", MainWindow.userName);
        hashmap.put(tableName + "_id", "NextVal.nextVal('" + tableName + "','" + tableName + "_id')");
        DbQuery.insertRecord(hashmap, tableName);
        System.out.println(hashmap);
        TableActionListener.handlerCount = 0;
        reloadTable(jtable);
    }

    public void prevPage(JTable jtable)
    {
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

    public void handleUpKey(int i, JTable jtable, JPanel jpanel)
    {
        int j = jtable.getSelectedRow();
        if(j == 0)
        {
            prevPage(jtable);
            if(i == 38)
            {
                showRecord(jpanel, 9);
            } else
            {
                int k = 0;
                showRecord(jpanel, k);
            }
        } else
        if(i == 38)
            showRecord(jpanel, j - 1);
        else
            showRecord(jpanel, 0);
    }

    public void handleDownKey(int i, JTable jtable, JPanel jpanel)
    {
        int j = jtable.getSelectedRow();
        if(j == pageSize - 1)
        {
            nextPage(jtable);
            if(i == 40)
            {
                int k = 0;
                showRecord(jpanel, k);
            } else
            {
                showRecord(jpanel, jtable.getRowCount());
            }
        } else
        if(i == 40)
            showRecord(jpanel, j + 1);
        else
            showRecord(jpanel, jtable.getRowCount());
    }

    public void showRecord(JPanel jpanel, int i)
    {
        int j = ReadOnlyTableModel.rows.size();
        if(j == 0)
            i = 0;
        else
        if(i >= j)
            i = j - 1;
        populatePolnel(jpanel, i);
    }

    public void refreshCount()
    {
        String s = selectPrefix + whereClause;
        computeTotalCount(s);
    }

    public void computeTotalCount(String s)
    {
        if(s.length() == 0)
        {
            totalCount = 0;
            return;
        }
        String s1 = s.substring(s.indexOf("from"), s.length());
        s = "select count(add_time) as add_time " + s1;
        System.out.println(s);
        HashMap hashmap = DbQuery.queryRow(s);
        totalCount = Integer.parseInt((String)hashmap.get("add_time"));
    }

    public void applyCount(String s)
    {
        HashMap hashmap = DbQuery.queryRow(s);
        totalCount = Integer.parseInt((String)hashmap.get("add_time"));
    }

    public boolean isNumeric(String s)
    {
        boolean flag = false;
        try
        {
            Float.parseFloat(s);
            flag = true;
        }
        catch(Exception exception)
        {
        }
        return flag;
    }

    public static int pageSize = 9;
    public static ArrayList records = new ArrayList();
    public static java.lang.String selectPrefix = "";
    public static java.lang.String whereClause = "";
    public static java.lang.String orderClause = "";
    public static java.lang.String tableName = "";
    public static int totalCount = 0;
    public static int defaultPageSize = 9;
    public static ArrayList cachedRecords = new ArrayList();
    public static java.lang.String extraFilter = "";
    public static java.lang.String personFilter = " where add_person='" + MainWindow.userName + "'";
    public static java.lang.String searchKeyword = "";
    public static java.lang.String tempText = "";
    public static int pageIndex = 0;

}
