// Stand-in for the platform's command that sends a debit without funds to an officer's consult.
package com.torravio.fin.helper;

import com.torravio.fin.common.Item;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Tconsulttransactioncompany;

public interface CommandConsultant {

    /** Registers the debit item of the account, with the account's balances before the debit, in consult. */
    void register(Tconsulttransactioncompany pTconsulttransactioncompany, Taccount pTaccount, Item pItem, Object pBalances)
            throws Exception;
}
