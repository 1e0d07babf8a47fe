/*
 * Blocks an account request when any person listed in TSOLICITUDPERSONAS has an identification in
 * the currently valid entries of the negative-base table. executeNormal checks each row in turn
 * and throws DVI281 on the first match, so the rows after it go unchecked; executeReverse does no
 * work and returns null.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ObtainBaseNegativeCliente extends MaintenanceCommand{
	/**
	 * Counts current-version entries, meaning those whose fhasta equals the default expiry
	 * timestamp, for one identification.
	 */
	private String hqlBASENEGATIVA = "select count(o.pk.identificacion) from com.torravio.hb.persistence.person.Tbasenegativeperson o where o.pk.identificacion=:identificacion and o.pk.fhasta=:fhasta ";
	public Detail executeNormal(Detail detail) throws Exception {
		Table table = detail.findTableByName("TSOLICITUDPERSONAS");
		// Records are read by index from 0 to the record count minus one, using the joined
		// TPERSONA+IDENTIFICACION field.
		for (int i = 0; i < table.getRecordCount(); i++) {
			String identificacion = (String) table.findRecordByNumber(i)
							.findFieldByName("TPERSONA+IDENTIFICACION").getValue();
			if(consultaBaseNeg(identificacion))
				throw new TorravioException("DVI281","IMPOSIBLE CREAR CUENTA. CLIENTE CON DNI {0} REGISTRADO EN BASE NEGATIVA",identificacion);
		}
		return detail;
	}

	private boolean consultaBaseNeg(String identificacion) throws Exception {
		UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlBASENEGATIVA);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Long result = (Long) utilHB.getObject();
        // The Long count is converted to Integer, and any count above zero counts as a hit.
        Integer valor=(Integer) BeanManager.convertObject(result, Integer.class);
        return (valor > 0);
	}
	public Detail executeReverse(Detail detail) throws Exception {
		return null;
	}
	
}
