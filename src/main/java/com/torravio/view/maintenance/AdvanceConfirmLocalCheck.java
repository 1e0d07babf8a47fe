package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.check.ConfirmLocalChecks;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Confirms in advance every local check row of the detail against the account named in the
 * TCUENTACHEQUESLOCALES criteria.
 */
public class AdvanceConfirmLocalCheck extends MaintenanceCommand {

    private static final String HQL_CONFIRM_LOCAL_CHECK = " select o from "
            + "com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  where o.pk.rutatransito= :rutatransito "
            + " and o.pk.cuentagirada= :cuentagirada "
            + " and o.pk.particion= :particion "
            + " and o.pk.numerocheque= :numerocheque ";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        //Se recoje la cuenta que viene en pantalla.
        String cuenta = (String) pDetail.findTableByName("TCUENTACHEQUESLOCALES").findCriterionByName("CCUENTA").getValue();
        //Se recoje el valor de la compañia de la pantalla.
        String cia1 = (String) pDetail.findTableByName("TCUENTACHEQUESLOCALES").findCriterionByName("CPERSONA_COMPANIA").getValue();
        // The company arrives as a string criterion. A non-numeric value throws
        // NumberFormatException.
        Integer cia = Integer.parseInt(cia1);
        //TaccountKey es la llave primaria compuesta de la Taccount que contiene ccuenta cia y fhasta.
        TaccountKey aKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
        //Se recoje la Taccount por llave primaria compuesta.
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        //Si taccount no existe se regresa el detail.
        if (taccount == null) {
            // Returning here confirms nothing and raises no error.
            return pDetail;
        }
        //Se recoje el detail en general.
        GeneralRequest generalRequest = pDetail;
        // Records of every table are treated as checks, not only those of TCUENTACHEQUESLOCALES.
        for (Table table : pDetail.getTables()) {
            for (Record record : table.getRecords()) {
                //Se procesa las transacciones
                process(record, generalRequest, taccount);
            }
        }
        return pDetail;
    }

    /**
     * Posts one check and marks it confirmed with the accounting date returned by the posting.
     */
    private void process(Record pRecord, GeneralRequest pGeneralRequest, Taccount pTaccount) throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        //Se fijan TransactionData y BalanceData para el proceso de cada cheque
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        ConfirmLocalChecks conflocalcheck = new ConfirmLocalChecks();
        //String cuentagirada se recoge del field CUENTAGIRADA .
        String cuentagirada = (String) pRecord.findFieldByName("CUENTAGIRADA").getValue();
        // Parsing the string value into BigDecimal keeps the exact decimal amount. An empty or
        // non-numeric value throws NumberFormatException.
        String valor1 = pRecord.findFieldByName("VALORCHEQUE").getStringValue();
        //BigDecimal se crea con el atributo recogido anteriormente.
        BigDecimal valor = new BigDecimal(valor1);
        //Se recoje del field el atributo rutatransito
        String rutatransito = (String) pRecord.findFieldByName("RUTATRANSITO").getValue();
        //Se recoje del field el atributo numerocheque
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        //Se recoje del field el atributo particion
        String particion = (String) pRecord.findFieldByName("PARTICION").getValue();
        //Se recoje el atributo tipocuentacamara que esta en el field Ctipocuentacamara
        String ctipocuentacamara1 = (String) pRecord.findFieldByName("CTIPOCUENTACAMARA").getValue();
        //Se conviete el Ctipocuentacamara a Integer.
        Integer ctipocuentacamara = Integer.parseInt(ctipocuentacamara1);
        //Se invoca el metodo process de ConfirmLocalChecks con el generalRequest
        Date accountingdate = conflocalcheck.process(pGeneralRequest, pTaccount, valor, ctipocuentacamara);
        //Obtener cheque de cuenta con partición.
        Tlocalcheckaccount tLocalcheckaccount = getLocalCheckAccount(rutatransito, cuentagirada, particion, numerocheque);
        //Se marca el cheque como confirmado con la fecha contable
        conflocalcheck.markConfirm(tLocalcheckaccount, accountingdate);
        //Se limpia la informacion del balance y de la transaccion
        balanceData.clean();
        transactionData.clean();
    }

    //Obtener el cheque de cuenta
    public Tlocalcheckaccount getLocalCheckAccount(String rutatransito, String cuentagirada, String particion, Long numerocheque) throws Exception {
        // Transit route, drawn account, partition and check number together identify the check.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CONFIRM_LOCAL_CHECK);
        utilHB.setString("rutatransito", rutatransito);
        utilHB.setString("cuentagirada", cuentagirada);
        utilHB.setString("particion", particion);
        utilHB.setLong("numerocheque", numerocheque);
        utilHB.setReadonly(true);
        Tlocalcheckaccount localcheck = (Tlocalcheckaccount) utilHB.getObject();
        // Evicting detaches the entity from the session, so markConfirm receives an object whose
        // changes the session no longer tracks.
        Helper.getSession().evict(localcheck);
        return localcheck;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
