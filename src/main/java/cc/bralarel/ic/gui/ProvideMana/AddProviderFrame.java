/*
 * Dialog frame for entering a new supplier. It lays out one labelled text box per client field,
 * and on confirm requires three values. It then checks that no distributor row already has the
 * company name, and inserts the record with a generated id, the current user and an add time.
 * Finally it opens a DocumentSearchPanel for that company and closes itself. initUi must be called
 * to build and show the frame; detailPanel is kept so the confirm handler can read the typed
 * values back from it.
 */
package cc.bralarel.ic.gui.ProvideMana;

import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class AddProviderFrame extends JFrame implements ActionListener{
	JPanel detailPanel;
	
	public void initUi(){
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		detailPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		
		Container container = this.getContentPane();
		container.setLayout(layout);
		gbc.gridx = 0;
		gbc.gridy = 0;
		layout.setConstraints(detailPanel, gbc);
		container.add(detailPanel);
		gbc.gridy = 1;
		layout.setConstraints(buttonPanel, gbc);
		container.add(buttonPanel);
		this.setSize(350, 180);
		this.setLocation(300,300);
		this.setVisible(true);
		//以下是部分细节
		addDetailFields(detailPanel);
		addButtons(buttonPanel);
		this.setTitle("添加供货商");
		// pack runs after the fields and buttons are added, so the final size comes from them
		// rather than from the 350x180 set earlier.
		this.pack();
		this.setResizable(false);
		container.setBackground(new Color(241, 241, 241));
		ComponentStyler.makeTransparent(detailPanel);
		ComponentStyler.makeTransparent(buttonPanel);
	}
	
	public void addDetailFields(JPanel panel){
		RecordTableController controller = new RecordTableController();
		Vector columns = controller.clientColumnsCn();
		Vector columnEn = controller.clientFieldNames();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		panel.setLayout(layout);
		
		int xtmp=0;
		int ytmp = 0;
		// Fields fill columns of five rows: indices 0-4 go to grid columns 0/1, 5-9 to 2/3, and 10
		// onward to 4/5, each label left of its box; e.g. i=7 lands in row 2, label in column 2,
		// box in column 3.
		for(int i=0;i<columnEn.size();i++){
			if(i==5){
				ytmp = 0;
				xtmp=2;
			}else if(i==10){
				ytmp = 0;
				xtmp=4;
			}
			JLabel columnLabel = new JLabel((String)columns.get(i)+":");
			c.gridx = xtmp;
			c.gridy = ytmp;
			layout.setConstraints(columnLabel, c);
			panel.add(columnLabel);
			JTextField inputBox = new JTextField(10);
			inputBox.setName((String)(columnEn.get(i)));
			c.gridx = xtmp+1;
			c.gridy = ytmp;
			layout.setConstraints(inputBox, c);
			panel.add(inputBox);
			ytmp++;
		}
	}
	
	public void addButtons(JPanel panel){
		panel.setLayout(new FlowLayout());
		ImageIcon icon = new ImageIcon(Images.class.getResource("enter_o.jpg"));
		JButton ok = new JButton(icon);
		// actionPerformed tells the buttons apart by these names, not by their icons.
		ok.setName("确定");
		ok.setPreferredSize(new Dimension(60, 30));
		ImageIcon icon2 = new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
		JButton cancel = new JButton(icon2);
		cancel.setName("取消");
		cancel.setPreferredSize(new Dimension(60, 30));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		panel.add(ok);
		panel.add(cancel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String bname = ((JButton)e.getSource()).getName();
		if(bname.equals("确定")){
			RecordTableController recordController = new RecordTableController();
			// The next distributor_id is drawn before any validation, so it is computed even when
			// the input is then rejected.
			String  id = SqlBuilderUtil.nextId("distributor","distributor_id");
			// The keys read below are English field names, the same kind of names given to the
			// input boxes in addDetailFields.
			HashMap values = RecordTableController.typeList(detailPanel);
			String contact = (String)values.get("contact");
			String company = (String)values.get("company");
			String tel = (String)values.get("tel");
			// contact, company and tel are all required; if any is empty the frame stays open and
			// the error appears in the status panel.
			if(contact.length()>0&&company.length()>0&&tel.length()>0){
				String sql = "select company from distributor where company='"+ProviderPanel.escapeSql(company)+"'";
				HashMap company2 = DbQuery.queryRow(sql);
				// The supplier is inserted only when the lookup by company returns no company
				// value; otherwise it is reported as already existing.
				if(company2.get("company") == ""||company2.get("company")==null){
					// add_time gets the literal "now" and add_person the logged-in
					// MainWindow.userName before the row is written to distributor.
					values.put("add_time", "now");
					values.put("add_person", MainWindow.userName);
					values.put("distributor_id", id);
					DbQuery.insertRecord(values, "distributor");
					DocumentSearchPanel docPanel = new DocumentSearchPanel((String)values.get("company"));
					// A single space overwrites any earlier error message shown in the status
					// panel.
					StatusPanel.showError(" ");
					this.dispose();
				}else{
					StatusPanel.showError("此供应商已经存在!");
				}
			}else{
                                                     StatusPanel.showError("公司名称、联系人、联系电话不能为空!");
			}
		}else if(bname.equals("取消")){
			this.dispose();
		}
	}
}
