/*
 * Enforces a per-user daily authorization limit. All MONTO values in
 * TGIROSTRANSFERENCIASAUTORIZADO are added up and, together with what the same user has already
 * authorized today, compared with the user's limit for the currency. setTime supplies the start
 * and end of the current database day for the usage query, and the limit row is a
 * Tsubrogateusercompany of quota type T. A user without a limit row fails with DVI134 and an
 * exceeded limit with DVI133; reversal does nothing.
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
import com.torravio.hb.persistence.safe.Tsubrogateusercompany;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

public class VerifyAccountingMaxDraft extends  MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private static final String HQL_MAXIMOVALOR = "SELECT sum(t.monto) FROM com.torravio.hb.persistence.service.Tautorizertransferdraft t "
			+ "WHERE t.cusuario=:vUsuario AND t.estatusgirotransferencia='AUT' AND t.pk.fhasta = :v_timestamp AND t.fdesde between :fdesde and :ffinal";
	
	private static final String HQL_BUSCARMONTO = "FROM com.torravio.hb.persistence.safe.Tsubrogateusercompany t WHERE  t.pk.fhasta = :v_timestamp AND t.pk.cusuario=:vUsuario AND t.pk.tipocupo='T'  AND t.pk.cmoneda =:vMoneda ";
	
	
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
    	VerifyDetail verify = new VerifyDetail(pDetail);
		verify.existTable("TGIROSTRANSFERENCIASAUTORIZADO");
		verify.existFieldInTable("TGIROSTRANSFERENCIASAUTORIZADO", "MONTO");
		
    	// The user identifier is bound as a string in both queries.
    	String vUsuario = pDetail.getUser().toString();
    	BigDecimal vMonto = new BigDecimal(0);
    	BigDecimal vValorUsado = new BigDecimal(0);
    	String vMoneda = "";
    	// The day window comes from the database timestamp and runs from 00:00:00.000 to
    	// 23:59:59.000 of its date, with both ends included by between.
    	Timestamp fechabase = ApplicationDates.getInstance().getDataBaseTimestamp();
		Timestamp fdesde =setTime(fechabase, 0, 0, 0, 0);
		Timestamp ffinal=setTime(fechabase, 23, 59, 59, 0);
		Tsubrogateusercompany tsubrogateusercompany = null;
		
		Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
    	// Each record adds its MONTO to the batch total, while vMoneda is overwritten on each
    	// pass, so the currency of the last record selects the limit row.
    	for (Record r : tabla.getRecords()) { 
    		
    		Field vMontoField = r.findFieldByName("MONTO");
    		Field vMonedaField = r.findFieldByName("CMONEDA");
    		
    		vMonto = vMonto.add((BigDecimal) BeanManager.convertObject(vMontoField.getValue(), BigDecimal.class));
    		vMoneda = (String) BeanManager.convertObject(vMonedaField.getValue(), String.class);
		}
    	
    	UtilHB utilHB = new UtilHB();
    
		utilHB.setSentence(HQL_MAXIMOVALOR);
		utilHB.setString("vUsuario", vUsuario);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setTimestamp("fdesde", fdesde);
		utilHB.setTimestamp("ffinal", ffinal);
		// A window with no authorized rows gives a null sum, which is treated as zero usage.
		Object obj = utilHB.getObject();
		if (obj != null) {
			 vValorUsado = (BigDecimal) obj;
		}
		else{
			 vValorUsado=new BigDecimal(0);
			
		}
		
		
		utilHB.setSentence(HQL_BUSCARMONTO);
		utilHB.setString("vUsuario", vUsuario);
		utilHB.setString("vMoneda", vMoneda);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		tsubrogateusercompany = (Tsubrogateusercompany) utilHB.getObject();
		
	
		
		// Without an active limit row for this user and currency, the user has no authorization
		// quota.
		if (tsubrogateusercompany == null) {
			throw new TorravioException("DVI134", "EL USUARIO {0} NO DISPONE DE CUPO PARA REALIZAR LA AUTORIZACI\u00d3N", new Object[] { vUsuario });
		}
		
		// Example: limit 10000, used 8000 and batch 2500 make 10500, which is above the limit, so
		// DVI133 reports 2000.0 available. A batch of 2000 reaches exactly 10000 and passes,
		// because only a result of -1 fails.
		BigDecimal vTotal =vValorUsado.add(vMonto);
		
		if(tsubrogateusercompany.getCupoautorizacion().compareTo(vTotal)== -1){
			Double vCupoDouble= (Double) BeanManager.convertObject(tsubrogateusercompany.getCupoautorizacion(), Double.class); 
			Double vValorUsadoDouble = (Double) BeanManager.convertObject(vValorUsado, Double.class); 
			double vvTotal=vCupoDouble-vValorUsadoDouble;
			throw new TorravioException("DVI133", "EL VALOR PARA AUTORIZAR SUPERA EL CUPO ASIGNADO AL USUARIO, CUPO DISPONIBLE {0}.", new Object[] { vvTotal  });
		}
    	
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

/**
 * Returns a copy of date on the same calendar day, in the JVM default time zone, with its time
 * fields replaced. For a base time of 14:35:10.250, arguments 0,0,0,0 give midnight and 23,59,59,0
 * give 23:59:59.000. The detour through java.sql.Date keeps the same millisecond value.
 */
public Timestamp setTime(Timestamp date, Integer hour, Integer minute, Integer second, Integer milisecond) {
		
		Timestamp finaldate=null;

		Calendar initialdate = Calendar.getInstance();
		initialdate.setTime(date);
		initialdate.set(Calendar.HOUR_OF_DAY,hour);
		initialdate.set(Calendar.MINUTE, minute);
		initialdate.set(Calendar.SECOND, second);
		initialdate.set(Calendar.MILLISECOND,milisecond);
		java.sql.Date modifydate = new java.sql.Date(initialdate.getTime().getTime());
		finaldate = new Timestamp(modifydate.getTime());
		return finaldate;
		
	}
    
}
