package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Consulta el valor actual de Efectivo y caja de una cuenta;
 */

public class GetCloseValues extends QueryCommand {

    /**
     * These fields are filled during execute and shared between its helper methods.
     */
    private Table tbldata;

    private Record recdata;

    private Taccount taccount;

    @SuppressWarnings("unchecked")
    public Detail execute(Detail pDetail) throws Exception {

        //OBTENER TABLA
        getDataTable(pDetail);

        //OBTENER SALDO EN EFECTIVO
        BigDecimal cashBalance = getCashBalance(pDetail);

        //SETEAR PARAMETRO 1 CON EL SALDO EN EFECTIVO DE LA CUENTA
        this.recdata.findFieldByNameCreate("PARAMETRO1").setValue(cashBalance.toString());

        //PREPARACION PARA CORRER TRANSACCION FINANCIERA SOLO PARA CONSULTAR SUS PARAMETROS FINANCIEROS (DISPONIBLES Y RUBROS)
        FinancialRequest fr = pDetail.toFinancialRequest();
        // Clearing the items leaves only the single zero-amount item below, so the transaction
        // runs purely to collect the account's parameters.
        fr.cleanItems();

        // Item code 1, amount zero, in the account's own currency.
        ItemRequest itemreq = new ItemRequest(Integer.valueOf(1), this.taccount.getPk().getCpersona_compania(),
                this.taccount.getPk().getCcuenta(), Integer.valueOf(0), Constant.BD_ZERO, this.taccount.getCmoneda());

        fr.addItem(itemreq);

        //LLAMANDO A SELECTOR DE PARAMETROS DE CUENTAS PARA OBTENER TODOS LOS PARAMETROS
        pDetail.findFieldByNameCreate("CONSULTARUBROS").setValue("true");

        //LLAMAR A LA TRANSACCION FINANCIERA
        new FinancialTransaction(fr);

        //OBTENIENDO ITEMS CON SUS PARAMETROS
        List<Item> litems = TransactionHelper.getTransactionData().getQitems();

        //INICIO: FILTRANDO EL BALANCE DE CAJA Y ASIGNAR A TABLA PARAMETROS

        Integer index = 2;
        // Each item in the cash category fills the next slot: PARAMETRO2, PARAMETRO3, and so on,
        // in item order.
        for (Item item : litems) {
            //FILTRAR X CATEGORIA DE CAJA
            if (item.getMovement().getCategoria().compareTo(BalanceTypes.CASH.getCategory()) == 0) {
                String param = "PARAMETRO" + String.valueOf(index++); //PARAMETRO 2 EN ADELANTE
                this.recdata.findFieldByNameCreate(param).setValue(item.getMovement().getValormonedacuenta().toString()); //SALDO EN CAJA
            }
        }//FIN: FILTRANDO EL BALANCE DE CAJA

        // Discards anything the financial transaction wrote, then opens a new transaction for the
        // caller.
        Helper.rollbackTransaction();
        Helper.beginTransaction();

        return pDetail;
    }

    private BigDecimal getCashBalance(Detail pDetail) throws Exception {

        String account = (String) pDetail.findFieldByName("CUENTA").getValue();
        // COMPANIA must hold a numeric string.
        Integer company = Integer.valueOf((String) pDetail.findFieldByName("COMPANIA").getValue());
        TaccountKey aKey = new TaccountKey(account,
                ApplicationDates.getDefaultExpiryTimestamp(),
                company);

        this.taccount = (Taccount) Helper.getSession().get(Taccount.class,
                aKey);

        if (this.taccount == null) {
            // A missing current account stops the query with GEN001.
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE", new Object[] { account });
        }

        // A new BalanceData is installed before the balances are computed.
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(this.taccount, ApplicationDates.getDefaultExpiryDate());

        if (accountBalances == null) {
            return Constant.BD_ZERO;
        } else {
            return accountBalances.getEffective() == null ? Constant.BD_ZERO : accountBalances.getEffective();
        }

    }

    /**
     * Reuses the first record of the table, or adds an empty one when there are none.
     */
    private void getDataTable(Detail pDetail) {

        this.tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        Iterator<Record> it = this.tbldata.getRecords().iterator();

        if (this.tbldata.getRecords().iterator().hasNext()) {
            this.recdata = it.next();
        } else {
            this.recdata = new Record();
            this.tbldata.addRecord(this.recdata);
        }
    }

}
