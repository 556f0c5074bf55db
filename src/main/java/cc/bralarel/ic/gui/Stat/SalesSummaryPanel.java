/*
 * Builds a sales summary screen from a status bar, a row of from/to date fields with a search
 * button, and a grid of totals read from the database for that date range. showResults does the
 * work: it calls summarizeTransactions for orders and then for purchase, and then calls
 * costSummary. costSummary reads the salesTotal, salesReceived and purchasePaid fields that those
 * calls leave behind, so that order must be kept. The search button rebuilds the result panel from
 * the current field text. Components are looked up by index, so the order in which children are
 * added matters.
 */
package cc.bralarel.ic.gui.Stat;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SalesSummaryPanel extends JPanel implements ActionListener {
    /**
     * Shared with costSummary, this field is set by the orders pass of summarizeTransactions and
     * kept between searches; the two fields below work the same way for received and paid amounts.
     */
    float salesTotal = 0;
    float purchasePaid = 0;
    float salesReceived = 0;

    /**
     * 构造函数，用于初使化销售概览UI
     */
    public SalesSummaryPanel() {
        JPanel qryPanel = new JPanel();
        JPanel rstPanel = new JPanel();

        // The grid has five rows but only three are filled; showResults later expects the query
        // panel at index 1 and actionPerformed expects the result panel at index 2.
        setLayout( new GridLayout( 5, 1));
        add( new StatusPanel());

        buildQueryPanel( qryPanel);
        add( qryPanel);

        // The query panel must already be added here, because showResults reads its date fields
        // through getComponent(1) before the result panel itself is added.
        showResults( rstPanel);
        add( rstPanel);

        ComponentStyler.makeTransparent( this);
    }

    /**
     * 用于生成查询界面
     * @param pa JPanel
     */
    public void buildQueryPanel( JPanel pa) {
        // Keeps the text before the first space as today's date, so the string must contain a
        // space; both fields start on that date.
        String nowStr = DbQuery.currentTimeString();
        String nowDateStr = nowStr.substring( 0 , nowStr.indexOf( " "));

        pa.setLayout( new FlowLayout());
        pa.add( new JLabel( "从:"));
        // The two text fields end up as children 1 and 3 of this panel, which is how showResults
        // finds them.
        JTextField tf = new JTextField( 8);
        tf.setText( nowDateStr);
        pa.add( tf);
        pa.add( new JLabel( "到:"));
        tf = new JTextField( 8);
        tf.setText( nowDateStr);
        pa.add( tf);

        ImageIcon ii = new ImageIcon( Images.class.getResource( "find_o.jpg"));
        JButton jb = new JButton( ii);
        // actionPerformed compares this name, not the icon, to decide that this button was
        // pressed.
        jb.setName( "查找");
        jb.addActionListener( this);
        pa.add( jb);
    }

    /**
     * 分析指定起止时间内指定表（销售或采购）的总额及已付款项
     * @param from String
     * @param to String
     * @param table String
     * @return Vector 用于显示的汇总文本
     */
    public Vector summarizeTransactions( String from, String to, String table) {
        // Returns one row per pay_type with the summed total and paid amounts; table names the
        // table to sum, either orders or purchase.
        String sql = "select pay_type,sum(total_price),sum(amount_paid) from "+table+" where add_time>='" +
                     from + "' and add_time<='" + to + "' group by pay_type";
        System.out.println( sql);
        ArrayList al = DbQuery.queryList( sql);

        Vector res = new Vector();

        float total = 0;
        float pcash = 0;
        float pcheque = 0;
        try{
            // Only one or two pay types are handled, and with no rows or more than two all sums
            // stay zero. A pay type equal to the cash string counts as cash, and any other counts
            // as cheque.
            if( al.size()==1){
                //支付方式有1种
                HashMap hm = (HashMap) al.get( 0);
                if((( String)hm.get("pay_type")).equals( "现金")){
                    total = Float.parseFloat( ( String) hm.get( "total_price"));
                    pcash = Float.parseFloat( ( String) hm.get( "amount_paid"));
                }
                else{
                    String x = ( String) hm.get( "total_price");
                    String y = ( String) hm.get( "amount_paid");
                    total = Float.parseFloat( ( String) hm.get( "total_price"));
                    pcheque = Float.parseFloat( ( String) hm.get( "amount_paid"));
                }
            }
            else if( al.size()==2){
                //支付方式有2种
                for( int i=0;i<al.size();i++){
                    HashMap hm = (HashMap) al.get( i);
                    System.out.println( hm);
                    if((( String)hm.get("pay_type")).equals( "现金")){
                        total += Float.parseFloat( ( String) hm.get( "total_price"));
                        pcash += Float.parseFloat( ( String) hm.get( "amount_paid"));
                    }
                    else{
                        total += Float.parseFloat( ( String) hm.get( "total_price"));
                        pcheque += Float.parseFloat( ( String) hm.get( "amount_paid"));
                    }
                }

            }
            // Any table name other than purchase is treated as sales, and only that branch updates
            // the sales fields that costSummary uses.
            if( table.equals( "purchase")){
                res.add( "|-------------总采购    :" + String.valueOf( total));
                res.add( "                  应付金额:" +
                         String.valueOf( total - pcash - pcheque));
                res.add( "                  已付现金:" + String.valueOf( pcash));
                res.add( "                  已付支票:" + String.valueOf( pcheque));

                purchasePaid = pcash + pcheque;
            }
            else{
                res.add( "|-------------总销售    :" + String.valueOf( total));
                res.add( "                  应收金额:" +
                         String.valueOf( total - pcash - pcheque));
                res.add( "                  已收现金:" + String.valueOf( pcash));
                res.add( "                  已收支票:" + String.valueOf( pcheque));

                salesTotal = total;
                salesReceived = pcash+pcheque;
            }
        }
        catch( Exception e){
            if( table.equals( "purchase")){
                res.add( "|-------------总采购    :" + 0);
                res.add( "                  应付金额:" + 0);
                res.add( "                  已付现金:" + 0);
                res.add( "                  已付支票:" + 0);
            }
            else{
                res.add( "|-------------总销售    :" + 0);
                res.add( "                  应收金额:" + 0);
                res.add( "                  已收现金:" + 0);
                res.add( "                  已收支票:" + 0);

                salesTotal = total;
            }

        }
        return res;
    }

    /**
     * 计算从起始时间到结束时间的出库成本和相应毛利
     * @param from String
     * @param to String
     * @return Vector 用于显示的成本及毛利文本
     */
    public Vector costSummary( String from, String to) {
        String
            sql = "select sum(number*stock_price) as cost from orders_detail where add_time>='" + from + "' and add_time<='" + to + "'";
        System.out.println( sql);
        // sum() over no matching rows gives null, which is handled below as a cost of zero so that
        // profit equals salesTotal.
        String cost = ( String) DbQuery.queryRow( sql).get( "cost");
        float profit = 0;
        String profitStr = null;
        try{
            if( cost!=null){
                // Profit is sales minus cost, so salesTotal 150 and cost 90 give 60.0. An
                // unparsable cost leaves the raw text shown and the profit equal to salesTotal.
                profit = salesTotal - Float.parseFloat( cost);
                profitStr = String.valueOf( profit);
            }
            else{
                cost = "0";
                profitStr = String.valueOf( salesTotal);
            }
        }
        catch( Exception e){
            profitStr = String.valueOf( salesTotal);
        }

        // Returns six lines, read by showResults at the same index as its label list: 1 is cost, 2
        // is profit, 4 is received and 5 is paid, while entries 0 and 3 are blank.
        Vector res = new Vector();
        res.add( "");
        res.add( "|-------------总成本:" + cost);
        res.add( "|-------------毛利:" + profitStr);
        res.add( "");
        res.add( "|-------------应收:" + String.valueOf(salesReceived));
        res.add( "|-------------应付:" + String.valueOf(purchasePaid));
        return res;
    }

    public void showResults( JPanel pa) {
        // There are six row labels: the first three go in column 0 and the last three in column 4,
        // each four grid rows apart.
        Vector text = new Vector();
        text.add( "销售总额:");
        text.add( "     总成本:");
        text.add( "         毛利:");
        text.add( "采购总额:");
        text.add( "         已付:");
        text.add( "         应付:");
        JPanel qry = ( JPanel) this.getComponent( 1);
        String f = ( ( JTextField) qry.getComponent( 1)).getText();
        String t = ( ( JTextField) qry.getComponent( 3)).getText();
        // Adding zero days only reparses the start date and formats it again as yyyy-MM-dd.
        f = DbQuery.formatDate( DbQuery.addDays( DbQuery.parseDate( f, "yyyy-MM-dd"), 0), "yyyy-MM-dd");
        // 结束日期加一天，使查询包含结束当天
        t = DbQuery.formatDate( DbQuery.addDays( DbQuery.parseDate( t, "yyyy-MM-dd"), 1), "yyyy-MM-dd");
        Vector res = summarizeTransactions( f, t, "orders");
        Vector res2 = summarizeTransactions( f, t, "purchase");
        Vector cost = costSummary( f, t);

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;

        pa.setLayout( gb);
        int col = 0, row = 0;

        // Labels 0 and 3 each get the four summary lines beside them at rows 0 to 3, and every
        // other label gets a single costSummary line on its own row. Stepping the row by 4 leaves
        // room for those four lines.
        for( int i = 0; i < text.size(); i++) {
            if( i == 3) {
                col = 4;
                row = 0;
            }
            JLabel jl = new JLabel( ( String) text.get( i));
            c.gridx = col;
            c.gridy = row;
            gb.setConstraints( jl, c);
            pa.add( jl);

            if( i == 0) {
                for( int j = 0; j < res.size(); j++) {
                    jl = new JLabel( ( String) res.get( j));
                    c.gridx = col + 1;
                    c.gridy = row + j;
                    gb.setConstraints( jl, c);
                    pa.add( jl);
                }
            }
            else if( i == 3) {
                for( int j = 0; j < res.size(); j++) {
                    jl = new JLabel( ( String) res2.get( j));
                    c.gridx = col + 1;
                    c.gridy = row + j;
                    gb.setConstraints( jl, c);
                    pa.add( jl);
                }
            }
            else {
                jl = new JLabel( ( String) cost.get( i));
                c.gridx = col + 1;
                c.gridy = row;
                gb.setConstraints( jl, c);
                pa.add( jl);
            }
            row += 4;
        }
        // This blank label in column 2 spaces the left and right halves apart.
        JLabel jl = new JLabel( "           ");
        c.gridx = 2;
        c.gridy = 0;
        gb.setConstraints( jl, c);
        pa.add( jl);

        pa.updateUI();
    }

    public void actionPerformed( java.awt.event.ActionEvent e) {
        // The source is cast to JButton, so only buttons should register this listener; the name
        // set in buildQueryPanel selects the action.
        String name = ( ( JButton) e.getSource()).getName();
        if( name.equals( "查找")) {
            // Index 2 is the result panel added in the constructor. It is emptied and refilled
            // from the current date fields, which reruns all three queries.
            JPanel rst = ( JPanel) this.getComponent( 2);
            rst.removeAll();
            showResults( rst);
            // Applied again because the result labels are new components.
            ComponentStyler.makeTransparent( this);
        }
    }

}
