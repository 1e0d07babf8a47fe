/*
 * Marks one pending received check from the current accounting date as returned because of its
 * form or signature. executeNormal reads the routing number, check number and account from the
 * request, then loads the matching row still in state PEN. It sets that row to rejected with its
 * reason and status, and throws DVI177 when no row matches. executeReverse undoes nothing.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.check.CheckStatusTypes;

import java.sql.Date;

import org.apache.log4j.Logger;

public class FormAndSignReturnsLoader extends MaintenanceCommand {

	private static final long serialVersionUID = -8832925453517728361L;
	private static final Logger LOG = TorravioLogger.getLogger();
	private static final String HQL_CHEQ_DEV = 
		" from " +
		" com.torravio.hb.persistence.lote.Tlotechecksreceived " +
		"where "+
		" pk.fechalote = :fechalote " +
		" and pk.numerocheque = :numerocheque" +
		" and pk.cuentagirada =:cuentagirada" +
		" and pk.rutatransito = :rutatransito" +
		" and pk.fhasta = :fhasta" +
		" and estadoproceso = \'PEN\'";
	
	/**
	 * Reason code written to cmotivoestatuscheque for every check rejected here.
	 */
	private static final Integer MOTIVO_FORMA = 1;
	private static final String ESTADOPORCESO_RECHAZADO = "REC";

	
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		LOG.warn("update check data in TLOTECHEQUESRECIBIDOS started");
		// Logs the whole incoming request as XML.
		LOG.warn(detail.toXml());
		
		Date fechaLote = detail.getAccountingDate();
		// Values are trimmed because the query compares them exactly with the key columns.
		String banco = detail.findFieldByName("RUTATRANSITO").getValue().toString().trim();
		// The check number arrives as text and is converted to Integer for the integer key column.
		Integer nrCheck = (Integer)BeanManager.convertObject(detail.findFieldByName("NUMEROCHEQUE").getValue().toString().trim(), Integer.class);
		String cuenta = detail.findFieldByName("CCUENTA").getValue().toString().trim();
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(
				" from " +
				" com.torravio.hb.persistence.lote.Tlotechecksreceived " +
				"where "+
				" pk.fechalote = :fechalote " +
				" and pk.numerocheque = :numerocheque" +
				" and pk.cuentagirada =:cuentagirada" +
				" and pk.rutatransito = :rutatransito" +
				" and pk.fhasta = :fhasta" +
				" and estadoproceso = \'PEN\'");
		
		utilHB.setDate("fechalote", fechaLote);
		utilHB.setInteger("numerocheque", nrCheck);
		utilHB.setString("cuentagirada", cuenta);
		utilHB.setString("rutatransito", banco);
		utilHB.setString("cuentagirada", cuenta);
		// The default expiry timestamp is converted to a Date, so only the current version of the
		// record matches.
		utilHB.setDate("fhasta", (Date)BeanManager.convertObject(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, Date.class));
		utilHB.setReadonly(true);
		Tlotechecksreceived checkForDev = (Tlotechecksreceived)utilHB.getObject();
		// No row means the check was never loaded for this date or has already left PEN, for
		// example after an earlier rejection.
		if (checkForDev == null) {
			throw new TorravioException("DVI177", "CHEQUE LOCAL NO ESTA REGISTRADO O YA FUE PROCESADO",
					new Object[] {});
		}
		
		checkForDev.setEstadoproceso(ESTADOPORCESO_RECHAZADO);
		checkForDev.setCmotivoestatuscheque(MOTIVO_FORMA);
		// The rejection state, reason and check status are set together before a single update.
		checkForDev.setCestatuscheque(CheckStatusTypes.RETURNSIGNATUREFORM.getStatus());
		
		Helper.update(checkForDev);

		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		
		// Returns the request unchanged; a rejection made by executeNormal stays in place.
		return detail;
	}

}
