/*
 * Counts local cheque deposits awaiting electronic clearing and finds the latest manual-message
 * time, storing them in the IMPRESION and FECHAREAL fields of the detail. The count query matches
 * the one used for reply messages; only the message type queried for FECHAREAL is MAN. execute
 * runs the count, then maxFReal falls back from the accounting date to any date, and then to a
 * fixed timestamp.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class NumRegistrosCCEAustro extends QueryCommand {
	
	/**
	 * String selectcount con el recuento de registros pendeintes de enviar en compensacion electronica
	 */
	public static String selectcount = "select count(*) from "
			+"   TCUENTACHEQUESLOCALES a"
			+"   ,TCOMPANIAPARAMETROSSISTEMA p" 
			+" ,  TCOMPANIAPARAMETROSSISTEMA x" 
			+" ,  TCUENTA b"
			+" , TMONEDASID m, TPERSONA Z" 
			+"   ,TUCITRANSACCIONESDIA U" 
			+" ,TSUBSISTEMATRANSACCIONES SUB" 
			+"   WHERE " 
			+" a.CCUENTA= b.CCUENTA"
			+" and SUB.CTRANSACCION= U.CTRANSACCION" 
			+"    and SUB.CSUBSISTEMA =U.CSUBSISTEMA" 
			+"  and  U.NUMEROMENSAJE = A.NUMEROMENSAJE" 
			+"  and m.CMONEDA= b.CMONEDA"
			+" and z.CPERSONA =b.CPERSONA_CLIENTE"
			+" and   p.CPARAMETROSISTEMA='CODBANCOCOMPENS'"
			+" and   x.CPARAMETROSISTEMA='CODDESTCCE'"
			+"  AND B.FHASTA =:v_timestamp"
			+"   AND B.FHASTA =Z.FHASTA" 
			+" AND( "
			+"((a.estadoproceso='DEV' or a.estadoproceso='PEN')"
			+"  and A.FCONTABLEDEPOSITO =:fcontabledeposito)"
			+"or( A.estadoproceso = 'POS'"
			+" and A.FCONTABLEDEPOSITO <:fcontabledeposito))";

	/**
     * Ultima fecha real de los mensajes manuales en la fecha contable
     */
    public static String selectfreal = " SELECT  MAX(FREAL) FROM TLOGMENSAJES WHERE csubsistema='04' and ctransaccion='5009' AND TIPOMENSAJE='MAN' AND FCONTABLE  =:fcontabledeposito ";
    
    /**
     * Same as selectfreal without the accounting-date filter; it is used when that day has no
     * manual message.
     */
    public static String selectfrealant = " SELECT  MAX(FREAL) FROM TLOGMENSAJES WHERE csubsistema='04' and ctransaccion='5009' AND TIPOMENSAJE='MAN'  ";
             
	/**
	 * Registra en IMPRESION el numero de registros pendientes y en FECHAREAL la ultima fecha real.
	 * @param pDetail
	 * @return Detail
	 * @throws Exception
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		SQLQuery sql = Helper.getSession().createSQLQuery(selectcount);
		sql.setDate("fcontabledeposito", pDetail.getAccountingDate());
		// Only account rows whose FHASTA equals the default expiry timestamp are counted.
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		ScrollableResults sr = sql.scroll();
		BigDecimal countreg = Constant.BD_ZERO;
		// count(*) returns one row, and the loop keeps its value; zero remains when no row is
		// read.
		while (sr.next()) {
			countreg = (BigDecimal) sr.get(0);			
		}
		sr.close();
		pDetail.findFieldByNameCreate("IMPRESION").setValue(countreg);
		// IMPRESION is filled before maxFReal adds FECHAREAL to the same detail.
		pDetail  = this.maxFReal(pDetail);
		return pDetail;
	}
	
	
	public Detail maxFReal(Detail pDetail1) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(NumRegistrosCCEAustro.selectfreal);
		sql.setDate("fcontabledeposito", pDetail1.getAccountingDate());
		String frealantig = "2000-01-21 11:30:36";
		
		ScrollableResults sr = sql.scroll();
		Timestamp freal = null;
		// A MAX over no rows still yields one null row, so both next() and the null value are
		// tested.
		if (sr.next() && sr.get(0) !=null) {
				freal = (Timestamp) BeanManager.convertObject(sr.get(0), Timestamp.class);
		} else { // sin registro en la fecha contable se toma el ultimo registrado
			SQLQuery sql3 = Helper.getSession().createSQLQuery(NumRegistrosCCEAustro.selectfrealant);
			ScrollableResults sr3 = sql3.scroll();
			
			if (sr3.next() && sr3.get(0) !=null) {
					freal = (Timestamp) BeanManager.convertObject(sr3.get(0), Timestamp.class);
			} else {
				// Used when no manual message exists at all: a fixed timestamp string converted
				// through BeanManager.
				freal = (Timestamp) BeanManager.convertObject(frealantig, Timestamp.class);
			}
			// The fallback cursor is closed inside its branch; the first cursor is closed below in
			// both cases.
			sr3.close();
		}
		sr.close();
		// FECHAREAL is created when absent, and the detail is returned to execute.
		pDetail1.findFieldByNameCreate("FECHAREAL").setValue(freal);
		return pDetail1;
	}
}
