/*
 * Sets an account's operating condition to "PER" and its condition limit date to a computed
 * accounting date. fillParameters stores CUENTALIBRETA in the account field, and fillAccount loads
 * that account for the company at the default expiry timestamp. It reads the day count from the
 * Toperativeconditionid row with pk 'PER' and subsystem '04'. That count, with the current
 * accounting date for the company and origin branch, is passed to
 * FinancialHelper.getNextTrueAccountingDate, and the account is saved.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Toperativeconditionid;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeStatusAccount extends MaintenanceCommand {
	


	private static String HQL_findAccount = "FROM com.torravio.hb.persistence.acco.Taccount t " +
			"WHERE t.pk.ccuenta=:vCuenta AND " +
			"t.pk.cpersona_compania=:vCompany AND " +
			"t.pk.fhasta = :v_timestamp ";
	
	private static String HQL_FindDays="FROM com.torravio.hb.persistence.gene.Toperativeconditionid  tco WHERE " +
									   "tco.pk='PER' AND " +
									   "tco.csubsistema='04' ";
	
	/**
	 * Instance state that carries the account number from fillParameters to fillAccount; it is not
	 * cleared, so a missing CUENTALIBRETA reuses any earlier value or stays null.
	 */
	private String account;	

	public Detail executeNormal(Detail pDetail) throws Exception {

		fillParameters(pDetail);
		// fillParameters must run first, since fillAccount reads the account it sets.
		fillAccount(pDetail,account);
		return pDetail;
	}

	
	
	private void fillParameters(Detail pDetail) {
		Field accountfile		= pDetail.findFieldByName("CUENTALIBRETA");
		
		if(accountfile != null) {
			// The value is cast to String, so a non-String value throws ClassCastException.
			if((String) accountfile.getValue() != null){
				
				account = (String)accountfile.getValue();
			}
		}		
		
	}
	
	public Detail executeReverse(Detail pDetail) throws Exception {
		return null;
	}
	
	private void fillAccount(Detail pDetail, String pAccount) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_findAccount);
		utilHB.setString("vCuenta", pAccount);
		utilHB.setInteger("vCompany", pDetail.getCompany());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		Taccount taccount = (Taccount) utilHB.getObject();
		
		if(taccount==null)
			throw new TorravioException("DVI141","CUENTA {0} NO REGISTRADA.",new Object[]{pAccount});
		
		// The result of findDays is used directly, so the 'PER' row must exist; diastope is
		// converted to Long for the date calculation.
		Long days = (Long)BeanManager.convertObject(findDays().getDiastope(), Long.class);
		
		Dates fechacontable= new Dates(FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),pDetail.getOriginbranch()).getFcontable());	
		// The accounting date and the day count go to getNextTrueAccountingDate; its result
		// becomes the account's limit date.
		Dates fecha=new Dates(FinancialHelper.getInstance().getNextTrueAccountingDate(pDetail.getCompany(),pDetail.getOriginbranch(), fechacontable.getDate(),days));
		taccount.setFtopecondicionoperativa(fecha.getDate());
		taccount.setCcondicionoperativa("PER");

		// The limit date and the "PER" condition are saved together in one saveOrUpdate.
		Helper.saveOrUpdate(taccount);
	}
	
	private Toperativeconditionid findDays() throws Exception {
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_FindDays);
		// The query binds no parameters; getObject returns the single matching condition row.
		Toperativeconditionid obj=(Toperativeconditionid)utilHB.getObject();
		return obj;
	}

}
