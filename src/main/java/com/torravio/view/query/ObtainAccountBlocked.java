/*
 * Lists fund retentions of one account into the TTRANSACCIONRUBROSDEFINICION table. The account
 * comes from the VCUENTA field. ProvidenceHelper supplies the retentions with the INGRESADA status
 * type for the request company. Each retention becomes one record whose description is looked up
 * in the request language. Records are appended after whatever the table already holds, since the
 * table is not cleared.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.gene.Tconcept;
import com.torravio.hb.persistence.gene.TconceptKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.blocked.helper.ProvidenceHelper;

import java.util.List;

public class ObtainAccountBlocked extends QueryCommand {

	@Override
	public Detail execute(Detail detail) throws Exception {
		Table tpblocked = detail
				.findTableByName("TTRANSACCIONRUBROSDEFINICION");
		
		String ccuenta = detail.findFieldByName("VCUENTA").getStringValue();
		if (tpblocked != null) {
				addAccountBlocked(detail.getCompany(), ccuenta, tpblocked,
						detail.getLanguage());
			
		}
		return detail;
	}

	private void addAccountBlocked(Integer company, String ccuenta,
			Table tpblocked,String language) throws Exception {
		
		List<Taccountfundsretention>ltaccountbloking=ProvidenceHelper.getInstance().obtainLockProductByAccount(company, ccuenta,BlockedStatusTypes.INGRESADA.getType());
		
		// An empty result adds no records.
		if (!ltaccountbloking.isEmpty()){
			for (Taccountfundsretention traccountblocked:ltaccountbloking){
				addRecordBlocked(traccountblocked,tpblocked,language);
				
			}
			
		}
	}
	
	/**
	 * Copies the account, retention status and company from the retention into fields tagged with
	 * the tcuentabloqueofondos1 alias. FCONTABLE takes the retention's getFdesde date and
	 * MONTOPENDIENTE its pending amount.
	 */
	private void addRecordBlocked(Taccountfundsretention traccountblocked,Table tpblocked,String language){
		Record recordblocked=new Record();
		
		Field fcuenta=new Field("tcuentabloqueofondos1","CCUENTA",traccountblocked.getPk().getCcuenta());
		recordblocked.addField(fcuenta);
		Field festatusbloqueo=new Field("tcuentabloqueofondos1","ESTATUSBLOQUEO",traccountblocked.getEstatusretencion());
		recordblocked.addField(festatusbloqueo);
		Field fcpersonacompania=new Field("tcuentabloqueofondos1","CPERSONA_COMPANIA",traccountblocked.getPk().getCpersona_compania());
		recordblocked.addField(fcpersonacompania);
		// CPERSONA_COMPANIA is looked up by name after being added, and its alias and value are
		// set again from the same retention.
		recordblocked.findFieldByNameCreate("CPERSONA_COMPANIA").setAlias("tcuentabloqueofondos1");
		recordblocked.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(traccountblocked.getPk().getCpersona_compania());
		recordblocked.findFieldByNameCreate("FCONTABLE").setAlias("tcuentabloqueofondos1");
		recordblocked.findFieldByNameCreate("FCONTABLE").setValue(traccountblocked.getFdesde());
		recordblocked.findFieldByNameCreate("MONTOPENDIENTE").setAlias("tcuentabloqueofondos1");
		recordblocked.findFieldByNameCreate("MONTOPENDIENTE").setValue(traccountblocked.getMontopendiente());
		
		// The key combines the request language, the retention's concept code and the default
		// expiry timestamp, so DESCRIPCION comes from the concept row for that language and
		// timestamp.
		TconceptKey tck= new TconceptKey(language,traccountblocked.getCconcepto(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
		Tconcept tconcept=(Tconcept) Helper.getBean(Tconcept.class, tck);
		recordblocked.findFieldByNameCreate("DESCRIPCION").setValue(tconcept.getDescripcion());
		
		tpblocked.addRecord(recordblocked);
	}

}
