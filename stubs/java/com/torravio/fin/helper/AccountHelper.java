// Stand-in for the platform's account lookups.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

public class AccountHelper {

    /** The current row of an account of the company, or null when there is none. */
    public Taccount getAccount(Integer pCompany, String pAccount) {
        return (Taccount) Helper.getBean(Taccount.class, new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany));
    }
}
