// Stand-in for the platform's hook of a subsystem into posting: fills and saves the data of each account posted.
package com.torravio.fin.acco.subsystemdata;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;

public interface SaveSubsystemDataCommand {

    /** Called for each account of a request before its posting is saved. */
    void fillAccountProcessDate(FinancialRequest pFinancialRequest, Taccount pTaccount) throws Exception;

    /** Called for each account of a request once its movements are posted. */
    void saveAccountData(Taccount pTaccount) throws Exception;
}
