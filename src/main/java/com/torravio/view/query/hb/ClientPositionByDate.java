/*
 * Builds a paged statement for one account over a date range. It reads CCUENTA and optional
 * SINCE/TO from the incoming Detail, loads one page of balance movements with native SQL and sums
 * fee movements with HQL. It then writes one row per movement, with a running balance, into the
 * CONSOLIDATED table and one row into the SUMMARY table. Instance fields carry state between
 * steps, so prepareData must run them in order: dates, opening balance, SQL page, fees, filling.
 * The opening balance of each page comes back with the next request in the PAGESAMMOUNT and
 * LASTAMMOUNT fields.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.gene.Timage;
import com.torravio.hb.persistence.gene.TimageKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.util.IOUtils;
import org.hibernate.SQLQuery;

/**
*
* @fbdocs Este QueryCommand hace sumas y restas a las cuentas seg√∫n el movimiento que se realice.
*
*/
public class ClientPositionByDate extends QueryCommand {

    /**
     * Account code read from CCUENTA; when it is null, prepareData returns before any query and no
     * table is filled.
     */
    private String account;

    /**
     * Balance at the day before sinceDate; it seeds the running balance when no stored page amount
     * applies and is reported as INITIALBALANCE.
     */
    private BigDecimal initialBalance;

    /**
     * Sum of fee movements in the range, or zero when the HQL sum returns null because no movement
     * matched.
     */
    private BigDecimal fees;

    /**
     * Running balance, set only in fillConsolidated: seeded by getClosingBalance, then moved by
     * each row's debit and credit, so SUMMARY reports the balance after the last row of the
     * current page.
     */
    private BigDecimal closingBalance;

    private Date sinceDate;

    private Date baseDate;

    /**
     * Rows from SQL_MOVEMENTS by position: 0 description, 1 debit, 2 credit, 3 FREAL, 4 DETALLE, 5
     * CIMAGEN, 6 OFICINA, 7 CIUDAD; it stays null when CONSOLIDATED is absent.
     */
    private List<Object[]> moves;

    /**
     * Adds the account-currency value of movements whose item definition has tienetarifario '1',
     * calculaimpuesto '0' and balance group '4' or '5', for the account, with the accounting date
     * between both bounds inclusive.
     */
    private static final String HQL_FEE = "select sum(a.valormonedacuenta) from\n"
            + "com.torravio.hb.persistence.fin.Tmovement a, com.torravio.hb.persistence.trans.Titemdefinition b where\n"
            + "b.pk.csubsistema = a.csubsistema_transaccion and b.pk.ctransaccion = a.ctransaccion\n"
            + "and b.pk.versiontransaccion = a.versiontransaccion and b.pk.rubro = a.rubro and b.tienetarifario = '1'\n"
            + "and b.calculaimpuesto = '0'\n" + "and b.cgrupobalance in ('4','5')\n" + "and a.ccuenta =:acc \n"
            + "and a.fcontable between :sinceDate and\n :baseDate";

    /**
     * The description is the channel, '-', 'REVERSO' or a blank, then the first non-null of the
     * multi item, item, multi transaction and highest subsystem transaction descriptions. For a
     * reversed row from channel C it starts "C-REVERSO". Every lookup picks the row whose FHASTA
     * equals expDate. DEBITOCREDITO routes the amount to exactly one of the two value columns,
     * leaving the other null. Rows are limited to subsystem '04', category SAL and positive
     * amounts, exclude INTERS and items hidden from the statement, and are sorted by FREAL.
     */
    private static final String SQL_MOVEMENTS = "SELECT\n"
            + "   TT.CCANAL||'-'||COALESCE(case when TT.REVERSO = '1' then 'REVERSO' end,' ')||COALESCE(COALESCE(TRM.DESCRIPCIONMULTIPLE,(\n"
            + "   select TD.DESCRIPCION from TTRANSACCIONRUBROS TD WHERE\n"
            + "   TT.CTRANSACCION = TD.CTRANSACCION\n"
            + "   and TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION\n" + "   and TT.RUBRO = TD.RUBRO\n"
            + "   and TD.FHASTA = :expDate\n" + "   and TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA)),COALESCE((\n"
            + "   select TM.DESCRIPCIONMULTIPLE from TTRANSACCIONMULTIDESCRIPCION TM where\n"
            + "   TT.CSUBSISTEMA_TRANSACCION = TM.CSUBSISTEMA\n" + "                               and TT.CTRANSACCION = TM.CTRANSACCION\n"
            + "                               and TT.VERSIONTRANSACCION = TM.VERSIONTRANSACCION\n"
            + "                               and TM.FHASTA = :expDate),(\n" + "                               select max(TS.DESCRIPCION) from TSUBSISTEMATRANSACCIONES TS where\n"
            + "                               TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA\n" + "   and TT.CTRANSACCION = TS.CTRANSACCION\n"
            + "   and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION\n" + "   and TS.FHASTA = :expDate))) DESCRIPCIONMULTIPLE,\n"
            + "   CASE WHEN TT.DEBITOCREDITO = 'D' THEN TT.VALORMONEDACUENTA ELSE null END VALORDEBITOCUENTA,\n"
            + "   CASE WHEN TT.DEBITOCREDITO = 'C' THEN TT.VALORMONEDACUENTA ELSE null END VALORCREDITOCUENTA,\n"
            + "   TT.FREAL,TT.DETALLE,DOC.CIMAGEN,\n" + "   (SELECT TOF.NOMBRE FROM TOFICINAS TOF WHERE TOF.COFICINA=TT.COFICINA_ORIGEN AND TOF.FHASTA=:expDate\n"
            + "   AND TOF.CPERSONA_COMPANIA=TT.CPERSONA_COMPANIA) OFICINA,\n"
            + "   (SELECT TCIU.NOMBRE FROM TCIUDADES TCIU \n"
            + "   WHERE TCIU.CPAIS = (SELECT TOS.CPAIS FROM TOFICINASSUCURSAL TOS WHERE TOS.COFICINA=TT.COFICINA_ORIGEN AND TOS.CSUCURSAL=TT.CSUCURSAL_ORIGEN AND TOS.CPERSONA_COMPANIA=TT.CPERSONA_COMPANIA)\n"
            + "   AND TCIU.CPROVINCIA = (SELECT TOS.CPROVINCIA FROM TOFICINASSUCURSAL TOS WHERE TOS.COFICINA=TT.COFICINA_ORIGEN AND TOS.CSUCURSAL=TT.CSUCURSAL_ORIGEN AND TOS.CPERSONA_COMPANIA=TT.CPERSONA_COMPANIA)\n"
            + "   AND TCIU.CCIUDAD = (SELECT TOS.CCIUDAD FROM TOFICINASSUCURSAL TOS WHERE TOS.COFICINA=TT.COFICINA_ORIGEN AND TOS.CSUCURSAL=TT.CSUCURSAL_ORIGEN AND TOS.CPERSONA_COMPANIA=TT.CPERSONA_COMPANIA)\n"
            + "   AND TCIU.FHASTA=:expDate) CIUDAD \n"
            + "FROM TTRANSACCIONRUBROSDEFINICION TC,  TMOVIMIENTOS TT left outer join TRUBROSMULTIDESCRIPCION TRM on\n"
            + "                                   TT.CSUBSISTEMA_TRANSACCION = TRM.CSUBSISTEMA\n" + "                               and TT.CTRANSACCION = TRM.CTRANSACCION\n"
            + "                               and TT.VERSIONTRANSACCION = TRM.VERSIONTRANSACCION\n" + "                               and TT.RUBRO = TRM.RUBRO\n" + "                               and TRM.FHASTA = :expDate\n"
            + "                      left outer join TCUENTADOCUMENTOS DOC on\n" + "                                   TT.CPERSONA_COMPANIA = DOC.CPERSONA_COMPANIA\n"
            + "                               and TT.CCUENTA = DOC.CCUENTA\n" + "                               and TT.NUMERODOCUMENTO = DOC.NUMERODOCUMENTO\n"
            + "                               and DOC.FHASTA = :expDate\n" + "                     where\n" + "   TT.CTIPOSALDOCATEGORIA = 'SAL'\n"
            + "   and TT.CSUBSISTEMA = '04'\n" + "   and TT.CATEGORIA not in ('INTERS')\n" + "   and TT.CCUENTA = :acc\n" + "   and TT.FCONTABLE between :sinceDate and :baseDate\n"
            + "   and TT.VALORMONEDACUENTA > 0"
            + "    and TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA"
            + "    and TT.CTRANSACCION = TC.CTRANSACCION"
            + "    and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION"
            + "    and TT.RUBRO = TC.RUBRO"
            + "    and ( TC.OCULTAESTADODECUENTA = '0' or TC.OCULTAESTADODECUENTA is null)"
            + " order by\n" + "   TT.freal ASC";
    
    /**
     * Input dates containing '-' are read with this pattern, and every date written back uses it.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Input dates containing '/' are read with this pattern, so "03/15/24" and "2024-03-15" give
     * the same day.
     */
    private static final String MONTH_DATE_FORMAT = "MM/dd/yy";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // The thread-local set here is cleared only after prepareData and the empty-record cleanup
        // return normally.
        ThreadLocalManager.fillThreadLocal();
        prepareData(pDetail);
        for (Table table : pDetail.getTables()) {
            // Removes empty records from every table of the Detail, including the CONSOLIDATED and
            // SUMMARY tables just filled.
            table.clearEmptyRecords();
        }
        ThreadLocalManager.cleanThreadLocal();
        return pDetail;
    }

    private void prepareData(Detail pDetail) throws Exception {
        account = (String) pDetail.findFieldByNameCreate("CCUENTA").getValue();
        if (account == null) {
            return;
        }
        // sets default dates if not set
        Taccountingdatebranch taccBranch = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), pDetail.getOriginBranch());
        // If either bound is missing, both defaults apply: baseDate is the branch accounting date
        // and sinceDate is the first day of its month, so a base on day 17 gives day 1 of the same
        // month.
        if (pDetail.findFieldByNameCreate("SINCE").getValue() == null || pDetail.findFieldByNameCreate("TO").getValue() == null) {
            baseDate = taccBranch.getFcontable();
            sinceDate = getLastMonthDate(baseDate);
        } else {
            String since = pDetail.findFieldByNameCreate("SINCE").getValue().toString();
            String to = pDetail.findFieldByNameCreate("TO").getValue().toString();
            SimpleDateFormat sd = null;
            SimpleDateFormat sd2 = null;
            // Each bound picks its own pattern, so SINCE and TO may use different formats.
            if (since.indexOf('-') != -1) {
                sd = new SimpleDateFormat(DATE_FORMAT);
            } else if (since.indexOf('/') != -1) {
                sd = new SimpleDateFormat(MONTH_DATE_FORMAT);
            }
            if (to.indexOf('-') != -1) {
                sd2 = new SimpleDateFormat(DATE_FORMAT);
            } else if (to.indexOf('/') != -1) {
                sd2 = new SimpleDateFormat(MONTH_DATE_FORMAT);
            }
            sinceDate = new java.sql.Date(sd.parse(since).getTime());
            baseDate = new java.sql.Date(sd2.parse(to).getTime());
        }
        // Must follow the date resolution because getAccountBalance reads the sinceDate field.
        initialBalance = getAccountBalance(account, pDetail.getCompany());
        // processSQL must run before fillDetail, which iterates moves and sizes navigation from
        // them.
        processSQL(pDetail);
        processHQL();
        fillDetail(pDetail);
    }

    private void fillDetail(Detail pDetail) throws Exception {
        fillConsolidated(pDetail);
        fillSummary(pDetail);
    }

    /**
     * Writes one record per movement of the current page, so each page holds at most
     * requestedRecords rows.
     */
    private void fillConsolidated(Detail pDetail) throws Exception {
        Table consolidated = pDetail.findTableByAlias("CONSOLIDATED");
        if (consolidated == null) {
            return;
        }
        // Clears old records and sets the more-pages flag from the fetched row count before any
        // record is added.
        manageTableNavigation(consolidated);
        getClosingBalance(consolidated, pDetail);
        int cont = 0;
        for (Object[] pObjects : moves) {
            Record record = new Record();
            String es = BeanManager.convertObject(getValueOrDefault(pObjects[0]), String.class);
            Field fdescription = new Field("DESCRIPCION", es.toUpperCase());
            record.addField(fdescription);
            // Debits lower and credits raise the running balance: from 100, a debit of 30 leaves
            // 70, and a later credit of 10 gives 80.
            if (pObjects[1] != null) {
                closingBalance = closingBalance.subtract(BeanManager.convertObject(pObjects[1], BigDecimal.class));
            }
            if (pObjects[2] != null) {
                closingBalance = closingBalance.add(BeanManager.convertObject(pObjects[2], BigDecimal.class));
            }
            Field fdebit = new Field("DEBITO", BeanManager.convertObject(getValueOrDefault(pObjects[1]), String.class));
            record.addField(fdebit);
            Field fcredit = new Field("CREDITO", BeanManager.convertObject(getValueOrDefault(pObjects[2]), String.class));
            record.addField(fcredit);
            // FREAL keeps the raw value, and FDESDE holds the same date formatted as yyyy-MM-dd.
            Field freal = new Field("FREAL", pObjects[3]);
            record.addField(freal);
            java.sql.Date d = BeanManager.convertObject(pObjects[3], java.sql.Date.class);
            SimpleDateFormat sd = new SimpleDateFormat(DATE_FORMAT);
            Field fdesde = new Field("FDESDE", sd.format(d));
            record.addField(fdesde);
            Field fdetalle = new Field("DETALLE", BeanManager.convertObject(getValueOrDefault(pObjects[4]), String.class));
            record.addField(fdetalle);
            cont++;
            // The row id joins a random number with the row counter, so ids differ between calls
            // for the same row.
            Field fid = new Field("ID", "id" + Math.random() * 10000 + cont);
            record.addField(fid);
            String cimagen = BeanManager.convertObject(getValueOrDefault(pObjects[5]), String.class);
            Field fim = new Field("CIMAGEN", cimagen);
            record.addField(fim);
            String imagenBase64 = null;
            // CIMAGEN must be numeric, because Long.valueOf throws for any other non-blank text;
            // the image row is read at the default expiry and its bytes are sent as Base64.
            if (StringUtils.isNotBlank(cimagen)) {

                TimageKey tiKey = new TimageKey(Long.valueOf(cimagen), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
                Timage ti = (Timage) Helper.getBean(Timage.class, tiKey);
                if (ti != null) {
                    try (InputStream imageStream = ti.getImagen().getBinaryStream()) {
                        imagenBase64 = org.apache.commons.codec.binary.Base64.encodeBase64String(IOUtils.toByteArray(imageStream));
                    }
                }
            }
            Field fimagen = new Field("IMAGEN", imagenBase64);
            record.addField(fimagen);

            double l = Math.random() * 10000;
            Field fdi = new Field("IDDIALOG", "DD" + l);
            record.addField(fdi);
            // SALDO is the running balance after this row's debit and credit.
            Field fbalance = new Field("SALDO", BeanManager.convertObject(closingBalance, String.class));
            record.addField(fbalance);
            Field foficina = new Field("OFICINA", BeanManager.convertObject(pObjects[6], String.class));
            record.addField(foficina);
            Field fciudad = new Field("CIUDAD", BeanManager.convertObject(pObjects[7], String.class));
            record.addField(fciudad);
            consolidated.addRecord(record);
        }
    }

	/**
	 * Replaces null with an empty string so the String conversions give "" instead of null.
	 */
	private Object getValueOrDefault(Object value) {
		return (value != null ? value : "");
	}

    /**
     * Fills SUMMARY from values set earlier and writes the resolved range back to the Detail.
     */
    private void fillSummary(Detail pDetail) throws Exception {
        Table summary = pDetail.findTableByAlias("SUMMARY");
        if (summary == null) {
            return;
        }
        Record rSummary = new Record();
        Field fInitialBalance = new Field("INITIALBALANCE", BeanManager.convertObject(initialBalance, String.class));
        rSummary.addField(fInitialBalance);
        Field fFees = new Field("FEES", BeanManager.convertObject(fees, String.class));
        rSummary.addField(fFees);
        Field fClosingBalance = new Field("CLOSINGBALANCE", BeanManager.convertObject(closingBalance, String.class));
        rSummary.addField(fClosingBalance);
        summary.addRecord(rSummary);
        SimpleDateFormat sd = new SimpleDateFormat(DATE_FORMAT);
        // Writes the range back as yyyy-MM-dd so a follow-up request, such as the next page, reads
        // it through the '-' branch with the same bounds.
        pDetail.findFieldByNameCreate("SINCE").setValue(sd.format(sinceDate));
        pDetail.findFieldByNameCreate("TO").setValue(sd.format(baseDate));
    }

    @SuppressWarnings("unchecked")
	private void processHQL() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_FEE);
        utilHB.setString("acc", account);
        utilHB.setDate("sinceDate", sinceDate);
        utilHB.setDate("baseDate", baseDate);
        Object obj = utilHB.getObject();
        if (obj != null) {
            // The sum arrives untyped, so it becomes a BigDecimal through its string form.
            fees = new BigDecimal(obj.toString());
        } else {
            fees = new BigDecimal("0");
        }

    }

    @SuppressWarnings("unchecked")
	private void processSQL(Detail pDetail) throws Exception {
        Table consolidated = pDetail.findTableByAlias("CONSOLIDATED");
        if (consolidated == null) {
            return;
        }
        SQLQuery sql = Helper.createSQLQuery(SQL_MOVEMENTS);
        sql.setString("acc", account);
        sql.setDate("sinceDate", sinceDate);
        sql.setDate("baseDate", baseDate);
        sql.setTimestamp("expDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setReadOnly(true);
        // Page n starts at row (n-1)*requestedRecords: page 3 with 20 requested skips 40 rows;
        // page 1 starts at the first row.
        if(consolidated.getPageNumber().intValue()>1){
            sql.setFirstResult((consolidated.getPageNumber().intValue()-1)*consolidated.getRequestedRecords().intValue());
        }
        sql.setMaxResults(consolidated.getRequestedRecords());
        moves = sql.list();
    }

    /**
     * Returns the first day of the month of the given date, keeping its time of day.
     */
    private Date getLastMonthDate(Date baseDate) throws Exception {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(baseDate);
        gc.set(Calendar.DATE, gc.getActualMinimum(Calendar.DATE));
        return new Date(gc.getTimeInMillis());
    }

    /**
     * Balance at the end of the day before sinceDate, so movements dated on sinceDate count only
     * in the statement rows. The account is read at the default expiry for the company; a missing
     * account gives zero. The value is the accountant balance from AccountBalances.
     */
    private BigDecimal getAccountBalance(String account, Integer cia) throws Exception {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(sinceDate);
        gc.add(Calendar.DATE, -1);
        java.sql.Date fechadesde = new Date(gc.getTimeInMillis());
        TaccountKey aKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        AccountBalances accountBalances = new AccountBalances(taccount, fechadesde);
        if (accountBalances == null) {
            return Constant.BD_ZERO;
        }
        return accountBalances.getAccountant();
    }

    /**
     * Gets the list of available categories from {@link BalanceTypes}. 
     * @return List<String> with the available categories.
     */
    @SuppressWarnings("unchecked")
    private List<String> getAvailableCategories() {
        // Keeps only the BalanceTypes whose isAvailable is true and maps each to its category. A
        // type whose flag cannot be read is logged and dropped, and a category that cannot be read
        // becomes "".
        List<BalanceTypes> bt = new LinkedList<BalanceTypes>();
        CollectionUtils.addAll(bt, BalanceTypes.values());
        CollectionUtils.filter(bt, new Predicate() {

            public boolean evaluate(Object o) {
                try {
                    return ((BalanceTypes) o).isAvailable();
                } catch (Exception e) {
                    TorravioLogger.getLogger().warn("Problemas al leer el BalanceType", e);
                }
                return false;
            }

        });
        return (List<String>) CollectionUtils.collect(bt, new Transformer() {

            public Object transform(Object o) {
                try {
                    return ((BalanceTypes) o).getCategory();
                } catch (Exception e) {
                    TorravioLogger.getLogger().warn("Problemas al leer categoria  del BalanceType", e);
                }
                return "";
            }

        });
    }
    
    /**
     * More pages are flagged "0" only when fewer rows came back than requested. Getting exactly
     * the requested count, or having no request size, gives "1".
     */
    private void manageTableNavigation(Table consolidated) {
        consolidated.clearRecords();
        if (consolidated.getRequestedRecords() != null && consolidated.getRequestedRecords() > moves.size()) {
            consolidated.setHasMorePages("0");
        } else {
            consolidated.setHasMorePages("1");
        }
    }
    
    /**
     * Parses the values used for save each page's ammount and return them as a Map.
     * @param pDetail
     * @return <Integer,BigDecimal> used to get the pagination's ammount values.
     */
    private Map<Integer, BigDecimal> getPagesAmmounts(Detail pDetail) {
        // Parses text such as "1=100.00,2=70.5" into page number to amount; a missing or null
        // field gives an empty map, and an entry without '=' or a number throws.
        Map<Integer, BigDecimal> pagesValues = new HashMap<Integer, BigDecimal>();
        Field fPagesAmmount = pDetail.findFieldByName("PAGESAMMOUNT");
        if (fPagesAmmount == null || fPagesAmmount.getValue() == null) {
            return pagesValues;
        }
        String pagesAmmount = fPagesAmmount.getStringValue();
        String[] entries = pagesAmmount.split(",");
        for (String entry : entries) {
            Integer key = Integer.valueOf(entry.split("=")[0]);
            BigDecimal value = BigDecimal.valueOf(Double.valueOf(entry.split("=")[1]));
            pagesValues.put(key, value);
        }
        return pagesValues;
    }

    /**
     * Gets the correct closing balance for the selected page. 
     * It reads the previous page's closing balance (if it has any) or 
     * the initial balance if it's in the first page.
     * @param consolidated
     * @param pDetail 
     * @throws Exception
     */
    private void getClosingBalance(Table consolidated, Detail pDetail) throws Exception {
        // PAGESAMMOUNT maps each page to the balance before its first row, so a page visited
        // before reuses its stored opening balance.
        Map<Integer, BigDecimal> pagesValues = getPagesAmmounts(pDetail);
        if (pagesValues.get(consolidated.getPageNumber()) != null) {
            closingBalance = pagesValues.get(consolidated.getPageNumber());
        } else {
            // If last ammount is not found, or the page does not have previous values, the initial balance is used.
            Field fLastAmmount = pDetail.findFieldByName("LASTAMMOUNT");
            // A LASTAMMOUNT is used only when it is set and its integer value is not zero;
            // otherwise the opening balance of the range is used.
            if (fLastAmmount != null && fLastAmmount.getValue() != null && fLastAmmount.getIntegerValue()!=0) {
                closingBalance = fLastAmmount.getBigDecimalValue();
            } else {
                closingBalance = initialBalance;
            }
            // Records this page's opening balance and rewrites the whole map into PAGESAMMOUNT.
            // HashMap order does not matter because the parser reads the entries by key.
            pagesValues.put(consolidated.getPageNumber(), closingBalance);
            String pagesAmmountString = "";
            boolean first = true;
            for (Map.Entry<Integer, BigDecimal> mapEntry : pagesValues.entrySet()) {
                Integer key = mapEntry.getKey();
                BigDecimal value = mapEntry.getValue();
                // toPlainString writes the amount as plain digits, with no exponent, for the
                // parser.
                String entryString = key + "=" + value.toPlainString();
                if (first) {
                    pagesAmmountString = pagesAmmountString.concat(entryString);
                    first = false;
                } else {
                    pagesAmmountString = pagesAmmountString.concat(",").concat(entryString);
                }
            }
            pDetail.findFieldByNameCreate("PAGESAMMOUNT").setValue(pagesAmmountString);
        }
    }
}
