// Stand-in for the platform's general helper: reads the current row of an account.
package com.torravio.general.helper;

import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;

public class GeneralHelper {

    private static final GeneralHelper INSTANCE = new GeneralHelper();

    public static GeneralHelper getInstance() {
        return INSTANCE;
    }

    /** The current row of the account in the company, or null when it has none. */
    public Taccount getTaccount(String pAccount, Integer pCompany) throws Exception {
        return new AccountHelper().getAccount(pCompany, pAccount);
    }
}
