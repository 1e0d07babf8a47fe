/*
 * Decides whether the product in a request needs authorization for the client type and, if so,
 * writes the client's identity and product names into the detail. executeNormal reads the first
 * TSOLICITUD record and loads the client person by CPERSONA_CLIENTE. For type "NAT" it reads the
 * requirement from the natural-person product setup, and for any other type from the juridical
 * one. Only the value "1" sets _REQUIERE_AUTORIZACION to "SI" and fills the identity, group and
 * product description fields. Any other value writes "NO". Without a TSOLICITUD table nothing is
 * written.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.juri.Tjuridicalrequired;
import com.torravio.hb.persistence.person.juri.TjuridicalrequiredKey;
import com.torravio.hb.persistence.person.natural.Trequestnatural;
import com.torravio.hb.persistence.person.natural.TrequestnaturalKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.prod.Tproductgroup;
import com.torravio.hb.persistence.prod.TproductgroupKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

public class VerifyProductAuthorization extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
			// Starts as "0" and is replaced by the setup value whichever branch runs.
			String requiereaut = "0";
			Table tsol = pDetail.findTableByName("TSOLICITUD");
			if (tsol != null) {
				// Only the first request record is read.
				Record rsol = (Record) tsol.getRecords().iterator().next();
				String csubsistema = rsol.findFieldByName("CSUBSISTEMA").getStringValue();
				String cgproducto = rsol.findFieldByName("CGRUPOPRODUCTO").getStringValue();
				String cproducto = rsol.findFieldByName("CPRODUCTO").getStringValue();
				
				TpersonKey tpk = new TpersonKey(rsol.findFieldByName("CPERSONA_CLIENTE").getIntegerValue(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpk);
				// Any person type other than "NAT", including other codes, takes the juridical
				// setup.
				if (tp.getCtipopersona().compareTo("NAT")==0){
					TrequestnaturalKey trnk = new TrequestnaturalKey(pDetail.getCompany(),csubsistema,cgproducto,cproducto,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Trequestnatural trn = (Trequestnatural) Helper.getBean(Trequestnatural.class, trnk);
					requiereaut = trn.getRequiereautorizacion();
				}
				else {
					TjuridicalrequiredKey tjrk = new TjuridicalrequiredKey(pDetail.getCompany(),csubsistema,cgproducto,cproducto,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tjuridicalrequired tjr = (Tjuridicalrequired) Helper.getBean(Tjuridicalrequired.class, tjrk);
					requiereaut = tjr.getRequiereautorizacion();
				}
				// For example, "1" gives "SI", while "0" or any other text gives "NO".
				if ("1".compareTo(requiereaut)==0){
					// The group and product descriptions are looked up in the request's language,
					// with the same company and codes used for the requirement.
					TproductgroupKey tpgk = new TproductgroupKey(pDetail.getLanguage(),pDetail.getCompany(), csubsistema, cgproducto,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tproductgroup tpg = (Tproductgroup) Helper.getBean(Tproductgroup.class, tpgk);
					TproductKey tprk = new TproductKey(pDetail.getLanguage(),pDetail.getCompany(), csubsistema, cgproducto, cproducto,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tproduct tpr = (Tproduct) Helper.getBean(Tproduct.class, tprk);
					pDetail.findFieldByNameCreate("_REQUIERE_AUTORIZACION").setValue("SI");
					pDetail.findFieldByNameCreate("_TIPO_IDENTIFICACION").setValue(tp.getCtipoidentificacion());
					pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(tp.getIdentificacion());
					pDetail.findFieldByNameCreate("_NOMBRES").setValue(tp.getNombrelegal());
					pDetail.findFieldByNameCreate("_GRUPOPRODUCTO").setValue(tpg.getDescripcion());
					pDetail.findFieldByNameCreate("_PRODUCTO").setValue(tpr.getDescripcion());
				} else {
					pDetail.findFieldByNameCreate("_REQUIERE_AUTORIZACION").setValue("NO");
				}
			}
		} catch (Exception e) {
			// The error is logged and then rethrown to the caller.
			UCILogger.getInstance().severe(e.getMessage());
			throw e;
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail detail) {
		return detail;
	}
}
