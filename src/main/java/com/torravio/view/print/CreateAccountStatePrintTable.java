/*
 * Fills the work table GTESTADOCUENTA for an account-statement report, with one row per account
 * that had transactions in a requested month. preReport clears the table and derives three dates
 * from the Anio and Mes fields: the month's first day, its last day and the previous month's last
 * day. It publishes the range as R_FDESDE and R_FHASTA, then scrolls the accounts from
 * getAccounts. For each account, processAccount sets the shared fields tieneMovimientos,
 * saldocontable and saldodisponible, and the loop reads them right after to decide whether to
 * insert.
 */
package com.torravio.view.print;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Procesa la generacion de las tablas de datos de las cuentas clientes que seran procesadas en el Estado de Cuenta.
 * Los datos son procesados con la ayuda de los metodos SQL.
 */
public class CreateAccountStatePrintTable extends ReportCommand {

   
    /**
     * Kept as a field so the finally block can close it however the loop ends.
     */
    private ScrollableResults rsCuentas;
    /**
     * These balances and tieneMovimientos are set by processAccount for the current account and
     * read by the loop straight after; the balances are written only when tieneMovimientos is
     * true, since otherwise they still hold an earlier account's values.
     */
    private BigDecimal saldocontable;
    private BigDecimal saldodisponible;
    private Boolean tieneMovimientos;
	
    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        
        // All rows are removed first, so each run rebuilds the table for one month only.
        String sql = "DELETE FROM GTESTADOCUENTA";
        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        qry.executeUpdate();		// Borra los datos de la tabla GTESTADOCUENTA

	// The positional parameters are account number, opening accounting balance and closing
	// available balance; this one query object is reused for every insert.
	sql =   "INSERT INTO GTESTADOCUENTA VALUES(?,?,?)";
        qry = Helper.getSession().createSQLQuery(sql);
        String s_anio  = null;
        String s_mes   = null;
        Field f_anio   = null;
        Field f_mes    = null;
	
        f_anio = pDetail.findFieldByName("Anio");
	if (f_anio == null)
  	  throw new TorravioException("DVI099","DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",new Object[]{"Anio"} );
        // Anio and Mes must hold String values, as the casts require; trimmed, they form a
        // year-month-01 string.
        s_anio = (String)f_anio.getValue();

        f_mes = pDetail.findFieldByName("Mes");
	if (f_mes == null)
  	  throw new TorravioException("DVI099","DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",new Object[]{"Mes"} );
        s_mes = (String)f_mes.getValue();

 // Leer las fechas desde y hasta
        String sfechadesde = s_anio.trim()+"-"+s_mes.trim()+"-01";
        // For Mes "03", the range runs from day 01 to the last day of March, and the opening
        // balance date becomes the last day of February, one day before the first.
        Dates fechadesde = new Dates(sfechadesde);
        Dates fechahasta = new Dates(sfechadesde);  
        Dates fechasaldoinicial = new Dates(sfechadesde);
        fechahasta.setLastDateOfMonth();     // Hace la fecha HASTA igual al ultimo dia del mes
        // La fecha del saldo inicial es el ultimo dia del mes anterior, eso se logra con addField año,mes,dia
        fechasaldoinicial.addField(Calendar.DAY_OF_YEAR,-1);
        
        Date fdesde   = fechadesde.getDate();
        Date fhasta   = fechahasta.getDate();
        Date fsaldo   = fechasaldoinicial.getDate();
       //Graba las fechas para que puedan ser utilizadas por el REPORT
        Field fecha=null;
        
	// Each date field is updated in place if the caller already sent it and added otherwise;
	// R_FDESDE holds the raw year-month-01 string.
	fecha = pDetail.findFieldByName("R_FDESDE");
	if (fecha==null){
            fecha = new Field("R_FDESDE");
            fecha.setValue(sfechadesde);
            pDetail.addField(fecha);
        }else{
            fecha.setValue(sfechadesde);}

        fecha = pDetail.findFieldByName("R_FHASTA");
        if (fecha==null){
            fecha = new Field("R_FHASTA");
            fecha.setValue(fechahasta.toString());
            pDetail.addField(fecha);
        }else{
            fecha.setValue(fechahasta.toString());}

        // Procesa las cuentas segun las fechas
        rsCuentas=getAccounts(pDetail.getCompany());
        Object[] obj;
        Integer numrec=0;
	try {
	while (rsCuentas.next()){
        	obj=rsCuentas.get();
        	processAccount(pDetail.getCompany(), (String)obj[0], fdesde, fhasta, fsaldo);
                // Only accounts with at least one transaction in the month get a row.
                if (tieneMovimientos){
                    numrec++;
                    qry.setString(0, (String)obj[0]);
                    qry.setBigDecimal(1, saldocontable);
                    qry.setBigDecimal(2, saldodisponible);
                    qry.executeUpdate();    
                    // Every 20 inserts the session is flushed and cleared, which bounds its size
                    // over a long scroll and also detaches the accounts loaded by processAccount.
                    if (numrec%20==0){
                       Helper.getSession().flush();
                       Helper.getSession().clear();
                    }
                }
            }
	} finally {
        if (rsCuentas!=null)
            rsCuentas.close();
	}
        return pDetail;
    }

    private void processAccount(Integer cia, String account, Date datefrom,Date dateto, Date datetoinit) throws Exception {
	// Loads the current version of the account, keyed by number, default expiry timestamp and
	// company; a missing account counts as having no movements.
	TaccountKey aKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), cia);
	Taccount taccount =  (Taccount) Helper.getSession().get(Taccount.class, aKey);
	if (taccount==null){
            tieneMovimientos=false;
            return;
	}else{
            // Balances are computed only when the month has transactions; otherwise the balance
            // fields are left as they were.
            tieneMovimientos= countViewTransactionDate(cia, account, datefrom,dateto);
            if (tieneMovimientos){
                BalanceData balanceData = new BalanceData();
                // A fresh BalanceData is registered through TransactionBalance before both
                // AccountBalances are built, and is cleaned once they are read.
                TransactionBalance.setBalanceData(balanceData);
                // The opening value is the accounting balance on the day before the month starts;
                // the closing value is the available balance on the month's last day.
                AccountBalances intiBalances = new AccountBalances(taccount, datetoinit);
                if (intiBalances == null)
                    saldocontable = Constant.BD_ZERO;
                else
                    saldocontable = intiBalances.getAccountant();
                // Saldo final
                AccountBalances finalBalances = new AccountBalances(taccount, dateto);
                if (finalBalances == null)
                    saldodisponible = Constant.BD_ZERO;
                else
                    saldodisponible = finalBalances.getAvailable();
                balanceData.clean();
            }
        }
    }

    private ScrollableResults getAccounts(Integer pCompany) throws Exception {



        // Picks current accounts of subsystem '04' for the company, whose account view status is
        // '1' or whose product, per the product view at the current timestamp, has status '1'.
        final String HQL_ACCOUNTS =
                " select acco.pk.ccuenta " +
                " from com.torravio.hb.persistence.acco.Taccount acco " +
                " where acco.pk.fhasta = :v_timestamp " +
                " and acco.pk.cpersona_compania = :company " +
                " and acco.csubsistema = '04' " +
                " and  ( acco.pk.ccuenta in " +
                " (select vacc.pk.ccuenta from com.torravio.hb.persistence.acco.view.Tviewaccount vacc  where vacc.estadocuenta = '1') " +

                " or  acco.pk.ccuenta in " +
                " (select a.pk.ccuenta from com.torravio.hb.persistence.acco.Taccount a, com.torravio.hb.persistence.prod.view.Tviewproduct b " +
                " where b.pk.cpersona_compania = a.pk.cpersona_compania " +
                " and b.pk.csubsistema = a.csubsistema " +
                " and b.pk.cgrupoproducto = a.cgrupoproducto " +
                " and b.pk.cproducto = a.cproducto " +
                " and b.pk.fhasta = :v_timestamp " +
                " and b.estadocuenta = '1') " +
                " ) ";



        UtilHB utilHB = new UtilHB();
        ScrollableResults rs = null;
        utilHB.setSentence(HQL_ACCOUNTS);
        utilHB.setInteger("company", pCompany);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        // Read-only and forward-only, so the caller's loop visits each row once, in order.
        rs = utilHB.getScroll(ScrollMode.FORWARD_ONLY);
        return rs;
    }

    private Boolean countViewTransactionDate(
            Integer pCiaPerson, String pAccount, Date pDateFrom, Date pDateTo)
            throws Exception {

        // The date test uses between, which includes both ends of the range.
        final String HQL_VIEW_TRANSACTION =
                     " select count(t.pk.ccuenta) " +
                     " from com.torravio.hb.persistence.acco.view.Vviewtransactiondate t " +
                     " where t.pk.cpersona_compania = :ciaperson " +
                     " and t.pk.ccuenta = :account " +
                     " and t.fcontable between :datefrom and :dateto ";
          
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VIEW_TRANSACTION);
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setString("account", pAccount);
        utilHB.setDate("datefrom", pDateFrom);
        utilHB.setDate("dateto", pDateTo);
        utilHB.getObject();
        Long obj = (Long)utilHB.getObject();
        // A null or zero count means no movements.
        if (obj != null && obj.compareTo(new Long(0)) != 0)
            return true;
        else
            return false;
    }

 }
