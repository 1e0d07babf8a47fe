/*
 * Records the results of a balancing run for local check-account batches in the
 * TLOTETRANSACCIONRUBROS table. When FlagCuadrar is "1", each row of the TCUENTACHEQUESLOCALES
 * table is looked up by batch date, batch number, bank and the open description. A row with no
 * match is inserted with a sequence from nextSequence. A row that matches is first copied under
 * the database timestamp as a history row, then updated with the new values and a sequence one
 * above the copy's. getReceived turns a raw result row into an entity, so it depends on the
 * table's column order.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.TitemtransactionloteKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class ExchangeAdjustmentInput extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Name of the detail table whose records drive the run; when the detail lacks it,
	 * executeNormal returns at once.
	 */
	private static final String TABLA = "TCUENTACHEQUESLOCALES";
    
    /**
     * Finds the open row for a batch: one whose DESCRIPCION holds the default expiry timestamp.
     * Rows copied to history carry a database timestamp instead, so they never match.
     */
    private static final String VALIDAREGISTRO=
    " SELECT * FROM TLOTETRANSACCIONRUBROS " +
    "  WHERE FECHALOTE = :FECHA  AND NUMEROLOTE = :LOTE AND SUBSTR(RUTATRANSITO,0,3) = :BANCO  " +
    " AND DESCRIPCION = :v_timestamp ";
    
    /**
     * Next transaction sequence among open rows of a batch; COALESCE makes an empty batch yield 0
     * + 1 = 1, and a batch whose highest STRANSACCION is 4 yields 5.
     */
    private static final String SQLTRANSACTION=
    " SELECT COALESCE(MAX(STRANSACCION),0) + 1 FROM TLOTETRANSACCIONRUBROS "+
    "  WHERE FECHALOTE = :FECHA AND NUMEROLOTE = :LOTE "+
    " AND DESCRIPCION = :v_timestamp ";
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        if (pDetail.findTableByName(TABLA)!=null) {
            int sizeTabla = pDetail.findTableByName(TABLA).getRealData().size();
            String flagCuadre = pDetail.findFieldByName("FlagCuadrar").getValue().toString();
            String fecha = pDetail.findFieldByName("FECHA").getValue().toString();
            String moneda = pDetail.findFieldByName("MONEDA").getValue().toString();
            ScrollableResults rs = null;    
            // The flag is compared as text, so only the exact string "1" starts the work; an empty
            // table does nothing.
            if (flagCuadre.compareTo("1") == 0 && sizeTabla > 0) {
                for (int i=0;i<sizeTabla;i++) {
                    String nroLote = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("NUMEROLOTE_CAMARA").getValue().toString();
                    String codBanco = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("RUTATRANSITO").getValue().toString();
                    String nroRegistros = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("SECUENCIALOTE_CAMARA")
                            .getValue().toString();
                    // VALORCHEQUE is stored in chequegirado, COFICINA in valor and
                    // CODIGOINSTITUCION in cuentagirada, both on insert and on update.
                    String valorCamara = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("VALORCHEQUE").getValue().toString();
                    String valorFisico = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("COFICINA").getValue().toString();
                    String flagAjuste = pDetail.findTableByName(TABLA).findRecordByNumber(i).findFieldByName("CODIGOINSTITUCION").getValue().toString();
                    SQLQuery sql = Helper.getSession().createSQLQuery(VALIDAREGISTRO);
                    sql.setDate("FECHA",(java.sql.Date)BeanManager.convertObject(fecha,java.sql.Date.class));
                    sql.setInteger("LOTE",((Integer)BeanManager.convertObject(nroLote, Integer.class)).intValue());
                    sql.setString("BANCO",codBanco);
                    // Matches the DESCRIPCION that an insert writes, so a row inserted on one run
                    // is found as existing on the next.
                    sql.setString("v_timestamp",String.valueOf(ApplicationDates.getDefaultExpiryTimestamp()));
                    rs = sql.scroll(ScrollMode.FORWARD_ONLY);
                    Titemtransactionlote aux = null;
                    // Only the first matching row is read; the cursor is closed right after.
                    if (rs.next()) {
                        aux = getReceived(rs.get(),pDetail);
						}
                    rs.close();
                    if (aux==null){
                        // Key is batch date, batch number, the next sequence and
                        // SECUENCIALOTE_CAMARA as the fourth part.
                        TitemtransactionloteKey loteKey = new TitemtransactionloteKey((java.sql.Date)BeanManager.convertObject(fecha, java.sql.Date.class),(Integer)BeanManager.convertObject(nroLote,Integer.class),nextSequence(fecha,nroLote),(Integer)BeanManager.convertObject(nroRegistros,Integer.class));
                        Titemtransactionlote lote = new Titemtransactionlote(loteKey);
                        lote.setValor((BigDecimal)BeanManager.convertObject(valorFisico,BigDecimal.class)) ;
                        lote.setCuentagirada(flagAjuste);
                        lote.setChequegirado(valorCamara);
                        lote.setRutatransito(codBanco);
                        lote.setCpersona_compania(pDetail.getCompany());
                        lote.setCmoneda(moneda);
                        lote.setDescripcion(String.valueOf(ApplicationDates.getDefaultExpiryTimestamp()));
                        Helper.save(lote);
						}
                    else {
                        // The copy keeps the old values and is re-described with the database
                        // timestamp, so it no longer matches VALIDAREGISTRO and stays as history.
                        Titemtransactionlote auxLote =(Titemtransactionlote)aux.cloneMe();
                        auxLote.setDescripcion(String.valueOf(ApplicationDates.getInstance().getDataBaseTimestamp()));
                        Helper.saveOrUpdate(auxLote);
                        aux.setChequegirado(valorCamara);
                        aux.setCuentagirada(flagAjuste);
                        // Gives the open row a sequence one above the history copy, e.g. copy at 3
                        // leaves the open row at 4.
                        aux.getPk().setStransaccion(auxLote.getPk().getStransaccion().intValue()+1);
                        aux.setValor((BigDecimal)BeanManager.convertObject(valorFisico,BigDecimal.class));
                        Helper.saveOrUpdate(aux);
						}
					}
				}
			}
		return pDetail; 
		}
    
    /**
     * Builds an entity from SELECT * by position: 0 date, 1 batch, 2 sequence, 4 fourth key part,
     * 8 description, 9 route, 10 cuentagirada, 11 chequegirado, 12 valor. Company and currency
     * come from the detail.
     */
    private Titemtransactionlote  getReceived (Object[] resulset,Detail pDetail)throws Exception {
        Titemtransactionlote lote = null;
        TitemtransactionloteKey auxLote = new TitemtransactionloteKey((java.sql.Date)BeanManager.convertObject(resulset[0].toString(),java.sql.Date.class),
            (Integer)BeanManager.convertObject(resulset[1].toString(),Integer.class),
            (Integer)BeanManager.convertObject(resulset[2].toString(),Integer.class),
            (Integer)BeanManager.convertObject(resulset[4].toString(),Integer.class));
        lote = new Titemtransactionlote(auxLote);
        lote.setDescripcion(resulset[8].toString());
        lote.setRutatransito(resulset[9].toString());
        lote.setChequegirado(resulset[11].toString());
        lote.setValor((BigDecimal)BeanManager.convertObject(resulset[12].toString(),BigDecimal.class));
        lote.setCuentagirada(resulset[10].toString());
        lote.setCpersona_compania(pDetail.getCompany());
        lote.setCmoneda(pDetail.findFieldByName("MONEDA").getValue().toString());
        return lote ;} 
    
    private  Integer nextSequence(String fechaLote,String nroLote)throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQLTRANSACTION);
        sql.setDate("FECHA",(java.sql.Date)BeanManager.convertObject(fechaLote,java.sql.Date.class));
        sql.setInteger("LOTE",((Integer)BeanManager.convertObject(nroLote, Integer.class)).intValue());
        sql.setString("v_timestamp",String.valueOf(ApplicationDates.getDefaultExpiryTimestamp()));
        ScrollableResults rs = null;
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
        // The aggregate always returns a row, so the else branch gives 0 only if the cursor yields
        // none; the cast expects the database to return the number as BigDecimal.
        if (rs.next()) {
            Object[]obj = rs.get();
            return ((BigDecimal)obj[0]).intValue(); }
        else 
        {return 0; 
        }
        } finally {
            rs.close();
        }
    } 
    
/**
 * Reversal writes nothing and returns the detail as received.
 */
public Detail executeReverse(Detail pDetail) throws Exception {
    return pDetail;
}
}
