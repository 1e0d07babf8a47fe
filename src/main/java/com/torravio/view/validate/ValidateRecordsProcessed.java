/*
 * Checks, during normal maintenance execution, that a batch processed exactly the expected number
 * of records. executeNormal runs the check only when field CAMPOVALIDADOR has no string value,
 * passing the batch number, the expected count and the detail's accounting date to
 * verificarRegistros. That method counts message-detail rows for the batch and date and throws
 * PER0099 on any mismatch. Reversal returns the detail unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

public class ValidateRecordsProcessed extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private static final String HQL_LOTES = "select count(*) from com.torravio.hb.persistence.lote.Tmessagelotedetail mensajes where mensajes.pk.fechalote=:fcontable and mensajes.pk.numerolote=:numerolote";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String validador = pDetail.findFieldByNameCreate("CAMPOVALIDADOR").getStringValue();
		Integer numerolote;
		Long registrosaprocesar;
		Date fcontable;
		// A non-null CAMPOVALIDADOR skips the count entirely and returns the detail as received.
		if (validador == null) {
			//numero de lote
			numerolote = pDetail.findFieldByNameCreate("NUMEROLOTE").getIntegerValue();
			//numero de registros a procesar
			registrosaprocesar = pDetail.findFieldByNameCreate("NUMEROREGISTROSAPROCESAR").getLongValue();
			//fecha contable del lote
			fcontable = pDetail.getAccountingdate();
			//verificar registros
			this.verificarRegistros(numerolote, registrosaprocesar, fcontable);
			return pDetail;
		} else {
			return pDetail;
		}

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	public void verificarRegistros(Integer numerolote, Long registrosaprocesar, Date fcontable) {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_LOTES);
		utilHB.setInteger("numerolote", numerolote);
		utilHB.setDate("fcontable", fcontable);
		utilHB.setReadonly(true);
		//transformar resultado
		Long registrosprocesados = (Long) BeanManager.convertObject(utilHB.getObject(), Long.class);

		// The match must be exact: expected 10 with 9 or 11 counted both throw, and the message
		// lists the counted value first, then the expected one.
		if (registrosprocesados.compareTo(registrosaprocesar) != 0) {
			throw new TorravioException("PER0099",
					"EL NUMERO DE REGISTROS PROCESADOS FUERON: {0} Y EL NUMERO DE REGISTROS QUE SE DEBIERON PROCESAR SON:{1}, NO COINCIDEN",

			new Object[] { registrosprocesados, registrosaprocesar });

		}

	}

}
