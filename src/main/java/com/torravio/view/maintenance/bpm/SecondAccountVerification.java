/*
 * Finds the first applicant in TSOLICITUDPERSONAS whose product relationship is described as
 * TITULAR. It then checks whether that person already holds accounts under the same relationship
 * code for the detail's company. If so, _CTA_EXISTS becomes SI and _PRODUCTO receives an HTML
 * table of account numbers and product sale descriptions; otherwise _CTA_EXISTS becomes NO. With
 * no TITULAR row, neither field is set.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.hb.persistence.soli.Tproductrelationship;
import com.torravio.hb.persistence.soli.TproductrelationshipKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class SecondAccountVerification extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	private static final String HQL_SEGUNDACUENTAPERSONA = "SELECT o FROM com.torravio.hb.persistence.acco.person.Tpersonaccount o "
			+ "WHERE  o.pk.cpersona_compania = :cpersona_compania AND o.pk.cpersona = :cpersona "
			+ "AND o.crelacionproducto = :crelacionprod AND o.pk.fhasta = :fhasta ";

	public Detail executeNormal(Detail detail) throws Exception {
		Integer cpersona = null;
		String relacionprod = null;
		// Header row of the HTML table. Data rows and the closing tag are appended only when
		// accounts are found, so _PRODUCTO is set only with a complete table.
		String cuentas =  "<TABLE><TR><TD class=\"border\" style=\"font-weight: bold\">NUMERO</TD><TD class=\"border\" style=\"font-weight: bold\">PRODUCTO</TD></TR>";
		
		Table t = detail.findTableByName("TSOLICITUDPERSONAS");
		
		for(Record r:t.getRecords())
		{
			// relacionprod keeps the code of the last record read; after the break it holds the
			// TITULAR record's code, which later filters the account query.
			relacionprod=r.findFieldByName("CRELACIONPRODUCTO").getStringValue();
			TproductrelationshipKey tpk = new TproductrelationshipKey(detail.getLanguage(),
					relacionprod, ApplicationDates.getDefaultExpiryTimestamp());
			Tproductrelationship tp = (Tproductrelationship)Helper.getBean(Tproductrelationship.class, tpk);
			// The relationship is looked up in the detail's language, and its description must
			// equal the literal TITULAR; the first matching record ends the loop.
			if(tp.getDescripcion().equals("TITULAR"))
			{
				cpersona=r.findFieldByName("CPERSONA").getIntegerValue();
				break;
			}
		}
		
		if(cpersona != null)
		{
			UtilHB utilHB = new UtilHB();
	        utilHB.setSentence(HQL_SEGUNDACUENTAPERSONA);
	        utilHB.setInteger("cpersona_compania", detail.getCompany());
	        utilHB.setInteger("cpersona", cpersona);
	        utilHB.setString("crelacionprod", relacionprod);
	        // This query binds fhasta as a date through getDefaultExpiryDate, while the other
	        // lookups in this command use the expiry timestamp.
	        utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		
	        List<Tpersonaccount> lpc = new ArrayList<Tpersonaccount>();
	        lpc = utilHB.getList(false);
	        if(!lpc.isEmpty())
	        {
	        	// Each account row supplies subsystem, product group and product, which key the
	        	// product lookup. Example: one account 0101 whose product's sale description is
	        	// AHORROS adds the table row 0101 | AHORROS.
	        	for(Tpersonaccount obj:lpc)
	        	{
	        		String ccuenta = obj.getPk().getCcuenta();
	        		TaccountKey tak = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(),detail.getCompany());
	        		Taccount ta = (Taccount)Helper.getBean(Taccount.class, tak);
	        		
	        		TproductKey tprk = new TproductKey(detail.getLanguage(), detail.getCompany(), 
	        				ta.getCsubsistema(), ta.getCgrupoproducto(), ta.getCproducto(),
	        				ApplicationDates.getDefaultExpiryTimestamp());
	        		Tproduct tpr = (Tproduct)Helper.getBean(Tproduct.class, tprk);
	        			        		
	        		cuentas+="<TR><TD class=\"border\">" + tak.getCcuenta() + "</TD><TD class=\"border\">" +tpr.getDescripcionpventa()+ "</TD></TR>";
	        	}
	        	cuentas+="</TABLE>";
	        	detail.findFieldByNameCreate("_CTA_EXISTS").setValue("SI");
	        	detail.findFieldByNameCreate("_PRODUCTO").setValue(cuentas);
	        }
	        else
	        	detail.findFieldByNameCreate("_CTA_EXISTS").setValue("NO");
		}
		return detail;
	}

	public Detail executeReverse(Detail detail) {
		return detail;
	}

}
