/*
 * Posts a single-line movement of a fixed amount to an account looked up in TCUENTA by office,
 * branch, product group, product, balance group and currency. The constructor runs that lookup
 * straight away. The caller then loads `financialRequest` through `initializedfinantial` and sets
 * `fgoption`. `executeNormal` sends the request to the debit or the credit path. Each path binds
 * fresh transaction and balance data, takes subsystem, transaction and version from a configured
 * event, adds one item, runs `FinancialTransaction` and flushes the session.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DebitCNostroCSAus extends MaintenanceCommand{
	
	/**
	 * Only the first matching row is used by `chooseMoneda`.
	 */
	public static final String SELECT_CUENTACANJE = " SELECT CCUENTA ,CMONEDA FROM TCUENTA WHERE COFICINA= :oficina "
		+ " AND CSUCURSAL= :sucursal AND CGRUPOPRODUCTO= :grupoproducto "
		+ " AND CPRODUCTO= :producto AND CGRUPOBALANCE= :grupobalance "
		+ " AND CMONEDA= :codmon";

	
	public String moneda;
    
	public BigDecimal importe;
	
	public Integer oficina = 0;
	
	public Integer sucursal = 0;
	
	public String grupoproducto;
	
	public String producto;
	
	public String grupobalance;
	
	/**
	 * Stays null when no TCUENTA row matches, and the posted item then carries a null account.
	 */
	public String cuentaCanje;
	
	// 1 = debit the nostro account, 2 = credit it
	public Integer fgoption = 0;
	
	public FinancialRequest financialRequest;
	
	public DebitCNostroCSAus(String moneda,BigDecimal importe,Integer oficina,Integer sucursal,String grupoproducto,String producto,String grupobalance) throws Exception {
		
		this.moneda = moneda;
	    
		this.importe = importe;
		
		this.oficina = oficina;
		
		this.sucursal= sucursal;
		
		this.grupoproducto = grupoproducto;
		
		this.producto = producto;
		
		this.grupobalance = grupobalance;
		
		// The query runs during construction, so `Helper.getSession()` must already be usable when
		// the object is built.
		this.chooseMoneda();
	}
    /**
     * Initialize financial data
     */
    public void initializedfinantial(Detail pDetail) throws Exception
    {
        // `financialRequest` is assigned only here, so this must run before `executeNormal` or
        // both posting paths fail with a NullPointerException.
        financialRequest = pDetail.toFinancialRequest();
    }

	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
        // Any value other than 1 or 2, including the default 0, posts nothing and returns the
        // detail unchanged.
        if (fgoption == 1)
            debitnostro(pDetail);
        if (fgoption == 2)
            abononostro(pDetail);
        return pDetail;
		
	}

	public void chooseMoneda() throws Exception
	{
		try {
			SQLQuery sql = Helper.getSession().createSQLQuery(SELECT_CUENTACANJE);
			sql.setInteger("oficina", oficina);
			sql.setInteger("sucursal", sucursal);
	    	sql.setString("grupoproducto", grupoproducto);
	    	sql.setString("producto", producto);
	    	sql.setString("grupobalance", grupobalance);
	    	sql.setString("codmon", moneda);
			// Both columns of the first row are read, then the cursor is closed in the finally
			// block even if a conversion throws.
			ScrollableResults sr = sql.scroll();
			try {
				if (sr.next()) {
					this.cuentaCanje =BeanManager.convertObject(sr.get(0), String.class);
					// This overwrites the currency passed to the constructor with the stored one,
					// which is equal because the query filters on it.
					this.moneda = BeanManager.convertObject(sr.get(1), String.class);
				}
			} finally {
				sr.close();
			}
		}catch(Exception e) {
			throw e;
		}
		
	}
	
	
	public void debitnostro(Detail pDetail) throws Exception {
		try {
			TransactionData transactionData = new TransactionData();
			BalanceData balanceData = new BalanceData();
			TransactionHelper.setTransactionData(transactionData);
			TransactionBalance.setBalanceData(balanceData);
			// Read from the detail's `SECUENCIAMOVIMIENTO` field; for example 5 makes the request
			// use 6.
			Integer sequencemovement = BeanManager.convertObject(pDetail.findFieldByName("SECUENCIAMOVIMIENTO").getValue(), Integer.class);

			if (TransactionHelper.getTransactionData() == null)
                fillThreadLocal();

            // Clears items from an earlier call, because the same request object is reused across
            // calls.
            financialRequest.cleanItems();
            
            // The event keyed by "04" and "CHARGE_NOSTRO" for the detail's company supplies the
            // subsystem, transaction and version set below.
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("04", "CHARGE_NOSTRO", pDetail.getCompany());
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            financialRequest.setMode("I");
			financialRequest.setSequencemovement(sequencemovement+1);

            // One item for the looked-up account and currency, with `Constant.BD_SUBACCOUNT` and
            // `Constant.BD_ZERO` as its subaccount values.
            ItemRequest item = new ItemRequest(1, pDetail.getCompany(), cuentaCanje, Constant.BD_SUBACCOUNT,  Constant.BD_ZERO, moneda);
            item.setConcept("281");
            item.setAmount(importe);
            financialRequest.addItem(item);
           	
           	// Built with the same `transactionData` and `balanceData` that were just bound to the
           	// thread.
           	new FinancialTransaction(financialRequest, transactionData, balanceData);

            // Pushes pending session writes to the database before returning.
            Helper.getSession().flush();

		} catch (Exception e) {
			throw e;
		}

	}
	
	private void fillThreadLocal() throws Exception
    {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

	/**
	 * Mirrors `debitnostro`, but uses the "ABONO_NOSTRO" event and does not set a sequence
	 * movement.
	 */
	public void abononostro(Detail pDetail) throws Exception {
		try {
			TransactionData transactionData = new TransactionData();
			BalanceData balanceData = new BalanceData();
			TransactionHelper.setTransactionData(transactionData);
			TransactionBalance.setBalanceData(balanceData);

			if (TransactionHelper.getTransactionData() == null)
                fillThreadLocal();

            financialRequest.cleanItems();
           
            Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("04", "ABONO_NOSTRO", pDetail.getCompany());
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            financialRequest.setMode("I");
            
            
            // Same single item as the debit path: same account, currency, concept and amount.
            ItemRequest item = new ItemRequest(1, pDetail.getCompany(), cuentaCanje, Constant.BD_SUBACCOUNT,  Constant.BD_ZERO, moneda);
            item.setConcept("281");
            item.setAmount(importe);
            financialRequest.addItem(item);
           	
           	new FinancialTransaction(financialRequest, transactionData, balanceData);

            Helper.getSession().flush();
		} catch (Exception e) {
			throw e;
		}

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing is undone on reverse, and the detail comes back as given.
		return pDetail;
	}
	

}
