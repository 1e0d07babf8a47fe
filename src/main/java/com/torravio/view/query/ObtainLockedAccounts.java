/*
 * Finds the locked accounts linked to a solidary account and uses them in one of two ways. For
 * subsystem 04 with transaction 4003 it adds their balances into SBLOQUEADO and SCONTABLE of the
 * SALDOS table. Otherwise it lists one page of them in TBLOQUEOGARANTIA. Both paths run
 * SQL_LOCKED_ACCOUNTS and work on the pDetail field in place; execute returns nothing.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.bijection.In;
import com.torravio.processor.query.QueryCommandNG;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Calcula las cuentas bloqueadas de una cuenta solidaria (SCONTABLE,SBLOQUEADO)
 * 
 */
public class ObtainLockedAccounts extends QueryCommandNG
{
    private static final long serialVersionUID = 1L;
    
    /**
     * CCONCEPTO is used both to look up the description and as the concept written to each listed
     * row; RUBRO, CTRANSACCION and DEBITO are written unchanged to every row.
     */
    private static final String CCONCEPTO = "1049";

    private static final String RUBRO = "3";
    
    /**
     * The same value is compared with the request's subsystem in execute and written as
     * CSUBSISTEMA in each listed row.
     */
    private static final String CSUBSISTEMA = "04";
    
    private static final String CTRANSACCION = "6043";
    
    private static final String DEBITO = "D";

    /**
     * The concept description is taken only from the row whose fhasta equals the expiry timestamp
     * passed in.
     */
    private static final String SQL_DESC_CONCEPTO = "select tc.descripcion from " +
        " com.torravio.hb.persistence.gene.Tconcept tc where" +
        " tc.pk.cconcepto =:concepto and" +
        " tc.pk.fhasta=:v_timestamp ";

    /**
     * Selects accounts under the given solidary account that have product 203, group 02, status
     * 002 and a positive DEPVEF balance, ordered by opening date. Account, balance and solidary
     * rows must all carry the expiry timestamp. Callers read the columns by position: 0 account, 1
     * opening date, 2 entry user, 3 balance. Reordering the select breaks them.
     */
    private static final String SQL_LOCKED_ACCOUNTS = 
        "select tc.pk.ccuenta, tc.fapertura, tc.cusuario_ingreso, tb.saldomonedacuenta from " +
        " com.torravio.hb.persistence.acco.Taccount tc, " +
        "com.torravio.hb.persistence.fin.Tbalance tb, " +
        "com.torravio.hb.persistence.acco.view.Tsolidaryaccount ts where " +
        "tb.pk.ccuenta = tc.pk.ccuenta and " +
        "ts.pk.ccuenta = tc.pk.ccuenta and " +
        "ts.pk.ccuenta = tb.pk.ccuenta and " +
        "ts.pk.fhasta =:v_timestamp and " +
        " ts.pk.ccuenta_solidaria =:account and " +
        "tb.pk.fhasta =:v_timestamp and " +
        "tb.saldomonedacuenta > 0 and" +
        " tc.pk.cpersona_compania =:cia and " +
        "tc.pk.fhasta =:v_timestamp  and" +
        " tc.cproducto = '203' and " +
        "tc.cgrupoproducto = '02' and " +
        "tc.cestatuscuenta = '002' and " +
        "tb.pk.categoria = 'DEPVEF' order by tc.fapertura ";
    
    @In
    private Detail pDetail; 
    
    @Override
    public void execute() throws Exception
    {
        String subsystem = this.pDetail.getSubsystem(); 
        String transaction = this.pDetail.getTransaction();
        String ccuenta = this.getAccount(this.pDetail);
        Integer compania = this.pDetail.getCompany();
        
        // When the subsystem and transaction do not match, accounts are listed only if getAccount
        // found one; a null account leaves the Detail unchanged.
        if(subsystem.compareTo(CSUBSISTEMA) == 0 && transaction.compareTo("4003") == 0)
            this.sumLockedAccounts(this.pDetail, ccuenta, compania);
        else if(ccuenta != null)
            this.addLockedAccounts(this.pDetail,ccuenta, compania);
    }
    
    /**
     * Suma los saldos de las cuentas bloqueadas a los campos SBLOQUEADO y SCONTABLE
     * de la tabla SALDOS del detail
     * @param detail
     * @param cuenta cuenta que se busca
     * @param compania compania que buscara
     */
    public void sumLockedAccounts(Detail detail,String cuenta, Integer compania)
    {
        Table tsaldos = detail.findTableByName("SALDOS");
        Record rsaldos = tsaldos.findRecordByNumber(0);
          
        // Both fields are created here if absent, which is why the writes at the end can use
        // findFieldByName.
        BigDecimal lockedBalance = (BigDecimal) BeanManager.convertObject(rsaldos.findFieldByNameCreate("SBLOQUEADO").getValue(), BigDecimal.class);
        BigDecimal scontable = (BigDecimal) BeanManager.convertObject(rsaldos.findFieldByNameCreate("SCONTABLE").getValue(), BigDecimal.class);
        
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(SQL_LOCKED_ACCOUNTS);
        utilhb.setInteger("cia", compania);
        utilhb.setString("account",cuenta);
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // No page or page size is set, so every matching row is read and summed.
        List<Object[]> lista = utilhb.getList(false);
        
        if(!lista.isEmpty())
        {
            for (Object[] objAccount : lista)
            {
                BigDecimal auxBalance = (BigDecimal) BeanManager.convertObject(objAccount[3], BigDecimal.class);
                
                lockedBalance = auxBalance != null ? lockedBalance.add(auxBalance) : lockedBalance;
                scontable = auxBalance != null ? scontable.add(auxBalance) : scontable;
            }
        }
        
        // The totals are written back even when no locked account was found.
        rsaldos.findFieldByName("SBLOQUEADO").setValue(lockedBalance);
        rsaldos.findFieldByName("SCONTABLE").setValue(scontable);
    }

    /**
     * Obtiene una cuenta del detail, si bien se puede colocar mas condiciones para que tome el valor correspondiente 
     * en el caso de la table TCUENTA solo debe de haber un valor de cuenta
     * @param detail
     * @return retornar una cuenta en caso de no existir una retornara un null
     */
    public String getAccount(Detail detail)
    {
      Table tblAccount = detail.findTableByName("TCUENTA");
      String cuenta = (String)  BeanManager.convertObject(detail.findFieldByNameCreate("VCUENTA").getValue(), String.class);
      
      if(tblAccount != null && cuenta == null)
      {
            Record record = tblAccount.findRecordByNumber(0);
            if(record != null)
                cuenta = (String) record.findFieldByName("CCUENTA").getValue();
      }
      return cuenta;
    }
    
    /**
     * Obtiene la descripcion vigente de un concepto.
     * @param concepto
     * @return descripcion del concepto
     */
    public String getConcepto(String concepto)
    {
          UtilHB utilhb = new UtilHB();
          utilhb.setSentence(SQL_DESC_CONCEPTO);
          utilhb.setString("concepto",concepto);
          utilhb.setTimestamp("v_timestamp",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
          // The query returns the description column, so getObject yields that single value cast
          // to String.
          return (String) utilhb.getObject();
    }
    
    /**
     * Llena la tabla TBLOQUEOGARANTIA con las cuentas bloqueadas asociadas a la cuenta solidaria.
     * @param detail
     * @param ccuenta
     * @param pCompany
     */
    public void addLockedAccounts(Detail detail, String ccuenta, Integer pCompany) 
    {
        Integer size = 0;
        UtilHB utilhb = new UtilHB();
        Table trubros = detail.findTableByName("TBLOQUEOGARANTIA");
        String[] requestedFields = new String[trubros.findRecordByNumber(0).getFields().size()];
        for (int i = 0; i < trubros.findRecordByNumber(0).getFields().size(); i++){ 
              requestedFields[i] = ((Field) trubros.findRecordByNumber(0).getFields().get(i)).getName();
        }
        // The table is emptied before the query, so it ends up empty when no locked account
        // matches.
        trubros.clearRecords();
        Integer maxRecords = trubros.getRequestedRecords();
        utilhb.setReadonly(true);
        utilhb.setPage(trubros.getPageNumber());
        // Reads as many rows as the table requests; with 10 requested, at most 10 accounts are
        // listed.
        utilhb.setRecordperpage(maxRecords);
        utilhb.setSentence(SQL_LOCKED_ACCOUNTS);
        utilhb.setInteger("cia", pCompany);
        utilhb.setString("account",ccuenta);
        utilhb.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Object[]> lista = utilhb.getList(false);
        
        if(!lista.isEmpty())
        {
            // The description is looked up once per call, only when there is at least one row, and
            // shared by all rows.
            String descripcion = getConcepto(CCONCEPTO);
            
            for (Object[] objAccount : lista)
            {
                // Record numbers start at 0 and follow the query's opening-date order.
                Record recordLocked = new Record(size);
                String cuenta = (String)BeanManager.convertObject(objAccount[0], String.class);
                Date fapertura = (Date) BeanManager.convertObject(objAccount[1], Date.class);
                String usuario = (String) BeanManager.convertObject(objAccount[2], String.class);
                BigDecimal saldo = (BigDecimal) BeanManager.convertObject(objAccount[3], BigDecimal.class);
                
                recordLocked.addField(new Field("FDESDE",fapertura));
                recordLocked.addField(new Field("CUSUARIO",usuario));
                recordLocked.addField(new Field("CCONCEPTO",CCONCEPTO));
                recordLocked.addField(new Field("DESCRIPCION",descripcion));
                recordLocked.addField(new Field("MONTOPENDIENTE",saldo));
                recordLocked.addField(new Field("RUBRO",RUBRO));
                recordLocked.addField(new Field("CSUBSISTEMA",CSUBSISTEMA));
                recordLocked.addField(new Field("CTRANSACCION",CTRANSACCION));
                recordLocked.addField(new Field("DEBITOCREDITO",DEBITO));
                recordLocked.addField(new Field("CCUENTA",cuenta));
                trubros.addRecord(recordLocked);
                size ++;
            }
            
            // The flag is "1" when no count was requested or the page came back full: with 10
            // requested, 10 rows give "1" and 7 give "0". With no rows, the flag is left as it
            // was.
            if((trubros.getRequestedRecords() == null) || (trubros.getRequestedRecords() != null && trubros.getRequestedRecords()<=size))
                trubros.setHasMorePages("1");
            else
                trubros.setHasMorePages("0");
            
        }
    }
}
