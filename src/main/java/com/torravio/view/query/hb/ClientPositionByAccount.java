/*
 * Answers an account-statement query. It reads the account number from the request detail and
 * copies the account's interbank code, name and currency into the detail, then adds the accounting
 * and available balances and a table of the latest movements. The account number is kept in an
 * instance field set by getClientInfo and read later by the SQL binding and the balance lookup, so
 * that method has to run first. Movements come back newest first, capped at 100, and each row gets
 * a running balance worked backwards from the available balance before one page of them is copied
 * into the VTRANSACCIONESSALDO table.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

/**
 * Servicio a partir de una cuenta muestra sus datos y movimientos Extractos
 * SQL_ACCOUNTS
 */
public class ClientPositionByAccount extends QueryCommand {

	private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private static final Logger LOG = TorravioLogger.getLogger();

    /**
     * Account number taken from the request's CCUENTA field; set by getClientInfo and reused by
     * getResultsList and processByAccount within the same execute call.
     */
    private String account;

    /**
     * Rows are numbered by real date, newest first, and only the first 100 are kept, so older
     * movements never reach the statement. It keeps only non-reversed, positive-value balance
     * movements of subsystem '04' outside category INTERS that are not hidden from the statement,
     * with descriptions in the request language and definitions valid at the default expiry date.
     * The debit column holds the amount only when DEBITOCREDITO is D and the credit column only
     * when it is C; otherwise each is null.
     */
    private static final String SQL_ACCOUNTS = " SELECT * FROM " + 
        "(SELECT TT.NUMEROMENSAJE, TT.STRANSACCION, TT.NUMERODOCUMENTO, to_char(TT.FREAL,'yyyy-mm-dd') AS FECHA, " + 
        "to_char(TT.FREAL,'hh24:mi:ss') AS HORA,  TT.FCONTABLE, TT.CUSUARIO, " + 
        "TT.CSUBSISTEMA_TRANSACCION || '-' || TT.CTRANSACCION AS TRANSACCION,  " + 
        "TT.CCANAL||'-'||case when TT.REVERSO = '1' then 'REVERSO ' else '' end||COALESCE(TD.DESCRIPCION,TS.DESCRIPCION) DESCRIPCION, " + 
        "TT.DETALLE, " + 
        "CASE WHEN TT.DEBITOCREDITO = 'D' THEN TT.VALORMONEDACUENTA ELSE null END VALORDEBITOCUENTA, " + 
        "CASE WHEN TT.DEBITOCREDITO = 'C' THEN TT.VALORMONEDACUENTA ELSE null END VALORCREDITOCUENTA, " + 
        " row_number() over (order by TT.FREAL DESC) r " + 
        " from  TMOVIMIENTOS TT, TSUBSISTEMATRANSACCIONES TS, TTRANSACCIONRUBROS TD, TTRANSACCIONRUBROSDEFINICION TC " + 
        " where TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA and TT.CTRANSACCION = TS.CTRANSACCION and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION " + 
        "and TS.CIDIOMA = :language and TS.FHASTA = :expiredate "+
        "and TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA and TT.CTRANSACCION = TC.CTRANSACCION and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION and TT.RUBRO = TC.RUBRO " + 
        "and ( TC.OCULTAESTADODECUENTA = '0' or TC.OCULTAESTADODECUENTA is null) " + 
        "and TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA and TT.CTRANSACCION = TD.CTRANSACCION and TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION and TT.RUBRO = TD.RUBRO " + 
        "and TD.FHASTA = :expiredate and TT.CTIPOSALDOCATEGORIA = 'SAL' and TT.CSUBSISTEMA = '04' " + 
        "and TT.CATEGORIA not in ('INTERS') and TT.VALORMONEDACUENTA > 0 and TT.CCUENTA = :account  and TT.REVERSO = 0 " + 
        " order by TT.FREAL DESC " + 
        " )"+
        " where r <= 100 ";

    @SuppressWarnings("unchecked")
    @Override
    public Detail execute(Detail pDetail) throws Exception {
            // The steps run in this order because both the query and the balance lookup read the
            // account that getClientInfo stores.
            ThreadLocalManager.fillThreadLocal();
            getClientInfo(pDetail);
            processByAccount(pDetail, getResultsList(pDetail));
        return pDetail;
    }

    private void getClientInfo(Detail pDetail) {
        
            final Field faccount;
            // The account number comes from the detail field CCUENTA, converted to a string.
            faccount = pDetail.findFieldByName("CCUENTA");
            this.account = (String) BeanManager.convertObject(faccount.getValue(),
                    String.class);

            final Integer cia = pDetail.getCompany();
            // Key of the current account row: account number, default expiry timestamp and
            // company.
            final TaccountKey aKey = new TaccountKey(this.account,
                    ApplicationDates.getDefaultExpiryTimestamp(), cia); 

            final Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
            // Header fields of the statement: account number, interbancary code, account name and
            // currency code.
            pDetail.findFieldByNameCreate("CUENTA").setValue(this.account);
            pDetail.findFieldByNameCreate("CCI").setValue(taccount.getCuentainterbancaria());
            pDetail.findFieldByNameCreate("NOMBRE").setValue(
                    taccount.getNombrecuenta());     
    
            pDetail.findFieldByNameCreate("MONEDA").setValue(
                    taccount.getCmoneda());   
        
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> getResultsList(Detail pDetail) {
        // Binds the upper-cased request language, the account stored earlier and the default
        // expiry timestamp, which is shared by the description and definition joins.
        final SQLQuery sql = Helper.createSQLQuery(SQL_ACCOUNTS);
        sql.setString("language", pDetail.getLanguage().toUpperCase());
        sql.setString("account",this.account);
        sql.setTimestamp("expiredate", ApplicationDates.getDefaultExpiryTimestamp()); 
        final List<Object[]> results = sql.list();
        return results;
    }

    private void processByAccount(Detail pDetail, List<Object[]> results)
        throws Exception {
        final Integer company = pDetail.getCompany();
        final TransactionData transactionData = new TransactionData();
        // Balances are taken as of the default expiry date. SALDO is the accounting balance and
        // SALDO_DISP the available one, and the available balance seeds the running balance in
        // fillTable.
        final Taccount taccount = transactionData.getAccount(company,
                this.account);
        final AccountBalances accountBalances =
            new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
        pDetail.findFieldByNameCreate("SALDO").setValue(accountBalances.getAccountant());
        pDetail.findFieldByNameCreate("SALDO_DISP").setValue(accountBalances.getAvailable()); 
        pDetail= fillTable(pDetail, results, accountBalances);
    }

    /**
     * Llena la tabla de movimientos calculando el saldo de cada registro a
     * partir del saldo disponible.
     *
     * @param pDetail
     * @param results
     * @param accountBalances
     * @return el detalle recibido
     * @throws Exception
     */
    private Detail fillTable(Detail pDetail, List<Object[]> results,
            AccountBalances accountBalances) throws Exception {
        // Counts every movement returned by the query, up to 100, not only those on the requested
        // page.
        int count=0;
        // Running balance, stepped back one movement at a time from the available balance.
        BigDecimal saldoinicial=accountBalances.getAvailable();
        Object vdebito, vcredito;
        Table table = pDetail.findTableByName("VTRANSACCIONESSALDO");
        // When the request brings no such table, one is created for page 1 with 10 records per
        // page. An existing table keeps the paging it was sent with.
        if (table == null)
        {
            table = new Table("VTRANSACCIONESSALDO", "VTRANSACCIONESSALDO");
            table.setRequestedRecords(10);
            table.setPageNumber(1);
            pDetail.addTable(table);
        }
        // Drops records from any earlier fill so that only this result is shown.
        table.clearRecords();
        
        Record rec;
        Object[] obj;
        List<Record> movements = new ArrayList<Record>();
        
        for (Iterator<Object[]> it = results.iterator(); it.hasNext();){
            obj = it.next(); 
            rec = new Record();
            
            rec.findFieldByNameCreate("NUMEROMENSAJE").setValue(BeanManager.convertObject(obj[0],String.class));         
            rec.findFieldByNameCreate("STRANSACCION").setValue(BeanManager.convertObject(obj[1],String.class));         
            rec.findFieldByNameCreate("NUMERODOCUMENTO").setValue(BeanManager.convertObject(obj[2],String.class));        
            rec.findFieldByNameCreate("FECHA").setValue(BeanManager.convertObject(obj[3],String.class));        
            rec.findFieldByNameCreate("HORA").setValue(BeanManager.convertObject(obj[4],String.class));        
            rec.findFieldByNameCreate("FCONTABLE").setValue(BeanManager.convertObject(obj[5],String.class));        
            rec.findFieldByNameCreate("CUSUARIO").setValue(BeanManager.convertObject(obj[6],String.class));        
            rec.findFieldByNameCreate("TRANSACCION").setValue(BeanManager.convertObject(obj[7],String.class));        
            rec.findFieldByNameCreate("DESCRIPCION").setValue(BeanManager.convertObject(obj[8],String.class));        
            rec.findFieldByNameCreate("DETALLE").setValue(BeanManager.convertObject(obj[9],String.class));
            rec.findFieldByNameCreate("VALORDEBITOCUENTA").setValue(BeanManager.convertObject(obj[10],String.class));
            rec.findFieldByNameCreate("VALORCREDITOCUENTA").setValue(BeanManager.convertObject(obj[11],String.class));
            // The two amounts are read back after conversion to decide whether the row is a debit
            // or a credit.
            vdebito=rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
            vcredito=rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
            
            // Each row shows the balance after its movement, and the running balance is then moved
            // back to before it. With 500.00 available, a first credit of 100.00 shows 500.00 and
            // leaves 400.00; a following debit of 50.00 shows 400.00 and leaves 450.00.
            rec.findFieldByNameCreate("SALDO").setValue(saldoinicial);    
            // A missing debit marks a credit row: its amount is subtracted and the debit column
            // shows 0.00. Otherwise the debit is added back and the credit column shows 0.00.
            if (vdebito==null){
                saldoinicial=saldoinicial.subtract((BigDecimal) BeanManager.convertObject(vcredito.toString(),BigDecimal.class));
                rec.findFieldByNameCreate("VALORDEBITOCUENTA").setValue("0.00"); 
            }
            else
            {
                saldoinicial=saldoinicial.add((BigDecimal) BeanManager.convertObject(vdebito.toString(),BigDecimal.class));
                rec.findFieldByNameCreate("VALORCREDITOCUENTA").setValue("0.00"); 
            } 
                    
            movements.add(rec);   
            count++;
            
        }
        // completeTable sets this flag again from the page bounds whenever there are movements.
        if (count>table.getRequestedRecords())
            table.setHasMorePages("1");
        completeTable(table,movements);
        return pDetail;
    }

    private void completeTable(Table table,List<Record> movements) {
        if (!movements.isEmpty())
        {
        // Page bounds as list positions: page 2 with 10 per page gives desde 10 and hasta 20,
        // covering movement indexes 10 to 19.
        int desde = (table.getPageNumber() - 1) * table.getRequestedRecords();
        int hasta = table.getPageNumber() * table.getRequestedRecords();
        // More pages exist only when the list runs past hasta. With 25 movements and 10 per page,
        // page 2 (hasta 20) gives "1" and page 3 (hasta 30) gives "0".
        if (hasta >= movements.size())
        {
            table.setHasMorePages("0");
        }
        else
        {
            table.setHasMorePages("1");
        }

        // Walks from the end of the list, so a page's records are added in reverse query order,
        // the oldest of the page first. For page 2 it adds indexes 19 down to 10 and stops once i
        // falls below desde.
        for (int i = movements.size(); i > 0; i--)
        {
            if (i > desde && i <= hasta)
            {
                table.addRecord(movements.get(i - 1));
            }
            if (i < desde)
            {
                break;
            }
        }
        }
    }
}
