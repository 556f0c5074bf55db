/*
 * Builds a non-resizable window for adding a client, with a grid of labeled text fields (one per
 * client column) above OK and Cancel image buttons. On OK it collects the field values into a map
 * keyed by column name and requires company, contact and tel to be non-empty. It then checks the
 * client table for a row with the same company name. If there is none, it inserts the map with a
 * generated id, add time and current user, opens a QuotationOrderPanel for the company and closes.
 * buildLayout must run first, because it creates the formPanel that actionPerformed reads.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Color;
import java.awt.Container;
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

/**
 * 添加新客户窗口
 */

public final class AddClientFrame extends JFrame implements ActionListener{
    /**
     * Kept as a field so actionPerformed can gather the text fields later; it stays null until
     * buildLayout runs.
     */
    JPanel formPanel;

    /**
     * The content pane is a two-row GridBag with the form at gridy 0 and the buttons at gridy 1.
     * Rows and buttons are added after setVisible, and the later pack() resizes the frame to fit
     * them, overriding the 350x180 set here.
     */
    public void buildLayout(){
        GridBagLayout layout=new GridBagLayout();
        GridBagConstraints c=new GridBagConstraints();
        formPanel=new JPanel();
        JPanel buttonPanel=new JPanel();

	Container contentPane=getContentPane();
	contentPane.setLayout(layout);

        c.gridx=0;
        c.gridy=0;
	layout.setConstraints(formPanel,c);
        contentPane.add(formPanel);
        c.gridy=1;
        layout.setConstraints(buttonPanel,c);
        contentPane.add(buttonPanel);

	ImageIcon iicoo=new ImageIcon(Images.class.getResource("logo.png"));
	setIconImage(iicoo.getImage());

        setSize(350,180);
        setLocation(300,300);
	setVisible(true);
	addFieldRows(formPanel);
        addButtons(buttonPanel);
        setTitle("添加客户");
        pack();
        setResizable(false);
        getContentPane().setBackground(new Color(241,241,241));
        ComponentStyler.makeTransparent(formPanel);
        ComponentStyler.makeTransparent(buttonPanel);
    }

    /**
     * Lays out label and text-field pairs in columns of five rows: indices 0-4 go to grid columns
     * 0-1, 5-9 to 2-3, and 10 onward to 4-5, with y reset at each switch. For example, i=7 puts
     * its label at gridx 2, gridy 2. The two vectors are read by the same index, so their order
     * and length must match.
     */
    public void addFieldRows(JPanel panel){
        RecordTableController table=new RecordTableController();
        Vector fields=table.clientColumnsCn();
        Vector fieldName=table.clientFieldNames();
        GridBagLayout layout=new GridBagLayout();
        GridBagConstraints constraints=new GridBagConstraints();
        constraints.anchor=GridBagConstraints.EAST;
        int x=0,y=0;
        panel.setLayout(layout);
        JLabel label;
        for(int i=0;i<fieldName.size();i++){
            if(i==5){
                x=2;
		y=0;
            }
            else if(i==10){
                x=4;
                y=0;
            }
            label=new JLabel((String)fields.get(i)+(":"));
            constraints.gridx=x;
            constraints.gridy=y;
            layout.setConstraints(label,constraints);
            panel.add(label);
            JTextField field=new JTextField(10);
            // Each field is named after its database column, so typeList can key the collected
            // values by column.
            field.setName((String)fieldName.get(i));
            constraints.gridx=x+1;
            constraints.gridy=y;
            layout.setConstraints(field,constraints);
            panel.add(field);
            y++;
            if(((i==0))||(i==1)||(i==2)){
                label.setForeground(Color.blue);
            }
        }
    }

    /**
     * actionPerformed dispatches on these component names, so renaming a button changes which
     * branch runs.
     */
    public void addButtons(JPanel panel){
	panel.setLayout(new FlowLayout());
	ImageIcon ii=new ImageIcon(Images.class.getResource("enter_o.jpg"));
	JButton okButton=new JButton(ii);
	okButton.setName("确定");
	ImageIcon ii2=new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
	JButton cancelButton=new JButton(ii2);
	cancelButton.setName("取消");
	panel.add(okButton);
	panel.add(cancelButton);
      	okButton.addActionListener((ActionListener)this);
       	cancelButton.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e){
        String name=((JButton)e.getSource()).getName();
        if(name.equals("确定")){
            RecordTableController table=new RecordTableController();
            // The next id is computed before validation, including for clicks where nothing is
            // inserted.
            String nextId=SqlBuilderUtil.nextId("client","client_id");
            HashMap map=RecordTableController.typeList(formPanel);
            String contact=(String)map.get("contact");
            String company=(String)map.get("company");
            String tel=(String)map.get("tel");

            // length() is called on all three values, so the map must contain the contact, company
            // and tel keys.
            if(contact.length()>0 && company.length()>0 && tel.length()>0){
                //首先查询数据库里有无此公司名称
                String sql="select company from client where company='"+company.replace("'","''")+"'";
                HashMap item=DbQuery.queryRow(sql);
                // A null or empty company in the result is taken to mean no client has this name
                // yet.
                if(item.get("company")==""||item.get("company")==null){
                    map.put("add_time","now");
                    map.put("add_person",MainWindow.userName);
                    map.put("client_id",nextId);
                    DbQuery.insertRecord(map,"client");
                    new QuotationOrderPanel((String)map.get("company"));
	    	    // Overwrites any earlier error text with a blank status.
	    	    StatusPanel.showError(" ");
                    dispose();
                }
                else{
                    StatusPanel.showError("此客户名称已经存在!");
                }
            }
            else{
                // In this branch the window also closes, so the values already typed are
                // discarded.
                StatusPanel.showError("公司名称、联系人、联系电话不能为空!");
                dispose();
            }
        }
	else if(name.equals("取消")){
	    dispose();
	}
    }

}
