/*
 * Stops a transaction when a person linked to an account has the status held in the financial
 * parameter "estatus" and the account's product has its cheques flag set to "1". The account
 * number is found among the Detail's tables, and the account and its product view are loaded. Each
 * current person-account link is then checked against that person's current status; the first
 * match raises GEN024 with the person's legal name. Reversal returns the Detail unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.util.Iterator;
import java.util.List;

/**
    Nombre clase: 			VerifyPersonProduct
	------------------------------------------------
    Descripcion de la clase: Valida que ninguna persona de la cuenta tenga el estatus inhabilitado
    cuando el producto de la cuenta maneja cheques
 */
public class VerifyPersonProduct extends MaintenanceCommand {
	
	/**
	 * HQL for the current person-account links of one account in one company.
	 */
	private static final String HQL_CUENTASPERSONA ="SELECT o FROM com.torravio.hb.persistence.acco.person.Tpersonaccount o " +
			  "WHERE  o.pk.cpersona_compania = :cpersona_compania AND "+
			  "   o.pk.ccuenta = :ccuenta AND "+
			  "   o.pk.fhasta = :fhasta ";
	
	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		Integer compania = detail.getCompany();
		String cuenta = "";
		cuenta = getNumCuenta(detail);

		//Obtengo los datos de la cuenta
		TransactionData transactionData = new TransactionData();
		Taccount taccount = transactionData.getAccount(compania, cuenta);
		// The product view is fetched by the subsystem, product group and product taken from the
		// account row.
		Tviewproduct tviewproduct = ViewHelper.getInstance().getTviewproduct(compania, taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto());
		
		//Obtengo las personas relacionadas a la cuenta
		List<Tpersonaccount> listPersonaccount = getCuentasPersona(compania, cuenta);
		
		for (int i = 0; i< listPersonaccount.size(); i++){
			Tpersonaccount tpersonaccount = listPersonaccount.get(i);
			TpersonKey tpersonKey = new TpersonKey(tpersonaccount.getPk().getCpersona(), ApplicationDates.getDefaultExpiryTimestamp());
			Tperson tperson = (Tperson)Helper.getSession().get(Tperson.class,tpersonKey);
			// The status to block comes from the financial parameter "estatus" and is read again
			// on each pass.
			String estatus = FinancialParameters.getInstance().getValue("estatus");
			// All three conditions must hold: a person with a null status never blocks, and a
			// product whose cheques flag is not "1" never blocks.
			if (tperson.getCestatuspersona()!=null && tperson.getCestatuspersona().compareTo(estatus) == 0 && tviewproduct.getCheques().compareTo("1")==0){
				throw new TorravioException("GEN024", "CLIENTE {0} INHABILITADO", new Object[]{tperson.getNombrelegal()});
			}	
		}
		return detail;
	}

	/**
	 * Walks every table. A table with a first record takes that record's CCUENTA, or "" if absent,
	 * and the walk continues. A table with no records, or whose first record lacks CCUENTA, takes
	 * the CCUENTA criterion and stops the walk. The result is the value from the last table
	 * visited, e.g. tables holding A and then B in their records give B.
	 */
	private String getNumCuenta(Detail detail) throws Exception{
		String cuenta = "";			
		for (Table t: detail.getTables()){
			Field f = null; 
			Iterator recordIterator = t.getRecords().iterator();
			if (recordIterator.hasNext()){
				Record r = (Record) recordIterator.next(); 					
				f = r.findFieldByName("CCUENTA");
				cuenta = (f!=null)?(String)f.getValue():"";
			}
			if (f==null){
				Criterion c = t.findCriterionByName("CCUENTA");
				cuenta = (c!=null)?(String)c.getValue():"";
				break;
			}
		}
		return cuenta;
	}

	private List<Tpersonaccount> getCuentasPersona(Integer cpersona_compania, String ccuenta)throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CUENTASPERSONA);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setString("ccuenta", ccuenta);
		// fhasta is bound as a date taken from FormatDates.
		utilHB.setDate("fhasta",FormatDates.getDefaultExpiryDate());
		return utilHB.getList();
	}	
	
	@Override
	public Detail executeReverse(Detail detail) {
		return detail;
	}

}
