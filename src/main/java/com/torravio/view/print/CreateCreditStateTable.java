/*
 * Builds the virtual credit-view statement table for one month. preReport turns the Anio and Mes
 * fields into the month's first day, its last day and the day before it, records the range on the
 * detail, and then calls processAccounts. processAccounts empties GTESTADOCUENTACREDITOVISTA and
 * scrolls the company's current credit-view accounts from getAccounts. For each account it calls
 * processAccount, which fills the instance fields with that account's figures, and inserts a row
 * only when tieneMovimientos comes back true. The fields are the hand-off between those two
 * methods, so they hold only the last account and must be bound right after processAccount
 * returns.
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
import com.torravio.hb.persistence.acco.view.Tbalanceviewcredit;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * 
 * Recibe como parametro mes y año, y carga una tabla de estados de cuenta virtuales
 * de cuentas de crédito vista
 * 
 */
public class CreateCreditStateTable extends ReportCommand
{
    /**
     * The fields from here to fechacobro feed insert parameters 1 to 11 in declaration order;
     * parameter 0 is the account number itself.
     */
    private String   cuentapreferencial;

    private BigDecimal lineacredito;

    private BigDecimal disponibleanterior;

    private BigDecimal pagos;

    private BigDecimal porefectivizar;

    private BigDecimal disponibleactual;

    private BigDecimal pagominimo;

    private BigDecimal capital;

    private BigDecimal interes;

    private BigDecimal impuestos;

    private Date fechacobro;

    /**
     * Set on every return path of processAccount: false when there is no current Taccount or no
     * transaction in the window. This is what makes the check in processAccounts valid for each
     * account.
     */
    private Boolean tieneMovimientos;

    public Detail postReport(Detail pDetail) throws Exception
    {

        return pDetail;
    }

    public Detail preReport(Detail pDetail) throws Exception
    {
        String s_anio = null;

        String s_mes = null;

        Field f_anio = null;

        Field f_mes = null;

        // Both fields are required. A missing one raises DVI099 with its name before any date is
        // built or the table is touched.
        f_anio = pDetail.findFieldByName("Anio");
        if (f_anio == null)
        {
            throw new TorravioException("DVI099",
                    "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                    new Object[] { "Anio" });
        }
        s_anio = (String) f_anio.getValue();

        f_mes = pDetail.findFieldByName("Mes");
        if (f_mes == null)
        {
            throw new TorravioException("DVI099",
                    "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                    new Object[] { "Mes" });
        }
        s_mes = (String) f_mes.getValue();

        // For Mes "03" this is the 1st of March. fechahasta becomes the 31st and fechasaldoinicial
        // the last day of February, so the opening figure is taken at the close of the previous
        // month.
        String sfechadesde = s_anio.trim() + "-" + s_mes.trim() + "-01";

        Dates fechadesde = new Dates(sfechadesde);

        Dates fechahasta = new Dates(sfechadesde);

        Dates fechasaldoinicial = new Dates(sfechadesde);

        fechahasta.setLastDateOfMonth();

        fechasaldoinicial.addField(Calendar.DAY_OF_YEAR, -1);

        Date fdesde = fechadesde.getDate();
        Date fhasta = fechahasta.getDate();
        Date fsaldo = fechasaldoinicial.getDate();

        // R_FDESDE and R_FHASTA are overwritten when present and created otherwise, so the report
        // always sees the range just computed.
        Field fecha = null;
        fecha = pDetail.findFieldByName("R_FDESDE");
        if (fecha == null)
        {
            fecha = new Field("R_FDESDE");
            fecha.setValue(sfechadesde);
            pDetail.addField(fecha);
        }
        else
            fecha.setValue(sfechadesde);

        fecha = pDetail.findFieldByName("R_FHASTA");
        if (fecha == null)
        {
            fecha = new Field("R_FHASTA");
            fecha.setValue(fechahasta.toString());
            pDetail.addField(fecha);
        }
        else
            fecha.setValue(fechahasta.toString());

        processAccounts(pDetail.getCompany(), fdesde, fhasta, fsaldo);
        return pDetail;
    }

    private void processAccounts(Integer pCompany, Date fdesde, Date fhasta, Date fsaldo)
            throws HibernateException, Exception
    {
        String sql;
        SQLQuery qry;

        // The delete has no WHERE clause, so earlier rows of every company are removed before this
        // run's rows go in.
        sql = "DELETE FROM GTESTADOCUENTACREDITOVISTA";

        qry = Helper.getSession().createSQLQuery(sql);
        qry.executeUpdate();

        // There is no column list, so the twelve parameters must follow the table's column order.
        // The statement is prepared once and re-bound for each account.
        sql = "INSERT INTO GTESTADOCUENTACREDITOVISTA VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

        qry = Helper.getSession().createSQLQuery(sql);

        ScrollableResults rsCuentas = getAccounts(pCompany);
        try {
        while (rsCuentas.next())
        {
            Object[] obj = rsCuentas.get();
            processAccount(pCompany, (String) obj[0], fdesde, fhasta, fsaldo);
            if(tieneMovimientos) {
	            qry.setString(0, (String) obj[0]);
	            qry.setString(1, cuentapreferencial);
	            qry.setBigDecimal(2, lineacredito);
	            qry.setBigDecimal(3, disponibleanterior);
	            qry.setBigDecimal(4, pagos);
	            qry.setBigDecimal(5, porefectivizar);
	            qry.setBigDecimal(6, disponibleactual);
	            qry.setBigDecimal(7, pagominimo);
	            qry.setBigDecimal(8, capital);
	            qry.setBigDecimal(9, interes);
	            qry.setBigDecimal(10, impuestos);
	            qry.setDate(11, fechacobro);
	            
	            qry.executeUpdate();
            }
        }
        } finally {
            // Closing in finally frees the cursor even if one account throws; that exception still
            // stops the remaining accounts.
            rsCuentas.close();
        }
    }
    private void processAccount(Integer cia, String account, Date datefrom, Date dateto,Date datetoinit)
            throws Exception
    {
        // The default expiry timestamp selects the account's current version; if there is none,
        // the account gets no row.
        TaccountKey aKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        
        if(taccount == null){
        	tieneMovimientos = false;
            return;
        }
        
        // Balances are only worked out for accounts with transactions in the window, which saves
        // both AccountBalances builds for idle accounts.
        tieneMovimientos = countViewTransactionDate(cia,account,datefrom,dateto);
        if(!tieneMovimientos)
        	return;

        // A new BalanceData is registered with TransactionBalance before the two AccountBalances
        // are built and is cleaned after them, so each account gets its own instance.
        BalanceData balanceData = new BalanceData();
        TransactionBalance.setBalanceData(balanceData);

        // The previous available amount is the contracted authorized overdraft at fsaldo.
        // disponibleactual below is the same figure at the month's last day.
        AccountBalances initBalances = new AccountBalances(taccount, datetoinit);
		if (initBalances==null) {
			this.disponibleanterior = Constant.BD_ZERO;
			
		} else {
			this.disponibleanterior = initBalances.getContratedauthorizedoverdraft();
		}

        // pagos, porefectivizar and, further down, impuestos are always written as zero.
        this.pagos = Constant.BD_ZERO;
        
        this.porefectivizar = Constant.BD_ZERO;
        
        AccountBalances finalBalances = new AccountBalances(taccount, dateto);
        if (finalBalances==null) {
        	this.disponibleactual = Constant.BD_ZERO; 
			
		} else {
			this.disponibleactual = finalBalances.getContratedauthorizedoverdraft();
		}
        
        balanceData.clean();
        
        Tsolidaryaccount preferencial = ViewHelper.getInstance().getPreferencialaccount(cia, account);
        this.cuentapreferencial = preferencial == null ? null : preferencial.getPk().getCcuenta();
        // The credit line is the quota of the account's credit view.
        SQLQuery cupo = Helper.getSession().createSQLQuery("SELECT CUPO FROM TCUENTACREDITOVISTA WHERE CCUENTA = ? AND CPERSONA_COMPANIA = ? AND FHASTA = ?");
        cupo.setString(0, account);
        cupo.setInteger(1, cia);
        cupo.setTimestamp(2, ApplicationDates.getDefaultExpiryTimestamp());
        // uniqueResult gives null when the account has no current TCUENTACREDITOVISTA row, and
        // Hibernate throws if there is more than one.
        this.lineacredito = (BigDecimal) cupo.uniqueResult();
        this.capital = Constant.BD_ZERO;
        this.interes = Constant.BD_ZERO;
        this.fechacobro = null;
        BigDecimal totalpagominimo = Constant.BD_ZERO;
        // pagominimo sums the next-payment value of every returned row, while capital and interes
        // take the SOBCON and ISOBC rows. With SOBCON 100 and ISOBC 15, the minimum payment is
        // 115, capital 100 and interes 15. A category seen twice keeps its last value. fechacobro
        // ends as the date of the last row, or null when there are no rows.
        List<Tbalanceviewcredit> saldos = getSaldosCreditoVista(cia, account);
        for (Tbalanceviewcredit o : saldos) {
            totalpagominimo = totalpagominimo.add(o.getValorproximopago());
            this.fechacobro = o.getFproximopago();
            if(o.getPk().getCategoria().compareTo("SOBCON") ==0)
            	this.capital =  o.getValorproximopago();
            if(o.getPk().getCategoria().compareTo("ISOBC") ==0)
            	this.interes=  o.getValorproximopago();
        }
        this.pagominimo=totalpagominimo;
        
        this.impuestos = Constant.BD_ZERO;
        
    }

    /**
     * Selects the company's current accounts in subsystem '04' whose current product view has
     * estadocuenta '1' and permitecreditovista '1'. The scroll is forward-only and read-only, and
     * processAccounts closes it.
     */
    private ScrollableResults getAccounts(Integer pCompany) throws Exception
    {

        String HQL_ACCOUNTS = " select acco.pk.ccuenta " + "  from com.torravio.hb.persistence.acco.Taccount acco "
                + " where acco.pk.fhasta = :v_timestamp " + " and acco.pk.cpersona_compania = :company "
                + " and acco.csubsistema = '04'" + " and " + " ( " +
                "  acco.pk.ccuenta in  " + "(select a.pk.ccuenta "
                + "from com.torravio.hb.persistence.acco.Taccount a, "
                + "com.torravio.hb.persistence.prod.view.Tviewproduct b "
                + " where b.pk.cpersona_compania = a.pk.cpersona_compania "
                + " and b.pk.csubsistema = a.csubsistema "
                + " and b.pk.cgrupoproducto = a.cgrupoproducto " + " and b.pk.cproducto = a.cproducto "
                + " and b.pk.fhasta = :v_timestamp " + " and b.estadocuenta = '1' and b.permitecreditovista = '1')" + " ) ";
        UtilHB utilHB;
        ScrollableResults rs = null;
        utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNTS);
        utilHB.setInteger("company", pCompany);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setReadonly(true);
        rs = utilHB.getScroll(ScrollMode.FORWARD_ONLY);

        return rs;

    }

    /**
     * Counts the account's transactions dated from the day after pDateFrom through pDateTo, both
     * ends included. For a March run that is the 2nd to the 31st. A null or zero count gives
     * false.
     */
    private Boolean countViewTransactionDate(Integer pCiaPerson, String pAccount, Date pDateFrom,
            Date pDateTo) throws Exception
    {
    	/*La busqueda inicia un dia despues de la fecha desde*/
    	Dates d = new Dates(pDateFrom);
    	d.addField(Calendar.DAY_OF_YEAR, 1);
        final String HQL_VIEW_TRANSACTION = " select count(t.pk.ccuenta) "
                + "from com.torravio.hb.persistence.acco.view.Vviewtransactiondate t "
                + "where t.pk.cpersona_compania = :ciaperson " + "and t.pk.ccuenta = :account "
                + "and t.fcontable between :datefrom and :dateto ";
        UtilHB utilHB;
        utilHB = new UtilHB();
        utilHB.setSentence(HQL_VIEW_TRANSACTION);
        utilHB.setInteger("ciaperson", pCiaPerson);
        utilHB.setString("account", pAccount);
        utilHB.setDate("datefrom", d.getDate());
        utilHB.setDate("dateto", pDateTo);
        
        Long obj = (Long) utilHB.getObject();
        
        if(obj  == null || obj.compareTo(Long.valueOf("0")) == 0 )
        	return false;

        return true;        
                
    }
    
    /**
     * Loads the account's current credit-view balance rows for partition "299912" and the company.
     * Only rows with a positive next-payment value are kept, so zero amounts never enter the sums
     * in processAccount.
     */
    private List<Tbalanceviewcredit> getSaldosCreditoVista(Integer pCia, String pAccount) throws Exception {
        final String HQL_BALANCE = " from com.torravio.hb.persistence.acco.view.Tbalanceviewcredit bal "
                + " where bal.pk.ccuenta = :account " + " and bal.pk.fcontablehasta = :v_timestamp "
                + " and bal.pk.particion = :partition " + " and bal.pk.cpersona_compania "
                + " = :company "
                + " and bal.valorproximopago > 0 ";
        List<Tbalanceviewcredit> lbalances = null;
        UtilHB utilHB;
        utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE);
        utilHB.setString("account", pAccount);
        utilHB.setString("partition", "299912");
        utilHB.setInteger("company", pCia);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        lbalances = utilHB.getList(false);
        return lbalances;
    }
    
    
}
