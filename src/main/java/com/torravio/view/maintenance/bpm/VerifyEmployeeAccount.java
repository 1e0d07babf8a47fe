/*
 * Decides whether an account request involves a person with legal linking type "R131" and writes
 * the answer into the detail. verifyPerson scans TSOLICITUDPERSONAS first. It stops at the first
 * person of type NAT with that linking and a product relationship of "PRI" or "COT", and stores
 * the person, the code and the relationship description. verifySignatories then scans
 * TSOLICITUDFIRMANTES, limited to the stored code if one was set, and appends "FIRMANTE" to the
 * relationship on a match. executeNormal must call them in that order because both share the
 * instance fields, and it writes _EMPLEADO "SI" with identity fields or "NO".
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
import com.torravio.hb.persistence.soli.Tproductrelationship;
import com.torravio.hb.persistence.soli.TproductrelationshipKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

public class VerifyEmployeeAccount extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;
	/**
	 * Person whose identity fills the output fields. A matching signatory replaces the one found
	 * by verifyPerson.
	 */
	private Tperson per;
	/**
	 * Becomes true when either verifyPerson or verifySignatories finds a match.
	 */
	private boolean flag = false;
	/**
	 * Relationship text. It holds the product relationship description from verifyPerson, and
	 * "FIRMANTE" is added for a matching signatory.
	 */
	private String relacion = "";
	/**
	 * Code of the person matched in verifyPerson. While null, verifySignatories checks every
	 * signatory.
	 */
	private Integer cpersona = null;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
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
		} catch (Exception e) {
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
				// The person type is read from the request record's own TPERSONA+CTIPOPERSONA
				// field, not from the stored person.
				if (rper.findFieldByName("TPERSONA+CTIPOPERSONA").getStringValue().equals("NAT")) {
					TlegallinkingpersonKey tllpk = new TlegallinkingpersonKey(cpersonap, pDetail.getCompany(),
							ApplicationDates.getDefaultExpiryTimestamp());
					Tlegallinkingperson tllp = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, tllpk);
					// With no current linking record for this person and company, the request
					// person is skipped.
					if (tllp != null) {
						if (tllp.getCtipovinculacionlegal().equals("R131") && 
								("PRI".equals(crelacionp) || "COT".equals(crelacionp))) {
							cpersona = cpersonap;
							TpersonKey tpk = new TpersonKey(cpersonap, ApplicationDates.getDefaultExpiryTimestamp());
							per = (Tperson) Helper.getBean(Tperson.class, tpk);
							TproductrelationshipKey tprk = new TproductrelationshipKey(pDetail.getLanguage(),
									crelacionp, ApplicationDates.getDefaultExpiryTimestamp());
							Tproductrelationship tpr = (Tproductrelationship) Helper.getBean(Tproductrelationship.class, tprk);
							relacion = tpr.getDescripcion();
							flag = true;
							// The first matching person wins, and any later rows are not examined.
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
				// Once verifyPerson has matched someone, only that same person can qualify as a
				// signatory.
				if (this.cpersona != null && this.cpersona.compareTo(cpersonaf) != 0) continue;
				TlegallinkingpersonKey tllpk = new TlegallinkingpersonKey(cpersonaf, pDetail.getCompany(),
						ApplicationDates.getDefaultExpiryTimestamp());
				Tlegallinkingperson tllp = (Tlegallinkingperson) Helper.getBean(Tlegallinkingperson.class, tllpk);
				if (tllp != null && tllp.getCtipovinculacionlegal().equals("R131")) {
						TpersonKey tfk = new TpersonKey(cpersonaf,ApplicationDates.getDefaultExpiryTimestamp());
						per = (Tperson) Helper.getBean(Tperson.class, tfk);
						// For example, a description "D" becomes "D y FIRMANTE", and with no
						// earlier match the text is just "FIRMANTE".
						if (relacion.equals("")) {
							relacion = "FIRMANTE";
						} else {
							relacion += " y FIRMANTE";
						}
						flag = true;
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
