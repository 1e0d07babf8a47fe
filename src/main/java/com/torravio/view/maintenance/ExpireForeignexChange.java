/*
 * Marks a registered foreign-exchange deal as used. executeNormal loads the deal by the number in
 * NUMERO and checks that its origin/destination equals TIPOCAMBIO and that its status is PRO. It
 * then sets the status to AUT and updates it.
 */
package com.torravio.view.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.prod.Tforeignexchange;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ExpireForeignexChange extends MaintenanceCommand {

	/**
	 * Selects the deal by its scambiodivisa number; getObject reads a single result.
	 */
	private static String HQL_SQL = "FROM com.torravio.hb.persistence.prod.Tforeignexchange t " +
								    "WHERE  t.pk.scambiodivisa=:vNumero ";

	public Detail executeNormal(Detail pDetail) throws Exception {
		// A NullPointerException in this block (NUMERO or TIPOCAMBIO missing, or no deal registered
		// under the number) is refused with DVI138, and the status stays unchanged.
		try{
			Field vNumero = pDetail.findFieldByName("NUMERO");
			Field vTipoCambio = pDetail.findFieldByName("TIPOCAMBIO");
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_SQL);
			utilHB.setInteger("vNumero", Integer.parseInt(vNumero.getValue().toString()));

			Tforeignexchange tforeignexchange = (Tforeignexchange)utilHB.getObject();
			// A deal registered with one origin/destination and requested with another is refused
			// with DVI139 before its status is read.
			if (tforeignexchange.getOrigendestino().toString().compareTo(vTipoCambio.getValue().toString())!=0){
				throw new TorravioException("DVI139", "EL TIPO DE NEGOCIACION NO COINCIDE CON LA NEGOCIACION REGISTRADA PARA EL NUMERO DE AUTORIZACION {0}." + vNumero.getValue().toString());
			}
			// Only a deal in PRO can be used: after a first call sets AUT, a second call with the
			// same number fails here with DVI140.
			if (tforeignexchange.getEstatus().toString().compareTo("PRO") != 0 ){
				throw new TorravioException("DVI140", "EL TIPO DE NEGOCIACION Nro.{0} REGISTRADA YA SE ENCUENTRA UTILIZADA." + vNumero.getValue().toString());
			}

			tforeignexchange.setEstatus("AUT");
			Helper.update(tforeignexchange);
		} catch (NullPointerException e){
			throw new TorravioException("DVI138", "PARAMETROS NO ENVIADOS O NEGOCIACION NO REGISTRADA.");
		}
		return pDetail;
	}

	/**
	 * Reversal leaves the deal in AUT.
	 */
	public Detail executeReverse(Detail pDetail){
		return pDetail;
	}

}
