/*
 * Builds the text of a printed receipt and stores it in the detail's RECIBO field. executeNormal
 * converts the request detail held by RequestData into a financial request. It then joins template
 * lines read from ReceiveProperties, each filled by MessageFormat: currency and user, database
 * date and time, client name, account, transaction description and message id. Item lines and the
 * footer follow. When a TOTALCARGOS field is present, a charge item is added and the total line is
 * left out. fill_Items resolves each item code through getItem to the item defined with that code
 * as its parent, then looks up its description.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.properties.ReceiveProperties;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.gene.Tcurrency;
import com.torravio.hb.persistence.gene.TcurrencyKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Clase encargada de extraer las cantidades monetarias para el envio de el String de recibo para impresion
 * Aqui se obtiene el valor de Totalcargo que sera utilizado como un cargo
 * 
 */
public class CapitalizeCloseCancelAccountPrint extends MaintenanceCommand {

    /**
     * Legal name of the person linked to the account with relation 'PRI'. Both the link and the
     * person must be current records, and the subquery must yield a single person.
     */
    public static final String CLIENT_NAME = "select t1.nombrelegal from com.torravio.hb.persistence.person.Tperson  t1 "
            + "where t1.pk.cpersona=(select t.pk.cpersona from com.torravio.hb.persistence.acco.person.Tpersonaccount t "
            + "where t.pk.ccuenta= :cuenta and t.pk.fhasta=:v_timestamp and t.crelacionproducto='PRI') and t1.pk.fhasta=:v_timestamp1";

    /**
     * Yields pairs of item code and description for one subsystem, transaction and version.
     * fill_Items turns these pairs into a lookup map.
     */
    public static final String ITEM_DESCRIPTION = "select r.pk.rubro,r.descripcion from "
            + "com.torravio.hb.persistence.trans.Titemtransaction r  "
            + "where r.pk.csubsistema=:SUBSYSTEM and r.pk.ctransaccion=:TRAN and r.pk.versiontransaccion=:VERSION";

    /**
     * Consulta HQL para obtener el item cuyo padre es el item dado.
     */
    private static final String HQL_ITEM_TRANSACTION = "select item.pk.rubro from "
            + "com.torravio.hb.persistence.trans.Titemdefinition item "
            + "where item.cpersona_compania= :cia and item.pk.csubsistema = :subsystem "
            + "and item.pk.ctransaccion = :transaction and item.pk.versiontransaccion = :version "
            + "and item.rubro_par = :item";

    /**
     * Metodo que ejecuta la generacion del recibo para impresion
     */
    public Detail executeNormal(Detail pDetail) throws Exception {

        // External transactions are returned unchanged, and no receipt is built for them.
        if (pDetail.isExternalTransaction()) {
            return pDetail;
        }
        FinancialRequest fr = RequestData.getDetail().toFinancialRequest();
        String printline = "";
        List<Object> parametros = new ArrayList<Object>();

        /******* LINEA 1 en Archivo de Propiedades */
        printline += ReceiveProperties.getInstance().getValue("receive.linea1");

        /******* LINEA 2 USUARIO TERMINAL Y MONEDA Llave=receive.linea2 */
        String linea2 = ReceiveProperties.getInstance().getValue("receive.linea2");

        /*
         * La moneda se obtiene de la Taccount
         */
        String cuenta = ((ItemRequest) fr.getItems().get(0)).getAccount();
        TaccountKey aK = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), fr.getCompany());
        Taccount acc = (Taccount) Helper.getSession().get(Taccount.class, aK);

        // The account's currency code selects the currency description in the request's language.
        TcurrencyKey tmon = new TcurrencyKey(fr.getLanguage(), acc.getCmoneda(),
                ApplicationDates.getDefaultExpiryTimestamp());
        Tcurrency moneda = (Tcurrency) Helper.getSession().get(Tcurrency.class, tmon);
        parametros.add(moneda.getDescripcion());
        parametros.add(fr.getUser());
        // In the linea2 template, {0} is the currency description and {1} is the user.
        printline += MessageFormat.format(linea2, parametros.toArray());
        // The parameter list is reused for every line, so it is cleared after each format.
        // Otherwise the next template's {0} would receive an old value.
        parametros.clear();

        /******* LINEA 3 FECHA Y HORA */
        String linea3 = ReceiveProperties.getInstance().getValue("receive.linea3");
        Date fecha = ApplicationDates.getInstance().getDataBaseDate();
        // In the linea3 template, {0} is the database date in transport format and {1} is its
        // time.
        parametros.add(FormatDates.getInstance().getTransportDateFormat().format(fecha));
        parametros.add(FormatDates.getInstance().getTimeFormat().format(fecha));
        printline += MessageFormat.format(linea3, parametros.toArray());
        parametros.clear();

        /******* LINEA 4 NOMBRE CLIENTE Llave=receive.linea4 */
        String linea4 = ReceiveProperties.getInstance().getValue("receive.linea4");
        parametros.add(getClientName(((ItemRequest) fr.getItems().get(0)).getAccount()));

        printline += MessageFormat.format(linea4, parametros.toArray());
        parametros.clear();

        /******* LINEA 5 CODIGO CUENTA Llave=receive.linea5 */
        String linea5 = ReceiveProperties.getInstance().getValue("receive.linea5");
        parametros.add(((ItemRequest) fr.getItems().get(0)).getAccount());
        printline += MessageFormat.format(linea5, parametros.toArray());
        parametros.clear();

        /******* LINEA 6 Descripcion Transaccion Llave=receive.linea6 */
        String linea6 = ReceiveProperties.getInstance().getValue("receive.linea6");
        // The transaction description is read in the request's language for its subsystem,
        // transaction and version.
        TransactionKey tkey = new TransactionKey(fr.getLanguage(), fr.getSubsystem(), fr.getTransaction(),
                fr.getVersion(), ApplicationDates.getDefaultExpiryTimestamp());
        Transaction trans = (Transaction) Helper.getSession().get(Transaction.class, tkey);
        String transaccion = trans.getDescripcion();
        parametros.add(transaccion);
        printline += MessageFormat.format(linea6, parametros.toArray());
        parametros.clear();

        /******* *LINEA 7 de acuerdo al messageId Llave=receive.linea7 */
        String linea7 = ReceiveProperties.getInstance().getValue("receive.linea7");
        parametros.add(fr.getMessageid());
        printline += MessageFormat.format(linea7, parametros.toArray());
        // Decides whether fill_Items appends the total line. It becomes false once a charge item
        // is added.
        Boolean printotal = true;

        parametros.clear();
        /* Agregamos el cargo */

        Field fcargos = pDetail.findFieldByName("TOTALCARGOS");

        // When TOTALCARGOS is present, a copy of the first item is added with code 3 and the
        // charge amount, printed as a line of its own, and the total line is left out.
        if (fcargos != null) {
            // TOTALCARGOS holds the charge as a decimal string, for example "2.50".
            BigDecimal cargo = new BigDecimal((String) fcargos.getValue());
            // The charge reuses the first item's data but gets item code 3 and the charge amount,
            // so it prints as an item line of its own.
            ItemRequest titem = ((ItemRequest) fr.getItems().get(0)).cloneMe();
            titem.setCode(3);
            titem.setAmount(cargo);
            fr.addItem(titem);
            printotal = false;
        }

        printline += fill_Items(fr, printotal);

        printline += ReceiveProperties.getInstance().getValue("receive.footer");
        Field receipt = pDetail.findFieldByName("RECIBO");
        // Without a RECIBO field the built text is discarded.
        if (receipt != null) {
            receipt.setValue(printline);
        }
        return pDetail;
    }

    private String getClientName(String cuenta) throws Exception {
        UtilHB util = new UtilHB(CLIENT_NAME);
        util.setString("cuenta", cuenta);
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // The same expiry timestamp is bound twice because the query names it differently in the
        // outer query and the subquery.
        util.setTimestamp("v_timestamp1", ApplicationDates.getDefaultExpiryTimestamp());
        String cliente = (String) util.getObject();
        return cliente;
    }

    @SuppressWarnings("unchecked")
    private String fill_Items(FinancialRequest pFR, Boolean totalize) throws Exception {
        /* Formato [DESCRIPCION] [VALOR] */
        String data = "";
        UtilHB util = new UtilHB(ITEM_DESCRIPTION);
        util.setString("SUBSYSTEM", pFR.getSubsystem());
        util.setString("TRAN", pFR.getTransaction());
        util.setString("VERSION", pFR.getVersion());
        List<Object[]> rub = util.getList();
        // When the transaction has no item descriptions, no item lines and no total are printed.
        if (rub == null || rub.size() == 0) {
            return data;
        }

        Map<Integer, String> rubDescription = new HashMap<Integer, String>();
        for (Object[] objects : rub) {
            // The code goes through its string form, so the map key is an Integer whatever numeric
            // type the query returns. This lets it match the Integer from getItem.
            rubDescription.put(Integer.parseInt("" + objects[0]), (String) objects[1]);
        }

        String printitem = ReceiveProperties.getInstance().getValue("receive.item");

        // The pattern groups thousands and keeps two decimals: 1234.5 prints as "1,234.50".
        DecimalFormat df = new DecimalFormat("###,###,###,###,##0.00");
        int lDes = ReceiveProperties.getInstance().getIntValue("receive.description.length");
        int lMon = ReceiveProperties.getInstance().getIntValue("receive.amount.length");

        BigDecimal total = new BigDecimal("0");
        List<Object> param = new ArrayList<Object>();
        Integer itempar = null;
        for (Object item : pFR.getItems()) {
            ItemRequest items = (ItemRequest) item;
            // Example: if item code 3 has a definition with rubro 5 whose rubro_par is 3, the
            // description of item 5 is printed.
            itempar = getItem(pFR, items.getCode());
            param.clear();
            String description = rubDescription.get(itempar);
            // The description is padded on the right or cut to lDes. With lDes 10, "Comision"
            // becomes "Comision  " and "Interes ganado" becomes "Interes ga".
            while (description.length() < lDes) {
                description += " ";
            }
            if (description.length() > lDes) {
                description = description.substring(0, lDes);
            }
            param.add(description);
            // The total sums every printed item, the charge item included, although it is printed
            // only when no charge was added.
            total = total.add(items.getAmount());
            String amountItem = df.format(items.getAmount().doubleValue());
            // Amounts are padded on the left to lMon, so the printed values line up on the right.
            while (amountItem.length() < lMon) {
                amountItem = " " + amountItem;
            }
            param.add(amountItem);
            data += MessageFormat.format(printitem + "", param.toArray());
        }

        if (totalize) {
            param.clear();
            // The label is fixed text and is not fitted to lDes.
            param.add("Valor Total:        ");
            String amount = df.format(total.doubleValue());
            while (amount.length() < lMon) {
                amount = " " + amount;
            }
            param.add(amount);
            data += MessageFormat.format(printitem + "", param.toArray());
        }
        return data;
    }

    /**
     * Reversal leaves the detail unchanged and builds no receipt.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    @SuppressWarnings("unchecked")
    private Integer getItem(FinancialRequest pFR, Integer pItem) throws Exception {

        UtilHB util = new UtilHB(HQL_ITEM_TRANSACTION);
        util.setInteger("cia", pFR.getCompany());
        util.setString("subsystem", pFR.getSubsystem());
        util.setString("transaction", pFR.getTransaction());
        util.setString("version", pFR.getVersion());
        util.setInteger("item", pItem);
        // Returns the rubro of the item defined with pItem as its parent. When no such definition
        // exists, pItem itself is returned.
        Integer rubropar = (Integer) util.getObject();
        if (rubropar == null) {
            return pItem;
        }
        return rubropar;
    }

}
