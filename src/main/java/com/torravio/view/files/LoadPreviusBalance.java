/*
 * Stores the balance summary of a lot for transaction 7137 as one header row plus five item rows,
 * one per balance category. executeNormal looks up the current lot number for the lot type and the
 * database date, then saves the header through grabarLoteEncabezado. For indexes 0 to 4 it asks
 * getBalancesValues which Detail fields hold the count and the amount, then calls grabarLoteRubro.
 * Values pass between these steps through instance fields, and importes must be set before
 * getBalancesValues builds field names from it.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.TitemtransactionloteKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoadPreviusBalance extends MaintenanceCommand {
	
	/**
	 * Category labels in item order; each is saved as an item description and used to build Detail
	 * field names.
	 */
	private static final String ESTADO0 = "PREVIOS";
	
	private static final String ESTADO1 = "RECIBIDAS";
	
	private static final String ESTADO2 = "ENVIA";
	
	private static final String ESTADO3 = "ENVIARECHAZA";
	
	private static final String ESTADO4 = "TOTALBILATERAL";
	
	//Sql para el número del lote
	private static final String SQL_NUMERO_LOTE = " SELECT COALESCE(MAX(NUMEROLOTE),0)  "+
												"FROM TLOTEMENSAJES "+
									     		 "WHERE CTIPOLOTE = :TIPOLOTE "+
									     		 "AND FECHALOTE = :FECHA ";
	
	private String tipoLote			= null;
	private Integer nroLote			= 0;
	private Integer cantidad        = 0;
	private String valor 			= null;
	private String auxvalor			= null;
	private String estado			= null;
	private Integer secNroLote   	= null;
	private BigDecimal importe		= BigDecimal.ZERO;
	private ScrollableResults results = null;
	private SQLQuery sql 			= null;
	private Object[] obj 			= null;
	private int indice				= 0;
	private String some[] 			= new String[4];
	/**
	 * Prefix for amount field names, set to "IMP" in executeNormal; getBalancesValues depends on
	 * it being set first.
	 */
	private String importes 		= null;

	public LoadPreviusBalance(){
	}
	
	public Detail executeNormal(Detail detail) throws Exception {
		if ( detail.getSessionid().compareTo("LOTE-UCI")==0 
		 && detail.getSubsystem().compareTo("04")==0 
		&& detail.getTransaction().compareTo("7137")==0 ) {
			tipoLote = detail.findFieldByName("$TIPOLOTE").getValue().toString();

			nroLote  = 0;
			importes = "IMP";

			sql = Helper.getSession().createSQLQuery(SQL_NUMERO_LOTE);

			sql.setString("TIPOLOTE", tipoLote);
            // The lot is looked up for the database date, the same date later used in the header
            // and item keys.
            sql.setDate("FECHA", ApplicationDates.getInstance().getDataBaseDate());
			results =  sql.scroll(ScrollMode.FORWARD_ONLY);
			try {

			if(results.next()) {
				obj = results.get();
				// The cast assumes the driver returns the COALESCE result as an Integer; the value
				// is 0 when no lot exists yet.
				nroLote = (Integer)obj[0];
			} 
			} finally {
				results.close();
			}
			// The header is saved before the items, so a failure there stops the method before any
			// item is written.
			grabarLoteEncabezado(detail);
			some = new String[4];
			for(int i = 0; i < 5; i++) { 		
				some = getBalancesValues(i,detail);
				estado = some[0];
				// some[2] es el campo del importe, some[3] la cantidad de operaciones
				auxvalor  = some[2];
				cantidad = Integer.parseInt(some[3]);
				valor = detail.findFieldByName(auxvalor).getValue().toString();
				importe = (BigDecimal)BeanManager.convertObject(valor,
																BigDecimal.class);
				// Item indexes run from 1 to 5, one per loop pass.
				indice = i + 1;
				grabarLoteRubro(detail,nroLote,indice,importe,estado,cantidad);
			}
		}
		return detail;
	}

	public Detail executeReverse(Detail detail) {
		return detail;
	}
	
	/**
	 * Metodo que graba el encabezado del lote
	 * @param detail
	 * @throws Exception
	 */
	public void grabarLoteEncabezado(Detail detail) throws Exception {		
		try{
			secNroLote = Integer.parseInt(detail.findFieldByName("$SECUENCIA").getValue().toString());
			TheadlinetransactionloteKey loteEncabezadoKey = new TheadlinetransactionloteKey(ApplicationDates.getInstance().getDataBaseDate(),
				 																			nroLote,
																							Integer.parseInt(String.valueOf(secNroLote)));
				
				Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(loteEncabezadoKey,
																		detail.getSubsystem(),
																		detail.getTransaction(),
																		"01",
																		detail.getAccountingdate(),
																		detail.getCompany(),
																		detail.getOriginBranch(),
																		detail.getOriginOffice());
				
				loteEncabezado.setFechalote_camara(ApplicationDates.getInstance().getDataBaseDate());
				loteEncabezado.setNumerolote_camara(new Long(nroLote.intValue()));		
				loteEncabezado.setSecuencialote_camara(new Long(secNroLote.intValue()));
				 
				Helper.save(loteEncabezado);

		} catch (Exception e) {
			// The auxiliary session is closed before the exception is rethrown to the caller.
			Helper.closeAuxiliarSession();
			throw e;
		}
	}
	
	
	/**
	 * Metodo que me permite grabar el rubro del lote con su saldo
	 * @param detail
	 * @throws Exception
	 */
	public void grabarLoteRubro(Detail detail,Integer nroLote,int indice,BigDecimal importe,
								String estado,Integer cantidad) throws Exception{
		// Everything after the first character of OPERADORA is kept as the bank's transit route.
		String banco = detail.findFieldByName("OPERADORA").getValue().toString().substring(1);
		secNroLote = Integer.parseInt(detail.findFieldByName("$SECUENCIA").getValue().toString());

        SimpleDateFormat formatdate = FormatDates.getInstance().getTransportDateFormat();
        Date date = formatdate.parse("2999-12-31");
        Timestamp vencimiento = new Timestamp(date.getTime());
		
		
		// The key is the database date, the lot number, $SECUENCIA and the 1-based category index,
		// so the five rows of one lot and sequence differ only by index.
		TitemtransactionloteKey loteKey = new TitemtransactionloteKey
																(ApplicationDates.getInstance().getDataBaseDate(),
																nroLote,
																secNroLote,
																	indice);
		Titemtransactionlote lote = new Titemtransactionlote(loteKey);
		
		lote.setDescripcion(estado); 
		// The operation count is stored as text in the cuentagirada column.
		lote.setCuentagirada(String.valueOf(cantidad));		
		lote.setValor(importe);
		lote.setRutatransito(banco); //ruta transito de la entidad bancaria va en este campo


		 Helper.save(lote);
	}
	
	/**
	 * Metodo que me permite obtener los diferentes tipos de rubros y sus valores
	 * @param indice
	 * @param detail
	 * @return
	 */
	private String[] getBalancesValues(int indice,Detail detail) {
		
		String[] tsome = new String[4];
		// Cases 0 to 3 read the count from "OP" plus the label and name the amount field "IMP"
		// plus the label, e.g. case 1 uses OPRECIBIDAS and IMPRECIBIDAS; any index outside 0 to 4
		// returns an array of nulls.
		switch (indice) {
				case 0:   //PREVIOUS BALANCES
					tsome[0] = ESTADO0;						
					tsome[1] = "OP".concat(ESTADO0);
		            tsome[2] = importes.concat(ESTADO0);
		            tsome[3] = detail.findFieldByName(tsome[1]).getValue().toString();
					break;
				case 1:   //RECEIVED BALANCES			
					tsome[0] = ESTADO1; 
					tsome[1] = "OP".concat(ESTADO1);
					tsome[2] = importes.concat(ESTADO1);
					tsome[3] = detail.findFieldByName(tsome[1]).getValue().toString();
					break;
				case 2:	  // SENT BALANCES		
					tsome[0] = ESTADO2;
					tsome[1] = "OP".concat(ESTADO2);
					tsome[2] = importes.concat(ESTADO2);
					tsome[3] = detail.findFieldByName(tsome[1]).getValue().toString();
					break;
				case 3:	// SENT  REJECTED BALANCES
					tsome[0] = ESTADO3;
					tsome[1] = "OP".concat(ESTADO3);
					tsome[2] = importes.concat(ESTADO3);
					tsome[3] = detail.findFieldByName(tsome[1]).getValue().toString();
					break;
				case 4: // TOTAL BALANCES	
					// The total category has no count field: its count is fixed at "1" and its
					// amount field is TOTALBILATERAL itself.
					tsome[0] = ESTADO4;
					tsome[1] = "1";
					tsome[2] = ESTADO4;
					tsome[3] = tsome[1];
					break;	
			}//switch
		
		return tsome;
	}	
}
