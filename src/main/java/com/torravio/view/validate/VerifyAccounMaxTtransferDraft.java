/*
 * Checks that a transfer authorization does not push the day's authorized total, from one debit
 * account to one registered beneficiary bank account, above that pair's maximum. The first record
 * of TGIROSTRANSFERENCIASAUTORIZADO supplies the amount, the debit account and the beneficiary
 * account. The registered pair comes from Taccounttransferdraft, and the day's usage is the sum of
 * authorized Tautorizertransferdraft amounts. Failures raise DVI138, DVI137 or DVI136, and
 * reversal does nothing.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.hb.persistence.acco.view.Taccounttransferdraft;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class VerifyAccounMaxTtransferDraft extends  MaintenanceCommand {
 

	private static String HQL_Monto = "FROM com.torravio.hb.persistence.acco.view.Taccounttransferdraft t WHERE  t.pk.ccuenta_debito=:vCuentaDebito AND t.cuentabancobeneficiario=:vCuentaBeneficiario AND t.pk.fhasta = :v_timestamp";

	private static String HQL_MontoDiarioUtilizado = "SELECT sum(t.monto) FROM com.torravio.hb.persistence.service.Tautorizertransferdraft t "
	+ "WHERE t.ccuenta_debito=:vCuentaDebito AND  t.cuentabanconebeficiario=:vCuentaCredito AND t.estatusgirotransferencia='AUT' AND t.pk.fhasta = :v_timestamp AND trunc(t.fdesde)=trunc(sysdate)";
	
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	BigDecimal vMontomaximo = new BigDecimal(0);
    	BigDecimal vMontoDiarioUtilizado = new BigDecimal(0);
    	
    	VerifyDetail verify = new VerifyDetail(pDetail);
    	verify.existTable("TGIROSTRANSFERENCIASAUTORIZADO");
    	verify.existFieldInTable("TGIROSTRANSFERENCIASAUTORIZADO", "MONTO");
    	verify.existFieldInTable("TGIROSTRANSFERENCIASAUTORIZADO", "CCUENTA_DEBITO");
    	
    	Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
    	
    	Record r = tabla.findRecordByNumber(0);
    	// The first record is kept in r before the table is emptied and given one new blank
    	// record. The request fields are therefore read from r, and the returned Detail carries
    	// only that blank record.
    	tabla.clearRecords();
    	tabla.addRecord(new Record());
    	Field vMontoFiel = null;
    	try {
			vMontoFiel = r.findFieldByName("MONTO");
		} catch (NullPointerException e) {
			throw new TorravioException("DVI138", "PARAMETROS NO ENVIADOS.", new Object[] {  });
		}
    	BigDecimal vMontoXML = (BigDecimal) BeanManager.convertObject(vMontoFiel.getValue(), BigDecimal.class);
    	
    	String cuentadebito = "";
    	String cuentabeneficiario = "";
		// If either field lookup yields null, the getValue call throws NullPointerException, which
		// is reported as DVI138.
		try {
			cuentadebito = (String) r.findFieldByName("CCUENTA_DEBITO").getValue();
			cuentabeneficiario = (String) r.findFieldByName("CUENTABANCONEBEFICIARIO").getValue();
		} catch (NullPointerException e) {
			throw new TorravioException("DVI138", "PARAMETROS NO ENVIADOS.", new Object[] {  });
			
		}
    	
    	UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_Monto);
		utilHB.setString("vCuentaDebito", cuentadebito);
		utilHB.setString("vCuentaBeneficiario", cuentabeneficiario);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		// No active registration for this debit and beneficiary pair means the beneficiary is not
		// enrolled, which raises DVI137.
		Taccounttransferdraft taccounttransferdraft = (Taccounttransferdraft) utilHB.getObject();
		if(taccounttransferdraft == null)
		{
			throw new TorravioException("DVI137", "CUENTA {0} NO MATRICULADA COMO CREDITO.", new Object[] { cuentabeneficiario });
		}	
		vMontomaximo = taccounttransferdraft.getMontomaximo();
		
    	// The same UtilHB is reused for the second query, with its sentence and all three
    	// parameters set again. The sum covers rows in status AUT whose fdesde falls on the
    	// database's current day. It is null when no row matches, hence the zero fallback.
    	utilHB.setSentence(HQL_MontoDiarioUtilizado);
		utilHB.setString("vCuentaDebito", cuentadebito);
		utilHB.setString("vCuentaCredito", cuentabeneficiario);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		Object objSuma= utilHB.getObject();
		if(objSuma == null)
		{
			vMontoDiarioUtilizado=new BigDecimal(0);
		}
		else
		{
			vMontoDiarioUtilizado = (BigDecimal)objSuma;
		}
		BigDecimal vTotal =vMontoDiarioUtilizado.add(vMontoXML);
		
		
		// compareTo returns -1 only when the maximum is below used plus requested, so equality
		// passes. Example: maximum 1000, used 700 and request 400 give 1100, which raises DVI136
		// with 300.0 available; a request of 300 gives exactly 1000 and passes. The available
		// figure is computed in double.
		if(vMontomaximo.compareTo(vTotal)== -1)
		{
			Double vCupoDouble= (Double) BeanManager.convertObject(vMontomaximo, Double.class); 
			Double vValorUsadoDouble = (Double) BeanManager.convertObject(vMontoDiarioUtilizado, Double.class); 
			double vvTotal=vCupoDouble-vValorUsadoDouble;
			throw new TorravioException("DVI136", "EL VALOR PARA AUTORIZAR SUPERA EL CUPO ASIGNADO A LA CUENTA MATRICULADA COMO CREDITO ,CUPO DISPONIBLE {0}.", new Object[] { vvTotal  });
		}
		
        return pDetail;
    }
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
