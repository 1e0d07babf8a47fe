/*
 * Debits, one by one, the local checks of the accounting date's clearing batch. executeNormal
 * loads every Tlocalcheckaccount whose fechalote_camara equals the request's accounting date and
 * whose estadoproceso is 'PRC'. For each check it looks up the account's currency with
 * chooseMoneda and runs a DebitCNostroCS for the check value. Movement sequence numbers are
 * chained across the checks, and the session is flushed after each one. With no matching checks it
 * throws FI003.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

public class UpdateCNostroCS extends MaintenanceCommand
{
    private final static String HQLLOCALCHECK = " select o from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
	    + " where o.fechalote_camara = :FECHA "
	    + " and o.estadoproceso='PRC' ";
    
    private final static String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o "
        + " where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";
    private static final      String TIMESTAMP = "v_timestamp";
    
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
	
	Date fecha = pDetail.getAccountingdate();
	UtilHB util = new UtilHB();
	util.setSentence(HQLLOCALCHECK);
	util.setDate("FECHA", fecha);
	List<Tlocalcheckaccount> lista = util.getResults();
	Integer secuencia = 0;
	if (!lista.isEmpty())
	{
		for(int i =0;i<lista.size();i++)
		{
		    Tlocalcheckaccount check = lista.get(i);
		    String moneda = chooseMoneda(check.getCcuenta());
		    DebitCNostroCS nostro = new DebitCNostroCS(moneda,check.getValorcheque());
	    	    nostro.initializedfinantial(pDetail);
	    	    // The first check keeps the sequence set by initializedfinantial; each later one
	    	    // starts one past where the previous ended, so if the first ends at 3 the second
	    	    // starts at 4.
	    	    if (i!=0)
	    	    {
	    		nostro.financialRequest.setSequencemovement(secuencia);
	    	    }
	    	    nostro.fgoption = 2;
                    // Each debit receives the detail returned by the previous one, and the last
                    // one is returned.
                    pDetail = nostro.executeNormal(pDetail);
                    Helper.getSession().flush();
                    
                    secuencia = nostro.financialRequest.getSequencemovement();
                    secuencia+=1;
		}
		return pDetail;
	}
	throw new TorravioException("FI003", "NO HAY ELEMENTOS PARA PROCESAR", new Object[] {});
    }
    

    /**
     * Returns the currency of the account version whose fhasta is the default expiry timestamp.
     */
    public String chooseMoneda(String cuenta)throws Exception
    {
	UtilHB util = new UtilHB();
	util.setSentence(HQLMONEDACUENTA);
	util.setString("CUENTA", cuenta);
	util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
	Taccount taccount = (Taccount) util.getObject();
	return taccount.getCmoneda();
    }
    
    
    /**
     * Returns null rather than the detail.
     */
    public Detail executeReverse(Detail pDetail) throws Exception
    {
	return null;
    }
    
}
