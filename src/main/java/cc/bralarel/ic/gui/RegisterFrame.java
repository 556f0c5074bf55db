/*
 * Shows an undecorated window asking for a registration number, with the company name and phone
 * prefilled from the other table. On OK with both filled, it derives the expected code from the
 * company text followed by the phone text and compares it with the entered number. On a match it
 * replaces the stored hashcode row, updates the company and tel rows, opens Login and closes the
 * window; otherwise a red message appears. Cancel ends the process.
 */
package cc.bralarel.ic.gui;

import cc.bralarel.ic.gui.Other.ExitOnCloseListener;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.CodeGenerator;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.DesCipher;
import cc.bralarel.ic.util.SecretKeyLoader;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 注册页面
 */

public final class RegisterFrame extends Object implements ActionListener{
    JFrame frame=new JFrame("青松IC管理系统");
    JPanel contentPanel=new JPanel();
    /**
     * The run of spaces gives the label width in the flow layout before any message is set into
     * it.
     */
    JLabel messageLabel=new JLabel("                                                            ");
    public RegisterFrame(){
        String sql="select * from other where name='company' or name='tel'";
	// Row 0 is taken as the company and row 1 as the phone, the same ordering drawHeader relies
	// on.
	ArrayList codeList=DbQuery.queryList(sql);
	
        frame.getContentPane().setBackground(new Color(241,241,241));
        frame.addWindowListener(new ExitOnCloseListener());
        frame.getContentPane().add(contentPanel);
	ImageIcon iicoo=new ImageIcon(Images.class.getResource("logo.png"));
	frame.setIconImage(iicoo.getImage());

        // actionPerformed reads fields by position, so the add order must stay as it is: index 5
        // is the company field, 7 the phone field and 9 the registration field.
        contentPanel.add(messageLabel);
        messageLabel.setForeground(Color.red);

        contentPanel.add(new JLabel("说明:您试用的青松IC管理系统已经到期,   "));
        contentPanel.add(new JLabel("如果您要继续使用或更改此产品部份功能,"));
        contentPanel.add(new JLabel("请致电我们:0755-00000000 张小姐。      "));
        contentPanel.add(new JLabel("公司名称:"));
        JTextField companyField=new JTextField(15);
	companyField.setText((String)((HashMap)codeList.get(0)).get("value"));
        contentPanel.add(companyField);
        contentPanel.add(new JLabel("       电话:"));
        JTextField telField=new JTextField(15);
	telField.setText((String)((HashMap)codeList.get(1)).get("value"));
        contentPanel.add(telField);
        contentPanel.add(new JLabel("   注册号:"));
        JTextField regField=new JTextField(15);
        contentPanel.add(regField);
        ImageIcon okIcon=new ImageIcon(Images.class.getResource("enter_o.jpg"));
        JButton okButon=new JButton(okIcon);
        okButon.setName("ok");
        okButon.addActionListener((ActionListener)this);
        ImageIcon cancelIcon=new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
        JButton cancelButton=new JButton(cancelIcon);
        cancelButton.setName("cancel");
        cancelButton.addActionListener(this);
        contentPanel.add(okButon);
        contentPanel.add(cancelButton);
        ComponentStyler.makeTransparent(contentPanel);
        // Swing allows setUndecorated only while the frame is not displayable, so it must come
        // before setVisible.
        frame.setUndecorated(true);
        frame.setSize(250,230);
        frame.setLocation(350,200);
        frame.setVisible(true);
        frame.validate();
    }

    public void actionPerformed(ActionEvent e){
        String btnName=((JButton)e.getSource()).getName();
        if(btnName.equals("cancel")){
            // Exits the whole JVM, not only this window.
            System.exit(0);
        }
        else if(btnName.equals("ok")){
            String company=((JTextField)contentPanel.getComponent(5)).getText();
	    String tel=((JTextField)contentPanel.getComponent(7)).getText();
            String code=((JTextField)contentPanel.getComponent(9)).getText();
            if(company.length()>0 && tel.length()>0){
		try{
		    DesCipher desCipher = new DesCipher(SecretKeyLoader.loadSecretKey());

		    // Editing either prefilled field changes the expected code, and the edited values are
		    // what get stored.
		    String startCode=company+tel;
		    String newCode=CodeGenerator.generateCode(startCode);
		    System.out.println(newCode);
		    System.out.println(code);
		    if(newCode.equals(code)){
			//清空数据库记录后重新写入
			    String delSql="delete from other where name='hashcode'";
			    String codeSql="insert into other(name,value) values('hashcode','"+newCode+"')";
			    String companySql="update other set value='"+company.replace("'","''")+"' where name='company'";
		        String telSql="update other set value='"+tel.replace("'","''")+"' where name='tel'";

			    SqlBuilderUtil sql=new SqlBuilderUtil();
				 sql.runUpdate(delSql);
			    sql.runUpdate(codeSql);
			    sql.runUpdate(companySql);
			    sql.runUpdate(telSql);
			    new Login();
			    frame.dispose();
		    }
		    else{
			messageLabel.setText("注册码不正确,请重新输入!");
		    }
		}
		catch(Exception ex){
		    ex.printStackTrace();
		}
	    }
	    else{
		messageLabel.setText("公司名称和电话号码不能为空!");
	    }
        }
    }

}
