/*
 * Reads and writes rows of the plot table, which holds one row per commodity line of an order and
 * tracks it through production. addPlot and the updatePlot variants turn order form fields into
 * plot rows. Each form field key has the form "_commodityid_" + (position + 1) + commodity id +
 * "_" + field, and getPlotHash(formInfo, id) extracts those fields. finishConfirm moves selected
 * rows to a finished status after a permission check. The remaining methods build the add form and
 * total net_size areas and customer order amounts over a time range.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.user.UserInformation;
import cc.bralarel.user.Validate;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class Plot extends BaseJB {

    /**
     *获得制版或写真中进行中商品的总面积
     * @param plotKind 区分制版还是写真
     * @return String
     */
    public String getPlotArea(String plotKind){
        // Only rows whose status is doing or express are summed, joined to category_ref so the
        // commodity's category can narrow the total.
        String sql="select sum(net_size) as total_area from plot, category_ref where category_ref.ref_table='commodity' and category_ref.ref_id=plot.commodity_id and "+
                        "(plot.status='doing' or plot.status='express')";
        // plotKind "plot" adds category 36 and "write" adds category 37; null or any other value
        // adds no category filter, so the sum covers every category.
        if (plotKind!=null && plotKind.equals("plot")){
            sql+=" and category_ref.category_id=36";
        }else if(plotKind!=null && plotKind.equals("write")){
            sql+=" and category_ref.category_id=37";
        }
        dout(sql);
        HashMap hash=Misc.getHash(sql);
        // The total comes back as the string that Misc.getHash stored under the alias total_area.
        String area=(String)hash.get("total_area");
        dout("dout from plot"+area);
        return area;
    }

    /**
     *
     * @param request HttpServletRequest
     * @param formInfo HashMap
     * @return boolean
     */
    public boolean finishConfirm2(HttpServletRequest request,HashMap formInfo){
        // Misc.getCheckboxInfo collects the checked plot ids from the form; "first" selects the
        // first-stage finish.
        ArrayList idArray = Misc.getCheckboxInfo(formInfo);
        return finishConfirm(request,formInfo,idArray,"first");
    }

    /**
     * Same as finishConfirm2 but passes no stage flag, so the update sets the final status done.
     */
    public boolean finishConfirm(HttpServletRequest request,HashMap formInfo){
        ArrayList idArray = Misc.getCheckboxInfo(formInfo);
        return finishConfirm(request,formInfo,idArray);
    }

    /**
     * 在相应的plot_id上点击完成后修改plot相应的状态
     * @param request HttpServletRequest
     * @param formInfo HashMap
     * @param al ArrayList
     * @return boolean
     */
    public boolean finishConfirm(HttpServletRequest request,HashMap formInfo,ArrayList al){
        // A null stage flag takes the final-finish branch of the four-argument method.
        return finishConfirm(request,formInfo,al,null);
    }

    /**
     * 修改plot表组织规划部的状态
     * @param request HttpServletRequest
     * @param formInfo HashMap
     * @param al ArrayList
     * @param first String
     * @return boolean
     */
    public boolean finishConfirm(HttpServletRequest request,HashMap formInfo,ArrayList al,String first){
        // The username comes from the request cookie and is recorded as the finisher in the
        // update.
        UseCookie c=new UseCookie();
        XmlAddData x=new XmlAddData();
        Validate v=new Validate();
        String username="";
        String plot_id="";
        String sql = "";
        try {
            username=c.getCookie(request,"username");
            dout("> > > > > > username : "+username);
            dout("> > > > > > plot_id : "+plot_id);
            // With "first" the row becomes finish_plot and the user goes to plot_finish; otherwise
            // the row becomes done and the user goes to who_finish. Both set finish_date to the
            // database's now().
            if (first!=null && first.equals("first")){
                sql = "update plot set finish_date=now(), status='finish_plot', plot_finish='"+escapeSql(username)+"'";
            }else{
                sql = "update plot set finish_date=now(), status='done', who_finish='"+escapeSql(username)+"'";
            }
            // An empty id list runs no update and still returns true.
            if(al.size()!=0)
            {
                for (int i=0;i<al.size();i++){
                    plot_id = (String)al.get(i);
                    // The ids are joined into one WHERE clause, e.g. ids 7 and 9 give " where
                    // plot_id='7' or  plot_id='9'", so one statement updates every selected row.
                    if (i==0){
                        sql += " where ";
                    }else{
                        sql += " or ";
                    }
                    sql += " plot_id='"+escapeSql(plot_id)+"'";
                }
                //判断有没有权限
                if (first!=null && first.equals("first")){
                    // The first-stage update is allowed only when v.judge accepts one permission
                    // code; the final update uses a different code. A refused check returns false
                    // without touching the table.
                    if(v.judge(request,"1501101")){
                        dout("sql statement:"+sql);
                        x.operationData(sql);
                        return true;}
                    else{
                        dout("*********************update failed!");
                        return false;}
                }else{
                    if(v.judge(request,"1501100")){
                        dout("sql statement:"+sql);
                        x.operationData(sql);
                        return true;}
                    else{
                        dout("*********************update failed!");
                        return false;}
                }
            }else{
                return true;}
        }
        catch(Exception ep){
            // Any exception, including one from reading the cookie or running the update, is
            // logged and reported as false.
            dout(ep);
            dout("*********************update failed!");
            return false;
        }
    }

    /**
     * create the add plot form
     * @param request HttpServletRequest
     * @param formInfo HashMap
     * @param errMessage ArrayList
     * @param out Writer
     * @return Document
     * @throws Exception 出现错误时抛出例外.
     */
    public Document createPlotForm(HttpServletRequest request, HashMap formInfo, ArrayList errMessage, Writer out)
            throws Exception {
        Right right=new Right();
        UserInformation userinfo=new UserInformation();
        XmlTool xmlTool=new XmlTool();
        // The base form comes from Right.createFormWithRight, which is given the request, the form
        // data and the error messages.
        Document doc = right.createFormWithRight(request, 42, formInfo, errMessage, null);

        //create the lookup selection box to the form
        org.w3c.dom.Node node = xmlTool.findNode(doc, "select", "name", "sales_person");
        // Each named select element in the form is filled with a user lookup; the returned
        // document replaces doc before the next lookup.
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element)node);

        node = xmlTool.findNode(doc, "select", "name", "planner");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);

        node = xmlTool.findNode(doc, "select", "name", "designner");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);

        node = xmlTool.findNode(doc, "select", "name", "supervisor");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);

        node = xmlTool.findNode(doc, "select", "name", "checker");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);

        node = xmlTool.findNode(doc, "select", "name", "operator");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);

        node = xmlTool.findNode(doc, "select", "name", "person_in_charge");
        doc = userinfo.addUserLookup(doc, (org.w3c.dom.Element) node);


        //write the document to the writer after to transform it to html string
        xmlTool.write(doc,System.out);
        // The document is written to standard output in every case; it is transformed with the
        // addplot stylesheet into out only when a writer is given.
        if (out != null){
            FormUtil formUtil=new FormUtil();
            //get the style sheet according to the function directly
            String xsl = formUtil.getXsl("addplot");
            xmlTool.transform(xsl,doc,out);
        }
        // The DOM document is returned whether or not it was rendered.
        return doc;

    }

    /**
     * 把订单下面的规格信息插入plot表，方便组织规划和工程安排用
     * @param formInfo HashMap
     * @param array ArrayList
     * @param hash HashMap
     * @return boolean
     */
    public boolean addPlot(HashMap formInfo,ArrayList array,HashMap hash ){
        // Inserts the rows without setting a status column, leaving the status to whatever the
        // insert supplies by default.
        return addPlot(formInfo,array,hash,null);
    }

    /**
     * array holds one commodity id per order line, in form order. hash maps each line key to its
     * stocking_id. Any non-null status makes every inserted row's status "stocking", whatever the
     * value passed.
     */
    public boolean addPlot(HashMap formInfo,ArrayList array,HashMap hash ,String status){
        try {
            Mysql mysql = new Mysql();
            Commodity commodity = new Commodity();
            HashMap ha = new HashMap();
            //每次处理一个plot
            for (int i = 0; i < array.size(); i++) {
                // A plot id is drawn from the plot_id sequence on every pass, including passes for
                // skipped lines.
                int plot_id = mysql.getNextVal("plot_id");
                String cid = (String)array.get(i);
                // A null id or "-1" marks a line removed from the order, and no row is inserted
                // for it.
                if(cid != null && !cid.equals("-1"))
                {
                    // The line key is the 1-based position followed by the commodity id, e.g.
                    // position 0 with id "15" gives "115". It matches the key used by
                    // updatePlot(request, formInfo, commList).
                    String id = (i + 1) + cid;
                    String stocking_id = (String)hash.get(id);
                    // The fields are read from keys like "_commodityid_115_quantity" and
                    // "_commodityid_115_print_length".
                    String quantity = (String)formInfo.get("_commodityid_"+id+"_quantity");
                    String length = (String)formInfo.get("_commodityid_"+id+"_print_length");
                    String width = (String)formInfo.get("_commodityid_"+id+"_print_width");
                    String type = (String)formInfo.get("type" + id);
                    // checkStr is applied before trim on these values and again on the calculated
                    // unit below.
                    length = commodity.checkStr(length).trim();
                    width = commodity.checkStr(width).trim();
                    quantity = commodity.checkStr(quantity).trim();
                    // net_size is the unit that Commodity.calUnit computes from length, width,
                    // quantity and the line's type.
                    String unit = commodity.calUnit(length,width,quantity,type).trim();
                    unit = commodity.checkStr(unit).trim();
                    dout("------------------>>>>>>>>>>>>>");
                    dout(id);
                    // The plot/reprocess branch and the other branch build and insert the same
                    // row.
                    if (type != null &&
                        (type.equals("plot") || type.equals("reprocess"))) {
                        //把页面上的订单表单根据stocking_id转化成相关的hash对象
                        ha =getPlotHash(formInfo, id);
                        //直接在这个hash上加上要插入的数据
                        ha.put("plot_id", String.valueOf(plot_id));
                        ha.put("stocking_id", stocking_id);
                        ha.put("commodity_id",cid);
                        ha.put("net_size", unit);
                        ha.put("order_commodity_id", (String) formInfo.get(
                                "order_commodity_id"));
                        ha.put("add_time", (String) formInfo.get("add_time"));
                        ha.put("who_add", (String) formInfo.get("who_add"));
                        if(status!=null)
                            ha.put("status","stocking");
                        dout(ha);
                        // Rows are inserted one at a time. If a later line fails, the rows already
                        // inserted are not removed here, and the method returns false.
                        XmlAddData.insertData(ha, "plot");
                        dout("insert data to plot ok");
                    } else {
                        //把页面上的订单表单根据stocking_id转化成相关的hash对象
                        ha = getPlotHash(formInfo, id);
                        //直接在这个hash上加上要插入的数据
                        ha.put("plot_id", String.valueOf(plot_id));
                        ha.put("stocking_id", stocking_id);
                        ha.put("commodity_id", cid);
                        ha.put("net_size", unit);
                        ha.put("order_commodity_id", (String) formInfo.get(
                                "order_commodity_id"));
                        ha.put("add_time", (String) formInfo.get("add_time"));
                        ha.put("who_add", (String) formInfo.get("who_add"));
                        if(status!=null)
                            ha.put("status","stocking");
                        dout(ha);
                        XmlAddData.insertData(ha, "plot");
                        dout("insert data to plot ok");
                    }
                }
                else
                {
                    // The removed line still used up one plot_id from the sequence above.
                    dout(" id is -1, so this commodity was deleted ");
                }
            }
            // True means every line was handled without an exception.
            return true;
        }
        catch (Exception ep) {
            dout(ep);
            return false;
        }
    }

    /**
     * Updates a single plot row from flat form fields keyed by column name, with the plot_id
     * column as the update key.
     */
    public void updatePlot(HttpServletRequest request, HashMap formInfo){
        Mysql mysql = new Mysql();
        XmlAddData xd = new XmlAddData();
        formInfo.put("plot_id", (String) formInfo.get("plot_id"));
        // Account.addModifier adds the modifying user's details before the UPDATE statement is
        // built.
        formInfo=Account.addModifier(request,formInfo);
        dout(formInfo);
        String sql = mysql.updateSql(formInfo,"plot","plot_id");
        dout("-*- -*- -*- -*- -*- -*- "+sql);
        xd.operationData(sql);
        dout("==========  update ok ===========");
    }

    /**
     * 取总面积
     * @param timeHash
     * @return HashMap
     */
    public HashMap getSumHash(HashMap timeHash){
        // Totals done plot and write areas added between from and to, and merges them into the
        // time map.
        HashMap totalHash=new HashMap();
        Stocking stock=new Stocking();
        String total_plot="0";
        String total_write="0";
        // A null map, or a map with an empty or missing bound, is replaced by
        // Stocking.getTimeHash's default range.
        if(timeHash==null){
            timeHash =stock.getTimeHash();
        }
        String from=(String)timeHash.get("from");
        String to=(String)timeHash.get("to");
        dout(from);
        dout(to);
        if(from==null||from.equals("")){
            timeHash =stock.getTimeHash();
            from=(String)timeHash.get("from");
            to=(String)timeHash.get("to");
        }
        if(to==null||to.equals("")){
            timeHash =stock.getTimeHash();
            from=(String)timeHash.get("from");
            to=(String)timeHash.get("to");
        }
        // Categories 36 and 37 are summed separately, and only rows with status done count. The
        // range check on add_time includes both ends.
        String sql="select sum(net_size) as total_plot from plot left join category_ref on category_ref.ref_table='commodity'"+
        " and category_ref.ref_id=commodity_id where category_id=36 and status='done' and plot.add_time >= " + "'" + escapeSql(from) + "'" + " and plot.add_time <= " + "'" + escapeSql(to) + "'";
        String sql2="select sum(net_size) as total_write from plot left join category_ref on category_ref.ref_table='commodity'"+
        " and category_ref.ref_id=commodity_id where category_id=37 and status='done' and plot.add_time >= " + "'" + escapeSql(from) + "'" + " and plot.add_time <= " + "'" + escapeSql(to) + "'";
        HashMap plotHash=Misc.getHash(sql);
        HashMap writeHash=Misc.getHash(sql2);
        total_plot=(String)plotHash.get("total_plot");
        total_write=(String)writeHash.get("total_write");
        // Both totals are formatted with four decimal places before being stored.
        total_plot=Misc.numFormat(total_plot,"##########0.0000");
        total_write=Misc.numFormat(total_write,"##########0.0000");
        totalHash.put("total_plot",total_plot);
        totalHash.put("total_write",total_write);
        // The totals are merged into timeHash itself, so a map passed in by the caller is changed
        // and returned.
        timeHash.putAll(totalHash);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        dout(sql);
        dout(sql2);
        dout(timeHash);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        return timeHash;
    }

    /**
     * 客户对账单总金额
     * @param timeHash HashMap
     * @param account_id String
     * @return HashMap
     */
    public HashMap getAccountSum(HashMap timeHash,String account_id){
        // Sums actual and owing amounts of one customer's non-cancelled sales orders that still
        // owe money within the date range. It also returns each such order's own amounts.
        HashMap totalHash=new HashMap();
        Stocking stock=new Stocking();
        String amount_actual="0";
        String amount_owning="0";
        if(timeHash==null){
            timeHash =stock.getTimeHash();
        }
        String from=(String)timeHash.get("from");
        String to=(String)timeHash.get("to");
        dout(from);
        dout(to);
        //去除因为选择了时间而使from或者to其中的一个变成空的情况。
        if(from==null||from.equals("")||to==null||to.equals("")){
            // If either bound is empty, both are replaced from the default range, so a half-filled
            // pair is never used.
            timeHash =stock.getTimeHash();
            from=(String)timeHash.get("from");
            to=(String)timeHash.get("to");
        }
        //查询结束时间包括当天
        if(!to.endsWith("23:59:59"))
            to = to+" 23:59:59";
        //计算总金额的时候，是按照字段amount_actual来进行计算
        String sql="select sum(amount_actual) as amount_actual, sum(amount_owning) as amount_owning "+
                   "from order_commodity where (order_or_sales='sales' or order_or_sales='sales_order')"+
                   " and amount_owning>0 and account_id='"+escapeSql(account_id)+"' and status<>'cancel' and date_ordered>="+
                   "'"+escapeSql(from)+"'"+" and date_ordered<="+"'"+escapeSql(to)+"'"+" order by date_ordered";
        //找到时间段内欠款订单的order_commodity_id
        String sqlid = "select order_commodity_id from order_commodity where (order_or_sales='sales' or order_or_sales='sales_order')"+
                   " and amount_owning>0 and account_id='"+escapeSql(account_id)+"' and status<>'cancel' and date_ordered>="+
                   "'"+escapeSql(from)+"'"+" and date_ordered<="+"'"+escapeSql(to)+"'"+" order by date_ordered";
        // getSum runs one query per matching order and returns keys amount_actual_<id> and
        // amount_owning_<id>.
        HashMap hm = getSum(sqlid);

        HashMap plotHash=Misc.getHash(sql);
        amount_actual=(String)plotHash.get("amount_actual");
        amount_owning=(String)plotHash.get("amount_owning");
        dout("------ dout from plot class getaccountsum method amount_actual: " + amount_actual);
        dout("------ dout from plot class getaccountsum method amount_owning: " + amount_owning);
        // Amounts are formatted with two decimal places.
        amount_actual=Misc.numFormat(amount_actual,"##########0.00");
        amount_owning=Misc.numFormat(amount_owning,"##########0.00");
        totalHash.put("amount_actual",amount_actual);
        totalHash.put("amount_owning",amount_owning);
        // The map gets the two totals plus the per-order entries. Its "to" keeps the value without
        // the 23:59:59 suffix, because the suffix went only to the local variable.
        timeHash.putAll(totalHash);
        timeHash.putAll(hm);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        dout(sql);
        dout(timeHash);
        dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
        return timeHash;
    }
    /**
     * 通过sqlid查出的order_commodity_id，根据订单编号逐个查询统计金额
     * @param sqlid String
     * @return HashMap
     */
    private HashMap getSum(String sqlid){
        // Misc.connDatabase returns one map per result row, and each map is read by its
        // order_commodity_id column.
        ArrayList array = Misc.connDatabase(sqlid);
        String sql = "";
        HashMap map = new HashMap();
        HashMap hm = new HashMap();
        HashMap h = new HashMap();
        String amount_actual = "";
        String amount_owning = "";
        // A null result yields an empty map.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                h = (HashMap) array.get(i);
                String id = (String) h.get("order_commodity_id");
                dout("-------- dout from plot class getSum method. id: " +
                     id);
                // Each order is queried again on its own, so n matching orders cost n extra
                // queries.
                sql =
                        "select sum(amount_actual) as amount_actual, sum(amount_owning) as amount_owning "+
                        "from order_commodity where order_commodity_id='" +
                        escapeSql(id) + "'";
                dout("-------- dout from plot class getSum method: " + sql);
                map = Misc.getHash(sql);
                amount_actual = (String) map.get("amount_actual");
                amount_owning = (String) map.get("amount_owning");
                // Keys carry the order id, e.g. order 88 gives amount_actual_88 and
                // amount_owning_88. Repeated ids overwrite the same entries.
                hm.put("amount_actual_" + id, amount_actual);
                hm.put("amount_owning_" + id, amount_owning);
            }
        }
        dout("-------- dout from plot class getSum method: -------- ");
        dout(hm);
        return hm;
    }

    /**
     * 在修改订单的时候同时修改plot表，方便改变以后组织规划和生产人员的操作
     * @param request HttpServletRequest
     * @param formInfo HashMap
     * @param commList ArrayList
     */
    public void updatePlot(HttpServletRequest request, HashMap formInfo,ArrayList commList){
        // Updates one existing plot row per order line, in place, from that line's prefixed form
        // fields.
        Mysql mysql = new Mysql();
        XmlAddData xd = new XmlAddData();
        String cid= "";
        HashMap hash = new HashMap();
        for (int i = 0; i < commList.size(); i++) {
            cid = (String) commList.get(i);
            // Uses the same position-plus-id key as addPlot, so commList must be in the same order
            // as the form lines.
            String id = (i + 1) + cid;
            hash = getPlotHash(formInfo, id);
            hash=Account.addModifier(request,hash);
            dout(hash);
            // updateSql is given plot_id as the key column, so each line's fields decide which row
            // is changed.
            String sql = mysql.updateSql(hash,"plot","plot_id");
            dout("-*- -*- -*- -*- -*- -*- "+sql);
            xd.operationData(sql);
            dout("==========  update ok ===========");
        }

    }

   /**
     * 在修改订单的时候同时修改plot表，方便改变以后组织规划和生产人员的操作
     * 先删除，后插入
     * @param formInfo HashMap
     * @param commList ArrayList
     * @param hash HashMap
     */
    public void updatePlot(HashMap formInfo, ArrayList commList, HashMap hash) {
        String order_id = (String)formInfo.get("order_commodity_id");   //订单编号
        // Replaces the order's rows in two steps: first every plot row of the order is deleted.
        String sql = "delete from plot where order_commodity_id='"+escapeSql(order_id)+"'";
        XmlAddData xd = new XmlAddData();
        xd.operationData(sql);
        dout("-*- -*- -*- -*- -*- -*- "+sql);
        // The rows are then rebuilt with addPlot without a status. Its success flag is not passed
        // back, so a failed insert leaves the order with fewer rows.
        addPlot(formInfo,commList,hash);
        dout("------ update finished ------");
    }

    /**
     * 根据方案id得到方案信息并存放在hash对象中以供页面上使用
     * @param id String
     * @return HashMap
     */
    public HashMap getPlotHash(String id){
        // Reads one plot row by plot_id for display on a page.
        String sql = "select * from plot where plot_id='"+escapeSql(id)+"'";
        HashMap hash = Misc.getHash(sql);
        dout(hash);
        return hash;
    }

    /**
     * 转义字符串中的引号和反斜杠，用于拼接SQL字符串常量
     * @param value String
     * @return String
     */
    private static String escapeSql(String value){
        // Null becomes the text null, which ends up inside the surrounding quotes as that
        // four-letter string.
        if (value == null){
            return "null";
        }
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++){
            char ch = value.charAt(i);
            // A backslash goes before each quote or backslash, e.g. O'Neil becomes O\'Neil and a\b
            // becomes a\\b, so the value cannot end the quoted literal.
            if (ch == '\\' || ch == '\''){
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * 把页面上的订单表单改成相关的hash对象以供插入数据库使用
     * @param formInfo HashMap
     * @param id String
     * @return HashMap
     */
    public HashMap getPlotHash(HashMap formInfo, String id) {
        dout(formInfo);
        HashMap hash = new HashMap();
        Object[] keys = formInfo.keySet().toArray();
        //key, 页面上存在的以_commodityid_id_开头的所有值,比如_commodityid_id_project_number
        //       _commodityid_id_print_length
        String str = "_commodityid_" + id;
        // len is the prefix length, e.g. "_commodityid_115" is 16 characters.
        int len = str.length();
        for (int i = 0; i < keys.length; i++) {
            //页面上所有元素的key值的集合，比如_commodityid_id_quantity
            String key = keys[i].toString();
            // Any key starting with the prefix is taken, so the prefix for line key "115" also
            // matches keys of a line keyed "1150".
            if (key.startsWith(str)) {
                dout(key);
                // Skipping len + 1 characters drops the prefix and the underscore after it, e.g.
                // "_commodityid_115_print_length" yields "print_length".
                String k = key.substring(len + 1, key.length());
                dout("***************** k --- >> " + k);
                dout("***************** k --- >> " + (String)formInfo.get(key));
                // Values are trimmed and stored under the bare field name, so the returned map's
                // keys are ready to use as column names.
                hash.put(k, ((String)formInfo.get(key)).trim());
            }
        }
        dout(hash);
        return hash;
    }
}
