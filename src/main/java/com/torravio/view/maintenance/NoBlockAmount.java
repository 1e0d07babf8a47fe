/*
 * Releases the locked balance of a deposit account as a financial movement, but only when the
 * account's product is listed in the "security" properties. executeNormal first runs filldata,
 * which checks the CUENTA field and the FINANCIERO table and caches the account view in
 * tviewccount. The private query helpers then read the locked amount, the highest cash subaccount,
 * the paired item code and the sequence of the entered block. Every FINANCIERO record becomes a
 * debit for the locked amount, a credit copy is added, and the detail is posted through
 * FinancialTransaction under subsystem 04, transaction 6044. Afterwards the detail's subsystem is
 * restored and its transaction is set to 6088.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ViewHelper;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class NoBlockAmount extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Block status used by findSequenceofBlockRecord; only blocks in this status are looked up.
	 */
	private static final String STATUS_BLOCK = "ING"; // ESTADO DE BLOQUEO

    private static final String CUENTA = "CUENTA";
    
    /**
     * Set by filldata and read throughout executeNormal, so filldata must run before any code that
     * dereferences it.
     */
    private Tviewaccount tviewccount;
    
    /**
     * Finds the paired item (rubro_par) defined for one item in a given company, subsystem,
     * transaction and version; getCoupleItem uses it to turn the debit item into its credit
     * counterpart.
     */
    private static final String HQL_ITEM_TRANSACTION = "select item.pk.rubro from com.torravio.hb.persistence.trans.Titemdefinition item where item.cpersona_compania= :cia and item.pk.csubsistema = :subsystem and item.pk.ctransaccion = :transaction and item.pk.versiontransaccion = :version and item.rubro_par = :item";
    private static final String HQL_AMOUNT_BALANCE = " select t.saldomonedacuenta from  com.torravio.hb.persistence.fin.Tbalance t "
            + " where  t.pk.ccuenta = :account "
            + " and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company "
            + "  and  t.pk.particion >= :partition  and t.pk.categoria = :category";

    private static final String HQL_BALANCE = " select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t "
            + " where  t.pk.ccuenta = :account "
            + " and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company "
            + "  and  t.pk.particion >= :partition  and t.pk.categoria = :category";
    
    private static String hQLSAccountBlock = " select t.pk.sbloqueofondos "
			+ " FROM com.torravio.hb.persistence.acco.Taccountblokingfunds t "
			+ " WHERE t.pk.ccuenta=:vCuenta "
			+ " AND t.pk.cpersona_compania=:vCompania "
			+ " AND t.pk.fhasta = :v_timestamp "
			+ " AND t.estatusbloqueo =:vStatus";
		
	/**
	 * The category is fixed in the query text, so callers bind only account, company and expiry
	 * timestamp.
	 */
	private static String hqlBalanceCTSRT = "select T.saldomonedacuenta from com.torravio.hb.persistence.fin.Tbalance T " +
	   		  "where T.pk.ccuenta = :vCuenta and T.pk.cpersona_compania = :vCompania and T.pk.fhasta=:v_timestamp and T.pk.categoria='RTCNES'"; // CTS RETENCIONES 
	

	@Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // Stays zero if the blocked amount lookup fails, and then the release step is skipped.
        BigDecimal amount = BigDecimal.ZERO;
        int secuence = 0;        

        // Must run first: it throws DPL025 when the account or its view is not found, and it fills
        // tviewccount.
        filldata(pDetail);
        
		// Only the incoming subsystem is saved; at the end the subsystem is put back, but the
		// transaction is always set to 6088 rather than to the incoming value.
		String csubsistema =""; 	
		String ctransaccion = "6088";	
		csubsistema = pDetail.getSubsystem();     
        // Set before getCoupleItem and toFinancialRequest, so both the paired item lookup and the
        // posted request use subsystem 04 and transaction 6044.
        pDetail.setSubsystem("04");
        pDetail.setTransaction("6044");
        
        Record rCredit = null;
        Integer itemDebit = null;
        Table table = pDetail.findTableByName("FINANCIERO");
        VerifyDetail verify = new VerifyDetail(pDetail);
        verify.existControlField(CUENTA);
        
        // Same key that filldata already resolved, so the account exists here.
        TaccountKey aKey = new TaccountKey(pDetail.findFieldByName(CUENTA).getValue().toString(), ApplicationDates.getDefaultExpiryTimestamp(),
                pDetail.getCompany());        
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
                
        // Any exception from the lookup, including DPL080 when no locked balance row exists, is
        // swallowed and leaves amount at zero.
        try {        	
            amount = getBlockedAmount(tviewccount.getPk().getCcuenta(), tviewccount.getPk().getCpersona_compania());
        } catch (Exception ex) {}
        
        // intValue drops the fraction, so a locked amount of 0.75 becomes 0 and nothing is
        // released, while 12.30 becomes 12 and proceeds with the full 12.30 posted.
        if (amount.intValue() > 0) {
        	PropertiesHandler properties = new PropertiesHandler("security");
        	// The bank flag and the product list both come from the "security" properties; if
        	// either check fails, only the subsystem and transaction of the detail change.
        	if (properties.getBooleanValue("account.type.bank")) {
        		if (findProductProperties(taccount)) {
	            	TviewproductKey tviewproductkey = new TviewproductKey(taccount.getPk().getCpersona_compania(), taccount.getCsubsistema(), taccount.getCgrupoproducto(), taccount.getCproducto(), ApplicationDates.getDefaultExpiryTimestamp());
	            	Tviewproduct viewproduct = (Tviewproduct)Helper.getSession().get(Tviewproduct.class, tviewproductkey);
	           		// When the product's service compensation is "1", validateRetentionCTS throws
	           		// DPL090 if the account holds a positive retention balance, and that stops the
	           		// release.
	           		if (viewproduct.getCompensacionservicio()!=null && viewproduct.getCompensacionservicio().compareTo("1") == 0) {
	           			validateRetentionCTS(taccount);
	           		}                
	                // Each record becomes a debit of the full locked amount on the fixed
	                // subaccount, with the account's maturity date; rCredit and itemDebit end up
	                // taken from the last record.
	                for (Record record : table.getRecords()) {
		                record.findFieldByName("VALOR").setValue(amount);
		                record.findFieldByName("SUBCUENTA").setValue(Constant.BD_SUBACCOUNT);
		                record.findFieldByName("FECHAVENCIMIENTO").setValue(tviewccount.getFvencimiento());
		                rCredit = record.cloneMe();
		                itemDebit = (Integer) BeanManager.convertObject(record.findFieldByName("CODIGO")
		                        .getValue(), Integer.class);
	                }
	                // The credit goes to the highest cash subaccount; getCapitalQuota throws
	                // DPL080 if there is none.
	                Integer pSubAccount = getCapitalQuota(tviewccount.getPk().getCcuenta(), tviewccount.getPk().getCpersona_compania());
	                // Looked up under subsystem 04 and transaction 6044 set above; if no pair is
	                // defined, the debit item code itself comes back.
	                String itemCredit = (String) BeanManager.convertObject(getCoupleItem(pDetail, itemDebit), String.class);
	                // Renumbered and re-coded, so the clone becomes the credit leg on the capital
	                // subaccount instead of the fixed one.
	                rCredit.setNumber(Constant.BD_ONE_INTEGER);
	                rCredit.findFieldByName("CODIGO").setValue(itemCredit);
	                rCredit.findFieldByName("SUBCUENTA").setValue(pSubAccount);
	
	                table.addRecord(rCredit);
	                
					// Zero when the account has no block in status ING; the value is stored as a
					// String before the requests are built from the detail.
					secuence = findSequenceofBlockRecord(tviewccount.getPk().getCcuenta(),tviewccount.getPk().getCpersona_compania());
	                pDetail.findFieldByName("SECUENCIA").setValue(String.valueOf(secuence));
	                
	                // Fresh balance and transaction holders are registered through static setters
	                // before posting and cleaned after it.
	                BalanceData balanceData = new BalanceData();
	                TransactionBalance.setBalanceData(balanceData);
	
	                TransactionData transactionData = new TransactionData();
	                TransactionHelper.setTransactionData(transactionData);
	
	                // Two requests are built from the same detail: fr only supplies its movement
	                // sequence, and frequest is the one posted, with provision calculation off.
	                FinancialRequest fr = pDetail.toFinancialRequest();
	                FinancialRequest frequest = pDetail.toFinancialRequest();
	                fr.setCalculateprovision(false);
	                
	                frequest.setSequencemovement(fr.getSequencemovement());
	                frequest.setCalculateprovision(false);
	                
	                new FinancialTransaction(frequest, transactionData, balanceData);
	                // SECUENCIA is replaced by the next movement sequence, so 7 becomes 8.
	                pDetail.findFieldByNameCreate("SECUENCIA").setValue(frequest.getSequencemovement().intValue() + 1);
	                balanceData.clean();
	                transactionData.clean();
        		}
        	}            
        }
		
		pDetail.setSubsystem(csubsistema);
		pDetail.setTransaction(ctransaccion);
		
		return pDetail;        
    }

    /**
     * Throws from VerifyControlField if CUENTA or FINANCIERO is missing, and DPL025 if the account
     * at default expiry or its view cannot be found; on success tviewccount is set.
     */
    private void filldata(Detail pDetail) throws Exception {

        // -- verifica campos y las tablas
        VerifyControlField verify = new VerifyControlField();
        verify.existField(pDetail, CUENTA);
        verify.existTable(pDetail, "FINANCIERO");
        
        String vCuenta = pDetail.findFieldByName(CUENTA).getValue().toString();
        TaccountKey taccountKey = new TaccountKey(vCuenta,
                ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        if (taccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }
        tviewccount = ViewHelper.getInstance().getTviewAccount(taccount.getPk().getCpersona_compania(),
                taccount.getPk().getCcuenta());
        if (tviewccount == null) {
            throw new TorravioException("DPL025", "CUENTA NO LOCALIZADA", new Object[] {});
        }
    }

    /**
     * Returns the pair of pItem for the detail's current company, subsystem, transaction and
     * version, or pItem itself when no pair is defined.
     */
    private Integer getCoupleItem(Detail pDetail, Integer pItem) throws Exception {
        UtilHB util = new UtilHB(HQL_ITEM_TRANSACTION);
        util.setInteger("cia", pDetail.getCompany());
        util.setString("subsystem", pDetail.getSubsystem());
        util.setString("transaction", pDetail.getTransaction());
        util.setString("version", pDetail.getVersion());
        util.setInteger("item", pItem);
        Integer rubropar = (Integer) util.getObject();
        if (rubropar == null) {
            return pItem;
        }
        return rubropar;
    }

    /**
     * Takes the largest subaccount among CASH-category balance rows for the account at the default
     * expiry date with partition at or above "299912"; a null maximum means no such rows and
     * raises DPL080.
     */
    private Integer getCapitalQuota(String pAccount, Integer pCompany) throws Exception {
        Object obj = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(" select max(pk.subcuenta) from  com.torravio.hb.persistence.fin.Tbalance t "
                + " where  t.pk.ccuenta = :account "
                + " and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company "
                + "  and  t.pk.particion >= :partition  and t.pk.categoria = :category");
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);
        utilHB.setString("partition", "299912");
        utilHB.setString("category", BalanceTypes.CASH.getCategory());
        utilHB.setReadonly(true);
        obj = utilHB.getObject();
        if (obj != null) {
            return (Integer) obj;
        }
        throw new TorravioException("DPL080", "DEPOSITO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO",
                new Object[] {});
    }

    /**
     * Reads the account-currency balance of the LOCKED category with the same account, company,
     * expiry and partition filter; the single result is cast to BigDecimal, and a missing row
     * raises DPL080.
     */
    private BigDecimal getBlockedAmount(String pAccount, Integer pCompany) throws Exception {
        Object obj = null;
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(" select t.saldomonedacuenta from  com.torravio.hb.persistence.fin.Tbalance t "
                + " where  t.pk.ccuenta = :account "
                + " and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company "
                + "  and  t.pk.particion >= :partition  and t.pk.categoria = :category");
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("company", pCompany);

        utilHB.setString("partition", "299912");
        utilHB.setString("category", BalanceTypes.LOCKED.getCategory());
        utilHB.setReadonly(true);
        obj = utilHB.getObject();
        if (obj != null) {
            return (BigDecimal) obj;
        }
        throw new TorravioException("DPL080", "DEPOSITO NO TIENE CUOTA PARA LEVANTAMIENTO DE BLOQUEO",
                new Object[] {});
    }
    
	/**
	 * El metodo buscara la secuencia del bloqueo ingresado de la cuenta
	 * 
	 * @param account
	 *            Numero de cuenta
	 * @param company
	 *            Codigo que identifica la compania
	 * @return Secuencia del registro de bloqueo, 0 si no existe
	 * @throws Exception
	 */
	public int findSequenceofBlockRecord(String account, int company) throws Exception {
		int secuence = 0;
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hQLSAccountBlock);
		utilHB.setString("vCuenta", account);
		utilHB.setInteger("vCompania", company);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("vStatus", STATUS_BLOCK);
		// The query runs twice, once for the null test and once for the value, which is cast to
		// Integer; the block is matched on account, company, default expiry and status ING.
		if(utilHB.getObject() == null){
			// no encontro un registro de bloqueo
			return secuence;
		}		
		return (Integer) utilHB.getObject();
	}

    
    /**
     * True when any comma-separated entry of "product.type.bank" matches the account: the first
     * character against the product group and characters two and three against the product code,
     * so "A01" matches group "A", product "01". With no property value it returns false, and each
     * entry needs at least three characters or substring throws.
     */
    public boolean findProductProperties(Taccount taccount) throws Exception {    	
		boolean isFinded = false;		
		List<String> listProducts = new ArrayList<String>();			
		PropertiesHandler properties = new PropertiesHandler("security");		
		String products = properties.getValue("product.type.bank");
		
		if(products!=null) {
			String[] product = products.split(",");
			for (int i = 0; i < product.length; i++) {
				listProducts.add(product[i]);
			}				
		}
				
		for (int i = 0; i < listProducts.size(); i++) {										
			if(listProducts.get(i).substring(0,1).compareTo(taccount.getCgrupoproducto())==0) {
				if(listProducts.get(i).substring(1,3).compareTo(taccount.getCproducto())==0) {
					isFinded = true;
				}					
			}	
		}		
		return isFinded;
	}
    
    /**
     * Método para validar los saldos de retenciones de CTS
     * @param taccount
     * @throws Exception
     */
    public void validateRetentionCTS (Taccount taccount) throws Exception {
    	UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlBalanceCTSRT);
		utilHB.setString("vCuenta", taccount.getPk().getCcuenta());
		utilHB.setInteger("vCompania", taccount.getPk().getCpersona_compania());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		// No balance row means nothing is retained. Otherwise the value is read as BigDecimal,
		// and any positive amount blocks the operation.
		if (utilHB.getObject()!=null) {
			BigDecimal valor = (BigDecimal)BeanManager.convertObject(utilHB.getObject(),BigDecimal.class);
			if(valor.compareTo(BigDecimal.ZERO) > 0) {
	    		// Existen saldos de retenciones en R.F.CTS y se muestra mensaje de error
	    		throw new TorravioException("DPL090",
	         		  "LA CUENTA NO PUEDE SER CANCELADA DEBIDO A QUE CUENTA CON SALDOS EN RETENCION",
	         		  new Object[] {});
	    	}
		}
		
    }

    /**
     * No reversal is done; the detail is returned unchanged.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {        
        return pDetail;
    }
}
