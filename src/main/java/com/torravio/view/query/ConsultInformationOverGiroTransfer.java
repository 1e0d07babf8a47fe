/*
 * Looks up one authorized transfer by its sequence number and shows it in the TGIROSTRANSFERENCIAS
 * table. execute reads the number from the TIPO_GIRO field, queries the current authorized version
 * of the transfer, and hands it to fillRecord, which adds the credit account name and a
 * description from the reserve-code table. On success the filled record is appended after the
 * table's empty records are cleared. On a TorravioException the first record is blanked, and any
 * other exception is logged with the detail returned unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tcentralbankcodereserve;
import com.torravio.hb.persistence.service.Ttransfergiro;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Consulta de las cuentas cuando se aprueba el giro
 */
@SuppressWarnings("unchecked")
public class ConsultInformationOverGiroTransfer extends QueryCommand 
{
	/**
	 * Selects a transfer by sequence number, current expiry date and status AUT, so a transfer in
	 * any other status gives no result.
	 */
	private final String hqligirostransf = "from com.torravio.hb.persistence.service.Ttransfergiro tg where tg.pk.sgirotransferencia=:sgirotransferencia and tg.pk.fhasta=:fhasta and tg.estatusgiro='AUT'";
	/**
	 * Reserve-code description lookup keyed by language, code and expiry date;
	 * getCentralBankReserveDescription always binds the language to ES.
	 */
	private final String hqlitcodbcocen = "from com.torravio.hb.persistence.gene.Tcentralbankcodereserve tcbr where tcbr.pk.cidioma =:cidioma and tcbr.pk.ccodigobcreserva =:ccodigobcreserva and tcbr.pk.fhasta=:fhasta ";

	/**
	 * Returns the transfer number parsed from TIPO_GIRO, or 0 when the field is missing, is not a
	 * String or is not a valid long. For example "145" gives 145 and "14A" gives 0.
	 */
	@SuppressWarnings("unused")
	private Long obtainNumGiro(Detail pDetail) {
          Long numGiro=0l;
    	
    	try
		{
			String numGiroTransfer = (String) pDetail.findFieldByName("TIPO_GIRO").getValue();
			numGiro =Long.parseLong(numGiroTransfer);
		}
		catch (Exception e)
		{
			numGiro =0l;
		}
		
    	return numGiro;
    }
	
	/**
	 * Copies the transfer into a new record, setting each field's value and old value to the same
	 * thing so the record starts unchanged. NOMBRE_CCUENTA comes from the credit account and
	 * NOMBRE_CONCEPTO from the reserve code, and each stays empty when its lookup yields null. An
	 * exception from the reserve-code query propagates to execute.
	 */
	private Record fillRecord(Ttransfergiro tgiro) throws Exception {
		Record rec = new Record();
		BigDecimal monto=BigDecimal.valueOf(0);
		String nombreCta ="";
		Taccount  taccount=getAccount(tgiro.getCcuenta_credito(),tgiro.getCpersona_compania());
    	if(taccount!=null)
    		nombreCta=taccount.getNombrecuenta();
    	String nombreConcepto ="";
    	Tcentralbankcodereserve tcentralbcores = getCentralBankReserveDescription(tgiro.getCcodigobcreserva());
    	if(tcentralbcores!=null)
    		nombreConcepto=tcentralbcores.getDescripcion();
		
		rec.findFieldByNameCreate("SGIROTRANSFERENCIA").setValue(tgiro.getPk().getSgirotransferencia());
		rec.findFieldByNameCreate("CMONEDA").setValue(tgiro.getCmoneda());
		monto = tgiro.getMonto();
		// The pattern gives at least one integer digit and exactly two decimals with no grouping:
		// 1234.5 becomes "1234.50" and 7 becomes "7.00".
		DecimalFormat formatador = new DecimalFormat("######0.00");
		String montoString = formatador.format(monto);
		rec.findFieldByNameCreate("MONTO").setValue (montoString);
		rec.findFieldByNameCreate("CCUENTA_CREDITO").setValue(tgiro.getCcuenta_credito());
		rec.findFieldByNameCreate("NOMBREBENEFICIARIO").setValue(tgiro.getNombrebeneficiario());
		rec.findFieldByNameCreate("CPERSONA_COMPANIA").setValue(tgiro.getCpersona_compania());
		rec.findFieldByNameCreate("CSUCURSAL").setValue(tgiro.getCsucursal());
		rec.findFieldByNameCreate("COFICINA").setValue(tgiro.getCoficina());
		rec.findFieldByNameCreate("NUMEROCONTRATO").setValue(tgiro.getNumerocontrato());
		rec.findFieldByNameCreate("CSUBSISTEMA").setValue(tgiro.getCsubsistema());
		rec.findFieldByNameCreate("CTRANSACCION").setValue(tgiro.getCtransaccion());
		rec.findFieldByNameCreate("VERSIONTRANSACCION").setValue(tgiro.getVersiontransaccion());
		rec.findFieldByNameCreate("CCODIGOPLAZA").setValue(tgiro.getCcodigoplaza());
		rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(tgiro.getNumeromensaje());
		rec.findFieldByNameCreate("ESTATUSGIRO").setValue(tgiro.getEstatusgiro());
		rec.findFieldByNameCreate("CCODIGOBCRESERVA").setValue(tgiro.getCcodigobcreserva());
		rec.findFieldByNameCreate("DETALLE").setValue(tgiro.getDetalle());
		rec.findFieldByNameCreate("NOMBRE_CCUENTA").setValue(nombreCta);
		rec.findFieldByNameCreate("NOMBRE_CONCEPTO").setValue(nombreConcepto);
		// These two field names carry the table-name prefix, unlike the others, and
		// findFieldByNameCreate creates them like every other field here.
		rec.findFieldByNameCreate("TGIROSTRANSFERENCIAS.FHASTA").setValue(tgiro.getPk().getFhasta());
		rec.findFieldByNameCreate("TGIROSTRANSFERENCIAS.VERSIONCONTROL").setValue(tgiro.getVersioncontrol());
		
		// Old values mirror the values set above, including the already formatted amount string.
		rec.findFieldByNameCreate("SGIROTRANSFERENCIA").setOldValue(tgiro.getPk().getSgirotransferencia());
		rec.findFieldByNameCreate("CMONEDA").setOldValue(tgiro.getCmoneda());
		rec.findFieldByNameCreate("MONTO").setOldValue (montoString);
		rec.findFieldByNameCreate("CCUENTA_CREDITO").setOldValue(tgiro.getCcuenta_credito());
		rec.findFieldByNameCreate("NOMBREBENEFICIARIO").setOldValue(tgiro.getNombrebeneficiario());
		rec.findFieldByNameCreate("CPERSONA_COMPANIA").setOldValue(tgiro.getCpersona_compania());
		rec.findFieldByNameCreate("CSUCURSAL").setOldValue(tgiro.getCsucursal());
		rec.findFieldByNameCreate("COFICINA").setOldValue(tgiro.getCoficina());
		rec.findFieldByNameCreate("NUMEROCONTRATO").setOldValue(tgiro.getNumerocontrato());
		rec.findFieldByNameCreate("CSUBSISTEMA").setOldValue(tgiro.getCsubsistema());
		rec.findFieldByNameCreate("CTRANSACCION").setOldValue(tgiro.getCtransaccion());
		rec.findFieldByNameCreate("VERSIONTRANSACCION").setOldValue(tgiro.getVersiontransaccion());
		rec.findFieldByNameCreate("CCODIGOPLAZA").setOldValue(tgiro.getCcodigoplaza());
		rec.findFieldByNameCreate("NUMEROMENSAJE").setOldValue(tgiro.getNumeromensaje());
		rec.findFieldByNameCreate("ESTATUSGIRO").setOldValue(tgiro.getEstatusgiro());
		rec.findFieldByNameCreate("CCODIGOBCRESERVA").setOldValue(tgiro.getCcodigobcreserva());
		rec.findFieldByNameCreate("DETALLE").setOldValue(tgiro.getDetalle());
		rec.findFieldByNameCreate("NOMBRE_CCUENTA").setOldValue(nombreCta);
		rec.findFieldByNameCreate("NOMBRE_CONCEPTO").setOldValue(nombreConcepto);
		rec.findFieldByNameCreate("TGIROSTRANSFERENCIAS.FHASTA").setOldValue(tgiro.getPk().getFhasta());
		rec.findFieldByNameCreate("TGIROSTRANSFERENCIAS.VERSIONCONTROL").setOldValue(tgiro.getVersioncontrol());
		
		return rec;
		
	}
	

	/**
	 * Every exception raised inside the try is caught below, so the caller always receives pDetail
	 * back.
	 */
	public Detail execute(Detail pDetail) {

		Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
		Long numGiro =0l;
		
		// A missing or malformed number yields 0 here rather than an exception.
		numGiro = obtainNumGiro(pDetail);
		
		Ttransfergiro tgiro= new Ttransfergiro();

		try {
			
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(this.hqligirostransf);
			utilHB.setLong("sgirotransferencia", numGiro);
			utilHB.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
			// A null result skips the block below and leaves the table as it was.
			tgiro = (Ttransfergiro) utilHB.getObject();
			
			
			if(tgiro!=null)
			{
				// Empty placeholder records are dropped first so the found transfer is not added
				// alongside them.
				tabla.clearEmptyRecords();
				Record rec= new Record();
				rec =fillRecord(tgiro);
					
				tabla.addRecord(rec);
				
			}
		}
		catch (TorravioException e) {
			// On a TorravioException the fields of the first existing record are blanked. This
			// expects record 0 and its fields to be present already; only the last two fields are
			// created if missing.
			tabla.findRecordByNumber(0).findFieldByName("SGIROTRANSFERENCIA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CMONEDA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("MONTO").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CCUENTA_CREDITO").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("NOMBREBENEFICIARIO").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CPERSONA_COMPANIA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CSUCURSAL").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("COFICINA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("NUMEROCONTRATO").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CSUBSISTEMA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CTRANSACCION").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("VERSIONTRANSACCION").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CCODIGOPLAZA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("NUMEROMENSAJE").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("ESTATUSGIRO").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("CCODIGOBCRESERVA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("DETALLE").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("NOMBRE_CCUENTA").setValue("");
			tabla.findRecordByNumber(0).findFieldByName("NOMBRE_CONCEPTO").setValue("");
			tabla.findRecordByNumber(0).findFieldByNameCreate("TGIROSTRANSFERENCIAS.FHASTA").setValue("");
			tabla.findRecordByNumber(0).findFieldByNameCreate("TGIROSTRANSFERENCIAS.VERSIONCONTROL").setValue("");
			


		} catch (Exception e) {
			// Failures other than TorravioException, including a failing reserve-code query inside
			// fillRecord, are only logged, and the table keeps whatever it held.
			TorravioLogger.getLogger().error(e.getMessage(), e);
		}
		
		return pDetail;
	}
	
   /**
    * Fetches the account through AccountHelper. If the helper throws, the error is logged and the
    * blank Taccount created at the start is returned, so the caller gets a non-null object; if the
    * helper returns null, so does this method.
    */
   private Taccount getAccount(String pCuenta,Integer pPersona_compania) {
	   Taccount taccount = new Taccount();
	   try {
			String pAccount = pCuenta;
			Integer pCompany = pPersona_compania;
			AccountHelper accountHelper = new AccountHelper();
			taccount = accountHelper.getAccount(pCompany, pAccount);
			}catch(Exception e) {
				TorravioLogger.getLogger().error(e.getMessage(), e);
			}
		return taccount;
	}
	
   /**
    * Runs the reserve-code query for the given code in language ES at the current expiry date.
    * fillRecord treats a null result as no description.
    */
   private Tcentralbankcodereserve getCentralBankReserveDescription(String pCodBCR) throws Exception {
   
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.hqlitcodbcocen);
		utilHB.setString("cidioma", "ES");
		utilHB.setString("ccodigobcreserva", pCodBCR);
		utilHB.setDate("fhasta",ApplicationDates.getDefaultExpiryDate());
		return (Tcentralbankcodereserve) utilHB.getObject();
	}
	
	
}
