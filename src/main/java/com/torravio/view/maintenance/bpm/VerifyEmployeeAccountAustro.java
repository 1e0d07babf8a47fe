/*
 * Decides whether an account request involves a person with legal linking type "R131", but only
 * for products whose view record has the checks flag set to "1". executeNormal reads the first
 * TSOLICITUD record, loads the product view by company, subsystem, group and product, and writes
 * _EMPLEADO "NO" without further lookups when the flag is anything else. Otherwise verifyPerson
 * scans the request persons, then verifySignatories scans the signatories. They share the person,
 * flag, relationship text and person code held in instance fields, and that order is needed. A
 * match writes _EMPLEADO "SI" with the person's identity and relationship, and no match writes
 * "NO".
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tlegallinkingperson;
import com.torravio.hb.persistence.person.TlegallinkingpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.soli.Tproductrelationship;
import com.torravio.hb.persistence.soli.TproductrelationshipKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

public class VerifyEmployeeAccountAustro extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	/**
	 * Person whose identity is written out. A matching signatory replaces the one set by
	 * verifyPerson.
	 */
	private Tperson per;
	/**
	 * Becomes true after a match in either scan and selects the "SI" branch.
	 */
	private boolean flag = false;
	/**
	 * Relationship description from verifyPerson, extended with "FIRMANTE" by verifySignatories.
	 */
	private String relacion = "";
	/**
	 * Code of the person matched by verifyPerson. While null, every signatory is checked.
	 */
	private Integer cpersona = null;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
			Table tsol = pDetail.findTableByName("TSOLICITUD");
			// Only the first TSOLICITUD record is read for the product codes.
			Record rsol = (Record) tsol.getRecords().iterator().next();
			TviewproductKey tvpk = new TviewproductKey(pDetail.getCompany(), 
					rsol.findFieldByName("CSUBSISTEMA").getStringValue(),
					rsol.findFieldByName("CGRUPOPRODUCTO").getStringValue(),
					rsol.findFieldByName("CPRODUCTO").getStringValue(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tviewproduct tvp = (Tviewproduct) Helper.getBean(Tviewproduct.class, tvpk);
			// Only the exact value "1" runs the employee checks.
			if ("1".equals(tvp.getCheques())){
				Table tper = pDetail.findTableByName("TSOLICITUDPERSONAS");
				Table tfir = pDetail.findTableByName("TSOLICITUDFIRMANTES");
				verifyPerson(tper, pDetail);
				verifySignatories(tfir, pDetail);
				if (flag) {
					pDetail.findFieldByNameCreate("_TIPO_IDENTIFICACION").setValue(per.getCtipoidentificacion());
					pDetail.findFieldByNameCreate("_IDENTIFICACION").setValue(per.getIdentificacion());
					pDetail.findFieldByNameCreate("_NOMBRES").setValue(per.getNombrelegal());
					pDetail.findFieldByNameCreate("_EMPLEADO").setValue("SI");
					pDetail.findFieldByNameCreate("_RELACION").setValue(relacion);
				} else {
					pDetail.findFieldByNameCreate("_EMPLEADO").setValue("NO");
				}
			}
			else {
				pDetail.findFieldByNameCreate("_EMPLEADO").setValue("NO");				
			}
		} catch (Exception e) {
			// Any failure is logged at severe level and rethrown unchanged.
			UCILogger.getInstance().severe(e.getMessage());
			throw e;
		}
		return pDetail;
	}

	private void verifyPerson(Table tper, Detail pDetail) throws Exception {
		if (tper != null) {
			//identifico las personas de la solicitud que sean naturales
			String crelacionp = null;
			Integer cpersonap = null;
			for (Record rper : tper.getRecords()) {
				crelacionp = rper.findFieldByName("CRELACIONPRODUCTO").getStringValue();
				cpersonap = rper.findFieldByName("CPERSONA").getIntegerValue();
				TpersonKey tpkv = new TpersonKey(cpersonap, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				// The person type comes from the stored person record, looked up by code and the
				// default expiry timestamp, not from a request field.
				Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpkv);
				if (tp.getCtipopersona().equals("NAT")) {
					TlegallinkingpersonKey tllpk = new TlegallinkingpersonKey(cpersonap, pDetail.getCompany(),
							ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tlegallinkingperson tllp = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, tllpk);
					if (tllp != null) {
						// The person must have linking type "R131" and a relationship of "PRI" or
						// "COT". The description is looked up in the request's language.
						if (tllp.getCtipovinculacionlegal().equals("R131") && 
								("PRI".equals(crelacionp) || "COT".equals(crelacionp))) {
							cpersona = cpersonap;
							TpersonKey tpk = new TpersonKey(cpersonap, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
							per = (Tperson) Helper.getBean(Tperson.class, tpk);
							TproductrelationshipKey tprk = new TproductrelationshipKey(pDetail.getLanguage(),
									crelacionp, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
							Tproductrelationship tpr = (Tproductrelationship) Helper.getBean(Tproductrelationship.class, tprk);
							relacion = tpr.getDescripcion();
							flag = true;
							// The scan stops at the first qualifying person.
							break;
						}
					}
				}
			}
		}
	}

	private void verifySignatories(Table tfir, Detail pDetail) throws Exception {
		if (tfir != null) {
			for (Record rfir : tfir.getRecords()) {
				Integer cpersonaf = rfir.findFieldByName("CPERSONA").getIntegerValue();
				// With a person already matched, signatories with any other code are skipped.
				if (this.cpersona != null && this.cpersona.compareTo(cpersonaf) != 0) continue;
				TlegallinkingpersonKey tllpk = new TlegallinkingpersonKey(cpersonaf, pDetail.getCompany(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
				Tlegallinkingperson tllp = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, tllpk);
				if (tllp != null && tllp.getCtipovinculacionlegal().equals("R131")) {
						TpersonKey tfk = new TpersonKey(cpersonaf,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
						per = (Tperson) Helper.getBean(Tperson.class, tfk);
						// For example, "D" becomes "D y FIRMANTE". With no earlier match, the text
						// is just "FIRMANTE".
						if (relacion.equals("")) {
							relacion = "FIRMANTE";
						} else {
							relacion += " y FIRMANTE";
						}
						flag = true;
						// Only the first qualifying signatory is used.
						break;
				}
			}
		}
	}

	@Override
	public Detail executeReverse(Detail detail) {
		return detail;
	}
}
