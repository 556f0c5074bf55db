/*
 * Builds a settings screen of five stacked rows: a status bar, a tax-rate editor, a print-text
 * editor, a company name and telephone form, and an empty row. The settings are kept in the table
 * other as name/value rows, read through DbQuery and written either as plain inserts or as a
 * delete followed by an insert. All buttons and the print combo box report to this panel's
 * actionPerformed, which picks a branch by the source component's name. Each branch then finds the
 * widgets it needs by position, so the order in which rows and their children are added is relied
 * on throughout.
 */
package cc.bralarel.ic.gui.SysMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public final class SettingsPanel extends JPanel implements ActionListener {


	/**
	 * Rows are added to this panel before they are filled, because buildPrintPanel ends with
	 * fillPrintText, which reaches the print row as this.getComponent(2); index 0 is the status
	 * bar, 1 tax, 2 print, 3 company.
	 */
	public  SettingsPanel(){

		JPanel imPort_physic = new JPanel();
		JPanel sysSet_print = new JPanel();
		JPanel sysSet_company = new JPanel();
		JPanel sysSet_none = new JPanel();

		// Five rows and zero columns, so the grid works out one column and gives each of the five
		// added rows a full-width cell.
		this.setLayout(new GridLayout(5,0));
		this.add(new StatusPanel());
		this.add(imPort_physic);
		this.add(sysSet_print);
		this.add(sysSet_company);
		this.add(sysSet_none);
		buildTaxPanel(imPort_physic);
		buildPrintPanel(sysSet_print);
		buildCompanyPanel(sysSet_company);
		addEmptyPanel(sysSet_none);
		ComponentStyler.makeTransparent(this);

	}

	/**
	 * Children end up at fixed indexes, combo box 1 and text field 2, which the add and delete
	 * branches of actionPerformed read back; a new rate is taken from the field, while a deletion
	 * uses the combo box selection.
	 */
	public void buildTaxPanel(JPanel imPort_physic){

		JLabel label = new JLabel("税率设置:");
		JComboBox taxRates = new JComboBox();
		loadTaxRates(taxRates);
		ImageIcon icon = new ImageIcon(Images.class.getResource("del_o.jpg"));
		JButton delete = new JButton(icon);
		delete.addActionListener(this);
		// The name is the key actionPerformed matches on; the button itself shows only an icon.
		delete.setName("删除税率");
		ImageIcon icon1 = new ImageIcon(Images.class.getResource("add_o.jpg"));
		JButton add = new JButton(icon1);
		add.addActionListener(this);
		add.setName("添加税率");
		JTextField taxField = new JTextField(10);
		imPort_physic.add(label);imPort_physic.add(taxRates);imPort_physic.add(taxField);imPort_physic.add(add);imPort_physic.add(delete);

	}

	/**
	 * Refills the combo box with the value column of each tax row, oldest add_time first; with no
	 * rows the box is left empty. Called when the row is built and after every add or delete.
	 */
	public void  loadTaxRates(JComboBox taxRates){
		taxRates.removeAllItems();
		taxRates.setPreferredSize(new Dimension(100,20));
		ArrayList taxList = DbQuery.queryList("select * from other where name='tax' order by add_time");
		for(int i=0;i<taxList.size();i++){
			taxRates.addItem(((HashMap)taxList.get(i)).get("value"));
		}
		taxRates.updateUI();
	}

	/**
	 * Children land at label 0, combo box 1, scroll pane 2 and save button 3. The selected combo
	 * item doubles as the name of the other row holding that print text, so picking an item
	 * reloads the area and saving writes under that name.
	 */
	public void buildPrintPanel(JPanel sysSet_print){
		JLabel label = new JLabel("打印文本设定:");
		JComboBox typeChangeBox = new JComboBox();
		typeChangeBox.setName("打印");
		typeChangeBox.addItem("订单");
		typeChangeBox.addItem("报价单");
		typeChangeBox.addActionListener(this);
		JTextArea textArea = new JTextArea(6,30);textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		ImageIcon icon = new ImageIcon(Images.class.getResource("updata_o.jpg"));
		JButton updata = new JButton(icon);
		updata.addActionListener(this);
		updata.setName("打印文本");
		sysSet_print.add(label);sysSet_print.add(typeChangeBox);sysSet_print.add(scrollPane);
		sysSet_print.add(updata);
		fillPrintText();
	}


	/**
	 * Fetches the other row whose name equals the selected print type and shows its value; the
	 * text area is reached through the scroll pane's viewport, whose only child is the area.
	 */
	public void fillPrintText(){
		JPanel sysSet_print = (JPanel)this.getComponent(2);
		JTextArea textArea = (JTextArea) ((JScrollPane)sysSet_print.getComponent(2)).getViewport().getComponent(0);
		JComboBox typeChangeBox = (JComboBox)sysSet_print.getComponent(1);
		String type = (String)typeChangeBox.getSelectedItem();
		HashMap printText = DbQuery.queryRow("select value from other where name='"+type+"'");
		textArea.setText((String)printText.get("value"));
		textArea.updateUI();
	}

	/**
	 * Children land at name field 1 and telephone field 3, the indexes the company branch of
	 * actionPerformed reads. When the query returns rows, the first value fills the name field and
	 * the second the telephone field.
	 */
	public void buildCompanyPanel(JPanel sysSet_company){
		ArrayList companyInfo = DbQuery.queryList("select value from other where name='company' or name='tel'");
		
		sysSet_company.setLayout(new FlowLayout());
		JLabel nameLabel = new JLabel("公司名称:");
		JTextField nameField = new JTextField(15);
		sysSet_company.add(nameLabel);
		sysSet_company.add(nameField);
		JLabel telLabel = new JLabel("     电话:");
		JTextField telField = new JTextField(7);
		sysSet_company.add(telLabel);
		sysSet_company.add(telField);
		ImageIcon icon = new  ImageIcon(Images.class.getResource("add_o.jpg"));
		JButton addInfo = new JButton(icon);
		sysSet_company.add(addInfo);
		addInfo.setName("添加公司");
		addInfo.addActionListener(this);
		if(companyInfo.size()>0){
			System.out.println(companyInfo.size());
			System.out.println((String)((HashMap)companyInfo.get(0)).get("value"));
			System.out.println((String)((HashMap)companyInfo.get(1)).get("value"));
			nameField.setText((String)((HashMap)companyInfo.get(0)).get("value"));
			telField.setText((String)((HashMap)companyInfo.get(1)).get("value"));
		}

	}


	/**
	 * Left empty, so the fifth grid row stays blank.
	 */
	public void addEmptyPanel(JPanel panel){

	}

	/**
	 * The source is first cast to JButton; for the print combo box that cast throws
	 * ClassCastException and the name is read from the JComboBox instead.
	 */
	public void actionPerformed(ActionEvent jee){
		
		String type = "";
		try{
		 type = ((JButton)jee.getSource()).getName();
		}catch(Exception e){
		 type = ((JComboBox)jee.getSource()).getName();
		}
		if(type.equals("添加税率")){
			JPanel panel1 = (JPanel)this.getComponent(1);
			JTextField tax = (JTextField)panel1.getComponent(2);
			String taxRate = tax.getText();
			HashMap taxRecord = new HashMap();
			taxRecord.put("name","tax");
			taxRecord.put("value",taxRate);
			taxRecord.put("add_time","'now'");
			DbQuery.insertRecord(taxRecord,"other");
			// Reloading from the database makes the new rate show in the combo box in add_time
			// order.
			loadTaxRates((JComboBox)panel1.getComponent(1));
			panel1.updateUI();

		}else if(type.equals("删除税率")){
			
			JPanel panel1 = (JPanel)this.getComponent(1);
			JComboBox taxRates = (JComboBox)panel1.getComponent(1);
			String taxRate = (String)taxRates.getSelectedItem();
			// The delete matches other rows on the value column only; the combo box is then
			// rebuilt from what remains.
			String deleteSql = "delete from other where value='"+taxRate+"'";
			new SqlBuilderUtil().runUpdate(deleteSql);
			loadTaxRates(taxRates);
			panel1.updateUI();

		}else if(type.equals("打印文本")){

			JPanel sysSet_print = (JPanel)this.getComponent(2);
			JTextArea textArea = (JTextArea) ((JScrollPane)sysSet_print.getComponent(2)).getViewport().getComponent(0);
			JComboBox typeChangeBox = (JComboBox)sysSet_print.getComponent(1);
			String type1 = (String)typeChangeBox.getSelectedItem();
			String value = textArea.getText();
			// Deleting every row with this name before the insert keeps one stored text per print
			// type, so fillPrintText's single-row lookup finds the latest save.
			String deleteSql = "delete from other where name='"+type1+"'";
			new SqlBuilderUtil().runUpdate(deleteSql);
			HashMap printText = new HashMap();
			printText.put("name",type1);
			printText.put("value",value);
			printText.put("add_time","'now'");
			DbQuery.insertRecord(printText,"other");

		}else if(type.equals("打印")){
			fillPrintText();
		}else if(type.equals("添加公司")){
			JPanel sysSet_company = (JPanel)this.getComponent(3);
			String company = ((JTextField)sysSet_company.getComponent(1)).getText();
			String tel = ((JTextField)sysSet_company.getComponent(3)).getText();
			// Both settings are cleared first, so the two inserts below replace them rather than
			// add to them.
			String sql = "delete from other where name='tel' or name='company'";
			new SqlBuilderUtil().runUpdate(sql);
			HashMap kver = new HashMap();
			kver.put("value",company);
			kver.put("name","company");
			DbQuery.insertRecord(kver,"other");
			// The same map is reused; overwriting both keys makes the second insert carry the
			// telephone under the name tel.
			kver.put("value",tel);
			kver.put("name","tel");
			DbQuery.insertRecord(kver,"other");
			
		}
		// Runs after every branch, including a name that matched none.
		StatusPanel.showInfo("操作完成!");
	}

}
