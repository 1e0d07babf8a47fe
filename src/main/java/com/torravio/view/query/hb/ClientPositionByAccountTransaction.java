/*
 * Answers a query for a single movement of an account. It fills the account header fields from the
 * stored account, then looks the movement up by account, message number and STRANSACCION and
 * copies the first matching row into the TMOVIMIENTOS table. The account number and both movement
 * keys are read as criteria of the request table aliased MOVIMIENTOS. Errors in the header lookup,
 * the query or the table fill are logged and leave the detail partly filled, while the
 * thread-local data set up at the start is cleaned afterwards in every case.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Servicio a partir de una cuenta muestra sus datos y el detalle de un
 * movimiento SQL_ACCOUNT_TRANSACTION
 */
public class ClientPositionByAccountTransaction extends QueryCommand {

    private static final long serialVersionUID = 1L;

    private static final Logger LOG = TorravioLogger.getLogger();
    
    /**
     * Debits come back negative and credits positive, so a debit of 25.00 reads -25.00. The branch
     * name comes from TSUCURSALES for the request company, and the description and visibility
     * filters match those of the statement query, with no row cap since the keys select the
     * requested movement.
     */
    private static final String SQL_ACCOUNT_TRANSACTION = " SELECT TT.NUMEROMENSAJE, TT.STRANSACCION, TT.NUMERODOCUMENTO, DATE(TT.FREAL) AS FECHA, TIME(TT.FREAL) AS HORA, "
        + " TT.CUSUARIO, TT.CSUBSISTEMA_TRANSACCION || '-' || TT.CTRANSACCION AS TRANSACCION, "
        + " TT.CCANAL||'-'||case when TT.REVERSO = '1' then 'REVERSO ' else '' end||COALESCE(TD.DESCRIPCION,TS.DESCRIPCION) DESCRIPCION, "
        + " TT.DETALLE, "
        + " CASE WHEN TT.DEBITOCREDITO = 'D' THEN -1*TT.VALORMONEDACUENTA ELSE TT.VALORMONEDACUENTA END VALORMONEDACUENTA, "
        + " TT.CMONEDA_MOVIMIENTO, TSU.NOMBRE "
        + " from  TMOVIMIENTOS TT, TSUBSISTEMATRANSACCIONES TS, TTRANSACCIONRUBROS TD, TTRANSACCIONRUBROSDEFINICION TC, TSUCURSALES TSU "
        + " where  TSU.CSUCURSAL = TT.CSUCURSAL_ORIGEN "
        + " and TSU.CPERSONA_COMPANIA = :cia and TSU.FHASTA = :expiredate "
        + "and TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA and TT.CTRANSACCION = TS.CTRANSACCION and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION "
        + "and TS.CIDIOMA = :language and TS.FHASTA = :expiredate "
        + "and TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA and TT.CTRANSACCION = TC.CTRANSACCION and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION and TT.RUBRO = TC.RUBRO "
        + "and ( TC.OCULTAESTADODECUENTA = '0' or TC.OCULTAESTADODECUENTA is null) "
        + "and TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA and TT.CTRANSACCION = TD.CTRANSACCION and TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION and TT.RUBRO = TD.RUBRO "
        + "and TD.FHASTA = :expiredate and TT.CTIPOSALDOCATEGORIA = 'SAL' and TT.CSUBSISTEMA = '04' "
        + "and TT.CATEGORIA not in ('INTERS') and TT.VALORMONEDACUENTA > 0 and TT.CCUENTA = :account  and TT.NUMEROMENSAJE = :numeromensaje  and TT.STRANSACCION = :stransaccion ";
    
    @Override
    public Detail execute(Detail pDetail) {
        try
        {
            // Per-thread data is prepared before the header and the movement are loaded, and the
            // finally block below removes it.
            ThreadLocalManager.fillThreadLocal();
            getClientInfo(pDetail);
            process(pDetail);
        }
        catch (Exception e)
        {
			// Any exception reaching this point replaces the response with a generic error marked
			// "*"; the detail is still returned.
			GeneralResponse general = new GeneralResponse("*", "Error al cargar los movimientos de la Cuenta");
			pDetail.setResponse(general);
        }
        finally
        {
            try
            {
                // Cleanup runs on success and on failure. A failure here is only logged, so the
                // detail is still returned.
                ThreadLocalManager.cleanThreadLocal();
            }
            catch (Exception e)
            {
                LOG.error(e.getMessage());
            }
        }
        return pDetail;
    }

    private void getClientInfo(Detail pDetail) {
        
            try
            {
                // The account number is read from criterion CCUENTA of the table aliased
                // MOVIMIENTOS, not from a detail field.
                final Table table = pDetail.findTableByAlias("MOVIMIENTOS");
                Criterion cCcuenta;
                cCcuenta = table.findCriterionByName("CCUENTA");
                String account = (String) BeanManager.convertObject(cCcuenta.getValue(), String.class);
                
                final Integer cia = pDetail.getCompany();
                final TaccountKey aKey = new TaccountKey(account,ApplicationDates.getDefaultExpiryTimestamp(), cia);
    
                final Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
                pDetail.findFieldByNameCreate("CUENTA").setValue(account);
                pDetail.findFieldByNameCreate("CCI").setValue(taccount.getCuentainterbancaria());
                pDetail.findFieldByNameCreate("NOMBRE").setValue(taccount.getNombrecuenta());     
        
                pDetail.findFieldByNameCreate("MONEDA").setValue(taccount.getCmoneda()); 
            }
            catch (Exception e)
            {
                // Errors are only logged. Header fields set before the failure stay in the detail,
                // and execute goes on to process.
                LOG.error(e.getMessage(), e);
            }
    }

    private void process(Detail pDetail)
    {
        try 
        {
            final Table table = pDetail.findTableByAlias("MOVIMIENTOS");
            Criterion cCcuenta = table.findCriterionByName("CCUENTA");
            // Criterion values are cast straight to String. STRANSACCION is later parsed as an
            // integer, so a non-numeric value throws; the exception is logged below and the table
            // is left unfilled.
            String scuenta = (String) cCcuenta.getValue();
            Criterion cMensaje = table.findCriterionByName("NUMEROMENSAJE");
            String mensaje = (String) cMensaje.getValue();
            Criterion cStransaccion = table.findCriterionByName("STRANSACCION");
            String stransaccion = (String) cStransaccion.getValue();
            
            SQLQuery sql= Helper.getSession().createSQLQuery(SQL_ACCOUNT_TRANSACTION);
            sql.setString("account",scuenta);
            sql.setString("language", pDetail.getLanguage().toUpperCase());
            sql.setString("numeromensaje",mensaje);
            sql.setInteger("cia", pDetail.getCompany());
            sql.setInteger("stransaccion", Integer.parseInt(stransaccion));
            sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp());
            ScrollableResults results = null;
            // The cursor is closed in the finally block after fillTable, also when filling throws.
            results = sql.scroll();
            try
            {
                fillTable(pDetail, results);
            }
            finally
            {
                results.close();
            }
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Llena la tabla TMOVIMIENTOS con el primer registro del resultado.
     *
     * @param pDetail
     * @param results
     * @return el detalle recibido
     */
    private Detail fillTable(Detail pDetail, ScrollableResults results) 
    {
        try
        {
            // The table is looked up by the name TMOVIMIENTOS, unlike the criteria, which come
            // from the alias MOVIMIENTOS. Its old records are cleared first.
            final Table table = pDetail.findTableByName("TMOVIMIENTOS");
            table.clearRecords();
            Record rec = new Record();
            Object[] obj;
            // Only the first row is read; any further matches are ignored.
            if (results.next())
            {
                obj = results.get();
    
                // Record fields are filled by column position in the query's select list.
                rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(BeanManager.convertObject(obj[0], String.class));
                rec.findFieldByNameCreate("STRANSACCION").setValue(BeanManager.convertObject(obj[1], String.class));
                rec.findFieldByNameCreate("NUMERODOCUMENTO").setValue(BeanManager.convertObject(obj[2], String.class));
                rec.findFieldByNameCreate("FREAL").setValue(BeanManager.convertObject(obj[3], String.class));
                rec.findFieldByNameCreate("FCONTABLE").setValue(BeanManager.convertObject(obj[4], String.class));
                rec.findFieldByNameCreate("CUSUARIO").setValue(BeanManager.convertObject(obj[5], String.class));
                rec.findFieldByNameCreate("CTRANSACCION").setValue(BeanManager.convertObject(obj[6], String.class));
                rec.findFieldByNameCreate("TRANSACCION_DESCRIPCION").setValue(BeanManager.convertObject(obj[7], String.class));
                rec.findFieldByNameCreate("DETALLE").setValue(BeanManager.convertObject(obj[8], String.class));
                rec.findFieldByNameCreate("VALORMONEDACUENTA").setValue(BeanManager.convertObject(obj[9], String.class));
                rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue(BeanManager.convertObject(obj[10], String.class));
                rec.findFieldByNameCreate("TOFICINAS+NOMBRE").setValue(BeanManager.convertObject(obj[11], String.class));
            }
            // The record is added even when nothing matched, leaving the table with one empty
            // record.
            table.addRecord(rec);
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), e);
        }
        return pDetail;
    }
    
}
