package com.torravio.view.receive;

import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.view.receive.helper.ReceiveHelper;

import java.util.List;

/**
 * Undoes the receivables of an account that a reversed message registered: each is marked
 * reversed by the reversing message and nothing is left pending on it.
 */
public class ReceiveReverse {

    private final String messagereverse;

    private final String message;

    private final Taccount taccount;

    public ReceiveReverse(String pMessagereverse, String pMessage, Taccount pTaccount) {
        this.messagereverse = pMessagereverse;
        this.message = pMessage;
        this.taccount = pTaccount;
    }

    public void reverse() throws Exception {
        List<Treceiveaccount> receives = new ReceiveHelper().getReverseReceive(this.messagereverse,
                this.taccount.getPk().getCcuenta(), this.taccount.getPk().getCpersona_compania());
        if (receives == null)
            return;
        for (Treceiveaccount receive : receives) {
            receive.setReverso("1");
            receive.setNumeromensaje_reverse(this.message);
            receive.setMontopendiente(Constant.BD_ZERO);
            Helper.update(receive);
        }
    }
}
