/*
 * Handles commodity sales orders. It creates an order with its stocking lines, plots, services and
 * first payment entry, records later payments, marks orders as fully paid, and cancels or deletes
 * orders after backing up their rows. It also builds the maps and XML documents used to edit,
 * print and total orders. Form data travels as a HashMap whose per-line keys are built from
 * "_commodityid_" plus a list key: the 1-based position in the commodity list joined to the
 * commodity id. addStocking, deleteCommodity and getOrderHash all build that key the same way, and
 * removed entries become "-1" so later positions keep their keys. addOrder runs addStocking first,
 * because the stocking ids it returns feed the plot step, and it inserts the order row only after
 * every step succeeds.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.user.Validate;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Extends BaseJB, which supplies the dout logging used throughout for SQL strings and intermediate
 * maps.
 */
public class Stocking extends BaseJB{
    public boolean confirm(HttpServletRequest request, HashMap formInfo) {
        return confirm(request, formInfo, "cb");
    }
    /**
     * Marks each checked order as fully paid. For every id taken from checkboxes named with
     * checkboxHeader, it first books the still-owing amount through addAmount, then queues an
     * update that copies amount_actual into amount_paid and sets amount_owning to 0. Returns false
     * when the permission check fails, when an id is not a number, or when addAmount fails; in
     * those cases the queued updates are not run.
     */
    public boolean confirm(HttpServletRequest request, HashMap formInfo, String checkboxHeader) {
        Mysql mysql = new Mysql();
        XmlAddData xad = new XmlAddData();
        Validate validate = new Validate();
        ArrayList al = Misc.getCheckboxInfo(formInfo, checkboxHeader);
        ArrayList array = new ArrayList();
        try {
            // The permission check comes before any change; if it fails, nothing is written and
            // the method falls through to return false.
            if (validate.judge(request, "1301115")) {
                for (int i = 0; i < al.size(); i++) {
                    String order_commodity_id = toOrderId((String)al.get(i));
                    String sql = "update order_commodity set amount_paid=amount_actual, amount_owning=0 where order_commodity_id = " +
                        order_commodity_id;
                    dout(sql);
                    // addAmount reads amount_owning now, before the batched updates at the end set
                    // it to 0, so the accounting entry carries the amount that was still owed.
                    if (addAmount(request, formInfo, order_commodity_id)) {
                        array.add(sql);
                    } else {
                        return false;
                    }
                }
                // All updates run together, and only after every order in the list got its
                // accounting entry.
                xad.operationBatch(array);
                return true;
            } else {
                dout("*********************update failed!");
            }
        } catch (Exception ep) {
            dout(ep);
            dout("*********************update failed!");
        }
        return false;
    }
    
    /**
     * Parses the value as a long and prints it back, so only a plain integer passes. "007" becomes
     * "7" and "-12" stays "-12"; anything else throws NumberFormatException, which the callers
     * catch before building SQL with the id.
     */
    private String toOrderId(String value) {
        return String.valueOf(Long.parseLong(value));
    }
    
    /**
     * Inserts one incoming sales accounting row for an order. The amount is the order's current
     * amount_owning, the description is "<order id>-<account name>", the handler comes from the
     * userid cookie, and the accounting_id is a fresh sequence value. Any exception during the
     * lookup or insert is logged and reported as false.
     */
    private boolean addAmount(HttpServletRequest request, HashMap formInfo, String order_id) {
        UseCookie uc = new UseCookie();
        HashMap ha = new HashMap();
        Mysql mysql = new Mysql();
        try {
            String handler = uc.getCookie(request, "username");
            String userid = uc.getCookie(request, "userid");
            int accounting_id = mysql.getNextVal("accounting_id");
            String sql = "select account, amount_owning from order_commodity where order_commodity_id=" +
            order_id;
            HashMap hash = Misc.getHash(sql);
            String account = (String)hash.get("account");
            String amount = (String)hash.get("amount_owning");
            
            ha.put("accounting_id", String.valueOf(accounting_id));
            ha.put("handler_id", userid);
            ha.put("ref_id", order_id);
            ha.put("ref_table", "order_commodity");
            ha.put("in_out_flag", "y");
            ha.put("accounting_type", "sales");
            ha.put("description", order_id + "-" + account);
            ha.put("amount", amount);
            
            // Account.addAdder returns the map that gets inserted, so its result replaces ha.
            ha = Account.addAdder(request, ha);
            XmlAddData.insertData(ha, "accounting");
            return true;
        } catch (Exception ep) {
            dout(ep);
            return false;
        }
    }
    
    /**
     * add stocking data to stocking table
     * @param formInfo   this info get from page form
     * @param commList   commodity ids of the order, "-1" marks a removed entry
     * @return  this hash contains the list key (position + commodity id) as key and 
     * the stocking_id as value
     */
    protected HashMap addStocking(HttpServletRequest request, HashMap formInfo, ArrayList commList) {
        float length = 0;
        float width = 0;
        float area = 0;
        String stockingSql = "";
        String calSql = "";
        String type = (String)formInfo.get("order_or_sales");
        Mysql mysql = new Mysql();
        HashMap commHash = new HashMap();
        dout("------------------------- enter addstocking method ");
        dout(formInfo);
        // One map is reused for every line: order_commodity_id is set once here, and each pass
        // overwrites the same per-line keys before its insert is built.
        HashMap hash = new HashMap();
        hash.put("order_commodity_id", (String)formInfo.get("order_commodity_id"));

        
        /**
         * using Connection Pool
         */
         UConnPool connPool = new UConnPool();
         Connection conn = connPool.getConn();
         Statement stmt = null;

        try {
            stmt = conn.createStatement();
            dout("@_@_@ @_@_@ @_@_@ @_@_@commList.size: " + commList.size());
            for (int i = 0; i < commList.size(); i++) {
                String commodity_id = (String)commList.get(i);
                dout("@_@_@ @_@_@ @_@_@ @_@_@commList i: " + commList.get(i));
                // Null entries and the "-1" markers left by deleteCommodity are skipped, but i
                // still advances, so later lines keep their positions.
                if (commodity_id == null || commodity_id.equals("-1")) {
                    dout("---------  break -----------");
                    continue;
               }
                // The list key joins the 1-based position with the commodity id. Commodity "15" at
                // index 0 gives "115", which selects form fields such as "_commodityid_115_length"
                // and "type115".
                String comm_id = (i+1) + (String)commList.get(i);
                
                String slength = (String)formInfo.get
                    ("_commodityid_" + comm_id + "_length");
                String swidth = (String)formInfo.get
                    ("_commodityid_" + comm_id + "_width");
                String commtype = (String)formInfo.get("type" + comm_id);
                dout(slength);
                dout(swidth);
                length = 0;
                width = 0;
                area = 0;
                // A stocking id is drawn for every kept line and recorded under its list key, so
                // the returned map tells the plot step which stocking row each line got.
                int stocking_id = mysql.getNextVal("stocking_id");
                dout("++++++++++++++++ stocking_id : " + String.valueOf(stocking_id));
                commHash.put(comm_id, String.valueOf(stocking_id));
                if (slength != null && !slength.equals("")) {
                    length = Float.parseFloat(slength);
                }
                if (swidth != null && !swidth.equals("")) {
                    width = Float.parseFloat(swidth);
                }
                // Only plot lines get an area. For length "2.0" and width "1.5", number_of_unit
                // becomes "3.0", while any other type stores "0.0"; a blank length or width counts
                // as 0.
                if (commtype != null && commtype.equals("plot")) {
                    area = length * width;
                }
                
                hash.put("stocking_id", String.valueOf(stocking_id));
                hash.put("commodity_id", commodity_id);
                hash.put("unit_price", (String)formInfo.get("_commodityid_" + comm_id + "_unit_price"));
                hash.put("length", slength);
                hash.put("width", swidth);
                hash.put("number_of_unit", String.valueOf(area));
                
                // The adder and modifier fields are set again on the shared map for each line.
                hash = Account.addAdder(request, hash);
                hash = Account.addModifier(request, hash);
                
                stockingSql = mysql.insertSql(hash, "stocking");
                dout("=============== stockingSql");
                dout(stockingSql);
                dout(calSql);
                // Inserts are only queued here; nothing is written until executeBatch runs after
                // the loop.
                stmt.addBatch(stockingSql);
            }
            
            // All lines go in one batch. On any exception the method returns null, which addOrder
            // treats as failure, and the order row is then not inserted.
            stmt.executeBatch();
        } catch (Exception ep) {
            dout(ep);
            return null;
        } finally {
            try {
                stmt.close();
                connPool.returnConn(conn);
            } catch (Exception ep){dout(ep);}
        }
        
        
        dout("|||||||||||||||||||||||||||||||||||||||||||||||");
        dout(commHash);
        return commHash;
    }
    
    // returns the id of the new order
    public int addOrder(HttpServletRequest request, HashMap formInfo, ArrayList commList) {
        // amount_total is rounded to a whole number before it is stored, so "12.6" is saved as
        // "13"; a total that cannot be parsed is left as it came.
        float total = 0;
        String amount_total = (String)formInfo.get("amount_total");
        try {
            total = Float.parseFloat(amount_total);
            formInfo.put("amount_total", String.valueOf(Math.round(total)));
        } catch (Exception ep) {
            dout("dout from Stocking class addOrder method: total can not parse to float");
        }

        Service service = new Service();
        Plot plot = new Plot();
        Mysql mysql = new Mysql();
        // Two sequence values are drawn: order_commodity_id links the order to its stocking and
        // accounting rows, while id is a separate number stored on the order row.
        int order_commodity_id = mysql.getNextVal("order_commodity_id");
        int order_id = mysql.getNextVal("id");
        dout("$$$$$$$$$$$$$$$$$$$$$$$ id is :" + order_id);
        UseCookie uc = new UseCookie();
        String userid = uc.getCookie(request, "userid");// get user id 
        formInfo.put("user_id", userid);
        formInfo.put("order_commodity_id", String.valueOf(order_commodity_id));
        formInfo.put("id", String.valueOf(order_id));
        formInfo = Account.addAdder(request, formInfo);
        // The account name is looked up for account_id and saved with the order row inserted
        // below.
        formInfo = setAccount(formInfo);
        HashMap hash = addStocking(request, formInfo, commList);
        // This is set after addStocking and before addAccounting, so the first payment is booked
        // as incoming sales whatever type the form sent.
        formInfo.put("order_or_sales", "sales");
        // The steps run in order and stop at the first failure. The order row is inserted only
        // when stocking, plots, the first payment entry and services all succeeded.
        if (hash != null && plot.addPlot(formInfo, commList, hash) && addAccounting(formInfo, true) && service.addService(formInfo, commList)) {
            XmlAddData.insertData(formInfo, "order_commodity");
        }
        // The id is returned even when a step failed and no order row was inserted.
        return order_commodity_id;
    }
    
    /**
     * Looks up the name for account_id, stores it under "account" and returns the same map.
     */
    protected HashMap setAccount(HashMap formInfo) {
        String id = (String)formInfo.get("account_id");
        String account = getAccountName(id);
        formInfo.put("account", account);
        return formInfo;
    }
    
    private HashMap setContact(HashMap formInfo) {
        String id = (String)formInfo.get("contact_id");
        String contact = getAccountName(id);
        formInfo.put("contact", contact);
        return formInfo;
    }
    
    /**
     * The id is passed through toSqlStr and quoted; a null id becomes the text "null" through
     * String.valueOf.
     */
    public String getAccountName(String id) {
        String sql = "select account from account where account_id='" + new Misc().toSqlStr(String.valueOf(id)) + "'";
        HashMap hash = Misc.getHash(sql);
        String account = (String)hash.get("account");
        return account;
    }
    
    public String getContactName(String id) {
        String sql = "select first_name, last_name from contact where contact_id='" + new Misc().toSqlStr(String.valueOf(id)) + "'";
        HashMap hash = Misc.getHash(sql);
        String first_name = (String)hash.get("first_name");
        String last_name = (String)hash.get("last_name");
        // The two parts are joined last name first with no separator, so "Smith" and "Ann" give
        // "SmithAnn".
        return last_name + first_name;
    }
    
    /**
     * Writes one accounting row for a payment on an order. When first is set, the amount is
     * amount_paid of the new order, and times and users come from the add fields. Otherwise the
     * amount is the increment in "amount", and times and users come from the modify fields. The
     * row is inserted only when the amount parses and is above 0, so an order paid 0 or an update
     * without a payment adds nothing but still returns true. False comes only from an exception
     * outside that check.
     */
    protected boolean addAccounting(HashMap formInfo, boolean first) {
        try {
            HashMap hash = new HashMap();
            Mysql mysql = new Mysql();
            int accounting_id = mysql.getNextVal("accounting_id");
            String flag = (String)formInfo.get("order_or_sales");
            String receipt = (String)formInfo.get("give_receipt");
            String account_id = (String)formInfo.get("account_id");
            String sql = "select account from account where account_id='" + new Misc().toSqlStr(String.valueOf(account_id)) + "'";
            HashMap ha = Misc.getHash(sql);
            hash.put("accounting_id", String.valueOf(accounting_id));
            hash.put("ref_id", (String)formInfo.get("order_commodity_id"));
            hash.put("ref_table", "order_commodity");
            String amount = (String)formInfo.get(first ? "amount_paid" : "amount");
            if (first) {
                hash.put("amount", (String)formInfo.get("amount_paid"));
                hash.put("handler_id", (String)formInfo.get("user_id"));
                hash.put("description", (String)formInfo.get("order_commodity_id") + "-" + (String)ha.get("account"));
                hash.put("add_time", (String)formInfo.get("add_time"));
                hash.put("who_add", (String)formInfo.get("who_add"));
                hash.put("modified_time", (String)formInfo.get("add_time"));
                hash.put("who_modify", (String)formInfo.get("who_add"));
                
                if (receipt != null && receipt.equals("y")) {
                    hash.put("bill_no", (String)formInfo.get("bill_no"));
                    hash.put("bill_date", (String)formInfo.get("add_time"));
                }

            } else {
                hash.put("amount", (String)formInfo.get("amount"));
                hash.put("handler_id", (String)formInfo.get("user_id"));
                hash.put("description", (String)formInfo.get("description"));
                hash.put("add_time", (String)formInfo.get("modified_time"));
                hash.put("who_add", (String)formInfo.get("who_modify"));
                hash.put("modified_time", (String)formInfo.get("modified_time"));
                hash.put("who_modify", (String)formInfo.get("who_modify"));
                
                if (receipt != null && receipt.equals("y")) {
                    hash.put("bill_no", (String)formInfo.get("bill_no"));
                    hash.put("bill_date", "now()");
                }
            }
            // order_or_sales sets the direction. Values starting with "purchase" book money out,
            // values starting with "sales" book money in, and any other value leaves both fields
            // unset.
            if (flag != null && flag.startsWith("purchase")) {
                hash.put("in_out_flag", "n");
                hash.put("accounting_type", "purchase");
            } else if (flag != null && flag.startsWith("sales")) {
                hash.put("in_out_flag", "y");
                hash.put("accounting_type", "sales");
            }
            dout("^_^ ^_^ ^_^ ^_^ ^_^ accounting hash ^_^ ^_^ ^_^ ^_^ ^_^ ^_^");
            dout(hash);
            dout("^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^ ^_^");
            try {
                float money = Float.parseFloat(amount);
                if (money > 0) {
                    XmlAddData.insertData(hash, "accounting");
                    dout("insert data to accounting ok");
                }
            } catch (Exception ep) {dout("wrong number");}
            return true;
        } catch (Exception ep) {
            dout(ep);
            return false;
        }
    }
    
    /**
     * Saves an edited order. calAmount folds the new payment into the totals before the update is
     * built, so the stored amount_paid and amount_owning already include it, and addAccounting
     * then books the same payment. If calAmount cannot parse the numbers, it removes "amount"; the
     * amount parse in addAccounting then fails and no accounting row is written. The results of
     * the update and of addAccounting are not checked; the order id is returned.
     */
    public String updateOrder(HttpServletRequest request, HashMap formInfo, ArrayList commList) {
        Mysql mysql = new Mysql();
        XmlAddData data = new XmlAddData();
        Plot plot = new Plot();
       
        formInfo = calAmount(formInfo);
        formInfo = setAccount(formInfo);
        formInfo = Account.addModifier(request, formInfo);
        String updateSql = mysql.updateSql(formInfo, "order_commodity", "order_commodity_id");
        String order_id = (String)formInfo.get("order_commodity_id");
        dout(updateSql);
        data.operationData(updateSql);
        addAccounting(formInfo, false);
        plot.updatePlot(request, formInfo, commList);
        return order_id;    
    }
    
    // add the new amount to amount_paid and subtract it from amount_owning
    private HashMap calAmount(HashMap formInfo) {
        String amount = (String)formInfo.get("amount");
        String amount_paid = (String)formInfo.get("amount_paid");
        String amount_owning = (String)formInfo.get("amount_owning");
        // With amount "50", amount_paid "100" and amount_owning "200", the map ends with
        // amount_paid "150.0" and amount_owning "150.0". A missing or empty amount leaves all
        // three values unchanged.
        if (amount != null && !amount.equals("")) {
            try {
                float am = Float.parseFloat(amount);
                float paid = Float.parseFloat(amount_paid);
                float owning = Float.parseFloat(amount_owning);
                paid = paid + am;
                owning = owning - am;
                formInfo.put("amount_paid", String.valueOf(paid));
                formInfo.put("amount_owning", String.valueOf(owning));
            } catch (Exception ep) {
                dout(ep);
                dout("=+= =+= =+= =+= =+= without calAmount =+= =+= =+= =+= =+= =+=");
                formInfo.remove("amount"); // no payment is booked for totals left unchanged
                dout(formInfo);
                dout("=+= =+= =+= =+= =+= without calAmount =+= =+= =+= =+= =+= =+=");
                return formInfo;
            }
        }
        dout("=+= =+= =+= =+= =+= after calAmount =+= =+= =+= =+= =+= =+=");
        dout(formInfo);
        dout("=+= =+= =+= =+= =+= after calAmount =+= =+= =+= =+= =+= =+=");
        return formInfo;
    }
    
    /**
     * Replaces each commodity whose list key matches a checked "dcb" entry with "-1" instead of
     * removing it, so later positions and their keys stay the same. For ["15", "7"] and a checked
     * "27", the list becomes ["15", "-1"]. The passed list is changed in place and returned.
     */
    public ArrayList deleteCommodity(ArrayList commList, HashMap formInfo) {
        dout("@@@@@@@@@@ before remove key :");
        ArrayList deleteArray = Misc.getCheckboxInfo(formInfo, "dcb");
        for (int i = 0; i < commList.size(); i++) {
            String commId = (String)commList.get(i);
            String listId = (i+1) + commId;
            for (int j = 0; j < deleteArray.size(); j++) {
                String delId = (String)deleteArray.get(j);
                
                if (listId.equals(delId)) {
                    commList.set(i, "-1");
                }
            }
            dout("--- commList --- " + (String)commList.get(i));
        }
        return commList;
    }
    
    public boolean cancelOrder(HttpServletRequest request, HashMap formInfo) {
        return cancelOrder(request, formInfo, false);
    }
    
    /**
     * Marks checked orders as cancelled instead of deleting them: the order, its accounting rows
     * and its plots get status 'cancel'. With adddush a minus sign is put before each id, so "12"
     * targets order -12. Returns false if an id is not a number, if an order has amount_paid above
     * 0, or if a database step throws. An order whose backup fails is left unchanged and does not
     * affect the result.
     */
    public boolean cancelOrder(HttpServletRequest request, HashMap formInfo, boolean adddush) {
        ArrayList checkArray = Misc.getCheckboxInfo(formInfo, "dcb");
        boolean success = true;
        String delSql = "";
        String delSql2 = "";
        String delSql3 = "";
        
        /**
         * using Connection Pool
         */
         UConnPool connPool = new UConnPool();
         Connection conn = connPool.getConn();
         Statement stmt = null;
         Statement stmt2 = null;
         Statement stmt3 = null;

        try {
            stmt = conn.createStatement();
            stmt2 = conn.createStatement();
            stmt3 = conn.createStatement();

            for (int i = 0; i < checkArray.size(); i++) {
                String order_id = (String)checkArray.get(i);
                if (adddush) {
                    order_id = "-" + order_id;
                }
                try {
                    // Ids that are not integers make the result false and are skipped.
                    order_id = toOrderId(order_id);
                } catch (NumberFormatException ep) {
                    success = false;
                    continue;
                }
                String b1 = "select * from order_commodity where order_commodity_id=" +
                    order_id;
                // Orders with a recorded payment are kept, and the result becomes false.
                if (!hasPaid(order_id)) {
                    String b2 = "select * from stocking where order_commodity_id=" + order_id;
                    String b3 = "select * from plot where order_commodity_id=" + order_id;
                    // All three tables are backed up before anything is queued; the && stops at
                    // the first failed backup.
                    if (XmlAddData.backup(request, b1, "order_commodity") && XmlAddData.backup(request, b2, "stocking") && XmlAddData.backup(request, b3, "plot") ) {
                    delSql = "update order_commodity set status='cancel' where order_commodity_id=" +
                        order_id;
                    delSql2 = "update accounting set status='cancel' where ref_table='order_commodity' and ref_id=" + order_id;
                    delSql3 = "update plot set status='cancel' where order_commodity_id=" + order_id;
                    dout(delSql);
                    dout(delSql2);
                    dout(delSql3);
                    stmt.addBatch(delSql);
                    stmt2.addBatch(delSql2);
                    stmt3.addBatch(delSql3);
                    }
                } else {
                    success = false;
                }
            }
            
            // Each table's batch runs separately after the loop: order rows first, then
            // accounting, then plots.
            stmt.executeBatch();
            stmt2.executeBatch();
            stmt3.executeBatch();
        } catch (Exception ep) {
            dout(ep);
            success = false;
        } finally {
            try {
                stmt.close();
                stmt2.close();
                stmt3.close();
            } catch (Exception ep){dout(ep);}
            connPool.returnConn(conn);
        }
        return success;
    }
    
    /**
     * Returns true only when amount_paid reads as a number above 0. An absent or non-numeric value
     * counts as unpaid, so such an order can still be cancelled.
     */
    public boolean hasPaid(String order_id) {
        String sql = "select amount_paid from order_commodity where order_commodity_id = " + order_id;
        String amount_paid = "";
        HashMap hash = new HashMap();
        boolean flag = true;
        hash = Misc.getHash(sql);
        amount_paid = (String)hash.get("amount_paid");
        try {
            float amount = Float.parseFloat(amount_paid);
            if (amount > 0) {
                dout(" this order has paid ");
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception ep) {
            flag = false;
        }
        return flag;
    }
    
    /**
     * Removes checked orders for good, together with their stocking lines and service requests,
     * once all three have been backed up. Unlike cancelOrder, it does not check for payments,
     * skips non-numeric ids without changing any result, and only logs errors.
     */
    public void deleteOrder(HttpServletRequest request, HashMap formInfo) {
        ArrayList checkArray = Misc.getCheckboxInfo(formInfo, "dcb");
        /**
         * using Connection Pool
         */
         UConnPool connPool = new UConnPool();
         Connection conn = connPool.getConn();
         Statement stmt = null;
         Statement stmt2 = null;
         Statement stmt3 = null;
         String delSql = "";
         String delSql2 = "";
         String delSql3 = "";
        
        try {
            stmt = conn.createStatement();
            stmt2 = conn.createStatement();
            stmt3 = conn.createStatement();

            for (int i = 0; i < checkArray.size(); i++) {
               String order_id = (String)checkArray.get(i);
               try {
                   order_id = toOrderId(order_id);
               } catch (NumberFormatException ep) {
                   continue;
               }
               String b1 = "select * from order_commodity where order_commodity_id=" +
                order_id;
               String b2 = "select * from stocking where order_commodity_id=" + order_id;
               String b3 = "select * from service_requests where order_commodity_id=" + order_id;
                if (XmlAddData.backup(request, b1, "order_commodity") && XmlAddData.backup(request, b2, "stocking") && XmlAddData.backup(request, b3, "service_requests") ) {
                    delSql = "delete from order_commodity where order_commodity_id=" +
                    order_id;
                    delSql2 = "delete from stocking where order_commodity_id=" + order_id;
                    delSql3 = "delete from service_requests where order_commodity_id=" + order_id;
                    dout(delSql);
                    dout(delSql2);
                    dout(delSql3);
                    stmt.addBatch(delSql);
                    stmt2.addBatch(delSql2);
                    stmt3.addBatch(delSql3);
                }
            }

            // As in cancelOrder, the three batches run one after another after the loop.
            stmt.executeBatch();
            stmt2.executeBatch();
            stmt3.executeBatch();
        } catch (Exception ep) {
            dout(ep);
        } finally {
            try {
                stmt.close();
                stmt2.close();
                stmt3.close();
            } catch (Exception ep){dout(ep);}
            connPool.returnConn(conn);
        }
    }
  
    /**
     * Lists the commodity ids of an order's stocking rows, newest stocking_id first; the index in
     * this list plus one is the position part of each list key.
     */
    public ArrayList getOrderArray(int order_id) {
        String commoditySql = "select commodity_id from stocking where order_commodity_id=" +
            order_id + " order by stocking_id desc";
        ArrayList array = Misc.connDatabase(commoditySql);
        ArrayList commList = new ArrayList();
        for (int i = 0; i < array.size(); i++){
            HashMap hash = (HashMap)array.get(i);
            String id = (String)hash.get("commodity_id");
            commList.add(id);
        }
        return commList;
    }
    
    /**
     * Builds the edit form map for an order. It holds the order columns, a copy of amount_total
     * under "total", and a joined phone string under contact_tel. Each plot or reprocess line adds
     * its price, name, type, subtotal, plot id, matching service fields and all plot columns under
     * "_commodityid_<list key>_..." keys.
     */
    public HashMap getOrderHash(int order_id) {
        String sql = "select id, contact, contact_id, contact_tel, order_commodity_id, date_ordered, date_delivered, amount_total, amount_paid, amount_owning, discount, amount_actual, comments, handler_id, who_checked, pay_method, sales_person, order_or_sales, account_id, account, give_receipt from order_commodity where order_commodity_id=" +
            order_id;

        // Plot lines count units as print_width*print_length*quantity and price them as unit_price
        // times that; reprocess lines show 0 units and unit_price*quantity. Both halves join plot
        // on stocking_id, so only lines with a plot row appear, and service lines are never
        // included.
        String commoditySql = "select stocking.stocking_id, plot_id, stocking.commodity_id, commodity, commodity_type, unit_price, (print_width*print_length*quantity) as 'number_of_unit', (unit_price*print_width*print_length*quantity) as 'subtotal' " +
            "from stocking, commodity, plot where commodity.commodity_id=stocking.commodity_id and commodity_type='plot' and stocking.stocking_id=plot.stocking_id and stocking.order_commodity_id=" +
            order_id + " union select stocking.stocking_id, plot_id, stocking.commodity_id, commodity, commodity_type, unit_price, 0 as 'number_of_unit', (unit_price*quantity) as 'subtotal' " +
            "from stocking, commodity, plot where commodity.commodity_id=stocking.commodity_id and commodity_type='reprocess' and stocking.stocking_id=plot.stocking_id and stocking.order_commodity_id=" +
            order_id + " order by stocking_id desc";
        String serviceSql = "select service_id, title, content, comment, feed_back, satisfaction_rank, service_type, service_person, request_service_time, service_start_time, service_end_time, record_time, service_comment, service_requests.account_id, account from service_requests where order_commodity_id=" +
            order_id;
        String phoneSql = "select phone_id, phone.name, no, ext from phone, order_commodity where (phone.ref_table='contact' and phone.ref_id=contact_id) and order_commodity_id=" +
            order_id;
        dout(phoneSql);
        dout(sql);
        dout(commoditySql);
        dout(serviceSql);
        HashMap hash = Misc.getHash(sql);
        hash.put("total", (String)(hash.get("amount_total")));
        ArrayList array = Misc.connDatabase(commoditySql);
        ArrayList arr = Misc.connDatabase(serviceSql);
        ArrayList phoneArray = Misc.connDatabase(phoneSql);
        String phone = getPhoneStr(phoneArray);
        // each line is numbered by its place among all lines of the order, service lines too, as getOrderArray lists them
        ArrayList allLines = getOrderArray(order_id);
        // line walks allLines in step with the query rows. For allLines ["9", "4", "7"] and rows
        // for 9 and 7, the first row matches at 0 and gets key "19". line then skips "4", and the
        // second row gets "37". Both lists must share the newest-first order for this to work.
        int line = 0;
        for (int i = 0; i < array.size(); i++) {
            HashMap ha = (HashMap)array.get(i);
            String commodity_id = (String)ha.get("commodity_id");
            while (!commodity_id.equals(allLines.get(line))) line++;
            String comm_id = (++line) + commodity_id;
            String stocking_id = (String)ha.get("stocking_id");
            String commodity = (String)ha.get("commodity");
            String commodity_type = (String)ha.get("commodity_type");
            String price = (String)ha.get("unit_price");
            String length = (String)ha.get("length");
            String width = (String)ha.get("width");
            String unit = (String)ha.get("number_of_unit");
            String subtotal = (String)ha.get("subtotal");
            String plot_id = (String)ha.get("plot_id");
            String plotSql = "select * from plot where order_commodity_id=" + order_id + " and plot.stocking_id=" + stocking_id;
            dout(plotSql);
 
            // Price, unit and subtotal get two decimals; length and width get four.
            price = Misc.numFormat(price, "##########0.00");
            length = Misc.numFormat(length, "##########0.0000");
            width = Misc.numFormat(width, "##########0.0000");
            unit = Misc.numFormat(unit, "##########0.00");
            subtotal = Misc.numFormat(subtotal, "##########0.00"); 
            
            HashMap hm = Misc.getHash(plotSql);
            // The checkbox key uses the bare commodity id, not the list key, so two lines of the
            // same commodity share one "cb" entry.
            hash.put("cb" + commodity_id, commodity_id);
            hash.put("_commodityid_" + comm_id + "_unit_price", price);
            hash.put("_commodityid_" + comm_id + "_commodity", commodity);
            hash.put("type" + comm_id, commodity_type);
            hash.put("_commodityid_" + comm_id + "_subtotal", subtotal);
            hash.put("_commodityid_" + comm_id + "_plot_id", plot_id);
            // The phone string is the same for every line and is stored only when the order has at
            // least one listed line.
            hash.put("contact_tel", phone);
            
            // Services are matched by title against the commodity name. Plot columns are copied
            // after them, so a plot column with the same name as a service field overwrites it.
            hash = addServiceHash(hash, arr, commodity, comm_id);
            hash = addPlotHash(hash, hm, comm_id);
        }
        dout("=@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@=");
        dout(hash);
        dout("=@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@= =@=");
        return hash;
    }

    /**
     * Joins the contact's phone numbers with ", ", adding "-" and the extension when one is given,
     * so "5550100" with ext "12" becomes "5550100-12". Entries with an empty number are left out.
     */
    private String getPhoneStr(ArrayList phoneArray) {
        String phone = "";
        for (int i = 0; i < phoneArray.size(); i++) {
            HashMap phash = (HashMap)phoneArray.get(i);
            String no = (String)phash.get("no");
            String name = (String)phash.get("name");
            String ext = (String)phash.get("ext");
            if (ext != null && !ext.equals("")) {
                dout(" + + + + ext is not null ! ");
                dout("---------" + ext + "------");
                no = no + "-" + ext;
            }
            if (no != null && !no.equals("")) {
                dout(" + + + + no is not null ! ");
                dout("---------" + no + "------");
                if (i != 0) {
                    phone = phone + ", ";
                }
                phone = phone + no;
            }
        }
        dout ("======== from Stocking.getPhoneStr : " + phone);
        return phone;
    }
    
    /**
     * Copies every column of the plot row into formInfo under "_commodityid_<comm_id>_<column>",
     * overwriting existing keys of the same name, and returns the same map.
     */
    private HashMap addPlotHash(HashMap formInfo, HashMap hm, String comm_id) {
        dout("------------------------------");
        dout("--------from addplothash array--------------");
        dout("------------------------------");
        dout(hm);
        dout("------------------------------");
        dout("------------------------------");
        dout("------------------------------");
            Object[] keys = hm.keySet().toArray();
            for (int j = 0; j < keys.length; j++) {
                String key = keys[j].toString();
                dout(key);
                dout("------------->" + (String)hm.get(key));
                formInfo.put("_commodityid_" + comm_id + "_" + key, (String)hm.get(key));
            }
        dout("========== from addPlotHash method =============");
        dout(formInfo);
        return formInfo;
    }
    
    /**
     * For each service row whose title equals the commodity name, copies its fields under
     * "_commodityid_<commodity_id>_..."; here commodity_id holds the list key passed by
     * getOrderHash. If several rows match, the last one's values remain.
     */
    private HashMap addServiceHash(HashMap formInfo, ArrayList array, String commodity, String commodity_id) {
        for (int i = 0; i < array.size(); i++) {
            HashMap ha = (HashMap)array.get(i);
            String title = (String)ha.get("title");
            
            if (title.equals(commodity)) {
                formInfo.put("_commodityid_" + commodity_id + "_title", title);
                formInfo.put("_commodityid_" + commodity_id + "_content", (String)ha.get("content"));
                formInfo.put("_commodityid_" + commodity_id + "_comment", (String)ha.get("comment"));
                formInfo.put("_commodityid_" + commodity_id + "_request_service_time", (String)ha.get("request_service_time"));
                formInfo.put("_commodityid_" + commodity_id + "_service_start_time", (String)ha.get("service_start_time"));
                formInfo.put("_commodityid_" + commodity_id + "_service_end_time", (String)ha.get("service_end_time"));
                formInfo.put("_commodityid_" + commodity_id + "_feed_back", (String)ha.get("feed_back"));
                formInfo.put("_commodityid_" + commodity_id + "_satisfaction_rank", (String)ha.get("satisfaction_rank"));
                formInfo.put("_commodityid_" + commodity_id + "_account_id", (String)ha.get("account_id"));
                formInfo.put("_commodityid_" + commodity_id + "_account", (String)ha.get("account"));
                formInfo.put("_commodityid_" + commodity_id + "_service_person", (String)ha.get("service_person"));
                formInfo.put("_commodityid_" + commodity_id + "_record_time", (String)ha.get("record_time"));
                formInfo.put("_commodityid_" + commodity_id + "_service_comment", (String)ha.get("service_comment"));
                formInfo.put("_commodityid_" + commodity_id + "_service_type", (String)ha.get("service_type"));
            }
        }
        dout(formInfo);
        return formInfo;
    }
    
    /**
     * Turns the handler_id, sales_person and who_checked ids of each order row into "realname (
     * username ) " by scanning every user; ids with no matching user stay as they are. The rows
     * are changed in place, and the same list is returned, including when it is null or empty.
     */
    private ArrayList id2Name(ArrayList array) {
        String sql = "select user_id, username, realname from userinfo";
        ArrayList userArray = Misc.connDatabase(sql);
        if (array != null &&  !array.isEmpty()) {
            for (int i = 0; i < array.size(); i++) {
                HashMap hash = (HashMap)array.get(i);
                String handler_id = (String)hash.get("handler_id");
                String sales_person = (String)hash.get("sales_person");
                String who_checked = (String)hash.get("who_checked");
                for (int j = 0; j < userArray.size(); j++) {
                    HashMap ha = (HashMap)userArray.get(j);
                    String user_id = (String)ha.get("user_id");
                    if (handler_id.equals(user_id)) {
                        hash.put("handler_id", (String)ha.get("realname") + " ( " + (String)ha.get("username") + " ) ");
                    }
                    if (sales_person.equals(user_id)) {
                        hash.put("sales_person", (String)ha.get("realname") + " ( " + (String)ha.get("username") + " ) ");
                    }
                    if (who_checked.equals(user_id)) {
                        hash.put("who_checked", (String)ha.get("realname") + " ( " + (String)ha.get("username") + " ) ");
                    }
                }
            } 
            return array;
        }else {
        	return array;
        }
        
    }
    
    /**
     * Builds the same "realname ( username ) " label for one user from the first row returned.
     */
    public String getName(int id) {
        String sql = "select username, realname from userinfo where user_id=" + id;
        ArrayList array = Misc.connDatabase(sql);
        HashMap hash = (HashMap)array.get(0);
        String name = (String)hash.get("realname") + " ( " + (String)hash.get("username") + " ) ";
        return name;
    }
    
    /**
     * Builds the print document for one order. The header, non-service lines, service lines and
     * accounting entries are each queried, turned into an XML document and joined in that order.
     * When out is given, the result is also rendered with the "stockingprint" stylesheet and
     * written to it; the joined document is returned either way.
     */
    public Document printStockingForm(String order_id, Writer out) {
        Misc misc = new Misc();
        FormUtil formUtil = new FormUtil();
        // The id is quoted once here, so every query below compares order_commodity_id with a
        // quoted string.
        order_id = "'" + misc.toSqlStr(String.valueOf(order_id)) + "'";
        String phoneSql = "select phone_id, phone.name, no, ext from phone, order_commodity where (phone.ref_table='contact' and phone.ref_id=contact_id) and order_commodity_id=" +
            order_id;
        dout(phoneSql);
        ArrayList phoneArray = Misc.connDatabase(phoneSql);
        String phone = getPhoneStr(phoneArray);
        // The phone string is computed first and placed in the select as a quoted literal column
        // named contact_tel, so it reaches the XML like any other order column.
        String orderSql = "select contact, contact_id, '" + misc.toSqlStr(phone) + "'" +
            " as contact_tel, account, account_id, order_commodity_id, date_ordered, date_delivered, handler_id, amount_total, amount_paid, amount_owning, discount, amount_actual, sales_person, who_checked, comments from order_commodity where order_commodity_id=" +
            order_id;
        // Accounting rows are joined with userinfo through handler_id, so entries whose handler
        // has no user row are left out.
        String accountingSql = "select amount, in_out_flag, description, bill_no, realname, username, bill_date, accounting_type from accounting, userinfo where user_id=handler_id and ref_table='order_commodity' and ref_id=" +
            order_id;
        
        String commSql = "select order_commodity_id, stocking_id, a.commodity_id, unit_price, number_of_unit, length, width, commodity_type, commodity from stocking a, commodity b where a.commodity_id=b.commodity_id and b.commodity_type<>'service' and a.order_commodity_id=" +
            order_id;
        // Service lines are paired with their request by matching the request title to the
        // commodity name on the same order.
        String serviceSql = "select a.order_commodity_id, stocking_id, a.commodity_id, unit_price, number_of_unit, length, width, commodity_type, commodity, content, c.comment, request_service_time, service_start_time, service_end_time, feed_back, satisfaction_rank, service_comment, service_person, service_type from stocking a, commodity b, service_requests c where a.commodity_id=b.commodity_id and b.commodity_type='service' and c.title=b.commodity and a.order_commodity_id=c.order_commodity_id and a.order_commodity_id=" +
            order_id;
        dout(accountingSql);
        dout(commSql);
        dout(serviceSql);
        ArrayList orderArray = Misc.connDatabase(orderSql);
        ArrayList commArray = Misc.connDatabase(commSql);
        ArrayList serviceArray = Misc.connDatabase(serviceSql);
        ArrayList accountingArray = Misc.connDatabase(accountingSql);
        
        // Only the order header gets its user ids replaced by names.
        orderArray = id2Name(orderArray);
        misc.setPageId(42);
        Document orderDoc = misc.ArrayList2Doc(orderArray, "order");
        Document commDoc = misc.ArrayList2Doc(commArray, "commodity");
        Document serviceDoc = misc.ArrayList2Doc(serviceArray, "service");
        Document accountingDoc = misc.ArrayList2Doc(accountingArray, "accounting");

        Document doc = formUtil.joinXml(orderDoc, commDoc);
        doc = formUtil.joinXml(doc, serviceDoc);
        doc = formUtil.joinXml(doc, accountingDoc);
        
        dout("=&=&=&=&===&=&=&=&====== print ===&=&=&=&==&=&=&=&====");
        dout(doc);
        dout("================= print =================");
        if (out != null) {
            String xsl = formUtil.getXsl("stockingprint");
            XmlTool.transform( xsl, doc, out );
        }
        return doc;
    }
    
    
    
    /**
     * Returns the default report range. "from" is the date Misc.dateCalc gives for -30 days, and
     * "to" is today plus " 23:59:59" so the whole current day is included. Date's getYear counts
     * from 1900 and getMonth from 0, hence the corrections; month and day are not zero-padded.
     */
    public HashMap getTimeHash() {
        HashMap hash = new HashMap();
        Calendar currentDate = Calendar.getInstance();
        Date loacleDate= currentDate.getTime();
        dout("###################   --------------   " + loacleDate);
        Date fromDate = Misc.dateCalc(loacleDate, -30);
        dout("###################   --------------   " + fromDate);
        String year = String.valueOf(loacleDate.getYear() + 1900);
        String month = String.valueOf(loacleDate.getMonth() + 1);
        String day = String.valueOf(loacleDate.getDate());
        String fyear = String.valueOf(fromDate.getYear() + 1900);
        String fmonth = String.valueOf(fromDate.getMonth() + 1);
        String fday = String.valueOf(fromDate.getDate());
        hash.put("from", fyear + "-" + fmonth + "-" + fday);
        hash.put("to", year + "-" + month + "-" + day + " 23:59:59");
        return hash;
    }
    
    
    /**
     * Uses the default range from getTimeHash.
     */
    public HashMap getSumHash(String kind) {
        HashMap hash = getSumHash(null, kind);
        return hash;
    }
    
    /**
     * Sums the actual, paid and owing amounts of non-cancelled orders of one kind dated within the
     * range. It returns the range map with the three totals formatted to two decimals, plus the
     * matching list query under "sql", which is built but not run here. A null map or a missing
     * bound is replaced with the defaults from getTimeHash.
     */
    public HashMap getSumHash(HashMap timeHash, String kind) {
        if (timeHash == null) {
            timeHash = getTimeHash();
        }
        String from = (String)timeHash.get("from");
        String to = (String)timeHash.get("to");
        // Each missing bound is filled separately; timeHash then points to the fresh default map,
        // and that map is the one returned.
        if (from == null || from.equals("")) {
            timeHash = getTimeHash();
            from = (String)timeHash.get("from");
        }
        if (to == null || to.equals("")) {
            timeHash = getTimeHash();
            to = (String)timeHash.get("to");
        }
        // A plain date as the upper bound is widened to the end of that day so its orders are
        // included. The widened value is used in both queries but not written back into the map.
        if (!to.endsWith("23:59:59")) {
            to = to + " 23:59:59";
        }
        
        // kind matches itself and kind + "_order", so "sales" covers both "sales" and
        // "sales_order" rows.
        String sql = "select order_commodity_id, account, amount_actual, amount_paid, amount_owning, date_ordered, date_delivered from order_commodity where (order_or_sales='" +
            kind + "'" + " or order_or_sales=" + "'" + kind + "_order" + "'" + ") and date_ordered >= " +
            "'" + from + "'" + " and date_ordered <= " +
            "'" + to + "'" +
            " and status<>'cancel'";
        String totalSql = "select sum(amount_actual) as total_actual, sum(amount_paid) as total_paid, sum(amount_owning) as total_owning from order_commodity where (order_or_sales='" +
            kind + "'" + " or order_or_sales=" + "'" + kind + "_order" + "'" + ") and date_ordered >= " +
            "'" + from + "'" + " and date_ordered <= " +
            "'" + to + "'" +
            " and status<>'cancel'";
        
        HashMap totalHash = Misc.getHash(totalSql);
        String total_actual = (String)totalHash.get("total_actual");
        String total_paid = (String)totalHash.get("total_paid");
        String total_owning = (String)totalHash.get("total_owning");
        total_actual = Misc.numFormat(total_actual, "##########0.00");
        total_paid = Misc.numFormat(total_paid, "##########0.00");
        total_owning = Misc.numFormat(total_owning, "##########0.00");
        totalHash.put("total_paid", total_paid);
        totalHash.put("total_owning", total_owning);
        totalHash.put("total_actual", total_actual);
        // The totals are merged into the range map that was passed in or into the default one.
        timeHash.putAll(totalHash);
        timeHash.put("sql", sql);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        dout(timeHash);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        return timeHash;
    }
    
    
    /**
     * Creates the order entry form through Right.createFormWithRight, then fills its lookup
     * selects with "show" option elements: customers for account_id, every user for handler_id,
     * sales_person and who_checked, and every contact for contact_id.
     */
    public Document createStockingForm(HttpServletRequest request, HashMap hash, ArrayList arraylist) {
        Right right = new Right();
        Misc misc = new Misc();
        String type = (String)hash.get("order_or_sales");
        String sql = "select account_id, account from account where account_type='customer'";
        String userSql = "select username, realname, user_id from userinfo";
        String contactSql = "select last_name, first_name, contact_id, account_id from contact";
        // Customers are listed with the highest account_id first.
        sql = sql + " order by account_id desc";
        dout(sql);
        Document doc = right.createFormWithRight(request, 28, hash, arraylist, null);
        ArrayList array = Misc.connDatabase(sql);
        ArrayList userArray = Misc.connDatabase(userSql);
        ArrayList contactArray = Misc.connDatabase(contactSql);
        Node field = XmlTool.findNode(doc, "select", "name", "account_id");
        Node field2 = XmlTool.findNode(doc, "select", "name", "handler_id");
        Node field3 = XmlTool.findNode(doc, "select", "name", "sales_person");
        Node field4 = XmlTool.findNode(doc, "select", "name", "who_checked");
        Node field5 = XmlTool.findNode(doc, "select", "name", "contact_id");
        Element efield = (Element)field;
        Element efield2 = (Element)field2;
        Element efield3 = (Element)field3;
        Element efield4 = (Element)field4;
        Element efield5 = (Element)field5;
        for (int i = 0; i < array.size(); i++) {
            HashMap ha = (HashMap)array.get(i);
            String account_id = (String)ha.get("account_id");
            String account = (String)ha.get("account");
            XmlTool.setXmlTag(doc, "show", efield, account, "value", account_id);
        }
        // One pass over the users fills all three user selects with the same "realname ( username
        // ) " labels.
        for (int i = 0; i < userArray.size(); i++) {
            HashMap ha = (HashMap)userArray.get(i);
            String username = (String)ha.get("realname") + " ( " + (String)ha.get("username") + " ) ";
            String user_id = (String)ha.get("user_id");
            XmlTool.setXmlTag(doc, "show", efield2, username, "value", user_id);
            XmlTool.setXmlTag(doc, "show", efield3, username, "value", user_id);
            XmlTool.setXmlTag(doc, "show", efield4, username, "value", user_id);
        }
        // Contacts are labelled "last first", with a missing part treated as empty. Each option
        // carries the contact's account_id as an attribute next to its value.
        for (int i = 0; i < contactArray.size(); i++) {
            HashMap ha = (HashMap)contactArray.get(i);
            String first_name = (String)ha.get("first_name");
            String last_name = (String)ha.get("last_name");
            String account_id = (String)ha.get("account_id");
            if (first_name == null) {
                first_name = "";
            }
            if (last_name == null) {
                last_name = "";
            }
            String contact = last_name + " " + first_name;
            String contact_id = (String)ha.get("contact_id");
            Element show = XmlTool.setXmlTag(doc, "show", efield5, contact);
            XmlTool.createAttr(doc, show, "value", contact_id, "account_id", account_id);
        }

        dout("================= add lookup ok =================");
        dout(doc);
        dout("================= add lookup ok =================");
       
        return doc;
    }
    
    
}
