/*
 * Lets a user look up past inquiry, purchase and open order documents, view their item lines, and
 * save the edited item list as a new ask_price or purchase document, which can then be printed.
 * The panel stacks its sub-panels vertically, and later methods fetch them back by child index, so
 * the add order in the constructor and inside each builder must not change. A search fills the
 * upper item table with stock rows and stores a paged document query in RecordTableController's
 * static fields. The lower table pages through those documents with an external scroll bar, a 200
 * ms timer and TableActionListener, and clicking a document loads its detail lines into the upper
 * table. Row totals and the grand total are recomputed from the quantity and price columns
 * whenever cells change, and the upper table, supplier box and paging counter are static, so all
 * instances share them.
 */
package cc.bralarel.ic.gui.ProvideMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.ItemTableModel;
import cc.bralarel.ic.util.PrintConfirmDialog;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

/**
 * Registered as mouse listener on the upper table, component listener on the lower table's
 * scroller and adjustment listener on the external scroll bar; it also handles every named button
 * through actionPerformed.
 */
public final class DocumentSearchPanel extends JPanel implements ActionListener,KeyListener,ItemListener,MouseListener,ComponentListener,AdjustmentListener {
    /**
     * Document query built by runSearch or reloadByDocType; it is copied into
     * RecordTableController.selectPrefix, which drives paging of the lower table.
     */
    String  querySql;

     /**
      * Backing rows handed to the lower JTableIC, which lists documents one page at a time.
      */
     Vector  detailData=new Vector();  //存储表格中的所有数据
    /**
     * Backing rows of the upper table model; its columns 2, 3 and 4 hold quantity, unit price and
     * row total.
     */
    Vector  mainData=new Vector();

    /**
     * Created on the first scroll-bar adjustment and reused after that, so rapid adjustments
     * collapse into one delayed reload.
     */
    Timer        refreshTimer=null;

    /**
     * Static and replaced wholesale by loadDistributors, so the one-argument constructor only
     * works after a no-argument instance has built it.
     */
    static JComboBox      distributorBox=null;  //供应商列表

    JComboBox       unusedComboBox=new  JComboBox();

    /**
     * Supplies column names, page size and total record count for the lower table; its
     * selectPrefix and whereClause are the same static fields that RecordTableController names
     * directly elsewhere.
     */
    RecordTableController  dataLoader=new RecordTableController();

    /**
     * Stands in for the lower scroller's own vertical bar, which is disabled; its value is the
     * record offset of the first visible document.
     */
    JScrollBar  scrollBar;
    /**
     * Static, so the anonymous listeners and every instance act on the same upper table.
     */
    static JTable         mainTable;
    JTableIC      detailTable;

    /**
     * Empty for superusers, otherwise " and add_person='<user>'"; it is appended to the ask-price
     * detail query and to the supplier autocomplete query.
     */
    String   detailFilter="";

    /**
     * Same user restriction as detailFilter, appended only to ask-price document searches.
     */
    String   priceFilter="";
    /**
     * Full where clause form of the user restriction, used only when loading the supplier list.
     */
    String   whereClause="";


    /**
     * Moves the given supplier name to the top of the shared supplier box by rotation rather than
     * by reinserting it at index 0.
     */
    public DocumentSearchPanel(String distributorName)  {
     distributorBox.getComponents();

     // The name is appended first, so the loop below is sure to find it and stop.
     distributorBox.addItem(distributorName);

     boolean  isFound=true;

     int i=0;
     // Each pass takes the first item and, if it is not the name, moves it to the end. Example:
     // [A,B] plus C gives [A,B,C], then [B,C,A], then [C,A,B], and the loop stops with C first. If
     // the name was already in the list, the earlier copy stops the loop.
     while(isFound==true){
         String dis=(String)distributorBox.getItemAt(0);
         if(dis.equals(distributorName)){
            isFound=false;
            continue;
         }
         distributorBox.addItem(dis);
         distributorBox.removeItemAt(0);
         ++i;
     }
     distributorBox.updateUI();
     
  }

    /**
     * Builds a fresh search screen and resets the shared paging state so that no earlier search's
     * offset or query carries over.
     */
    public  DocumentSearchPanel(){

      TableActionListener.handlerCount=0;
      RecordTableController.selectPrefix="";
      RecordTableController.tableName="purchase";
      // Counts purchase records with an empty prefix so the scroll bar built in buildTablePanel
      // gets a range before any search is run.
      dataLoader.computeTotalCount("");
      RecordTableController.whereClause="";

      // Users without the superuser right see only documents they added; each filter escapes
      // quotes in the user name.
      if(MainWindow.userRights.indexOf("超级用户")==-1){  //如果不是超级用户则只能看自己的单据
            detailFilter=" and add_person='"+escapeSql(MainWindow.userName)+"'";
            priceFilter=" and add_person='"+escapeSql(MainWindow.userName)+"'";
            whereClause=" where add_person='"+escapeSql(MainWindow.userName)+"'";
      }

      // The upper table gets this panel as mouse listener: a press marks it as the delete target
      // and a click hooks recalcOnEdit into its cell editor.
      mainTable=new  JTable(new ItemTableModel(mainData,dataLoader.stockColumnsBasic()));
      mainTable.addMouseListener(this);
      mainTable.getTableHeader().setReorderingAllowed(false);

      //为表格添加键盘事件
      mainTable.addKeyListener(new KeyAdapter(){

         // Navigation, Enter, Tab and the dead-grave key do not change cell text, so only other
         // keys trigger the live recalculation of row and grand totals.
         public void keyReleased(KeyEvent evt){
             int keyCode=evt.getKeyCode();

             if(keyCode!=KeyEvent.VK_DOWN && keyCode!=KeyEvent.VK_RIGHT && keyCode!=KeyEvent.VK_UP && keyCode!=KeyEvent.VK_LEFT && keyCode!=KeyEvent.VK_ENTER  && keyCode!=KeyEvent.VK_TAB && keyCode!=KeyEvent.VK_DEAD_GRAVE){
                 recalcOnEdit();
             }
         }
      });

      JScrollPane scroller=new JScrollPane(mainTable);

      JPanel  searchPan=new JPanel();
      JPanel  pricePan=new JPanel();
      pricePan.setMinimumSize(new  Dimension(800,180));
      JPanel  actionPan=new  JPanel();
      JPanel  tablePan=new  JPanel();
      // The lower table panel is filled before it is added; the other three panels are added empty
      // and filled below.
      buildTablePanel(tablePan);

      // Child indexes become 0 status, 1 search, 2 upper table scroller, 3 lower table panel, 4
      // price panel, 5 buttons, 6 spacer. getComponent(1), (3) and (4) elsewhere depend on this
      // order.
      this.setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));

      this.add(new StatusPanel());
      this.add(searchPan);
      this.add(scroller);

      this.add(tablePan);
      this.add(pricePan);
      this.add(actionPan);
      this.add(new JLabel("                                                     "));


     // Must run before anything reads distributorBox, because loadDistributors inside it creates
     // the box.
     buildSearchPanel(searchPan);
     // Fills the price panel in a fixed child order; the total field ends up at index 1, the pay
     // type box at 7 and the remark at 9.
     buildPricePanel(pricePan);
     buildActionPanel(actionPan);
     // Runs last so that the transparency styling reaches the children the builders have just
     // added.
     ComponentStyler.makeTransparent(this);
  }


    /**
     * Builds the paged document list: a JTableIC whose rows are driven by an external scroll bar
     * instead of its scroller.
     */
    public void  buildTablePanel(JPanel  tablePan){

         this.scrollBar=new JScrollBar();
         // Range runs up to the total record count from dataLoader, so one scroll-bar unit
         // corresponds to one record offset.
         scrollBar.setValues(0,1,1,dataLoader.totalCount);
         scrollBar.addAdjustmentListener(this);
         // One arrow click moves by a full page; componentResized later sets the block increment
         // to the same page size.
         scrollBar.setUnitIncrement(dataLoader.pageSize);

         detailTable=new JTableIC(dataLoader.invoiceColumnsCn(),detailData,new JPanel(),scrollBar);
         
         // A click hands focus to the lower table, which makes Delete act on its rows, and loads
         // the clicked document's lines into the upper table.
         detailTable.addMouseListener(new MouseAdapter(){
             
             public void mouseClicked(MouseEvent evt) {
                 mainTable.setFocusable(false);
                 detailTable.setFocusable(true);
                 showDetailRows();      //显示指定单据的详细信息
             }
             
         });
         
         // Arrow and page keys page the list; every key press also reloads the selected document's
         // lines.
         detailTable.addKeyListener(new KeyAdapter() {

             public void keyPressed(KeyEvent evt) {
                 mainTable.setFocusable(false);
                 detailTable.setFocusable(true);
                 handlePagingKey(evt);  //处理分页键
             }
         });

         JScrollPane scroller=new JScrollPane(detailTable);
         // Resizing the scroller recomputes how many rows fit, which is the page size.
         scroller.addComponentListener(this);
         scroller.setPreferredSize(new Dimension(300,200));
         // Prevents a second, conflicting scroll bar; scrolling is handled only by the external
         // scrollBar added at the east edge.
         scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

         tablePan.setLayout(new BorderLayout());

         tablePan.add(scroller,BorderLayout.CENTER);
         tablePan.add(scrollBar,BorderLayout.EAST);
     }

    /**
     * Loads the item lines of the document selected in the lower table into the upper table and
     * recomputes totals.
     */
    public void showDetailRows(){
        // Clears the shared upper-table rows first, so the document's lines replace the current
        // items instead of being appended.
        ItemTableModel.rows.clear();

        ItemTableModel  utility=new  ItemTableModel();

        //如果主表中有空行，则删除它
        utility.removeEmptyRows(mainTable);

         // Column 0 holds the document type label and column 1 its id, as written by the document
         // queries' id and "tables" columns.
         int row=detailTable.getSelectedRow();
         String rowId=(String)detailTable.getValueAt(row,1);  //获取单据的ID
         String dbName=(String)detailTable.getValueAt(row,0);  //获取单据的所属表名
         
         String  sql="";
         
        if(dbName!=null){

         try{
             // Normalises the id before it is put into SQL: " 42 " becomes "42", and anything that
             // is not a whole number becomes the word null.
             rowId=String.valueOf(Long.parseLong(rowId.trim()));
         }catch(Exception x){
             rowId="null";
         }

         // The type label chooses the detail table; only ask-price lines are limited to the
         // current user.
         if(dbName.equals("询价单")){
               sql="select * from ask_price_detail where ask_price_id="+rowId+detailFilter;
         }else if(dbName.equals("采购单")){
               sql="select * from purchase_detail where purchase_id="+rowId;
          }else if(dbName.equals("订单")){
              sql="select * from orders_detail where orders_id="+rowId;
          }
         
         // The label "下边表格" is a marker telling fillTable that rows come from a detail table
         // rather than from stock.
         fillTable("下边表格",sql);//将详细内容显示在下边表格中
         this.recalcTotal();  //重新计算总价格
         
        }
     }
     
    /**
     * Writes quantity times unit price into column 4 of each upper-table row and puts the sum into
     * the price panel's total field.
     */
    public  void   recalcTotal(){  //重新计算总价
        
         float    total=0.0f;
         // Child 4 of this panel is the price panel; its child 1 is the total price text field.
         JPanel  pricePan=(JPanel)this.getComponent(4);

         // The price panel has no discount box, so no discount is taken off.
         float  discount=0;
         
         int  rowCount=mainTable.getRowCount();
         
          for(int i=0;i<rowCount;++i){
            String  numbers=(String)mainTable.getValueAt(i,2); //第三列：数量
            String  uPrice=(String)mainTable.getValueAt(i,3);   //第四列:单价

            int     numberP=0;
            float   uPriceP=0.0f;
            
            float   totalPrice=0.0f;
            // A blank or non-numeric quantity or price leaves the row total at 0. Example:
            // quantity "3" and price "2.5" give "7.5" in column 4.
            try{
                numberP=Integer.parseInt(numbers);
                uPriceP=Float.parseFloat(uPrice);
                
                totalPrice=numberP*uPriceP;
                totalPrice=totalPrice-(totalPrice*discount);
                
            }catch(Exception x){                
            }

             
              //重新设置合计值
              mainTable.setValueAt(String.valueOf(totalPrice),i,4);
               total+=totalPrice;
          }
          
          JTextField   totalText=(JTextField)pricePan.getComponent(1);
          totalText.setText(String.valueOf(total));  //重新设置总价格
    }
    /**
     * Pages the document list on up, page-up, down and page-down keys, keeps the scroll bar in
     * step, and reloads the selected document's lines for every key.
     */
    public void handlePagingKey(KeyEvent evt){
      
         JPanel      pricePan=(JPanel)this.getComponent(4);

         int keyCode=evt.getKeyCode();
         
         if(keyCode==KeyEvent.VK_UP || keyCode==KeyEvent.VK_PAGE_UP){
              //以上箭头移动表格数据
             new RecordTableController().handleUpKey(keyCode,detailTable,pricePan);
           
              // The listener is removed while the value is set, so moving the bar to match the new
              // offset does not start another delayed reload through adjustmentValueChanged.
              scrollBar.removeAdjustmentListener(this); //事件监听器

              // TableActionListener.handlerCount holds the offset that handleUpKey has just moved
              // to.
              scrollBar.setValue(TableActionListener.handlerCount); //设置滚动条位置

              scrollBar.addAdjustmentListener(this);    //重新添加属性监听器
              
         }else if(keyCode==KeyEvent.VK_DOWN || keyCode==KeyEvent.VK_PAGE_DOWN){
             
             //以下箭头移动表格数据
             new RecordTableController().handleDownKey(keyCode,detailTable,pricePan);             
             //刷新页面
              scrollBar.removeAdjustmentListener(this);//事件监听器
              scrollBar.setValue(TableActionListener.handlerCount);   //设置滚动条位置
              scrollBar.addAdjustmentListener(this);    //重新添加属性监听器
          }
         
         showDetailRows();   //显示详细信息
         detailTable.updateUI();   //刷新表格
     }
     
    /**
     * Loads the newest supplier names into a new static combo box; buildSearchPanel places it on
     * the panel.
     */
    public void loadDistributors(){

        // whereClause limits the list to suppliers the current user added unless the user is a
        // superuser.
        String  sql="select company,distributor_id from distributor"+whereClause+" order by add_time desc";
        System.out.println(sql);

         ArrayList   disList=DbQuery.queryList(sql);
         Vector      v=new Vector();

         for(int i=0;i<disList.size();++i){
             HashMap  herry=(HashMap)disList.get(i);
             v.add(herry.get("company"));

             // The break comes after the add, so at most 51 names (indices 0 to 50) are loaded.
             if(i==50) break;  //最多装载51个供应商
         }

        distributorBox=new  JComboBox(v);
    }
    /**
     * Child order of the search panel is 0 label, 1 model field, 2 label, 3 supplier box, 4 add
     * button, 5 label, 6 document type box, 7 fuzzy find, 8 exact find; runSearch, reloadByDocType
     * and printing read children by these indexes.
     */
    public  void   buildSearchPanel(JPanel searchPan){

        searchPan.setLayout(new FlowLayout());

        searchPan.add(new JLabel("型号:"));

        JTextField  productModel=new  JTextField(6);

        // Enter in the model field runs a fuzzy search.
        productModel.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent  evt){
                if(evt.getKeyCode()==KeyEvent.VK_ENTER){

                    triggerSearch();
                }
            }
        });

        searchPan.add(productModel);  //添加产品型号输入项

        searchPan.add(new JLabel("   供货商:"));  //输入供应商

        loadDistributors();

        distributorBox.setPreferredSize(new Dimension(110,25));
        // Editable so the user can type a partial supplier name; runSearch reads the typed editor
        // text, while generateDocument reads the selected item.
        distributorBox.setEditable(true);


        final JTextField  editorComponent=(JTextField)distributorBox.getEditor().getEditorComponent();

        editorComponent.addKeyListener(new KeyAdapter(){

                  // Autocomplete: after each text-changing key the list is reloaded with suppliers
                  // whose name contains the typed text.
                  public void  keyReleased(KeyEvent evt){
                      String  name=editorComponent.getText();

                       int     keyCode=evt.getKeyCode();

                         //不处理方向键、回车键和回格键
                         if(name.length()!=0 && keyCode!=KeyEvent.VK_DOWN && keyCode!=KeyEvent.VK_BACK_SPACE && keyCode!=KeyEvent.VK_RIGHT && keyCode!=KeyEvent.VK_ENTER && keyCode!=KeyEvent.VK_UP && keyCode!=KeyEvent.VK_LEFT){
                           distributorBox.setPopupVisible(true);
                           distributorBox.removeAllItems();

                           // The typed text is quote-escaped before going into the LIKE pattern,
                           // and detailFilter limits results to the user's own records.
                           String   sql="select company from distributor where company like('%"+escapeSql(name)+"%')"+detailFilter;
                           ArrayList  disList=DbQuery.queryList(sql);

                           for(int i=0;i<disList.size();++i){
                              HashMap  data=(HashMap)disList.get(i);
                              distributorBox.addItem(data.get("company"));
                           }
                           editorComponent.setText(name);
                }
                if(keyCode==KeyEvent.VK_ENTER){
                   triggerSearch();
                }
            }
          });
          searchPan.add(distributorBox);  //添加供应商

           //加入“加”图标的按钮
           ImageIcon img= new ImageIcon(Images.class.getResource("add_o.jpg"));
           JButton   addI=new  JButton(img);
           // Buttons are told apart in actionPerformed by their name, not by their icon or text.
           addI.setName("加");
           addI.addActionListener(this);
           addI.setFont(new  Font("",8, 8));
           addI.setPreferredSize(new  Dimension(25,25));
           searchPan.add(addI);

        searchPan.add(new JLabel("   单据:"));  //添加查找选项的标签

        JComboBox  selections=new JComboBox();   //查找选项
        // The dashed first entry matches no document type, so choosing it leaves querySql as it
        // was.
        selections.addItem("----------");
        selections.addItem("询价单");
        selections.addItem("采购单");
        selections.addItem("订单");
        selections.addActionListener(new AbstractAction(){

              public void actionPerformed(ActionEvent evt){
                  reloadByDocType();
              }
        });
        searchPan.add(selections);  //将下拉列表框添加进面板

        //添加查找按钮
         img= new ImageIcon(Images.class.getResource("blurfind_o.jpg"));
         JButton   findButton=new  JButton(img);
         // The button names "模糊查找" and "精确查找" are the search type strings that actionPerformed
         // passes to runSearch.
         findButton.setName("模糊查找");
         findButton.setPreferredSize(new  Dimension(60,30));


           img= new ImageIcon(Images.class.getResource("rigorfind_o.jpg"));
          JButton   findButton1=new  JButton(img);
          findButton1.setName("精确查找");
          findButton1.setPreferredSize(new  Dimension(60,30));
 
        

        findButton.addActionListener(this);
        searchPan.add(findButton);


        findButton1.addActionListener(this);

        searchPan.add(findButton1);
    }
    
      /**
       * Runs a fuzzy search without a real click by passing actionPerformed a throwaway button
       * that carries the fuzzy-search name.
       */
      public void   triggerSearch(){  //模拟发出“模糊查找”事件
          //创建并触发模糊查找事件

           JButton  showButton=new JButton();
           showButton.setName("模糊查找");
          actionPerformed(new ActionEvent(showButton,0,""));
    }

    /**
     * Switches the lower table to list all documents of the chosen type, resets paging to the
     * first record and recounts the records for the scroll-bar range.
     */
    public void reloadByDocType(){
          //选中按单据选择，则重新设置表格数据，注意总数也要相应变化

             JPanel       order=(JPanel)this.getComponent(1);
            JComboBox  selections=(JComboBox)order.getComponent(6);

            String  docType=(String)selections.getSelectedItem();  //单据类型

            if(docType.equals("采购单")){

                   StatusPanel.showInfo("查看已往采购单。");
                  // The paging offset and page size are written into the query text when it is
                  // built, in the "select limit offset count" form that all document queries here
                  // share.
                  querySql="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" purchase_id,'采购单' as tables,tax,total_price,contant,company,amount_paid,add_time "+
		              " from purchase";

           }
         else if(docType.equals("询价单")){


            StatusPanel.showInfo("查看已往询价单。");
                 querySql="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" ask_price_id,'询价单' as tables,tax,total_price,contant,company,amount_paid,add_time "+
		              " from ask_price";


          }else if(docType.equals("订单")){

              StatusPanel.showInfo("查看需采购的订单。");

               // Orders list only unfinished ones and put client_name where the other types put
               // the contact, so the column positions stay the same.
               querySql="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" orders_id,'订单' as tables,tax,total_price,client_name,company,amount_paid,add_time "+
		              " from orders where finished='n'";
                    
          }
          // Offset, prefix and count must be reset together, or the scroll bar range and the
          // listed records would refer to different queries.
          TableActionListener.handlerCount=0;
          dataLoader.selectPrefix=querySql;
          dataLoader.whereClause="";
          dataLoader.computeTotalCount(querySql);
          scrollBar.setValues(0,1,1,dataLoader.totalCount);

          detailTable.deleteRecord();
    }

    /**
     * Lays out five label and field pairs in a grid: two pairs in the first column, two in the
     * second and one in the third.
     */
    public void   buildPricePanel(JPanel  pricePan){

            pricePan.setMinimumSize(new  Dimension(800,180));

           GridBagLayout      grid=new GridBagLayout();
           GridBagConstraints cons=new GridBagConstraints();
           pricePan.setLayout(grid);

          String[] prices={"      应付总额:","      已付金额:","      支付货币:","      付款方式:","      备注:"};
         Vector   currencyNames=new  Vector();
            currencyNames.add("人民币");
            currencyNames.add("美元");
            currencyNames.add("港币");
            currencyNames.add("台币");
            currencyNames.add("欧元");
            currencyNames.add("日元");

         Vector   itemNames=new  Vector();
             itemNames.add("total_price");   //总价格
             itemNames.add("amount_paid");   //已付金额
             itemNames.add("currency");   //货币种类
             itemNames.add("pay_type");   //支付类型
             itemNames.add("remark");   //备注

         int  x=0,y=0;
         for(int i=0;i<prices.length;++i){
              JLabel  label=new  JLabel(prices[i]);
              cons.gridx=x;
              cons.gridy=y;
              grid.setConstraints(label,cons);

              pricePan.add(label);

              // Index 2 is the currency list and index 3 the pay method list; the rest are text
              // fields. Each field is named after its database column.
              if(i==2){  //为第三行那么使用列表框

                  JComboBox  currencyNamesBox=new  JComboBox(currencyNames);
                  currencyNamesBox.setName((String)itemNames.get(i));
                  currencyNamesBox.setPreferredSize(new Dimension(110,25));

                  cons.gridx=x+1;
                  cons.gridy=y;
                  grid.setConstraints(currencyNamesBox,cons);
                  pricePan.add(currencyNamesBox);

              }else if(i==3){
                   JComboBox  payMethodBox=new  JComboBox();
                        payMethodBox.addItem("现金");
                        payMethodBox.addItem("银行存款");
                        payMethodBox.setName((String)itemNames.get(i));
                        payMethodBox.setPreferredSize(new Dimension(110,25));

                  cons.gridx=x+1;
                  cons.gridy=y;
                  grid.setConstraints(payMethodBox,cons);
                  pricePan.add(payMethodBox);
              }else{
                    JTextField  productModel=new  JTextField(10);
                    productModel.setName((String)itemNames.get(i));
                    productModel.setMinimumSize(new Dimension(60,25));

                    cons.gridx=x+1;
                    cons.gridy=y;
                    grid.setConstraints(productModel,cons);
                    pricePan.add(productModel);
              }              
              y=y+1;
              // After pair index 1 the layout jumps to the next grid column and restarts at row 0;
              // after index 3 it does so again.
              if(i==1){
                  x=2;  //转到第二列
                  y=0;
              }else if(i==3){
                  x=4;  //转到第三列
                  y=0;    //y恢复为0
              }else if(i==5){
                  x=6;
                  y=0;    //y恢复为0
              }
          }
      }

     /**
      * Creates the quotation, order, delete and print buttons; each button's name selects its
      * branch in actionPerformed.
      */
     public void  buildActionPanel(JPanel actionPan){

          actionPan.setLayout(new FlowLayout());

          String[] buttonsName={"生成报价单","生成订单","删除","打印"};
          ArrayList    buttonsImgName=new  ArrayList();
           buttonsImgName.add("quotation_o.jpg");
           buttonsImgName.add("order_o.jpg");
           buttonsImgName.add("del_o.jpg");
           buttonsImgName.add("print_o.jpg");
          for(int i=0;i<buttonsName.length;++i){
               ImageIcon   img= new ImageIcon(Images.class.getResource((String)buttonsImgName.get(i)));
               JButton   button=new  JButton(img);
               button.setPreferredSize(new  Dimension(60,30));
               button.setName(buttonsName[i]);

               actionPan.add(button);
               button.addActionListener(this);              
          }
     }
     
     /**
      * Recomputes every row total and the grand total while a cell in the upper table is still
      * being edited.
      */
     public void  recalcOnEdit(){  //当编辑单元格时重新计算单价
         int  rCount=mainTable.getRowCount();
         
         float  total=0.0f;
         float  discount=0.0f;
         
         // Holds the typed but not yet committed text; the cast assumes a text-field editor.
         JTextField    editorComponent=(JTextField)mainTable.getEditorComponent();
         
         JPanel        pricePan=(JPanel)this.getComponent(4);
        JTextField     totalPrice=(JTextField)pricePan.getComponent(1);
         int     columnIndex=mainTable.getEditingColumn();
         
         int     rCountEdit=mainTable.getEditingRow();
         
         for(int i=0;i<rCount;++i){
             String     numbers=(String)mainTable.getValueAt(i,2);
             String     uPrice=(String)mainTable.getValueAt(i,3);
             String     totalPriceA=null;
             
             // While a cell is being edited, its typed text is not yet in the model. The edited
             // row therefore reads the live editor text for the edited column and reads the model
             // for every other row, and every row reads the model when no quantity or price is edited.
             if(columnIndex==2){   //如果对第三列进行编辑
                 
                  if(rCountEdit==i){
                      numbers=editorComponent.getText();   //此行正处于编辑状态
                      uPrice=(String)mainTable.getValueAt(i,3);
                  }
                  else{
                      numbers=(String)mainTable.getValueAt(i,2); //第三列：数量
                      uPrice=(String)mainTable.getValueAt(i,3);   //第四列:单价                      
                  }
            }else if(columnIndex==3){   //如果对第四列进行编辑                
                 
                 if(rCountEdit==i){
                     uPrice=editorComponent.getText();   //此行正处于编辑状态
                     numbers=(String)mainTable.getValueAt(i,2);
                  }
                 else{
                    uPrice=(String)mainTable.getValueAt(i,3);
                    numbers=(String)mainTable.getValueAt(i,2);
                 }
           }

            int     numberP=0;
            float   uPriceP=0.0f;

            try{
                numberP=Integer.parseInt(numbers);
                mainTable.setSelectionForeground(Color.black);
            }catch(Exception x){
                  numberP=0;
                  mainTable.setSelectionForeground(Color.RED);
            }
            try{
                uPriceP=Float.parseFloat(uPrice);
                mainTable.setSelectionForeground(Color.black);
            }catch(Exception x){
                 uPriceP=0.0f;
                 mainTable.setSelectionForeground(Color.RED);
            }
            
            // Row totals are rounded to two decimals. Example: 3 × 1.5 gives "4.50"; a zero total
            // formats as ".00", which still parses back to 0.
            DecimalFormat  df=new DecimalFormat("#######.00");
            float   totalPriceF=numberP*uPriceP; //获得各行总价
            totalPriceF=totalPriceF-(totalPriceF*discount);

            totalPriceA=df.format(totalPriceF);
            
            mainTable.setValueAt(totalPriceA,i,4);            
            // The grand total adds the rounded row values, so it matches the column 4 strings
            // shown in the table.
            total+=Float.parseFloat(totalPriceA);
         }
         
        totalPrice.setText(String.valueOf(total));   //设置总的价格
     }

    /**
     * Debounces scroll-bar drags: the lower table is reloaded only after 200 ms without further
     * adjustment, using the latest offset.
     */
    public void adjustmentValueChanged(AdjustmentEvent evt){

          int  value=evt.getValue();
          // Negative scroll values are clamped to 0, the first record.
          if(value<0){
             value=0;
          }

          //延迟200毫秒后刷新表格
          if(refreshTimer==null){
              // On first use the offset goes to the new TableActionListener, and the timer fires
              // once.
              refreshTimer=new Timer(200,new TableActionListener(value,"orders",detailTable));
              refreshTimer.setRepeats(false);
              refreshTimer.start();
          }else if(refreshTimer.isRunning()){
              // Later adjustments store the offset in the shared counter that the existing
              // listener uses, then restart the delay.
              TableActionListener.handlerCount=value;
              refreshTimer.restart();
          }else{
              TableActionListener.handlerCount=value;
              refreshTimer.start();
          }
    }

    /**
     * Dispatches on the source's component name; the source must be a JButton, which triggerSearch
     * also ensures.
     */
    public void actionPerformed(ActionEvent evt){

         String  name=((JButton)evt.getSource()).getName();

         if(name.equals("加")){
              new AddProviderFrame().initUi();
         }else if(name.equals("精确查找")){
              runSearch("精确查找");
         }else if(name.equals("模糊查找")){
              runSearch("模糊查找");
         }else if(name.equals("生成报价单")){
              generateDocument("ask_price");
         }else if(name.equals("生成订单")){
              generateDocument("purchase");
         }else if(name.equals("删除")){

              // The focusable flags set by mouse presses, clicks and key presses decide which
              // table Delete acts on; the upper table is checked first.
              if(mainTable.isFocusable() && mainTable.getRowCount()!=0){  //删除主表格中选中的行
                  int[]  rows=mainTable.getSelectedRows();
                  for(int i=0;i<rows.length;++i){
                      // Each removal shifts later rows up by one, so the i-th selected index is
                      // reduced by i. Example: selected rows 2 and 5 remove index 2, then index 4,
                      // which was row 5. JTable returns selected rows in ascending order.
                      ItemTableModel.rows.remove(rows[i]-i);
                  }
                  // Totals are recomputed because removing item rows changes the grand total.
                  recalcTotal();
                  mainTable.updateUI();
                  return;
              }

              if(detailTable.isFocusable() && detailTable.getRowCount()!=0){  //删除单据表格中选中的行
                  int[]  rows=detailTable.getSelectedRows();
                  for(int i=0;i<rows.length;++i){
                      ReadOnlyTableModel.rows.remove(rows[i]-i);
                  }
                  detailTable.updateUI();
                  return;
              }
         }else if(name.equals("打印")){

              JPanel  order=(JPanel)this.getComponent(1);
              String  docType=(String)((JComboBox)order.getComponent(6)).getSelectedItem();
              // The client name printed is the text typed in the supplier box editor.
              String  clientName=((JTextField)((JComboBox)order.getComponent(3)).getEditor().getEditorComponent()).getText();

              new ItemTableModel().removeEmptyRows(mainTable);

              HashMap  printData=new HashMap();
              JPanel   pricePan=(JPanel)this.getComponent(4);
              // Price panel children 1, 7 and 9 are the total field, the pay type box and the
              // remark field, as created by buildPricePanel.
              String   remark=((JTextField)pricePan.getComponent(9)).getText();
              String   total=((JTextField)pricePan.getComponent(1)).getText();

              printData.put("payType",((JComboBox)pricePan.getComponent(7)).getSelectedItem());
              printData.put("carriage","0");
              printData.put("other","0");
              printData.put("clientName",clientName);
              printData.put("totail",total);
              printData.put("remark",remark);
              // The document is saved as a purchase first, and its id goes to the printout. The id
              // is null when the distributor is unknown.
              printData.put("id",generateDocument("purchase"));

              // Shows the print dialog over the shared upper-table rows together with the
              // collected header values.
              new PrintConfirmDialog("采购单",ItemTableModel.rows,printData);
         }
    }

     /**
      * Saves the upper-table items as a document of the given type ("ask_price" or "purchase") for
      * the selected supplier and returns the new id, or null when the supplier is not in the
      * distributor table.
      */
     public String  generateDocument(String docType){  //保存采购单到数据库
         
          JPanel  pricePart=(JPanel)this.getComponent(4);
          
          String    distributorName=(String)distributorBox.getSelectedItem();  //获取供应商         
          String    dsql="select * from distributor where company='"+escapeSql(distributorName)+"'";

          String   purchaseId=null;
          HashMap  ds=DbQuery.queryRow(dsql);
          
          // The document is saved only for a supplier already in the distributor table, and the
          // item table and the document list are refreshed after saving.
          if(ds.get("distributor_id")!=null){    //如果供应商已存在
              
            purchaseId=new ItemTableModel().savePurchase(mainTable,pricePart,distributorName,docType);  //保存采购单
            
            mainTable.updateUI();
            detailTable.deleteRecord();
          }else{
              StatusPanel.showError("请选择供货商!");
          }
          return purchaseId;
     }
     
    /**
     * Builds the paged document query for an exact model and/or supplier match over table tableFr
     * and its tableFr_detail lines; with both inputs empty it returns "". Callers pass values that
     * are already quote-escaped.
     */
    public  String   buildExactQuery(String productModel,String distributor,String tableFr,String description) {  //构建精确查找SQL语句

        String  qString="";
         
         if(productModel.length()>0 && distributor.length()==0){
              // Model only: joins header and detail on tableFr_id and keeps documents with a line
              // of exactly that model. Example: tableFr "purchase" joins purchase and
              // purchase_detail on purchase_id.
              qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,'"+description+"' as tables,tax,total_price,contant,company,amount_paid,add_time"+
				           " from "+tableFr+" a,"+tableFr+"_detail b"+
				           " where a."+tableFr+"_id=b."+tableFr+"_id and b.product_model='"+productModel+"'";	

           }else if(productModel.length()>0 && distributor.length()>0){

              // Model and supplier both given: the supplier must match the header's company as
              // well.
              qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,tax,'"+description+"' as tables,total_price,contant,company,amount_paid,add_time"+
				           " from "+tableFr+" a,"+tableFr+"_detail b"+
				           " where a."+tableFr+"_id=b."+tableFr+"_id and a.company='"+distributor+"' and b.product_model='"+productModel+"'";

            }else if(distributor.length()>0){

             // Supplier only: reads the header table alone, so no detail join is needed.
             qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,'"+description+"' as tables,tax,total_price,contant,company,amount_paid,add_time "+
				   " from "+tableFr +" where company='"+distributor+"'";

          }

         return qString;
    }

    /**
     * Same three cases as buildExactQuery, but model and supplier match as substrings through
     * like('%text%').
     */
    public String   buildFuzzyQuery(String productModel,String distributor,String tableFr,String description) {
        //构建模糊查找SQL语句

        String  qString="";
         if(productModel.length()>0 && distributor.length()==0){

             qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,'"+description+"' as tables,tax,total_price,contant,company,amount_paid,add_time"+
				           " from "+tableFr+" a,"+tableFr+"_detail b"+
				           " where a."+tableFr+"_id=b."+tableFr+"_id and b.product_model like('%"+productModel+"%')";

          }else if(productModel.length()>0 && distributor.length()>0){

            qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,'"+description+"' as tables,tax,total_price,contant,company,amount_paid,add_time"+
				           " from "+tableFr+" a,"+tableFr+"_detail b"+
				           " where a."+tableFr+"_id=b."+tableFr+"_id and a.company like('%"+distributor+"%') and b.product_model like('%"+productModel+"%')";

          }else if(distributor.length()>0){

             qString="select limit "+TableActionListener.handlerCount+" "+dataLoader.pageSize+" DISTINCT "+tableFr+"_id as purchase_id,'"+description+"' as tables,tax,total_price,contant,company,amount_paid,add_time"+
				   " from "+tableFr +" where company like('%"+distributor+"%')";
          }

         return qString;
    }

    /**
     * Fills the upper table with matching stock rows, then points the lower table at matching
     * purchase or ask-price documents and restarts its paging at the first record.
     */
    public  void   runSearch(String searchType) {

         JPanel  order=(JPanel)this.getComponent(1);

         JTextField productModel=(JTextField)order.getComponent(1);  //获取产品型号

         JTextField  editorComponent=(JTextField)distributorBox.getEditor().getEditorComponent();
         
         // Uses the typed supplier text rather than the selected item, so a partial name can be
         // searched.
         String   distributor=editorComponent.getText();  //供应商名称

         JComboBox  selections=(JComboBox)order.getComponent(6);
         String  docType=(String)selections.getSelectedItem();  //单据类型
         
         ItemTableModel   tableUtility=new  ItemTableModel();
         //如果主表中有空行，则删除它
         tableUtility.removeEmptyRows(mainTable);

         
          // Exact search returns at most 200 stock rows with exactly this model; passing the model
          // text, not the marker label, tells fillTable the rows come from stock.
          if(searchType.equals("精确查找")){
              //查询型号有精确查找

              fillTable(productModel.getText(),"select limit 0 200 * from stock where product_model='"+escapeSql(productModel.getText())+"'");

              // Only purchase and ask-price documents are searched; for the other choices querySql
              // keeps its previous value.
              if(docType.equals("采购单")){

                  querySql=buildExactQuery(escapeSql(productModel.getText()),escapeSql(distributor),"purchase","采购单");  //构建SQL查询语句

              }
              else if(docType.equals("询价单")){

                  querySql=buildExactQuery(escapeSql(productModel.getText()),escapeSql(distributor),"ask_price","询价单");  //构建SQL查询语句

                  // Ask-price results are limited to the user's own records unless the user is a
                  // superuser.
                  querySql+=priceFilter ;

              }

            TableActionListener.handlerCount=0;
            RecordTableController.selectPrefix=querySql;
            RecordTableController.whereClause="";

            detailTable.deleteRecord();

          }else if(searchType.equals("模糊查找")){

            fillTable(productModel.getText(),"select limit 0 200 * from stock where product_model like('%"+escapeSql(productModel.getText())+"%')");

            if(docType.equals("采购单")){

                   querySql=buildFuzzyQuery(escapeSql(productModel.getText()),escapeSql(distributor),"purchase","采购单");  //构建SQL查询语句

             }else if(docType.equals("询价单")){

                 querySql=buildFuzzyQuery(escapeSql(productModel.getText()),escapeSql(distributor),"ask_price","询价单");  //构建SQL查询语句

                 querySql+=priceFilter ;
              }

            TableActionListener.handlerCount=0;
            RecordTableController.selectPrefix=querySql;
            RecordTableController.whereClause="";

            detailTable.deleteRecord();

          }
    }

    /**
     * Turns query rows into upper-table rows in the column order of stockColumnsBasic;
     * productModel is used only as the "下边表格" marker that selects detail-line handling.
     */
    public void fillTable(String productModel,String sql){
        //查询数据库，并将产品型号的相关信息填入表格

         ItemTableModel  model=new ItemTableModel();

         ArrayList      data=DbQuery.queryList(sql);

         for(int i=0;i<data.size();++i){

             HashMap     oneItem=(HashMap)data.get(i);
             Vector      rowData=new  Vector();

             // Detail rows carry purchase_id or ask_price_id; the first non-null one is used as
             // the row id.
             String  id=(String)oneItem.get("purchase_id");

             if(id==null){
                id=(String)oneItem.get("ask_price_id");
             }

                rowData.add(id);
                rowData.add(oneItem.get("product_model"));

                // Detail lines keep their quantity under "number", stock rows under "numbers".
                if(productModel.equals("下边表格")){
                   rowData.add(oneItem.get("number"));
                }
                else{
                   rowData.add(oneItem.get("numbers"));
                }

                rowData.add(oneItem.get("price"));
                rowData.add(oneItem.get("total_amount"));

         // For detail lines the stock column shows the total stock of that model, summed over all
         // stock rows, while stock rows show their own number.
         if(productModel.equals("下边表格")){

                HashMap  oneRow=DbQuery.queryRow("select sum(number) from stock where product_model='"+escapeSql((String)oneItem.get("product_model"))+"'");

                rowData.add(oneRow.get("number"));

         }else{
             rowData.add(oneItem.get("number"));
         }
                rowData.add(oneItem.get("stock_price"));

                rowData.add(oneItem.get("manufacture"));  //生产商
                rowData.add(oneItem.get("mfg"));
                rowData.add(oneItem.get("batch_code"));
                rowData.add(oneItem.get("description"));

                 // Appending through a new model instance adds the row to the shared rows behind
                 // the upper table, which updateUI then redraws.
                 model.addRow(rowData);       //添加一行到主表格中
          }

          mainTable.updateUI();
    }


	/**
	 * Present only to satisfy KeyListener; key handling is done by the adapters added in the
	 * constructor and builders.
	 */
	public void keyPressed(KeyEvent evt){


        }

	public void keyReleased(KeyEvent evt){        	

       }

    public void keyTyped(KeyEvent evt){
	}

    public void itemStateChanged(ItemEvent evt){
		
    }

     /**
      * Starts an editor on the selected cell and adds a key listener to it, so row and grand
      * totals follow each keystroke rather than waiting for the edit to be committed.
      */
     public void mouseClicked(MouseEvent evt){
         
         TableCellEditor      cellEditor=mainTable.getCellEditor(mainTable.getSelectedRow(),mainTable.getSelectedColumn());
         JTextField           editorComponent=(JTextField)mainTable.prepareEditor(cellEditor,mainTable.getSelectedRow(),mainTable.getSelectedColumn());

         //注册事件监听器
         editorComponent.addKeyListener(new KeyAdapter(){
            
            public void  keyReleased(KeyEvent evt){
                recalcOnEdit(); //当表格中有数据输入时实时重新计算总价及每一行的总价
            }
         });
     }

	public void mouseEntered(MouseEvent evt){
		
	}
						
    public void mouseExited(MouseEvent evt){
		
	}
	/**
	 * A press on the upper table makes it the delete target and takes that role away from the
	 * lower table.
	 */
	public void mousePressed(MouseEvent evt){

         detailTable.setFocusable(false);
         mainTable.setFocusable(true);
	}
							
    public void mouseReleased(MouseEvent evt){		
	}

    public void componentHidden(ComponentEvent evt){
			
	}
			
    public void componentMoved(ComponentEvent evt){}

    public void componentShown(ComponentEvent evt){}

    /**
     * When the lower table's scroller changes size, the rows per page are recomputed and the table
     * reloaded, and the scroll bar's block step is made equal to the new page size.
     */
    public void componentResized(ComponentEvent evt){

          // Child 3 is the lower table panel; its child 0 is the scroller added in the
          // BorderLayout centre.
          JPanel      pan0=(JPanel)this.getComponent(3); //获取存储明细内容的表格所在的面板

          JScrollPane   spane=(JScrollPane)pan0.getComponent(0);

          dataLoader.resizeAndReload(spane,detailTable);
          scrollBar.setBlockIncrement(dataLoader.pageSize);
          detailTable.updateUI();
    }

    /**
     * Doubles each single quote so a value can be put inside a quoted SQL literal; "O'Neil"
     * becomes "O''Neil", and null stays null.
     */
    private static String escapeSql(String value){  //转义单引号，防止SQL注入
        return value==null?null:value.replace("'","''");
    }

}
