/*
 * JTable backed by a ReadOnlyTableModel that hands record work to a fresh RecordTableController on
 * each call and repaints afterwards. A mouse click on the table passes the selected row index to
 * the controller's populatePanel, which fills the given panel.
 */
package cc.bralarel.ic.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;

public final class JTableIC extends JTable 
{

	public JTableIC(Vector columns, Vector data, final JPanel panel, JScrollBar scrollBar) {

		ReadOnlyTableModel myModel = new ReadOnlyTableModel(data, columns);

		setModel(myModel);
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				deleteSelectedRow(panel);
			}
		});

	}

	public void addRecord(JPanel panel) {
		RecordTableController rtc = new RecordTableController();
		rtc.insertRecord(panel, this);
		this.updateUI();
	}

	/**
	 * Removes the selected row from the controller's table and then shows that same index in the
	 * panel; a value of -1 means no row is selected and skips both steps.
	 */
	public void editRecord(JPanel panel) {
		int selectRow = this.getSelectedRow();
		if (selectRow != -1) {
			RecordTableController rtc = new RecordTableController();
			rtc.deleteRecord(selectRow, this);
			rtc.showRecord(panel, selectRow);
		}
		this.updateUI();
	}

	public void bindSelectedRow(JPanel panel, String tableName) {
		int selectRow = this.getSelectedRow();
		if (selectRow != -1) {
			// Gathers the panel's input values and adds the record key named tableName_id, taken
			// from the controller's records at the selected index, before saving.
			HashMap inp = RecordTableController.typeList(panel);
			inp.put(tableName + "_id", ((HashMap) RecordTableController.records
					.get(selectRow))
					.get(tableName + "_id"));
			RecordTableController rtc = new RecordTableController();
			rtc.saveRecord(tableName, inp, this);
		}
		this.updateUI();
	}

	public void deleteRecord() {
		RecordTableController rtc = new RecordTableController();
		rtc.reloadTable(this);
		this.updateUI();
	}

	public void deleteSelectedRow(JPanel panel) {
		RecordTableController rtc = new RecordTableController();
		rtc.populatePanel(panel, getSelectedRow());
		panel.updateUI();
	}

	public static void main(String[] args) {

	}
}
