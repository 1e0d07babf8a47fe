/*
 * Computes how much of an account's deposited checks is still on hold, reading two check tables,
 * local and remit, with native SQL on the current Hibernate session. getHoldValue adds the two
 * totals that getLocalValues and getRemitValues each take from one table. getChecksToConfirm,
 * through getRset, lists the combined held amount per release date in date order. A check counts
 * as held only while its release date is after the given process date and it is neither returned
 * nor confirmed. Each query is scrolled and its cursor closed in a finally block.
 */
package com.torravio.view.check;

import com.torravio.common.Helper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.DateType;

public class HoldChecks
{
    /**
     * Totals the local checks of one account and company that are still held. COALESCE makes a
     * null returned or confirmed flag count as '0', so rows with no flag set are included. With no
     * matching rows SUM yields a single null.
     */
    private static final String SQLLOCALCHECK = " select sum(loc.valorcheque) valorcheque from tcuentachequeslocales loc " +
                                                " where loc.ccuenta = :account " +
                                                " and loc.cpersona_compania = :cia " +
                                                " and loc.faliberar > :processdate " +
                                                " and COALESCE(loc.devuelto,'0') = '0' " +
                                                " and COALESCE(loc.confirmado,'0') = '0' ";
    
    /**
     * Same held-check rule as the local query, applied to the remit check table.
     */
    private static final String SQLREMITCHECK = " select sum(rem.valorcheque) valorcheque from tcuentachequesremesas rem " +
                                                " where rem.ccuenta = :account " +
                                                " and rem.cpersona_compania = :cia " +
                                                " and rem.faliberar > :processdate " +
                                                " and COALESCE(rem.devuelto, '0') = '0' " +
                                                " and COALESCE(rem.confirmado, '0') = '0' ";
    
    /**
     * Obtains the total hold value of the local and remit checks of the account.
     */
    public BigDecimal getHoldValue(String pAccount,Integer pCompany, Date pProcessDate) throws Exception
    {
        // Starts from zero and adds both totals. Each helper returns zero rather than null when
        // nothing is held, so neither add sees null. Example: local 150.00 and remit 50.00 give
        // 200.00.
        BigDecimal value = BigDecimal.ZERO;
        
        BigDecimal local = this.getLocalValues(pAccount, pCompany, pProcessDate);
        
        BigDecimal remit = this.getRemitValues(pAccount, pCompany, pProcessDate);
        
        value = value.add(local);
        value = value.add(remit);
        
        return value;
    }
    
    /**
     * Obtain the sum of local checks.
     */
    public BigDecimal getLocalValues(String pAccount,Integer pCompany, Date pProcessDate) throws Exception
    {
        ScrollableResults rSet  = null;
        BigDecimal balance = BigDecimal.ZERO;
        try{
            SQLQuery sql = Helper.getSession().createSQLQuery(HoldChecks.SQLLOCALCHECK);
            sql.setString("account", pAccount);
            // pCompany must not be null, since intValue is called on it before the query runs.
            sql.setInteger("cia", pCompany.intValue());
            sql.setDate("processdate", pProcessDate);

            rSet = sql.scroll();
            // The SUM query yields one row. A null sum, meaning no held checks, leaves balance at
            // ZERO instead of returning null.
            while(rSet.next()){
                Object[] obj = rSet.get();
                if(obj[0] != null){
                    balance = (BigDecimal)obj[0];
                }
            }
        }finally{
            if(rSet != null){
                rSet.close();
            }
        }
        return balance;
    }
    
    /**
     * Obtain the sum of remit checks.
     */
    public BigDecimal getRemitValues(String pAccount,Integer pCompany,Date pProcessDate) throws Exception
    {
        ScrollableResults rSet  = null;
        BigDecimal balance = BigDecimal.ZERO;
        try{
            SQLQuery sql = Helper.getSession().createSQLQuery(HoldChecks.SQLREMITCHECK);
            sql.setString("account", pAccount);
            sql.setInteger("cia", pCompany.intValue());
            sql.setDate("processdate", pProcessDate);
            
            rSet = sql.scroll();
            while(rSet.next()){
                Object[] obj = rSet.get();
                if(obj[0] != null){
                    balance = (BigDecimal)obj[0];
                }
            }
        }finally{
            if(rSet != null){
                rSet.close();
            }
        }
        
        return balance;
    }

    /**
     * Groups held checks from both tables by release date. Each branch sums per date, UNION ALL
     * keeps both branch rows even when their sums are equal, and the outer query adds them.
     * Example: local checks of 100 and remit checks of 40 that both release on the same day give
     * one row with that day and 140.
     */
    private static final String SQL_TO_CONFIRM = " select t.faliberar,sum(t.valor) valor from( " +
                                                "\t\tselect faliberar,sum(valorcheque) valor from tcuentachequeslocales " +
                                                "\t\twhere ccuenta = :account " +
                                                "\t\t  and cpersona_compania = :company " +
                                                "\t\t  and faliberar > :processdate  " +
                                                "\t\t  and COALESCE(devuelto,'0') = '0'  " +
                                                "\t\t  and COALESCE(confirmado,'0') = '0' " +
                                                "\t\tgroup by faliberar " +
                                                "\t\tunion all " +
                                                "\t\tselect faliberar,sum(valorcheque) valor from tcuentachequesremesas " +
                                                "\t\twhere ccuenta = :account " +
                                                "\t\t  and cpersona_compania = :company " +
                                                "\t\t  and faliberar > :processdate  " +
                                                "\t\t  and COALESCE(devuelto,'0') = '0'  " +
                                                "\t\t  and COALESCE(confirmado,'0') = '0' " +
                                                "\t\tgroup by faliberar ) t " +
                                                "\t\tgroup by t.faliberar " +
                                                "\t\torder by t.faliberar ";
    
    
    /**
     * This method returns a list of Map<String,Object> with the information related to the hold values and dates and for each hold value.
     * This values are sorted by date.
     * 
     * @param pAccout Account number
     * @param pCompany Company 
     */
    public List<Map<String,Object>> getChecksToConfirm(String pAccout,Integer pCompany,Date pDate) throws Exception
    {
        List<Map<String,Object>> ldata = new ArrayList<>();
        ScrollableResults rset = null;
        try{
            rset = this.getRset(pAccout, pCompany, pDate);
            // Each row becomes a map with keys "date" and "value". With no held checks the
            // returned list is empty.
            while(rset.next()){
                Object obj[] = rset.get();
                Date fecha = (Date)obj[0];
                BigDecimal valor = (BigDecimal)obj[1];
                Map<String,Object> m = new HashMap<>();
                m.put("date", fecha);
                m.put("value", valor);
                ldata.add(m);
            }
        }finally{
            if(rset != null){
                rset.close();
            }
        }
        return ldata;
    }
    
    /**
     * Returns an open cursor that the caller must close, as getChecksToConfirm does in its finally
     * block.
     */
    private ScrollableResults getRset(String pAccout,Integer pCompany,Date pDate) throws Exception
    {
        SQLQuery sql = Helper.createSQLQuery(HoldChecks.SQL_TO_CONFIRM);
        // The scalar declarations type the two columns as a date and a decimal, which the casts in
        // getChecksToConfirm rely on.
        sql.addScalar("faliberar", new DateType());
        sql.addScalar("valor", new BigDecimalType());
        sql.setString("account", pAccout);
        sql.setInteger("company", pCompany.intValue());
        sql.setDate("processdate", pDate);
        return sql.scroll();
    }

}
