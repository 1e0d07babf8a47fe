/*
 * When the PORCENTAJE_IVA field of the incoming detail holds exactly "12", loads the message's
 * movements with accounting code 25050504 and recodes each of them, together with its matching
 * balance rows, to 25050503. executeCommand drives the work and calls getMovements, which runs
 * HQL_MOVEMENTS with the detail's message id. For every movement, fresh BalanceData and
 * TransactionData objects are placed in the static holders before the movement account's balances
 * are read for the detail's company and accounting date.
 */
package com.torravio.view.command.tariff;

import com.esotericsoftware.minlog.Log;
import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.AbstractCommand;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class validatePercentageIva extends AbstractCommand
{
    private static final long serialVersionUID = 1L;
    /**
     * Binds :message to the message number and :codigocontable to the code, and orders by
     * stransaccion so movements are recoded in transaction order.
     */
    private static final String HQL_MOVEMENTS = "from com.torravio.hb.persistence.fin.Tmovement mov " +
            " where mov.pk.numeromensaje = :message " +
            " and mov.codigocontable=:codigocontable " +
    " order by stransaccion asc ";
    
    public Detail executeCommand(Detail pDetail) throws Exception {
        List<Tmovement> ltmovements;
        Field field=pDetail.findFieldByName("PORCENTAJE_IVA");
        // All four checks must pass and the string must equal "12" exactly, so values such as
        // "12.00" or " 12" leave every movement and balance unchanged.
        if(field!=null && field.getValue()!=null && StringUtils.isNotBlank(field.getStringValue()) && pDetail.findFieldByName("PORCENTAJE_IVA").getStringValue().compareTo("12")==0){
            
             // A null list means there is nothing to change.
             ltmovements = getMovements(pDetail.getMessageId());
             if (ltmovements == null) {
                 return pDetail;
             }
             
             for (Tmovement tmovement : ltmovements)
             {
                 // New BalanceData and TransactionData are installed before each lookup, so every
                 // movement's balance read goes through freshly created holders.
                 BalanceData bd = new BalanceData();
                 TransactionBalance.setBalanceData(bd);
                 TransactionHelper.setTransactionData(new TransactionData());
                 BalanceList<Tbalance> balanceRows = TransactionBalance.getBalanceData().getAccountBalance(pDetail.getCompany(), tmovement.getCcuenta(),pDetail.getAccountingDate());
                 // A null balance list is only logged; the movement itself is still recoded
                 // further down.
                 if (balanceRows==null){
                     Log.info("NO EXISTE SALDOS A ASOCIADOS AL MENSAJE");
                 }
                 BigDecimal valor=BigDecimal.ZERO;
                 if (balanceRows!=null)
                 for (Tbalance tbalance : balanceRows)
                 {
                     // Only rows whose category and accounting code both equal the movement's are
                     // recoded; for example, a row with the same category but a different code is
                     // skipped.
                     if (tbalance.getPk().getCategoria().compareTo(tmovement.getCategoria())==0 && tbalance.getCodigocontable().compareTo(tmovement.getCodigocontable())==0){
                           valor=valor.add(tbalance.getSaldomonedacuenta());
                           tbalance.setCodigocontable("25050503");
                           Helper.saveOrUpdate(tbalance);
                     }
                 }
                 // The movement is recoded after its balances whether or not any balance row
                 // matched.
                 tmovement.setCodigocontable("25050503");
                 Helper.update(tmovement);    
                 
             }
        }
        return pDetail;
    }
    /**
     * Returns the message's movements with code 25050504, ordered by stransaccion. Throws if the
     * query fails.
     */
    protected List<Tmovement> getMovements(String pMessage) throws Exception {
        List<Tmovement> tmovements = null;
        //Se carga la coleccion de movimientos
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_MOVEMENTS);
        utilHB.setString("message", pMessage);
        utilHB.setString("codigocontable", "25050504");
        
        try {
            tmovements = utilHB.getList(false);
        }catch (Exception e) {
            Log.error("ERROR AL CONSULTAR MOVIMIENTOS DEL MENSAJE", e);
            // The failure is logged and rethrown, so executeCommand stops without recoding
            // anything.
            throw e;
        }
        return tmovements;
    }
}
