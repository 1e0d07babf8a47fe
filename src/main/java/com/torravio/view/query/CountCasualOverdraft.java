/*
 * Counts how many qualifying movements an account had over the last three months of accounting
 * dates and reports the count as PARAMETRO17. execute builds the date window from the company's
 * current accounting date via restarMonths. It lists distinct message numbers of non-reversal
 * movements in category AUTSOO with the listed transaction codes, and counts only those for which
 * tieneReversos finds no reversing movement. Any exception in that loop sets the count to 0.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

/**
 * Calcular la cantidad de transacciones 2014 y relacionadas de una cuenta
 */
public class CountCasualOverdraft extends QueryCommand {

	/**
	 * Negative so that adding it to the month field moves the window start back three months.
	 */
	private final Integer monthsago = -3; // Para transacciones en los ultimos 3 meses

	private static final long serialVersionUID = 1L;


/**
 * DISTINCT makes a message with several movement rows count once, and the between bounds include
 * both ends of the window.
 */
private final static String HQLMOVEMENTS = 
	"select DISTINCT(t.pk.numeromensaje)"+
	" FROM com.torravio.hb.persistence.fin.Tmovement t"+
	" WHERE  t.categoria=:vCategoria   AND "+
	"\tt.ccuenta=:vCuenta AND "+ 
	"\tt.ctransaccion in ('2014','2015','2016','2044','2045','2046') AND "+
	"   t.numeromensaje_reverso is null AND "+//Transaccion normal (No Reverso) 
	"\tt.fcontable between :vFechaAnterior and :vFContable";

private final static String HQLREVERSES = 
		"select count(t.pk.numeromensaje)"+
		" FROM com.torravio.hb.persistence.fin.Tmovement t"+
		" WHERE  t.numeromensaje_reverso=:vNumeroMensaje ";
		
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		//Obtener el numero de cuenta
		final Table tablaTmov = pDetail.findTableByName("TMOVIMIENTOS");
		// The account comes from the CCUENTA criterion of TMOVIMIENTOS, not from a record, and its
		// toString form is bound as a string.
		final String vCuenta =  tablaTmov.findCriterionByName("CCUENTA").getValue().toString();
		
		//Obtener la fecha contable actual	
		final Taccountingdatebranch vFechaContable = FinancialHelper
				.getInstance().getAccountingdate(
						RequestData.getDetail().getCompany(), 0);
		
		//Calcular la fecha de los ultimos 3 meses
		final Date vFechaAnterior=restarMonths(vFechaContable.getFcontable());
		
		int vNumeroTransacciones=0;
		final UtilHB utilHB = new UtilHB();
		utilHB.setSentence(CountCasualOverdraft.HQLMOVEMENTS);
		utilHB.setString("vCategoria", "AUTSOO");
		utilHB.setString("vCuenta", vCuenta);
		utilHB.setDate("vFContable",  vFechaContable.getFcontable());
		utilHB.setDate("vFechaAnterior",  vFechaAnterior);
		
		try{
			final List<String> listado= utilHB.getList();
			
		
			if (listado!=null)
			   for (String vMensaje : listado){
					if (!tieneReversos(vMensaje))
						vNumeroTransacciones++;
				}
		}catch(Exception ex ){
			// A failure in the list query or in any reversal check discards the partial count and
			// reports 0.
			vNumeroTransacciones=0;
		}
	   	   
	   final Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
	   final Record rc  = new Record();
	   // The report table is cleared so it holds a single record. For example, four listed
	   // messages with one reversed give PARAMETRO17 = "3".
	   tbldata.clearRecords();
	   final Field f1 = new Field("PARAMETRO17",String.valueOf(vNumeroTransacciones));
	   f1.setDatatype("java.lang.String");
	   rc.addField(f1);
	   tbldata.addRecord(rc);
	   
		return pDetail;
	}

	
	private Date restarMonths(Date fecha) throws Exception {
		final Dates calculatedates = new Dates(fecha);
		calculatedates.addField(Calendar.MONTH, this.monthsago);
		
		return (Date) BeanManager.convertObject(calculatedates, java.sql.Date.class);
	}


	/**
	 * Counts movements whose reversal reference equals the message number; any count above zero
	 * marks the message as reversed.
	 */
	private Boolean tieneReversos(String mensaje) throws Exception{
		Boolean vTieneReversos=false;
		final UtilHB utilHB = new UtilHB();
		
		
		utilHB.setSentence(CountCasualOverdraft.HQLREVERSES);
		utilHB.setString("vNumeroMensaje", mensaje);
		final Long total= (Long)utilHB.getObject();
		
		if (total> 0)
			vTieneReversos=true;          	
		
		return vTieneReversos;
	}
}
