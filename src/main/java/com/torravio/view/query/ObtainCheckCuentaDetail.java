/*
 * Builds one detail record for a received check and its account. execute first reads the lookup
 * keys from the TCHEQUECUENTADETALLE criteria. It then loads the check-lot row, the account, its
 * principal holder, that holder's legal representative and phone, and the balances, and writes
 * everything as a single record back into the same table. The helpers communicate only through
 * instance fields, so getStructureField must run before any lookup and every loader before
 * fillTable. Averages come from monthly average-balance rows, and overdraft days from the earliest
 * balance row of each overdraft category.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.TaveragebalanceaccountKey;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.lote.TlotechecksreceivedKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.TtelephonepersonKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ObtainCheckCuentaDetail extends QueryCommand {

    private static final long serialVersionUID = 2552680875587093459L;

    /**
     * Holder lookup limited to the 'PRI' relationship at the given expiry timestamp; it may return
     * several person codes.
     */
    private static final String HQL_PERSON = " SELECT p.pk.cpersona FROM " +
            " com.torravio.hb.persistence.acco.person.Tpersonaccount p " +
            " WHERE p.pk.ccuenta = :ccuenta " +
            " AND p.pk.fhasta = :fhasta " +
            " AND p.crelacionproducto = 'PRI' ";
    
    /**
     * Linked persons flagged as legal representative ('1') of the given person at the given expiry
     * timestamp.
     */
    private static final String HQL_PERSONLINKED = "SELECT lp.pk.cpersona_vinculada" + 
    		" FROM com.torravio.hb.persistence.person.Tlinkingperson lp" + 
    		" WHERE lp.representantelegal = '1' and lp.pk.cpersona= :cpersona and lp.pk.fhasta= :fhasta";
    
    /**
     * Earliest fdesde of the balance rows for an account, company and category. The query has no
     * fhasta condition, so every row of that category counts, and it yields null when there is
     * none.
     */
    private static final String HQL_FECHA_INICO = "SELECT min(fdesde)" +
    		" FROM com.torravio.hb.persistence.fin.Tbalance b" +
    		" WHERE  b.pk.cpersona_compania = :cpersona_compania" +
    		" AND    b.pk.ccuenta = :ccuenta" + 
    		" AND    b.pk.categoria = :categoria ";

    /**
     * Balance category whose specific balance is reported as VALOR_MULTAS.
     */
    private static final String CATEGORIA_MULTA = "MULPRO";

    /**
     * Parameter name shared by HQL_PERSON and the overdraft start-date query.
     */
    private static final String CCUENTA = "ccuenta";

    private static final String FHASTA = "fhasta";
    
    /**
     * Overdraft categories passed to HQL_FECHA_INICO; each one produces one of the DIAS_ fields.
     */
    private String categoriaSOBCON = "SOBCON";
    
    private String categoriaSOBOCA = "SOBOCA";
    
    private String categoriaSOBIND = "SOBIND";
    
    /**
     * Lookup keys filled by getStructureField from the request criteria; every later query depends
     * on them.
     */
    private String cuenta;

    private Date fechaLote;

    private Integer numeroLote;

    private String rutaTransito;

    private Integer checkNumber;
    
    private String phoneNumber;

    /**
     * Accumulators for the six- and three-month averages. They start at zero and are only added to
     * and divided in getAverageBalanceData, which does not reset them.
     */
    private BigDecimal semestralSaldo = BigDecimal.ZERO;
    
    private BigDecimal tirmestralSaldo = BigDecimal.ZERO;

    private AccountBalances balances;

    //datos de cvbtlotecheque

    private Tlotechecksreceived loteCheck;

    // datos de tcuenta
    private Taccount account;

    //datos tpersona titular
    private Tperson person;

    //datos repesente legal
    private Tperson personRepresent;
    private BigDecimal multas;
    
    /**
     * Overdraft figures set by getOverdraftData. Day counts default to 0 when the category has no
     * balance row, and null amounts are replaced by zero when written.
     */
    private Integer sobindDays;
    private Integer sobocaDays;
    private Integer sobconDays;
    private BigDecimal sobocaAuth;
    private BigDecimal sobconAuth;
    private BigDecimal sobindUsed;
    private BigDecimal sobocaUsed;
    private BigDecimal sobconUsed;

    public Detail execute(Detail detail) throws Exception {
        
    	Table structurefield = detail.findTableByName("TCHEQUECUENTADETALLE");
    	
    	// Must come first, because it sets cuenta and the check-lot key fields used by every
    	// lookup below.
    	this.getStructureField(structurefield, detail);

    	// datos de cvbtlotecheque
        final TlotechecksreceivedKey loteCheckKey = new TlotechecksreceivedKey(fechaLote,numeroLote,rutaTransito,cuenta,ApplicationDates.getDefaultExpiryTimestamp(),checkNumber);
        // The check-lot row is keyed by lot date, lot number, transit route, account, default
        // expiry timestamp and check number. fillTable reads it without a null check, so the row
        // must exist.
        this.loteCheck = (Tlotechecksreceived) Helper.getBean(Tlotechecksreceived.class, loteCheckKey);

        // datos de tcuenta
        final TaccountKey accountKey = new TaccountKey(cuenta,ApplicationDates.getDefaultExpiryTimestamp(), detail.getCompany());
        this.account = (Taccount) Helper.getBean(Taccount.class, accountKey);

        //datos tpersona titular
        Integer cperson = this.getPersonAccount(cuenta);
        // cperson is the last principal holder returned; the holder row is read at the default
        // expiry timestamp.
        TpersonKey personKey = new TpersonKey(cperson, ApplicationDates.getDefaultExpiryTimestamp());
        this.person = (Tperson) Helper.getBean(Tperson.class, personKey);

        //datos repesente legal
        Integer cpersonRepresen = this.getPersonLegalRepresent(cperson);
        // When no representative exists, cpersonRepresen is null and personRepresent holds
        // whatever getBean returns for that key. fillTable leaves out REPRESENTANTE_LEGAL when it
        // is null.
        personKey = new TpersonKey(cpersonRepresen, ApplicationDates.getDefaultExpiryTimestamp());
        this.personRepresent = (Tperson) Helper.getBean(Tperson.class, personKey);
        
        // Only the holder's phone with sequence 1 is read, so this.person must be loaded. A
        // missing phone row leaves phoneNumber null, and TELEFONO is still written.
        TtelephonepersonKey telephonepersonKey= new TtelephonepersonKey(this.person.getPk().getCpersona(),1, ApplicationDates.getDefaultExpiryTimestamp());
        if(telephonepersonKey !=null){
            Ttelephoneperson telephoneperson = (Ttelephoneperson) Helper.getSession().get(Ttelephoneperson.class, telephonepersonKey);
            this.phoneNumber=telephoneperson==null?null:telephoneperson.getNumerotelefono();
        }

        //datos cuenta
        TransactionBalance.setBalanceData(new BalanceData());
        TransactionHelper.setTransactionData(new TransactionData());
        this.balances = new AccountBalances(this.account,detail.getAccountingdate());
        AccountBalances accBalance = new AccountBalances(this.account,detail.getAccountingdate());
        // The second AccountBalances instance is used only to read the MULPRO specific balance.
        this.multas = accBalance.getSpecificbalance(CATEGORIA_MULTA);
        
        // Both use cuenta and the accounting date, and they fill the average and overdraft fields
        // that fillTable reads next.
        this.getAverageBalanceData(detail);
        this.getOverdraftData(detail, this.balances);
    
        this.fillTable(structurefield);

        return detail;
    }

    /**
     * Returns the last person code from the principal-holder query. The list must not be empty,
     * since get(size()-1) on an empty list throws IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    private Integer getPersonAccount(String account) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSON);
        utilHB.setString(CCUENTA, account);
        utilHB.setTimestamp(FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        List<Integer> person = utilHB.getList();
        return person.get(person.size()-1);       
    }

    /**
     * Returns the last linked legal representative, or null when the query finds none.
     */
    @SuppressWarnings("unchecked")
    private Integer getPersonLegalRepresent(Integer cperson) throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSONLINKED);
        utilHB.setInteger("cpersona", cperson);
        utilHB.setTimestamp(FHASTA,ApplicationDates.getDefaultExpiryTimestamp());
        List<Integer> representant = utilHB.getList(false);
        if (!representant.isEmpty())
        	//Ultimo numero persona
        	return representant.get(representant.size()-1);
        return null;
    }

    /**
     * CCUENTA, FECHALOTE, NUMEROLOTE, RUTATRANSITO and NUMEROCHEQUE must all be present with
     * values. FECHALOTE must be text in day-month-year form separated by dashes, or parse throws
     * ParseException. The account code is also copied into the detail as a CCUENTA field.
     */
    private void getStructureField(Table structurefield,Detail detail)throws ParseException{

        this.cuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCUENTA").getValue(),String.class);
        
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");  
		this.fechaLote= new Date(df.parse(structurefield.findCriterionByName("FECHALOTE").getValue().toString()).getTime());
        
        this.numeroLote = (Integer) BeanManager.convertObject(structurefield.findCriterionByName("NUMEROLOTE").getValue(),Integer.class);
        this.rutaTransito = (String) BeanManager.convertObject(structurefield.findCriterionByName("RUTATRANSITO").getValue(),String.class);
        this.checkNumber = (Integer) BeanManager.convertObject(structurefield.findCriterionByName("NUMEROCHEQUE").getValue(),Integer.class);
        detail.addField(new Field("CCUENTA",this.cuenta));
    }
    
    /**
     * Copies the authorized and used overdraft amounts from the balances, then runs
     * HQL_FECHA_INICO once each for SOBCON, SOBOCA and SOBIND, rebinding all three parameters
     * every time on the same UtilHB.
     */
    private void getOverdraftData(Detail detail,AccountBalances balances) throws Exception{
    	this.sobconAuth=balances.getContratedauthorizedoverdraft();
    	this.sobocaAuth=balances.getOccasionalauthorizedoverdraft();
    	this.sobconUsed=balances.getContratedoverdraft();
    	this.sobocaUsed=balances.getOccasionaloverdraft();
    	this.sobindUsed=balances.getIndirectoverdraft();
    	
    	DifferencebetweenDates overdraftDay= new DifferencebetweenDates();
        UtilHB utilHB = new UtilHB();
        Date fecha=null;
        utilHB.setSentence(HQL_FECHA_INICO);
        utilHB.setString("ccuenta", this.cuenta );
        utilHB.setString("categoria", this.categoriaSOBCON);
        utilHB.setInteger("cpersona_compania",detail.getCompany());
        fecha=(Date) BeanManager.convertObject(utilHB.getObject(), Date.class);
        // A category with no balance rows gives 0 days; otherwise the count is what restar returns
        // for the earliest start date and the accounting date, narrowed to int.
        this.sobconDays=(fecha==null)?0: overdraftDay.restar( fecha, detail.getAccountingdate()).intValue();
        
        utilHB.setSentence(HQL_FECHA_INICO);
        utilHB.setString("ccuenta", this.cuenta );
        utilHB.setString("categoria", this.categoriaSOBOCA);
        utilHB.setInteger("cpersona_compania",detail.getCompany());
        fecha=(Date) BeanManager.convertObject(utilHB.getObject(), Date.class);
        this.sobocaDays=(fecha==null)?0: overdraftDay.restar( fecha, detail.getAccountingdate()).intValue();
        
        utilHB.setSentence(HQL_FECHA_INICO);
        utilHB.setString("ccuenta", this.cuenta );
        utilHB.setString("categoria", this.categoriaSOBIND);
        utilHB.setInteger("cpersona_compania",detail.getCompany());
        fecha=(Date) BeanManager.convertObject(utilHB.getObject(), Date.class);
        this.sobindDays=(fecha==null)?0: overdraftDay.restar( fecha, detail.getAccountingdate()).intValue();
    }

    /**
     * Replaces every record of the table with one record. The order of the addField calls sets the
     * field order: check, account, holder, representative, phone, locked values and fines, then
     * balances and overdraft figures.
     */
    private void fillTable(Table structurefield) throws Exception{
    	
        structurefield.clearRecords();
        Record record = new Record();
        Field fcheckCuenta=null;
        
        fcheckCuenta=new Field("VALORCHEQUE");
        fcheckCuenta.setValue(this.loteCheck.getValorcheque());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("CESTATUSCHEQUE");
        fcheckCuenta.setValue(this.loteCheck.getCestatuscheque());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("CSUCURSAL");
        fcheckCuenta.setValue(this.loteCheck.getCsucursal());
        record.addField(fcheckCuenta);
 
        fcheckCuenta=new Field("FECHA_APERTURA");
        fcheckCuenta.setValue(this.account.getFapertura());
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("CUENTA_SUCURSAL");
        fcheckCuenta.setValue(this.account.getCsucursal());
        record.addField(fcheckCuenta);
 
        fcheckCuenta=new Field("NOMBRELEGAL");
        fcheckCuenta.setValue(this.person.getNombrelegal());
        record.addField(fcheckCuenta);
        
        if (this.personRepresent != null){
            fcheckCuenta=new Field("REPRESENTANTE_LEGAL");
            fcheckCuenta.setValue(this.personRepresent.getNombrelegal());
            record.addField(fcheckCuenta);
        }
        
        fcheckCuenta = new Field("TELEFONO");
        fcheckCuenta.setValue(this.phoneNumber);
        record.addField(fcheckCuenta);

        fcheckCuenta = new Field("VALORES_BLOQ");
        // Null balances are written as Constant.BD_ZERO here and in the balance and overdraft
        // helpers; VALOR_MULTAS, SALDO_DISPONIBLE and TELEFONO are written as obtained.
        fcheckCuenta.setValue(this.balances.getLocked()==null?Constant.BD_ZERO:this.balances.getLocked());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("VALOR_MULTAS");
        fcheckCuenta.setValue(this.multas);
        record.addField(fcheckCuenta);
        
        this.fillBalanceData(record);
        this.fillOverdraftData(record);
        structurefield.addRecord(record);
    }

    private void fillBalanceData(Record record) throws Exception{

        Field fcheckCuenta=null;
        fcheckCuenta=new Field("SALDO_CONTABLE");
        fcheckCuenta.setValue(this.balances.getAccountant()==null?Constant.BD_ZERO:this.balances.getAccountant());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("SALDO_DIFERIDOS");
        fcheckCuenta.setValue(this.balances.getRetentions()==null?Constant.BD_ZERO:this.balances.getRetentions());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("SALDO_PIGNPRACIONES");
        fcheckCuenta.setValue(this.balances.getPawned()==null?Constant.BD_ZERO:this.balances.getPawned());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("SALDO_DISPONIBLE");
        fcheckCuenta.setValue(this.balances.getAvailable());
        record.addField(fcheckCuenta);
        
        fcheckCuenta=new Field("SALDO_EFECTIVO");
        fcheckCuenta.setValue(this.balances.getEffective()==null?Constant.BD_ZERO:this.balances.getEffective());
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("SALDO_SEMESTR");
        fcheckCuenta.setValue(this.semestralSaldo);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("SALDO_TRIMESTRAL");
        fcheckCuenta.setValue(this.tirmestralSaldo);
        record.addField(fcheckCuenta);
    }
    /**
     * Adds used amounts, then authorized lines, then day counts. Authorized lines are written only
     * for SOBCON and SOBOCA.
     */
    private void fillOverdraftData(Record record){
    	this.fillOverdraftUsed(record);
    	this.fillOverdraftAuth(record);
    	this.fillOverdraftDays(record);
    }
    private void fillOverdraftDays(Record record){
    	Field fcheckCuenta=null;

        fcheckCuenta=new Field("DIAS_SOBCON");
        fcheckCuenta.setValue(this.sobconDays);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("DIAS_SOBOCA");
        fcheckCuenta.setValue(this.sobocaDays);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("DIAS_SOBIND");
        fcheckCuenta.setValue(this.sobindDays);
        record.addField(fcheckCuenta);
    }
    private void fillOverdraftAuth(Record record){
    	Field fcheckCuenta=null;

        fcheckCuenta=new Field("LINEAS_SOBCON");
        fcheckCuenta.setValue(this.sobconAuth==null?Constant.BD_ZERO:this.sobconAuth);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("LINEAS_SOBOCA");
        fcheckCuenta.setValue(this.sobocaAuth==null?Constant.BD_ZERO:this.sobocaAuth);
        record.addField(fcheckCuenta);

    }
    private void fillOverdraftUsed(Record record){
    	Field fcheckCuenta=null;

        fcheckCuenta=new Field("UTIL_SOBCON");
        fcheckCuenta.setValue(this.sobconUsed==null?Constant.BD_ZERO:this.sobconUsed);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("UTIL_SOBOCA");
        fcheckCuenta.setValue(this.sobocaUsed==null?Constant.BD_ZERO:this.sobocaUsed);
        record.addField(fcheckCuenta);

        fcheckCuenta=new Field("UTIL_SOBIND");
        fcheckCuenta.setValue(this.sobindUsed==null?Constant.BD_ZERO:this.sobindUsed);
        record.addField(fcheckCuenta);
    }
    /**
     * Walks back month by month from the accounting date. Each pass first moves one month back, so
     * the accounting month itself is never included. The three most recent months feed the
     * quarterly sum and all six feed the semester sum; a missing monthly row counts as zero but
     * still counts in the divisor.
     */
    private void getAverageBalanceData(Detail detail) throws Exception {
        Date date = detail.getAccountingdate();
        Calendar cal=Calendar.getInstance();
        cal.setTime(date);
        for(int i=0;i<6;i++){
            // Calendar.add clamps the day to the end of a shorter month, so the day may shift, but
            // each step still lands in the previous month.
            cal.add(Calendar.MONTH, -1);
            TaveragebalanceaccountKey averageBalanceKey = new TaveragebalanceaccountKey(cuenta, FormatDates.formatFPartition(cal.getTime()), detail.getCompany());
            Taveragebalanceaccount averageAccount = (Taveragebalanceaccount) Helper.getBean(Taveragebalanceaccount.class,averageBalanceKey);
            BigDecimal promedio = averageAccount == null ? BigDecimal.ZERO : averageAccount.getPromediomensual();
            if (i<3)
        	this.tirmestralSaldo=this.tirmestralSaldo.add(promedio);
            this.semestralSaldo=this.semestralSaldo.add(promedio);
        }
        // Example: monthly averages of 100, 200, 300, 400, 500 and 600, newest first, give 600/3 =
        // 200.00 and 2100/6 = 350.00. A quarterly sum of 100 gives 33.33 after HALF_UP rounding to
        // two decimals.
        this.tirmestralSaldo=this.tirmestralSaldo.divide(BigDecimal.valueOf(3), 2, BigDecimal.ROUND_HALF_UP);
        this.semestralSaldo=this.semestralSaldo.divide(BigDecimal.valueOf(6), 2, BigDecimal.ROUND_HALF_UP);
    }

}
