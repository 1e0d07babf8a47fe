/*
 * For each record of the FINANCIERO table, loads the account named in CUENTA under the default
 * expiry timestamp and the detail's company. If ViewHelper reports it as a plan product, the
 * record's CODIGO field is overwritten with the command parameter. Nothing is persisted here; the
 * change lives only in the returned detail.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

public class ChangeFinancialCodeProgrammedSavings extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Table tbl=pDetail.findTableByName("FINANCIERO");

        // Without a parameter or a FINANCIERO table, the detail passes through untouched.
        if(getParameter()!=null && tbl!=null)
        {
            for(Record rec:tbl.getRecords())
            {
                String ccuenta= rec.findFieldByName("CUENTA").getStringValue();
                TaccountKey tcuentallave= new TaccountKey(ccuenta,
                                                          ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                          pDetail.getCompany());
                Taccount tcuenta= (Taccount) Helper.getBean(Taccount.class, tcuentallave);

                // Records whose account is not a plan product keep their existing CODIGO.
                if(ViewHelper.getInstance().isPlanProduct(tcuenta))
                {
                    rec.findFieldByName("CODIGO").setValue(getParameter());
                }

            }
            return pDetail;
        }
        else
        {
            return pDetail;
        }
    }

    /**
     * Reverse returns the detail as is, so codes written by executeNormal are not restored.
     */
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
