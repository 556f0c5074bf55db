/*
 * Asks for confirmation and, on OK, writes the stock-out for one order as a single batch of SQL
 * statements. The first element of stockItems goes into out_stock as the header row. Each later
 * element becomes an out_stock_detail row plus a stock decrement, and all of them share one new
 * out_stock_id. A final statement marks every orders_detail row of the order as delivered, and
 * either button disposes the window.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StockOutConfirmDialog extends JFrame implements ActionListener
{
	/**
	 * Set at the end of the constructor, after the window is shown; actionPerformed reads both.
	 */
	ArrayList stockItems = new ArrayList();
	String orderId = null;
	public StockOutConfirmDialog(ArrayList stockItems,String orderId)
	{
		//准备画出对话框
		JPanel content = new JPanel();
		Container contentPane = this.getContentPane();
		contentPane.add(content);
		content.setLayout(new FlowLayout());
		JLabel msg = new JLabel("是否真接出库?");
		ImageIcon icon = new ImageIcon(Images.class.getResource("enter_o.jpg"));
		JButton ok = new JButton(icon);
		ok.setName("ok");
		ok.addActionListener(this);
		icon = new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
		JButton no = new JButton(icon);
		no.setName("no");
		no.addActionListener(this);
		
		content.add(msg);
		content.add(ok);
		content.add(no);
		contentPane.setBackground(new Color(241,241,241));
		ComponentStyler.makeTransparent(content);
		this.setVisible(true);
	    this.setLocation(300,300);
	    this.pack();
	    this.stockItems = stockItems;
	    this.orderId = orderId;
	}
	public void actionPerformed(ActionEvent ae)
	{
		String source = ((JButton)ae.getSource()).getName();
		String updateSql = null;
		String sql = null;
		ArrayList sqls = new ArrayList();
		if (source.equals("ok"))
		{
			SqlBuilderUtil sbu = new SqlBuilderUtil();
			// The id is drawn once, before the loop, so the header and every detail row refer to
			// the same stock-out.
			String nextId = SqlBuilderUtil.nextId("out_stock","out_stock_id");
			for(int i=0;i<stockItems.size();i++)
			{
				// Element 0 is the header and gets only the id; later elements also get orders_id,
				// and delivered_number copied from number.
				if(i==0)
				{
					HashMap stockItem = (HashMap)stockItems.get(i); 
					stockItem.put("out_stock_id",nextId);
					sql = sbu.buildInsertSql(stockItem,"out_stock");
					sqls.add(sql);
				}
				else
				{
					HashMap stockItem = (HashMap)stockItems.get(i); 
					stockItem.put("out_stock_id",nextId);
					stockItem.put("orders_id",orderId);
					stockItem.put("delivered_number",stockItem.get("number"));
					//把当前记录填充out_stock_detail表中
					String model = (String)stockItem.get("product_model");
					// The decrement built next subtracts number from the stock row with the same
					// model, only where stock is above zero; the model's quotes are escaped, but
					// number is spliced in as given.
					sql = sbu.buildInsertSql(stockItem,"out_stock_detail");
					//扣减库存数量
					updateSql = "update stock set number=number-"+(String)stockItem.get("number")+" where number>0 and product_model='"+new cc.bralarel.ic.util.DbQuery().escapeQuote(model)+"'";
					sqls.add(sql);
					sqls.add(updateSql);
				}
			}
			//把订单设置所有已发货
			sql = "update orders_detail set delivered_number=number where orders_id="+orderId; 
			// Marks every line of the order as delivered in full, whichever items were listed.
			sqls.add(sql);
			System.out.println(sqls);
			// executeBatch returns an empty string on success; any other text is shown as an
			// error, and the window closes either way.
			String messages = new SqlBuilderUtil().executeBatch(sqls);
			if (messages.length()>0)
			{
				StatusPanel.showError(messages);
			}
			else
			{
				StatusPanel.showInfo("已完成订单并出库！");
			}
			this.dispose();
		}
		else if(source.equals("no"))
		{
			//关闭算了
			this.dispose();
		}
	}
	
}
