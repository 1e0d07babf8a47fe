/*
 * Confirms the remittance checks of an account in advance. executeNormal loads the current account
 * version named by the TCUENTACHEQUESREMESAS criteria and then runs process on every record of
 * every table in the detail. process gives each check its own TransactionData and BalanceData and
 * lets ConfirmRemitChecks post it using the retention type of the check's transit route zone. It
 * then fetches the stored check by its full key, including FREAL, marks it confirmed with the
 * returned accounting date, and clears both data objects before the next check.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.TtrafficrouteKey;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.check.ConfirmRemitChecks;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class AdvanceConfirmRemitCheck extends MaintenanceCommand {
  
    /**
     * The key includes freal, so checks that share route, drawn account, partition and number are
     * told apart by their real date.
     */
    private static final String HQL_CONFIRM_REMIT_CHECK=" select o from "
        + "com.torravio.hb.persistence.acco.view.Tremitcheckaccount o  where o.pk.rutatransito= :rutatransito "
        + " and o.pk.cuentagirada= :cuentagirada "
        + " and o.pk.particion= :particion "
        + " and o.pk.numerocheque= :numerocheque "
        + " and o.pk.freal= :fechareal ";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String cuenta = (String) pDetail.findTableByName("TCUENTACHEQUESREMESAS").findCriterionByName("CCUENTA").getValue();
        String cia1 = (String) pDetail.findTableByName("TCUENTACHEQUESREMESAS").findCriterionByName("CPERSONA_COMPANIA").getValue();
        // The company arrives as text, so a non-numeric value stops processing with a
        // NumberFormatException before any lookup.
        Integer cia = Integer.parseInt(cia1); 
        // DEFAULT_EXPIRY_TIMESTAMP as fhasta selects the current version of the account.
        TaccountKey aKey = new TaccountKey(cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
        Taccount taccount = (Taccount)Helper.getSession().get(Taccount.class,aKey);
        // A missing account raises GEN001 with the account number, so no check is processed.
        if (taccount==null){
            throw new TorravioException("GEN001","CUENTA {0} NO EXISTE",new Object[]{cuenta});
        }
        GeneralRequest generalRequest = pDetail;
        // All tables of the detail are walked, not only TCUENTACHEQUESREMESAS.
        for (Table table : pDetail.getTables()) {
            for (Record record : table.getRecords()) {
                process(record, generalRequest,taccount);            
            }            
        }
        return pDetail;
    }
 
    private void process(Record pRecord,GeneralRequest pGeneralRequest,Taccount pTaccount) throws Exception {
        TransactionData transactionData = new TransactionData (); 
        BalanceData balanceData= new BalanceData ();
        // Fresh TransactionData and BalanceData are installed before each check and cleaned at the
        // end of process, so each check starts from new, empty objects.
        TransactionHelper.setTransactionData(transactionData); 
        TransactionBalance.setBalanceData(balanceData);        
        String cuentagirada = (String) pRecord.findFieldByName("CUENTAGIRADA").getValue();
        String valor1 = pRecord.findFieldByName("VALORCHEQUE").getStringValue();
        // A VALORCHEQUE that is not a decimal number throws NumberFormatException.
        BigDecimal valor= new BigDecimal(valor1);
        String rutatransito = (String) pRecord.findFieldByName("RUTATRANSITO").getValue();
        Long numerocheque = pRecord.findFieldByName("NUMEROCHEQUE").getLongValue();
        String particion = (String) pRecord.findFieldByName("PARTICION").getValue();
        // FREAL is read with findFieldByNameCreate and converted to a Timestamp because it is part
        // of the check key used by getRemitCheckAccount.
        Timestamp freal = (Timestamp) BeanManager.convertObject(pRecord.findFieldByNameCreate("FREAL").getValue(), Timestamp.class);
        //Obtener datos de la ruta del cheque
        TtrafficrouteKey llaveRuta = new TtrafficrouteKey(rutatransito,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The route is looked up in its current version; its zone supplies the retention type
        // passed to ConfirmRemitChecks.process.
        Ttrafficroute ruta = (Ttrafficroute) Helper.getBean(Ttrafficroute.class,llaveRuta);
        Ttrafficroutezone zonaRutaTransito = ViewHelper.getInstance().getTtrafficroutezone(ruta.getZonarutatransito());
        ConfirmRemitChecks confremitcheck = new ConfirmRemitChecks();
        //Invocar el metodo process de la clase confirmremitchecks 
        Date accountingdate = confremitcheck.process(pGeneralRequest, pTaccount, valor, zonaRutaTransito.getCtiporetencion());
        //Obtener cheque de cuenta con partición
        Tremitcheckaccount tRemitcheckaccount = getRemitCheckAccount(rutatransito, cuentagirada, particion, numerocheque,freal);
        //Se marca el cheque como confirmado con la fecha contable
        confremitcheck.markConfirm(tRemitcheckaccount,accountingdate);
        //Se limpia la informacion del balance y de la transaccion
        balanceData.clean();
        transactionData.clean();        
    }    

    // Obtiene el cheque de remesa de la cuenta
    public Tremitcheckaccount getRemitCheckAccount(String rutatransito,String cuentagirada, String particion, Long numerocheque,Timestamp pFreal) throws Exception {
        UtilHB utilHB = new UtilHB();      
        utilHB.setSentence(HQL_CONFIRM_REMIT_CHECK); 
        utilHB.setString("rutatransito",rutatransito);
        utilHB.setString("cuentagirada",cuentagirada);
        utilHB.setString("particion",particion);
        utilHB.setLong("numerocheque",numerocheque);
        utilHB.setTimestamp("fechareal",pFreal);
        utilHB.setReadonly(true);
        Tremitcheckaccount remitcheck = (Tremitcheckaccount) utilHB.getObject();
        // The check is detached from the Hibernate session after the read-only query, so the
        // session no longer tracks that instance when markConfirm receives it.
        Helper.getSession().evict(remitcheck);
        return remitcheck;
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
