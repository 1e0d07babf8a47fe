/*
 * When the detail is session LOTE-UCI, subsystem 04 and transaction 7138, the command reads the
 * day's highest LCCS batch number and moves its local check rows from PRC to DEV through
 * updateAccount. It then writes a batch header and, when MOTIVO has three characters, one item row
 * per local check account of that batch. numeroLote, secNroLote, fechaLote and estado are instance
 * fields shared by these methods. updateAccount must run first because the header and item keys
 * read numeroLote and secNroLote. Each write is flushed at once.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.TitemtransactionloteKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoadProveExport extends MaintenanceCommand
{
	/**
	 * Sets DEV on every row with the given clearing date and sequence; it runs only from
	 * updateAccount, after the first row read there shows PRC.
	 */
	private static final String SQL_ESTADO_PROCESO = " UPDATE TCUENTACHEQUESLOCALES "
			+ "SET ESTADOPROCESO = 'DEV' WHERE FECHALOTE_CAMARA = :FECHALOTE AND SECUENCIALOTE_CAMARA = :SECUENCIALOTE";

	private static final String SQL_CUENTA_PROCESO = " SELECT ESTADOPROCESO FROM TCUENTACHEQUESLOCALES WHERE "
			+ "FECHALOTE_CAMARA = :FECHALOTE AND SECUENCIALOTE_CAMARA = :SECUENCIALOTE";

	private static final String SQL_FECHA_LOTE = " SELECT COMENTARIOS FROM TLOTEMENSAJES WHERE "
			+ "FECHALOTE = :FECHALOTE AND NUMEROLOTE = :NUMEROLOTE";

	/**
	 * COALESCE returns 0 instead of null when the date has no LCCS batch, so the query always
	 * yields one row and updateAccount then skips all work.
	 */
	private static final String SQL_NUMERO_LOTE = " SELECT COALESCE(MAX(NUMEROLOTE),0) FROM TLOTEMENSAJES "
			+ "WHERE CTIPOLOTE = :TIPOLOTE AND FECHALOTE = :FECHA ";

	private static final String SQL_CUENTA_CHEQUES_LOCALES = "from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount T where T.fechalote_camara = :FECHALOTE "
			+ "AND T.secuencialote_camara = :SECUENCIALOTE";

	private static final String HQLACCOUNT = "from com.torravio.hb.persistence.acco.Taccount T WHERE T.pk.ccuenta=:vAccount AND T.pk.fhasta=:fhasta ";

	private static final String ESTADO = "PRC";
	
	private static final String VACIO = "";
	
	private static final String FECHALOTE = "FECHALOTE";
	
	private static final String SECUENCIALOTE = "SECUENCIALOTE";
	
	/**
	 * Set from the SECUENCIA field; it is the third key part of the header and of every item.
	 */
	private Integer secNroLote = 0 ;
	
	private Integer numeroLote = 0 ;
	
	private String fechaAux = null;
	
	private String estado = VACIO;
	
	private String fechaLote = VACIO;

	@Override
	public Detail executeNormal(Detail detail) throws Exception
	{
		// The three checks gate all work; any other detail comes back unchanged.
		if ((detail.getSessionid().compareTo("LOTE-UCI") == 0) && 
				   (detail.getSubsystem().compareTo("04") == 0) &&
				   (detail.getTransaction().compareTo("7138") == 0)){
			
			ScrollableResults rsLote = null;		
			
			SQLQuery sqlLote = Helper.getSession().createSQLQuery(SQL_NUMERO_LOTE);
			sqlLote.setString("TIPOLOTE", "LCCS");
			sqlLote.setDate("FECHA", ApplicationDates.getInstance().getDataBaseDate());
			rsLote = sqlLote.scroll(ScrollMode.FORWARD_ONLY);
			
			// The aggregate query returns exactly one row, so this branch always sets numeroLote.
			if (rsLote.next()) {
				Object obj [] = (Object[]) rsLote.get();
				numeroLote = (Integer) obj[0];
			}
									
			rsLote.close();
			updateAccount(detail,numeroLote);
			
			// Any VARIABLE other than "0" makes SECUENCIA be parsed before the header is written;
			// a non-numeric value throws NumberFormatException.
			if ((detail.findFieldByName("VARIABLE").getValue().toString().equals("0") == false)) {
				secNroLote = Integer.parseInt(detail.findFieldByName("SECUENCIA").getValue().toString());
				grabarLoteEncabezado(detail);
			}
			// When VARIABLE is not "0" and MOTIVO also has three characters, the header is built
			// twice with the same key and merged into the one row.
			if ((detail.findFieldByName("MOTIVO").getValue().toString().length() == 3)) {
				grabarLoteEncabezado(detail);
				
				Tlocalcheckaccount b = null;
				Taccount baccount = null;
				List vLocalCheckAccount = null;
				// The call reads TLOTEMENSAJES again and resets secNroLote from SECUENCIA, so the
				// items share the header's sequence.
				vLocalCheckAccount = getLocalCheckAccounts(detail);
					
				// Item numbers start at 1: the first list entry, at index 0, gets item number 1,
				// the second gets 2, and so on.
				for (int i = 0; i <  vLocalCheckAccount.size(); i++)
			    {
					b = (Tlocalcheckaccount) vLocalCheckAccount.get(i);
					// The account version valid at the default expiry timestamp supplies the
					// currency and company that are copied to the item.
					baccount = getCuenta(b.getCcuenta());
					
					TitemtransactionloteKey loteKey = new  TitemtransactionloteKey ( ApplicationDates.getInstance().getDataBaseDate(),
																					numeroLote,												//tlotemensajes.numerolote,
																					secNroLote,
																					i+1);
					
					Titemtransactionlote lote = new Titemtransactionlote(loteKey);
					lote.setPk(loteKey);
					lote.setCcuenta(b.getCcuenta());
					lote.setCmoneda(baccount.getCmoneda());
					lote.setValor(b.getValorcheque());
					lote.setCpersona_compania(baccount.getPk().getCpersona_compania());
					
					Helper.saveOrUpdate(lote);
					// Flushing inside the loop sends each item to the database before the next one
					// is built.
					Helper.getSession().flush();
					
			    }
			}
		}
		return detail;
	}	
	
	/**
	 * COMENTARIOS is read as a yyyyMMdd string and rewritten as yyyy-MM-dd for the transport
	 * format. If no row is found, fechaLote stays empty and no checks are listed.
	 */
	private List getLocalCheckAccounts(Detail detail) throws Exception {
		// Resetting the shared fields keeps values from an earlier call out of this one.
		fechaLote = VACIO;
		estado = VACIO;
		ScrollableResults rsFecha = null;
		SQLQuery sqlFecha = Helper.getSession().createSQLQuery(SQL_FECHA_LOTE);
		sqlFecha.setDate(FECHALOTE, ApplicationDates.getInstance().getDataBaseDate());
		sqlFecha.setInteger("NUMEROLOTE", numeroLote.intValue());
		rsFecha = sqlFecha.scroll(ScrollMode.FORWARD_ONLY);					
		
		if (rsFecha.next()) {
			Object objAux [] = (Object[]) rsFecha.get();
			fechaLote = (String) objAux[0]; 
		}
		rsFecha.close();
		// SECUENCIA is parsed before the empty check, so secNroLote is updated even when an empty
		// list is returned.
		secNroLote = Integer.parseInt(detail.findFieldByName("SECUENCIA").getValue().toString());
		if (fechaLote.equals(VACIO)) {
			return new ArrayList();
		}
		// Characters 0–3, 4–5 and 6–7 become year, month and day joined by hyphens, so an
		// eight-character yyyyMMdd value becomes yyyy-MM-dd; a shorter string throws
		// StringIndexOutOfBoundsException.
		String fechaAux = fechaLote.substring(0, 4) + "-"	+ fechaLote.substring(4, 6) + "-"	+ fechaLote.substring(6, 8);
		SimpleDateFormat fd = FormatDates.getInstance().getTransportDateFormat();
		java.util.Date d = fd.parse(fechaAux);
		long time = d.getTime();
		// The parsed java.util.Date is wrapped as java.sql.Date for the HQL date parameter.
		java.sql.Date dsql = new java.sql.Date(time);
		 
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(LoadProveExport.SQL_CUENTA_CHEQUES_LOCALES);
		utilHB.setDate("FECHALOTE", dsql);
		utilHB.setLong("SECUENCIALOTE", secNroLote.longValue());
		
		List lista = utilHB.getList();
		return  lista;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception
	{
		// Reversal does no work and returns null rather than the detail.
		return null;
	}
	
	public void updateAccount(Detail detail,Integer numeroLote) throws Exception {
		
		// A batch number of 0 means no batch exists for the day, so nothing is read or updated and
		// no session is closed.
		if ((numeroLote.intValue() != 0)) {
			fechaLote = VACIO;
			estado = VACIO;			
			ScrollableResults rsFecha = null;			
			SQLQuery sqlFecha = Helper.getSession().createSQLQuery(SQL_FECHA_LOTE);			
			sqlFecha.setDate(FECHALOTE, ApplicationDates.getInstance().getDataBaseDate());
			sqlFecha.setInteger("NUMEROLOTE", numeroLote.intValue());
			rsFecha = sqlFecha.scroll(ScrollMode.FORWARD_ONLY);								
			
			if (rsFecha.next()) {				
				Object objAux [] = (Object[]) rsFecha.get();				
				fechaLote = (String) objAux[0]; 
			}
			rsFecha.close();
			// With no COMMENTS row, the only step taken is closing the auxiliary session.
			if (!fechaLote.equals(VACIO)) {
				secNroLote = Integer.parseInt(detail.findFieldByName("SECUENCIA").getValue().toString());
				
				fechaAux = fechaLote.substring(0, 4) + "-"	+ fechaLote.substring(4, 6) + "-"+ fechaLote.substring(6, 8);
				
				SimpleDateFormat fd = FormatDates.getInstance().getTransportDateFormat();
				
				Date fecha = fd.parse(fechaAux);
								  
				ScrollableResults rs = null;								
				SQLQuery sqlQuery = Helper.getSession().createSQLQuery(SQL_CUENTA_PROCESO);							
				sqlQuery.setDate(FECHALOTE, fecha);
				sqlQuery.setInteger(SECUENCIALOTE, secNroLote.intValue());
				rs = sqlQuery.scroll(ScrollMode.FORWARD_ONLY);								
				
				// Only the first row's status decides, but the update below touches every row with
				// that date and sequence.
				if (rs.next()){
					Object obj [] = (Object[]) rs.get();
					rs.close();
					estado = (String) obj[0]; 
					
					// Only PRC triggers the DEV update; any other status, like an empty result,
					// just closes the auxiliary session.
					if (estado.equals(ESTADO)) {												
						SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ESTADO_PROCESO);						
						sql.setDate(FECHALOTE, fecha);
						sql.setInteger(SECUENCIALOTE, secNroLote.intValue());
						sql.executeUpdate();
						Helper.getSession().flush();						
					} else {
						Helper.closeAuxiliarSession();
					}
				} else {
					rs.close();
					Helper.closeAuxiliarSession();
				}								
			} else {
				Helper.closeAuxiliarSession();
			}
		}
		
	}
	
	private void grabarLoteEncabezado(Detail detail) throws NumberFormatException, Exception {
		
		// The key is the database date, numeroLote and secNroLote; parseInt of String.valueOf
		// gives back the same int.
		TheadlinetransactionloteKey loteEncabezadoKey = new  TheadlinetransactionloteKey  ( ApplicationDates.getInstance().getDataBaseDate(),
																							  numeroLote,
																							  Integer.parseInt(String.valueOf(secNroLote)));
		
		
		Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(loteEncabezadoKey,
				  detail.getSubsystem(),
				  detail.getTransaction(),
			      "01",
				  detail.getAccountingdate(),
				  detail.getCompany(),
				  detail.getOriginBranch(),
				  detail.getOriginOffice());
				  
		// The clearing date, number and sequence repeat the key values.
		loteEncabezado.setFechalote_camara(ApplicationDates.getInstance().getDataBaseDate());
		loteEncabezado.setNumerolote_camara((long) numeroLote.intValue());
		loteEncabezado.setSecuencialote_camara((long)secNroLote.intValue());

		// merge inserts the header or overwrites an existing row with the same key, so writing it
		// again does not fail.
		Helper.getSession().merge(loteEncabezado);
		Helper.getSession().flush();
										  
	}
	
	/**
	 * Finds the account row for the number whose fhasta equals the default expiry timestamp.
	 */
	public Taccount getCuenta(String nroCuenta) throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(LoadProveExport.HQLACCOUNT);
		utilHB.setString("vAccount", nroCuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		return (Taccount) utilHB.getObject();
	}
}
