/*
 * Holds one faq id and one back string in plain mutable fields, read and set through paired
 * accessors.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;

public class DocumentSession extends BaseJB {

    private int _faq_id;
    private String _back;

    public void put_id(int id) {
        this._faq_id = id;
    }

    public int get_id() {
        return this._faq_id;
    }

    public void put_back(String back) {
        this._back = back;
    }

    public String get_back() {
        return this._back;
    }
}
