/*
 * Sets an account's operating condition to the raw command parameter. The account comes from
 * CCUENTA, falling back to CUENTADEBITO; if both are null, the detail is returned untouched. The
 * account is loaded through AccountHelper for the detail's company and saved.
 */
package com.torravio.view.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 *   cambiar condiciones operativas
 */
public class ChangeOpertiveConditionParameter extends MaintenanceCommand
{
    public Detail executeNormal(Detail detail) throws Exception
    {
	      String ccuenta=detail.findFieldByNameCreate("CCUENTA").getStringValue();
	      ccuenta=(ccuenta==null)?detail.findFieldByNameCreate("CUENTADEBITO").getStringValue():ccuenta;

	      if (ccuenta==null)
	       return detail;
	      AccountHelper accountHelper=new AccountHelper();
	      Taccount taccount=accountHelper.getAccount(detail.getCompany(),ccuenta);

	      // The parameter is written as is, with no null check or splitting.
	      String codicionOperativa= this.getParameter();
	      taccount.setCcondicionoperativa(codicionOperativa);
	      Helper.saveOrUpdate(taccount);
	      return detail;
    }

    /**
     * Reverse does not restore the previous operating condition.
     */
    public Detail executeReverse(Detail detail) throws Exception
    {
       return detail;
    }

}
