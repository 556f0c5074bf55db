/*
 * Deletes checked contacts one by one. Each row is first backed up with XmlAddData.backup. When
 * the backup returns true, the contact's data rights are cleared through Right and the row is
 * deleted. The method returns nothing, so callers learn of failures only through dout.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.XmlAddData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Delete extends BaseJB {

    /**
     * A non-numeric id throws inside the try and ends the loop, so contacts before it stay
     * deleted. The connection is returned in the finally block either way.
     */
    public void deleteContact(HttpServletRequest request, HashMap formInfo) {
        ArrayList contactArray = Misc.getCheckboxInfo(formInfo);
        Right right = new Right();
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            String deleteSql = null;
            for (int i = 0; i < contactArray.size(); i++) {
                int contact_id = Integer
                        .parseInt((String) contactArray.get(i));
                String backupSql = "select * from contact where contact_id=" +
                        contact_id;
                boolean backupStatus = XmlAddData.backup(request, backupSql,
                        "contact");
                // A false backup skips this contact silently, and the loop moves on.
                if (backupStatus) {
                    right.updateDataRight(null, "contact", contact_id, null);
                    deleteSql = "delete from contact where contact_id=" + contact_id;
                    dout(deleteSql);
                    stmt = connt.prepareStatement(deleteSql);
                    stmt.executeUpdate();
                    dout("delete contact is ok");
                }
            }
        } catch (Exception e) {
            dout(e);
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
    }
}
