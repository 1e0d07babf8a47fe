/*
 * Requires a PEP declaration for natural persons in a person request. The person type is read from
 * the first TSOLICITUDPERSONAS record. For a natural person, the current additional-information
 * row is loaded by CPERSONA and both public-office fields must be set; otherwise a MISSING error
 * is raised.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyPEPSInfo extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		if (isNaturalPerson(detail)) {

			Tadditionalinformationnatural tadditionalinformationnatural = getTadditionalInformationNaturalObject(detail);

			// Either null field fails, so a row that records public office but not the
			// public-sector relation still raises the error.
			if (tadditionalinformationnatural.getOcupacargopublico() == null
					|| tadditionalinformationnatural.getRelacionsectorpublico() == null) {
				throw new TorravioException(
						"MISSING",
						"DECLARACIÓN PEPS NO EXISTE PARA ESTA PERSONA. COMPLETAR INFORMACIÓN EN LA TRANSACCIÓN 02-3060",
						new Object[0]);
			}
		}

		return detail;
	}

	private Tadditionalinformationnatural getTadditionalInformationNaturalObject(
			Detail detail) {
		Integer cpersona = getCpersona(detail);

		TadditionalinformationnaturalKey tadditionalinformationnaturalKey = new TadditionalinformationnaturalKey(
				cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tadditionalinformationnatural tadditionalinformationnatural = (Tadditionalinformationnatural) Helper
				.getBean(Tadditionalinformationnatural.class,
						tadditionalinformationnaturalKey);

		// A missing row raises its own MISSING error before the field checks run.
		if (tadditionalinformationnatural == null) {
			throw new TorravioException(
					"MISSING",
					"NO EXISTE REGISTROS EN LA TABLA TNATURALINFORMACIONADICIONAL PARA ESTA PERSONA",
					new Object[0]);
		}

		return tadditionalinformationnatural;
	}

	/**
	 * Uses only the first record of TSOLICITUDPERSONAS; a missing table raises MISSING, and a null
	 * first record yields null.
	 */
	private Integer getCpersona(Detail pDetail) {
		Table solicitudpersona = pDetail.findTableByName("TSOLICITUDPERSONAS");
		if (solicitudpersona != null) {
			Record rec = solicitudpersona.getRecords().iterator().next();
			if (rec != null)
				return (Integer) BeanManager.convertObject(rec.findFieldByName(
						"CPERSONA").getValue(), Integer.class);
		} else
			throw new TorravioException("MISSING",
					"NO SE HA ENCONTRADO EL CAMPO CPERSONA", new Object[0]);
		return null;
	}

	/**
	 * True only when the first record has a TPERSONA+CTIPOPERSONA field whose value is NAT; a
	 * missing field counts as not natural, so the PEP check is skipped.
	 */
	private Boolean isNaturalPerson(Detail detail) {
		Table tsolicitud = detail.findTableByName("TSOLICITUDPERSONAS");
		Record record = tsolicitud.getRecords().iterator().next();
		Field cpersona_cliente = record
				.findFieldByName("TPERSONA+CTIPOPERSONA");
		if (cpersona_cliente != null
				&& cpersona_cliente.getValue().toString().equals("NAT"))
			return true;
		else
			return false;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		// Reverse returns the Detail unchanged.
		return detail;
	}
}
