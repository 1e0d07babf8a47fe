/*
 * Turns a voucher's items into receivables and draws them down against a running pending amount.
 * Items are scanned from last to first. Each item whose definition has a template code of 1 or
 * more, and that is not yet processed, is charged its account-currency value plus its tax items
 * against the inherited pendingammount. The collected part goes to ReceiveRegister. Any
 * uncollected remainder is written back into the items, and when the item has taxes it is first
 * split into a base value and taxes recomputed with Tariff. A shared list of processed codes stops
 * tax items and parents from being handled twice.
 */
package com.torravio.view.acco.overdraw;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.receive.Templetereceiveaccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.acco.receive.TreceiveaccountKey;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.view.receive.ReceiveRegister;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Registra como cuentas por cobrar los rubros del comprobante que tienen
 * plantilla de cobro, incluyendo sus impuestos.
 */
public class FundsGEA extends com.torravio.view.acco.overdraw.Funds {

	@Override
	protected void generateReceiveaccount(Voucher pVoucher, BigDecimal pPendingammount) throws Exception {
		// Kept in the inherited field so every qualifying item in the loop draws down the same
		// running balance.
		this.pendingammount = pPendingammount;
		List<Item> items = pVoucher.getItems();
        // The last index is also passed to processRemoveVoucher, which rescans the same range
        // after the loop.
        int size=items.size()-1;
        Item item=null;
        BigDecimal valor=Constant.BD_ZERO;
        BigDecimal ammount=Constant.BD_ZERO;
        List<Integer> processeditem=new ArrayList<Integer>();
        for (int i=size;i>=0;i--)
        {
            item=items.get(i);
            // The scan stops at the first item, counting from the end, without a definition, so
            // items before it are never examined.
            if (item.getTitemdefinition()==null) {
            	break;
            }
            Integer templatecode=item.getTitemdefinition().getCcodigoplantilla();
            // The processed list holds item codes and also tax-item codes added below, so a tax
            // already rebased under a parent is skipped here.
            boolean blnTemplete=verifyTemplete(templatecode,item,processeditem);
            if (blnTemplete) {//obtiene el valor a cobrar 
                valor=item.getMovement().getValormonedacuenta();
                List<Item> taxitems=item.getTaxesItems(items,item);
                BigDecimal ammounttaxes=item.getTaxesAmmount(taxitems);
               
                // The amount owed is the item's account-currency value plus the total of its tax
                // items.
                valor=valor.add(ammounttaxes);
                // When the amount exceeds what is pending, only the pending part is collected and
                // the rest stays in valor for the item; otherwise the full amount is collected,
                // valor is cleared and the pending amount is reduced by the amount.
                if (valor.compareTo(this.pendingammount)>0) {
                    // Example: value 150 against pending 100 collects 100, leaves 50 on the item
                    // and sets pending to zero; value 80 against pending 100 collects 80 and
                    // leaves pending 20.
                    ammount=this.pendingammount;
                    valor=valor.subtract(this.pendingammount);
                    this.pendingammount=Constant.BD_ZERO;
                } else {
                    this.pendingammount=this.pendingammount.subtract(valor);
                    ammount=valor;
                    valor=Constant.BD_ZERO;
                }
                // Rebasing happens only when something stays uncollected, tax items exist and the
                // remainder is not equal to the tax total.
                boolean blnammount=verifyAmmount(ammounttaxes,valor,taxitems);
                //si tiene impuestos divide el total para la tasa de impuestos para obtener el valor base.
                if(blnammount)
                { 	BigDecimal rate=item.getTaxes(items);
                	Tcurrencyid tcurrencyid=FinancialHelper.getInstance().getTcurrencyid(this.taccount.getCmoneda()); 
                	BigDecimal baseamount=valor;
    	  			// The percentage becomes a multiplier rounded to two decimals. A rate of 12
    	  			// gives 0.12 and then 1.12, so a remainder of 112 yields a base of 100 at the
    	  			// currency's decimal places.
    	  			rate=rate.divide(new BigDecimal(100),2,BigDecimal.ROUND_HALF_UP);
    	   			rate=rate.add(new BigDecimal(1));
    				valor=baseamount.divide(rate,tcurrencyid.getNumerodecimales().intValue(),BigDecimal.ROUND_HALF_UP);
    				for(Item obj :taxitems){
	    				Tariff tariff = new Tariff(item.getMovement().getTaccount(),pVoucher.getFinancialRequest()
	                            ,obj.getCode(),valor);
	                    BigDecimal taxvalue = tariff.calculate();
	                    // The tax code is recorded before its value is written, so the outer loop
	                    // will not treat this tax item as a new receivable.
	                    processeditem.add(obj.getCode());
    				    obj.completeammountParentitem(items,obj,processeditem,taxvalue,this.taccount.getCmoneda(),null);
    				}	
                }
                processeditem.add(item.getCode());
                // Writes the remaining base, or zero when fully collected, back into the item in
                // the account's currency.
                item.completeammountParentitem(items,item,processeditem,valor,this.taccount.getCmoneda(),null);
               //manda a insertar el item con el monto ingresado.
                if (ammount.compareTo(Constant.BD_ZERO)>0) {
                  new ReceiveRegister(pVoucher,item, ammount);
                }
            }
        }
        // Receives only the last iteration's valor and item. If no item qualified, valor is still
        // zero and removal runs.
        this.processRemoveVoucher(valor,pVoucher,item,size);
	}
	
	private void processRemoveVoucher(BigDecimal valor, Voucher pVoucher, Item item, int size) {
		if (valor.compareTo(Constant.BD_ZERO)==0) {
             // Walking backwards keeps the indexes still to be visited valid after a removal.
             for (int i=size;i>=0;i--) {
                item=(Item)pVoucher.getItems().get(i);
                // Items whose account-currency value ended at zero are dropped from the voucher.
                if (item.getMovement().getValormonedacuenta().compareTo(Constant.BD_ZERO)==0) {
                    pVoucher.getItems().remove(i);
                }
            }
        }
    }
	
	private boolean verifyAmmount(BigDecimal ammount, BigDecimal valor, List<Item> taxitems) {
        return (ammount.compareTo(valor)!=0 && valor.compareTo(Constant.BD_ZERO)>0 && !taxitems.isEmpty());
    }
	
    private boolean verifyTemplete(Integer templatecode,Item item,List<Integer> processeditem) {
        // A null template code fails the first test before compareTo is reached.
        return (templatecode!=null&&templatecode.compareTo(new Integer(1))>=0&&!processeditem.contains(item.getCode()));
    }

    @SuppressWarnings("unused")
	private void createReceiveaccount(Item pItem, BigDecimal pAmmount) throws Exception {
        Templetereceiveaccount template=FinancialHelper.getInstance().getTempletereceiveaccount(pItem.getMovement().getCpersona_compania(),pItem.getTitemdefinition().getCcodigoplantilla());
        Movement movement=pItem.getMovement();
        // The key combines the movement's account and company with the default expiry timestamp
        // and the current time.
        TreceiveaccountKey receiveaccountkey=new TreceiveaccountKey(movement.getCcuenta(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,movement.getCpersona_compania(), new Timestamp(System.currentTimeMillis()), "299912");
        Treceiveaccount receiveaccount=new Treceiveaccount(receiveaccountkey,ApplicationDates.getDBTimestamp(),movement.getFproceso());
        receiveaccount.setPrioridad(template.getPrioridad());
        receiveaccount.setSobregira(template.getSobregira());
        receiveaccount.setCobroparcial(template.getCobroparcial());
        receiveaccount.setMinimoacobrar(template.getMinimoacobrar());
        Dates dates=null;
        // With a term in the template, the due date is today shifted by that term through
        // addYearBased. Otherwise it is the default expiry date.
        if (template.getPlazo()!=null) {
            dates=new Dates(new java.sql.Date(System.currentTimeMillis()));
            dates.addYearBased(template.getPlazo());
        } else {
            dates=new Dates(ApplicationDates.DEFAULT_EXPIRY_DATE);
        }
        receiveaccount.setFvencimiento(dates.getDate());
        receiveaccount.setNumerodocumento(movement.getNumerodocumento());
        receiveaccount.setCconcepto(movement.getCconcepto());
        receiveaccount.setCsubsistema_registro(template.getCsubsistema_registro());
        receiveaccount.setCtransaccion_registro(template.getCtransaccion_registro());
        receiveaccount.setVersiontransaccion_registro(template.getVersiontransaccion_registro());
        receiveaccount.setRubro_registro(template.getRubro_registro());
        receiveaccount.setCsubsistema_cobro(template.getCsubsistema_cobro());
        receiveaccount.setCtransaccion_cobro(template.getCtransaccion_cobro());
        receiveaccount.setVersiontransaccion_cobro(template.getVersiontransaccion_cobro());
        receiveaccount.setRubro_cobro(template.getRubro_cobro());
        receiveaccount.setCsubsistema_vencimiento(template.getCsubsistema_vencimiento());
        receiveaccount.setCtransaccion_vencimiento(template.getCtransaccion_vencimiento());
        receiveaccount.setVersiontransaccion_vencimiento(template.getVersiontransaccion_vencimiento());
        receiveaccount.setRubro_vencimiento(template.getRubro_vencimiento());
        receiveaccount.setCmoneda(movement.getCmoneda_cuenta());
        // Original and pending amounts both start at the given amount, and the last collection
        // starts at zero.
        receiveaccount.setMontooriginal(pAmmount);
        receiveaccount.setMontopendiente(pAmmount);
        receiveaccount.setMontoultimocobro(new BigDecimal(0));
        receiveaccount.setPagodeterceros(template.getPagodeterceros());        
        TransactionData td=TransactionHelper.getTransactionData();
        // The record is only added to the current transaction data, not saved directly here.
        td.addTreceiveaccount(receiveaccount);
    }
}
