/*
 * Looks up the account named in PARAMETRO1 of TCONSULTAREPORTEPARAMETROS and uses the product's
 * cheques flag to choose between checking-account averages and savings-account averages. Each
 * branch reads one page of averages read-only from its view entity, newest first. It then reads
 * the following page to set hasMorePages. Finally it replaces the table's records with copies of
 * the first incoming record, filled in PARAMETRO2 to PARAMETRO8. The incoming Detail is changed in
 * place and returned; an unknown account returns it untouched.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ViewHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Consulta los promedios de saldo de una cuenta, de corriente o de ahorros segun el producto.
 * 
 */
public class ObtainListAverages extends QueryCommand
{
    
    private static final long serialVersionUID = 1L;
    
    /**
     * The account is loaded by a key of account number, DEFAULT_EXPIRY_TIMESTAMP and company, so
     * only the row carrying that expiry timestamp is found.
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception
    {
        String cuenta = (String) pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO1").getValue();
        Integer cia = pDetail.getCompany();
        TaccountKey aKey = new TaccountKey (cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
        Taccount pTaccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        
        // With no matching account, no records are replaced and no paging flag is set.
        if (pTaccount == null)
            return pDetail;
        
        // The product view is found from the account's company, subsystem, product group and
        // product.
        Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(pTaccount.getPk().getCpersona_compania(),
                pTaccount.getCsubsistema(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto());
        
        Detail rDetail = null;
        // Only a cheques value equal to "1" selects the checking path; a null flag or any other
        // value, such as "0", goes to the savings path.
        if (tvp.getCheques() != null && tvp.getCheques().compareTo("1") == 0)
            rDetail = processCheckingAccount(pDetail);
        else
            rDetail = processSavingAccount(pDetail);
        
        if (rDetail != null)
            return rDetail;
        else
            return pDetail;
    }
    
    /**
     * Builds one output row per monthly savings average, with a period that runs from the first to
     * the last day of the month read from fpromedio.
     */
    private Detail processSavingAccount(Detail pDetail) throws Exception { 	
    		String fecha=null;
        Table tabla = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        List<Taveragebalanceaccount> listaPromedios = getSavingAverages(pDetail, tabla);
        int counter = 0;
        if (listaPromedios != null)
        {
            Record r = null;
            // The first existing record is kept as a template before clearRecords empties the
            // table; every output row is started from cloneMe of that template.
            Iterator<Record> it = tabla.getRecords().iterator();
            if (it.hasNext())
                r = it.next();
            tabla.clearRecords();
            for (Taveragebalanceaccount obj : listaPromedios)
            {
                Record registro = r.cloneMe();
                fecha=obj.getPk().getFpromedio();
                // The first six characters of fpromedio are read as a four-digit year and a
                // two-digit month, and the day is fixed to 01; a shorter value throws
                // StringIndexOutOfBoundsException.
                fecha=fecha.substring(0, 4)+"-"+fecha.substring(4, 6)+"-01";
                registro.findFieldByNameCreate("PARAMETRO2").setValue(fecha);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The text is parsed back to a Date so getLastDay can find the month end;
                // PARAMETRO3 is then written with the same yyyy-MM-dd pattern.
                Date fecha1 = format.parse(fecha);
               
                new Dates(fecha);
                
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                registro.findFieldByNameCreate("PARAMETRO3").setValue(df.format(getLastDay(fecha1)));
                // PARAMETRO5 to PARAMETRO8 take the monthly average, then the cash, local-check
                // and remittance-check monthly averages.
                registro.findFieldByNameCreate("PARAMETRO5").setValue(obj.getPromediomensual());
                registro.findFieldByNameCreate("PARAMETRO6").setValue(obj.getPromedioefectivomensual());
                registro.findFieldByNameCreate("PARAMETRO7").setValue(obj.getPromediochequeslocalesmensual());
                registro.findFieldByNameCreate("PARAMETRO8").setValue(obj.getPromediochequesremesasmensual());
                
                // Rows are numbered from 0 in list order, which is newest month first because of
                // the query's descending sort.
                registro.setNumber(counter++);
                tabla.addRecord(registro);
            }
            return pDetail;
        }
        else
            return pDetail;
    }
    
    /**
     * Keeps the year, month and time of day of the given date and moves the day to the month's
     * actual maximum, so a February in a leap year ends on 29 and April on 30.
     */
    private static Date getLastDay(Date fecha) {

		Calendar cal = Calendar.getInstance();

		cal.setTime(fecha);

		cal.add(Calendar.MONTH, 0);

		// Get Last Day of Month

		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Get Month and Year

		int month = cal.get(Calendar.MONTH);
		int year = cal.get(Calendar.YEAR);

		// Set Calendar to Last Day of Current Month

		cal.set(year, month, lastDay);

		// A new Date is built from the calendar's milliseconds and returned.
		return (new Date(cal.getTime().getTime()));

    }
        
    /**
     * Fills the table from checking-account cut averages; the period is copied as stored from
     * fcalculodesde and pk.fcalculohasta, with no reformatting.
     */
    private Detail processCheckingAccount(Detail pDetail) throws Exception
    {
        Table tabla = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        List<Tcutaveragebalanceaccount> listaPromedios = getCheckingAverages(pDetail, tabla);
        int counter = 0;
        if (listaPromedios != null)
            {
                Record r = null;
                Iterator<Record> it = tabla.getRecords().iterator();
                if (it.hasNext())
                    r = it.next();
                tabla.clearRecords();
                for (Tcutaveragebalanceaccount obj : listaPromedios)
                {
                    // As in the savings path, each row starts from cloneMe of the first incoming
                    // record, taken before the table was cleared.
                    Record registro = r.cloneMe();
                    registro.findFieldByNameCreate("PARAMETRO2").setValue(obj.getFcalculodesde());
                    registro.findFieldByNameCreate("PARAMETRO3").setValue(obj.getPk().getFcalculohasta());
                    registro.findFieldByNameCreate("PARAMETRO5").setValue(obj.getPromedio());
                    registro.findFieldByNameCreate("PARAMETRO6").setValue(obj.getPromedioefectivo());
                    registro.findFieldByNameCreate("PARAMETRO7").setValue(obj.getPromediochequeslocales());
                    registro.findFieldByNameCreate("PARAMETRO8").setValue(obj.getPromediochequesremesas());
                    registro.setNumber(counter++);
                    tabla.addRecord(registro);
                }
                return pDetail;
            }
            else
                return pDetail;
        
    }
    
    /**
     * Reads one page of cut averages for the account and company, newest first by fcalculodesde,
     * using the table's page number and requested record count.
     */
    private List<Tcutaveragebalanceaccount> getCheckingAverages(Detail pDetail, Table pTabla) throws Exception
    {
        Integer page = pTabla.getPageNumber();
        Integer recordperpage = pTabla.getRequestedRecords();
        String cuenta = (String) pTabla.findCriterionByName("PARAMETRO1").getValue();
        // Rows whose fcalculohasta equals DEFAULT_EXPIRY_TIMESTAMP are left out, so only cuts with
        // another end timestamp are listed.
        String HQL_AVERAGE = " from com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount "
                + " where pk.ccuenta=:account "
                + " and pk.cpersona_compania=:company "
                + " and pk.fcalculohasta!=:fhasta " + " order by fcalculodesde desc";
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_AVERAGE);
        utilHB.setString("account", cuenta);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        utilHB.setPage(page);
        utilHB.setRecordperpage(recordperpage);
        List<Tcutaveragebalanceaccount> lista = utilHB.getList(false);
        
        // A second read of the following page decides hasMorePages. If it returns any row, the
        // flag is "1", otherwise "0".
        utilHB.setPage(page + 1);
        Integer recnextpage = utilHB.getList(false).size();
        
        if (recnextpage > 0)
            pTabla.setHasMorePages("1");
        else
            pTabla.setHasMorePages("0");
        
        return lista;
    }
    
    /**
     * Reads one page of monthly savings averages for the account and company, sorted newest month
     * first by pk.fpromedio; unlike the checking query, it has no fhasta filter.
     */
    private List<Taveragebalanceaccount> getSavingAverages(Detail pDetail, Table pTabla) throws Exception
    {
        Integer page = pTabla.getPageNumber();
        Integer recordperpage = pTabla.getRequestedRecords();
        String cuenta = (String) pTabla.findCriterionByName("PARAMETRO1").getValue();
        String HQL_AVERAGE = " from com.torravio.hb.persistence.acco.view.Taveragebalanceaccount "
                + " where pk.ccuenta=:account "
                + " and pk.cpersona_compania=:company " + " order by pk.fpromedio desc ";
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_AVERAGE);
        utilHB.setString("account", cuenta);
        utilHB.setInteger("company", pDetail.getCompany());
        utilHB.setReadonly(true);
        utilHB.setPage(page);
        // The savings page is read with one row fewer than requested, and the look-ahead read
        // takes the following page of that size. With 10 requested, 9 rows are returned.
        utilHB.setRecordperpage(recordperpage - 1);
        List<Taveragebalanceaccount> lista = utilHB.getList(false);
        
        utilHB.setPage(page + 1);
        Integer recnextpage = utilHB.getList(false).size();
        
        if (recnextpage > 0)
            pTabla.setHasMorePages("1");
        else
            pTabla.setHasMorePages("0");
        
        return lista;
    }
}
