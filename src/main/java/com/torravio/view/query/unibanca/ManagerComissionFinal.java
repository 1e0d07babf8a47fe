/*
 * Posts the commission movement for a card transaction against the principal account linked to the
 * card. executeNormal reads the network, currency, acceptor location, card, account and
 * banking-type fields from the Detail. It then either marks the operation as not commissionable,
 * or clones the Detail, finds the account through cuentaValidarFastCash, converts the amount when
 * needed and picks item, concept and category in consultarRubros. Finally it builds a single-item
 * FinancialRequest that is handed to FinancialTransaction. The instance fields carry values
 * between these methods within one call, so consultarRubros and the conversion step depend on
 * executeNormal and cuentaValidarFastCash having filled them first.
 */
package com.torravio.view.query.unibanca;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.math.BigDecimal;

import org.hibernate.ScrollableResults;

public class ManagerComissionFinal  extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;
    /**
     * Category labels written to CATEGORIA: the first for network code "02", the second for every
     * other network.
     */
    private String sDEPVEF = "_DEPVEF";
    private String sCONFIR = "_CONFIR";
    /**
     * Per-call state: executeNormal sets the network, currency, location and banking type,
     * cuentaValidarFastCash sets the account and its currency, and consultarRubros sets the item
     * code and concept.
     */
    private String sMismaRed = null;
    private String sMonedaOperacion = null;
    private String sRedPais = null;
    private String sRubro = null;
    private String sConcepto = null;
    private String sCuentaFast = null;
    private String sMonedaCuentaFast = null;
    private String sTipoBanca = null;
    private static final String SFINANCIERO = "FINANCIERO";
    /**
     * Rate type passed to ExchangeRates. It starts as "O" and checkExchangetype switches it to "E"
     * for banking type 8. Nothing sets it back to "O", so later calls on the same instance keep
     * "E".
     */
    private String exchangetype = "O";

    /**
     * Joins the card-to-account view with the account table on the account number. Only current
     * rows of both tables are kept (same fhasta), limited to rows with principal and red set to
     * '1'. Of the four selected columns only the account and the currency are read.
     */
    private static final String HQL_CUENTA_FASTCASH_TARJ = "select tc.pk.ccuenta ,tc.cmoneda,tc.cpersona_cliente ,tc.csubsistema" +
            " from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv," +
            " com.torravio.hb.persistence.acco.Taccount tc " +
            " where " +
            "    tv.pk.ccuenta = tc.pk.ccuenta " +
            " and tv.pk.numerotarjeta = :tarjeta " +
            " and tv.pk.cpersona_compania = :compania " +
            " and tv.pk.fhasta = :v_timestamp " +
            " and tc.pk.fhasta = :v_timestamp " +
            " and tv.principal= '1' and tv.red= '1'";


    /**
     * Looks up the principal account linked to the card for company 2, using current records only
     * (fhasta at the default expiry). If several rows match, the last one wins. If no row matches,
     * an exception is thrown.
     */
    public void cuentaValidarFastCash(String tarjeta) throws Exception {

        // Cleared first so that values from an earlier card cannot pass the check below when this
        // query returns no rows.
        this.sCuentaFast = null;
        this.sMonedaCuentaFast = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTA_FASTCASH_TARJ);
        utilHB.setString("tarjeta", tarjeta);
        utilHB.setInteger("compania", 2);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults sr = utilHB.getScroll();
        if (sr != null) {
            while (sr.next()) {
                this.sCuentaFast = (String) sr.get(0);
                this.sMonedaCuentaFast= (String) sr.get(1);
            }
        }
        if (this.sCuentaFast == null || this.sMonedaCuentaFast == null) {
            throw new TorravioException("DVI118","NO EXISTE CUENTA PARA LA TARJETA: {0}", tarjeta);
        }
 
    }

    private void consultarRubros(Detail pDetail) {
        // Network "02" always gives item 1 and concept 750, whatever the currency or country.
        // Other networks are split by country code and operation currency.
        if (sMismaRed.compareTo("02") == 0) {
            sRubro = "1";
            sConcepto = "750";
            pDetail.findFieldByNameCreate("CATEGORIA").setValue(sDEPVEF);
        } else {
	    pDetail.findFieldByNameCreate("CATEGORIA").setValue(sCONFIR);
            // codigo de pais dentro de la ubicacion del aceptante
            sRedPais = sRedPais.substring(38, 40);
            if (sRedPais.compareTo("PE") == 0) {
                // Peru with currency "S/." gives 20/751, Peru with any other currency gives
                // 30/752, and any other country gives 50/753.
                if (sMonedaOperacion.compareTo("S/.") == 0) {
                    sRubro = "20";
                    sConcepto = "751";
                } else{
                    sRubro = "30";
                    sConcepto = "752";
                }
            } else {
                sRubro = "50";
                sConcepto = "753";
            }
        }
    }

    private Detail deleteFinantialPreview(Detail pDet) {
        // Removes only the record at index 1, so a table with three records keeps two and a table
        // with one record is left as is. A null Detail is returned as null.
        if (pDet != null && pDet.findTableByName(SFINANCIERO).getRecordCount() > 1) {
            pDet.findTableByName(SFINANCIERO).removeRecord(1);
        }
        return pDet;
    }

    private Detail deleteFinantialExchange(Detail pDet) {
        // Tables are looked up by alias but removed by name, using the same string for both.
        Table t1=pDet.findTableByAlias(SFINANCIERO);
        if (t1 != null) {
            pDet.removeTable(SFINANCIERO);
        }
        t1=pDet.findTableByAlias("EXCHANGE");
        if (t1 != null) {
        	pDet.removeTable("EXCHANGE");
        }
	return pDet;
    }
    
    private void checkExchangetype(){
        /* Para el tipo de banca 8 se usa la tasa de cambio de venta */
	if (sTipoBanca != null && sTipoBanca.compareTo("8")==0){
            exchangetype="E";
    	}

    }

    public Detail executeNormal(Detail pDetail) throws Exception {
        try {
        	sMismaRed = (String) pDetail.findFieldByNameCreate("POINTSERVICCODE").getValue();
                sMonedaOperacion = (String) pDetail.findFieldByNameCreate("MONEDAOPERACION").getValue();
	        sRedPais = (String) pDetail.findFieldByNameCreate("CARDACCLOCATION").getValue();
                String sTarjeta = (String) pDetail.findFieldByNameCreate("TARJETA").getValue();
		String sCuentaUba = (String) pDetail.findFieldByNameCreate("ACCOUNT1").getValue();
                String sMonedaCta = (String) pDetail.findFieldByNameCreate("CMONEDACTA").getValue();
                
		sTipoBanca = (String) pDetail.findFieldByNameCreate("CTIPOBANCA").getValue();
		checkExchangetype();
		
		// Banking type 8 on network "02" is not commissioned: COMISIONAR becomes N and the Detail
		// is returned with no clone, account lookup or posting. A null banking type goes on to the
		// commissioned path.
		if(sTipoBanca != null)
		    if ((sTipoBanca.compareTo("8")==0) &&(sMismaRed.compareTo("02")==0)){
		       pDetail.findFieldByNameCreate("COMISIONAR").setValue("N"); 
		       return pDetail;
		    }
		// Set on the incoming Detail before cloning, so the clone carries Y too. All later steps
		// work on the clone with the second FINANCIERO record dropped.
		pDetail.findFieldByNameCreate("COMISIONAR").setValue("Y");
		pDetail = deleteFinantialPreview(pDetail.cloneMe());
                // Throws DVI118 before any posting when the card has no principal account.
                this.cuentaValidarFastCash(sTarjeta);
	        Table refFinan= pDetail.findTableByName(SFINANCIERO); 
	        BigDecimal sMontoReal= new BigDecimal(refFinan.findRecordByNumber(0).getValue("VALOR").toString());
                // Conversion happens only when both the account and the currency differ; the
                // amount then goes through ExchangeRates from the account currency to the
                // fast-cash currency. In both branches the item is posted to the fast-cash account
                // in its currency.
                if ((sCuentaUba.compareTo(sCuentaFast) != 0)&&(sMonedaCta.compareTo(sMonedaCuentaFast)!= 0)) {
                    ExchangeRates exchangerates = null;
                    exchangerates = new ExchangeRates(sMontoReal, sMonedaCta, sMonedaCuentaFast, "O",exchangetype,Integer.valueOf(2));
                    sMontoReal = exchangerates.getExchangeValue();
                    sCuentaUba= sCuentaFast;
                    sMonedaCta= sMonedaCuentaFast;
                }
		else{
		    /* Sin conversion: se usa la cuenta fast cash y su moneda */
                    sCuentaUba= sCuentaFast;
                    sMonedaCta= sMonedaCuentaFast;   
		    // Reads the same VALOR from record 0 again, so the amount stays unconverted.
		    String sReal = String.valueOf(pDetail.findTableByName(SFINANCIERO).findRecordByNumber(0).getValue("VALOR"));
    	            sMontoReal = new BigDecimal(sReal);
		}
                consultarRubros(pDetail);
                pDetail.findFieldByNameCreate("RUBROSET").setValue(sRubro);
                // Message id kept here and written back after the posting.
                String msg=pDetail.getMessageid();
                Detail det = pDetail.cloneMe();
                TransactionData transactionData = new TransactionData();
                BalanceData balanceData = new BalanceData();
		// New TransactionData and BalanceData are registered through the static setters and the
		// same objects are passed to FinancialTransaction below.
		TransactionHelper.setTransactionData(transactionData);
        	TransactionBalance.setBalanceData(balanceData);
                // Built from the clone while it still holds the FINANCIERO and EXCHANGE tables.
                // Those tables are then stripped from both Details, so the returned Detail has
                // neither.
                FinancialRequest pFinancialRequest=det.toFinancialRequest();
	        pDetail=deleteFinantialExchange(pDetail);
		det=deleteFinantialExchange(det);
	        if(TransactionHelper.getTransactionData()==null){
		    this.fillThreadLocal();
		}
                // Items taken from the Detail are dropped, so the request carries only the single
                // item added below, with fixed mode N, version 01, subsystem 16, transaction 7008
                // and sequence 12.
                pFinancialRequest.cleanItems();
                pFinancialRequest.setMode("N");
                pFinancialRequest.setVersion("01");
                pFinancialRequest.setSubsystem("16");
                pFinancialRequest.setTransaction("7008");
                pFinancialRequest.setSequencemovement(12);
		
		
		// sRubro becomes the item's integer code, e.g. "20" gives 20. The concept from
		// consultarRubros is attached separately.
		ItemRequest item=new ItemRequest(Integer.valueOf(sRubro),pDetail.getCompany(),sCuentaUba,Constant.BD_SUBACCOUNT,sMontoReal,sMonedaCta);
		item.setConcept(sConcepto);
                pFinancialRequest.addItem(item);

                // The object is built and not kept, so any posting happens in the constructor.
                new FinancialTransaction(pFinancialRequest,transactionData,balanceData);
                pDetail.setMessageid(msg);
                return pDetail;
            }
         catch (Exception e) {
            // Logged, then rethrown unchanged.
            UCILogger.getInstance().throwing(e);
            throw e;
        }
    }

    private void fillThreadLocal() throws Exception{
	//Inicializa los datos financieros del hilo actual
	TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
	TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }
   

    /**
     * Reverse does nothing and returns the Detail as received.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
    	return pDetail;
    }
}
