/*
 * Fills in release dates and bookkeeping fields on each remit check record of the incoming detail
 * during a normal run, and deletes the remit check rows stamped with the reversed message id
 * during a reversal. executeNormal writes the detail's message id into NUMEROMENSAJE, which is the
 * value getRemitChecks later searches for.
 */
package com.torravio.view.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class TrafficRouteCalculate extends MaintenanceCommand
{
	public static String HQL_REMITCHECKREVERSE="FROM com.torravio.hb.persistence.acco.view.Tremitcheckaccount t "+
        							"WHERE t.numeromensaje= :messageid ";	

	
	/**
	 * Returns every remit check entity whose message id equals the given one, through an HQL list
	 * query.
	 */
	public List<Tremitcheckaccount> getRemitChecks(String messageid) throws Exception
	{
		List<Tremitcheckaccount> remitcheckaccount =  null;
		UtilHB utilHB= new UtilHB();
		utilHB.setSentence(HQL_REMITCHECKREVERSE);
		utilHB.setString("messageid", messageid);
		try{
			remitcheckaccount = utilHB.getList(false);
		}catch(TorravioException e){
			throw e;
		}
		return remitcheckaccount;
	}
	
	
	
	public Detail executeNormal(Detail pDetail) throws Exception
	{
    	Table tabla =pDetail.findTableByName("TCUENTACHEQUESREMESAS");
    	Integer compania=pDetail.getCompany();
    	Integer sucursal=pDetail.getOriginbranch();
    	// The accounting date of the detail's company and origin branch is fetched once and used
    	// as the starting date for every record's release date.
    	Date fechaContable=FinancialHelper.getInstance().getAccountingdate(compania, sucursal).getFcontable();
    if (tabla!=null)
    	for (Record rec : tabla.getRecords())
    	{
    		// Solo se procesan registros que tengan dias de retencion
    		if (rec.findFieldByName("TZONASRUTATRANSITO+DIASRETENCION").getValue()!=null && ((String)rec.findFieldByName("TZONASRUTATRANSITO+DIASRETENCION").getValue()).compareTo("")!=0)
    		{
        	   // The hold days are converted to Integer and passed with branch, company and
        	   // accounting date to getHoldCheckDate. Its result becomes FALIBERAR.
        	   Integer nDias=(Integer) BeanManager.convertObject(rec.findFieldByName("TZONASRUTATRANSITO+DIASRETENCION").getValue(),Integer.class);
        	   Date fechaLiberar=FinancialHelper.getInstance().getHoldCheckDate(sucursal, compania, fechaContable, nDias);
        	   rec.findFieldByName("FALIBERAR").setValue(fechaLiberar);
        	   rec.findFieldByNameCreate("FREAL").setValue(ApplicationDates.getInstance().getDataBaseTimestamp());
        	   
               // These fields are created when absent, so each processed record carries company,
               // office, partition and message id.
               rec.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
               rec.findFieldByNameCreate("COFICINA").setValue(pDetail.getOriginoffice());
               rec.findFieldByNameCreate("PARTICION").setValue(""+Constant.BD_SUBACCOUNT);

                
               rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(pDetail.getMessageid());
        	}
    }

		return pDetail;
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		List<Tremitcheckaccount> remitcheckaccount = new ArrayList<Tremitcheckaccount>();
		
		remitcheckaccount=this.getRemitChecks(pDetail.getMessageidreverse());
		// Each matching entity is deleted through the session. With no matches nothing changes,
		// and the detail is returned as it came in.
		for(Tremitcheckaccount remitCheck: remitcheckaccount){
			Helper.getSession().delete(remitCheck);
		}
		
		return pDetail;
		}
	}
