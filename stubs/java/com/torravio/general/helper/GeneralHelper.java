// Stand-in for the platform's general helper: reads the current row of an account.
package com.torravio.general.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;

public class GeneralHelper {

    private static final GeneralHelper INSTANCE = new GeneralHelper();

    public static GeneralHelper getInstance() {
        return INSTANCE;
    }

    /** The current row of the account in the company, or null when it has none. */
    public Taccount getTaccount(String pAccount, Integer pCompany) throws Exception {
        return (Taccount) Helper.getSession().get(Taccount.class,
                new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany));
    }
}
