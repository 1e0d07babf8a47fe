/*
 * Stops account creation when a requester's identification appears among the current bulletin
 * entries. The check applies only when the first TSOLICITUD record has product group "1". Each
 * person in TSOLICITUDPERSONAS is queried in order, and the first match throws DVI282. For other
 * product groups the detail passes through untouched, and executeReverse returns null.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ObtainBoletinadosCliente extends MaintenanceCommand{
	/**
	 * Only current entries count, because fhasta must equal the default expiry timestamp.
	 */
	private String hqlBOLETINADOS = "select count (*) from com.torravio.hb.persistence.person.Tbulletinperson T where T.pk.identificacion=:identificacion and T.pk.fhasta=:fhasta";
	public Detail executeNormal(Detail detail) throws Exception {
		Table table = detail.findTableByName("TSOLICITUD");
		String grupoProducto=(String)table.findRecordByNumber(0).findFieldByName("CGRUPOPRODUCTO").getValue();
		// The comparison is on the text "1" exactly, so other groups skip every query.
		if(grupoProducto.compareTo("1")==0)
		{
		Table table2 = detail.findTableByName("TSOLICITUDPERSONAS");
	    for (int i = 0; i < table2.getRecordCount(); i++) {
			String identificacion = (String) table2.findRecordByNumber(i)
							.findFieldByName("TPERSONA+IDENTIFICACION").getValue();
			if(consultaBoletinados(identificacion))
				throw new TorravioException("DVI282","IMPOSIBLE CREAR CUENTA. CLIENTE CON DNI {0} REGISTRADO EN BOLETINADOS",identificacion);
		}
		}
		return detail;
	}

	private boolean consultaBoletinados(String identificacion) throws Exception {
		UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hqlBOLETINADOS);
        utilHB.setString("identificacion", identificacion);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        Long result = (Long) utilHB.getObject();
        // The count is converted to Integer, and a value above zero means the identification is
        // listed.
        Integer valor=(Integer) BeanManager.convertObject(result, Integer.class);
		return (valor > 0);
	}
	public Detail executeReverse(Detail detail) throws Exception {
		return null;
	}
	
}
