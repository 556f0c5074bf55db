/*
 * Asks for confirmation before receiving a purchase into stock. On confirm, it writes all receipt
 * rows in one batch. The first map in rows describes the in_stock header, and each later map
 * yields one in_stock_detail insert and one stock insert. All statements share one new
 * in_stock_id, and a final update sets delivered_number to number on every purchase_detail row of
 * the order.
 */
package cc.bralarel.ic.gui.ProvideMana;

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

public final class StockInConfirmFrame extends JFrame implements ActionListener {

	ArrayList rows = new ArrayList();//保存表格数据
	String purchaseId = null;//购货单ID
	
	//用于加载图片资源的类

	public StockInConfirmFrame(ArrayList rows,String purchaseId){
		JPanel p = new JPanel();
		Container cp = this.getContentPane();
		cp.add(p);		
		p.setLayout(new FlowLayout());
		JLabel confirmLabel = new JLabel("是否真接入库?");
		ImageIcon enterIcon = new ImageIcon(Images.class.getResource("enter_o.jpg"));
		JButton enterButton = new JButton(enterIcon);
		enterButton.setName("ok");
		enterButton.addActionListener(this);
		
		ImageIcon cancelIcon = new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
		JButton cancelButton = new JButton(cancelIcon);
		cancelButton.setName("no");
		cancelButton.addActionListener(this);
		p.add(confirmLabel);
		p.add(enterButton);
		p.add(cancelButton);
		cp.setBackground(new Color(241,241,241));
		ComponentStyler.makeTransparent(p);
		setVisible(true);		
		this.setLocation(300,300);
		pack();
		this.rows = rows;
		this.purchaseId = purchaseId;
	}

	public void actionPerformed(ActionEvent e) {
		String name = ((JButton)e.getSource()).getName();
		ArrayList sqls = new ArrayList();
		if(name.equals("ok")){//对入库表生成一条记录,对入库明细表和库存表各生成n条记录
			SqlBuilderUtil sbu = new SqlBuilderUtil();
			// One id is fetched before the loop, so the header and each detail row carry the same
			// in_stock_id.
			String in_stock_id = sbu.nextId("in_stock", "in_stock_id");
			for(int m=0;m<rows.size();m++){
				if(m==0){//第一条记录是in_stock
					HashMap line = (HashMap)rows.get(m);
					line.put("in_stock_id", in_stock_id);
					String insertIn_stock = sbu.buildInsertSql(line, "in_stock");
					sqls.add(insertIn_stock);
				}else{//其他条记录往in_stock_detail和stock插
					HashMap line = (HashMap)rows.get(m);
					// The maps are changed in place, so the caller's list gains these keys.
					line.put("in_stock_id", in_stock_id);
					line.put("purchase_id",purchaseId);
					// delivered_number is copied from number, so the received quantity equals the
					// ordered one.
					line.put("delivered_number", line.get("number"));
					String insertIn_stock_detail = sbu.buildInsertSql(line, "in_stock_detail");
					// stock_id is put in only after the detail statement is built, and each stock
					// row gets its own id.
					line.put("stock_id", SqlBuilderUtil.nextId("stock", "stock_id"));
					String insertStock = sbu.buildInsertSql(line,"stock");
					System.out.println(insertStock+"insertStock");
					sqls.add(insertIn_stock_detail);
					sqls.add(insertStock);
				}
			}
			//更新购货单明细表已交货数量
			String updatePurcahseDetailNumber = "update purchase_detail set delivered_number=number where purchase_id="+purchaseId;
			sqls.add(updatePurcahseDetailNumber);
			System.out.println(sqls);
			// An empty returned error text is treated as success, and any other text is shown as
			// an error.
			String errorString = new SqlBuilderUtil().executeBatch(sqls);
			if(errorString.length()>0){
				StatusPanel.showError(errorString);
			}else{
				StatusPanel.showInfo("已完成采购单并入库！");
			}
			// The frame closes whether the batch failed or not.
			this.dispose();
		}else if(name.equals("no")){//不接入库直接关闭此窗口
			this.dispose();
		}
	}//end of actionPerformed
	
}
