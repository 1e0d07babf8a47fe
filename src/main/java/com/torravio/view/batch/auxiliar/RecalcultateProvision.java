/*
 * Rebuilds the queue in tcuentasbatchprocesar for the interest-recalculation process code on the
 * request's accounting date. execute first deletes queued rows for that code and date unless the
 * account has a successful ('0') close for the request's transaction. It then scrolls the view
 * products whose rate parameters start on or after the accounting date and inserts each product's
 * current accounts. The rSet field carries the product cursor from getProducts to
 * insertProcessAccounts, which closes it. executeAction does no work and returns null.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class RecalcultateProvision implements TemporalBatchCommand {
    
    /**
     * Product cursor opened by getProducts and read and closed by insertProcessAccounts; because
     * it is a field, two overlapping calls on one instance would share it.
     */
    private ScrollableResults rSet;
    
	 /*
     * Inserta las cuentas a procesar
     */
    private static final String SQL_INSERT = 
        " insert into tcuentasbatchprocesar (ccuenta,cpersona_compania,fproceso,ccodigoprocesar," +
        "csubsistema, csubsistema_transaccion,ctransaccion,versiontransaccion ) " +
        " select unique c.ccuenta,c.cpersona_compania,rtrim(cast(:processdate as date)),rtrim(cast(:processcode as char(30))),cast(:subsystem as char(2)), " + 
        "cast(:transactionSubsystem as char(2)),cast(:transactionCode as char(4)),cast(:transactionVersion as char(2)) " +
        " from  tcuenta c " +
        " where c.fhasta = :expiredate and c.csubsistema = :subsystem  " + 
        " and c.cgrupoproducto = :productgroup  " +
        " and c.cproducto = :product " +
        " and c.cestatuscuenta not in ('004','005') and " +
        " not exists " +
        " (select 1 from tcuentafechacontable fc " + 
        " where fc.ccuenta = c.ccuenta " + 
        " and fc.fultimocierre = :processdate " +
        " and fc.cresultado = '0' ) ";
    /*
     * Productos de vista con parametros de tasas vigentes
     */
    private static final String SQL_PRODUCT = 
        " select unique cgrupoproducto,cproducto " +  
        " from tproductotasas where csubsistema = '04' " +
        " and fhasta = :dateto and fdesde >= :datefrom ";
    


    /**
     * Delete must come before insert. Rows kept by the delete belong to accounts closed with
     * result '0' on the process date, and the insert's not-exists clause skips every account with
     * such a close, so no kept account is queued twice.
     */
    public void execute(BatchRequest pBatchRequest) throws Exception {
        deleteProcessAccounts(pBatchRequest);
        insertProcessAccounts(pBatchRequest);
    }
    
    /**
     * Inserta las cuentas 
     * @param pBatchRequest
     * @throws Exception
     */
    private void insertProcessAccounts(BatchRequest pBatchRequest) throws Exception{
        // The finally closes the product cursor even when an insert for some product throws part
        // way through the loop.
        try{
            getProducts(pBatchRequest);
            // With no cursor nothing is inserted, but the delete in execute has already run.
            if(rSet==null){
                return;
            }
            while(rSet.next()){
                // Row columns follow SQL_PRODUCT: index 0 is cgrupoproducto and index 1 is
                // cproducto, both read as strings.
                Object[] obj = (Object[])rSet.get();
                String productGroup = (String)obj[0];
                String product = (String)obj[1];
                insertByProduct(pBatchRequest,productGroup,product);
            }
        }finally{
            if (rSet!=null){
                rSet.close();
            }
        }
        
    }
    
    /**
     * Inserta segun los parametros del producto(Grupo producto y producto )
     * @param pBatchRequest
     * @param pProductGroup Grupo producto
     * @param pProduct Producto
     * @throws Exception
     */
    private void insertByProduct(BatchRequest pBatchRequest,String pProductGroup,String pProduct) throws Exception{
        // SQL_INSERT runs once per product, so three product rows mean three insert statements.
        // Each one selects the current (default expiry) view accounts of that product whose status
        // is neither 004 nor 005.
        SQLQuery qry = Helper.createSQLQuery(SQL_INSERT);
        // The accounting date is both the stored fproceso and the fultimocierre checked by
        // not-exists, so accounts already closed successfully on that date are left out.
        qry.setDate("processdate",pBatchRequest.getAccountingdate());
        qry.setDate("expiredate",ApplicationDates.DEFAULT_EXPIRY_DATE);
        qry.setString("processcode", ProcessTypes.RECALCULATE_INTEREST.getProcess());
        qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
        qry.setString("productgroup", pProductGroup);
        qry.setString("product", pProduct);
        // Transaction subsystem, code and version are only stored in the queued rows; they play no
        // part in choosing accounts.
        qry.setString("transactionSubsystem",pBatchRequest.getTransactionSubsystem());
        qry.setString("transactionCode",pBatchRequest.getTransactionCode());
        qry.setString("transactionVersion",pBatchRequest.getTransactionversion());
        qry.executeUpdate();
    }
    
    /**
     * Example: an account closed with result '0' under a different transaction code does not match
     * the subquery, so its row is deleted here. SQL_INSERT's check ignores the transaction, so
     * that account is not inserted again.
     */
    private void deleteProcessAccounts(BatchRequest pBatchRequest) throws Exception {
    	SQLQuery qry = Helper.createSQLQuery(
            " delete from tcuentasbatchprocesar " + 
            "  where ccuenta not in( " + 
            "        select fc.ccuenta from tcuentafechacontable fc " + 
            "        where fc.fultimocierre = :processdate " + 
            "        and fc.cresultado = '0' " + 
            "        and fc.csubsistema_transaccion = :subsystem " +
            "        and fc.ctransaccion = :transaction " +
            "        and fc.versiontransaccion = :version " +
            "  ) " + 
            "  and ccodigoprocesar = :processcode " +
            "  and fproceso = :processdate "
        );
    	qry.setDate("processdate", pBatchRequest.getAccountingdate());
    	qry.setString("processcode", ProcessTypes.RECALCULATE_INTEREST.getProcess());
    	qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
    	qry.setString("transaction", pBatchRequest.getTransactionCode());
    	qry.setString("version", pBatchRequest.getTransactionversion());
    	qry.executeUpdate();
    }
    
    
    /**
     * Recupera los productos de los parametros de tasas
     * @param pBatchRequest
     * @throws Exception
     */
    private void getProducts(BatchRequest pBatchRequest) throws Exception{
        // Only products of subsystem '04' with open-ended rates (fhasta at the default expiry
        // date) are selected; a rate whose fdesde is before the accounting date leaves its product
        // out.
        SQLQuery query = Helper.createSQLQuery(SQL_PRODUCT);
        query.setDate("dateto",FormatDates.getDefaultExpiryDate());
        query.setDate("datefrom", pBatchRequest.getAccountingdate());
        rSet = query.scroll();
    }
    
    /**
     * Not used for work in this command; always returns null.
     */
    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }

}
