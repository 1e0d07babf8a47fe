package com.torravio.view.receive.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;

import java.sql.Date;
import java.util.List;

/**
 * Lookups on Treceiveaccount rows by account and company.
 */
public class ReceiveHelper {
    
    /**
     * Active rows have fhasta equal to the default expiry date and sit in that date's partition.
     * Only debts not yet past fvencimiento and with an amount pending are returned. Ordering by
     * prioridad, then fcreacion, decides which debt is settled first when callers apply funds in
     * list order.
     */
    private static String HQL_RECOVERY=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
        " where ra.pk.ccuenta = :account "+
        " and ra.pk.fhasta = :dateto "+
        " and ra.pk.cpersona_compania = :cia "+
        " and ra.pk.fparticion = :partition "+
        " and ra.fvencimiento >= :expiredate and ra.montopendiente > 0 "+
        " order by ra.prioridad,ra.pk.fcreacion ";

    /**
     * Same as HQL_RECOVERY without the fvencimiento filter, so expired debts are included.
     */
    private static String HQL_RECOVERY_CXC=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
    " where ra.pk.ccuenta = :account "+
    " and ra.pk.fhasta = :dateto "+
    " and ra.pk.cpersona_compania = :cia "+
    " and ra.pk.fparticion = :partition "+
    " and ra.montopendiente > 0 "+
    " order by ra.prioridad,ra.pk.fcreacion ";

    /**
     * Rows last stamped with the message and not yet reversed. There is no fhasta filter, so
     * history rows also match.
     */
    private static String HQL_REVERSE=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
        " where ra.numeromensaje=:menssage "+
        " and ra.pk.ccuenta = :account "+
        " and ra.pk.cpersona_compania=:compania "+
        " and ra.reverso is null "+
        " order by ra.prioridad ";
    
    /**
     * Rows first created under the original message and since touched by another message, since
     * numeromensaje differs. reverso must be null or '0' and no reversing message may be set.
     */
    private static String HQL_ORIGINAL_REVERSE=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
    " where ra.numeromensaje_original=:originalmenssage "+
    " and ra.pk.ccuenta = :account "+
    " and ra.pk.cpersona_compania=:compania "+
    " and ra.numeromensaje != numeromensaje_original and COALESCE(reverso,'0') = 0 and "+
    " numeromensaje_reverse is null "+
    " order by prioridad,fdesde ";
    
    /**
     * Same as HQL_ORIGINAL_REVERSE, narrowed to one rubro_registro and to the active row with
     * fhasta at the default expiry date.
     */
    private static String HQL_ORIGINAL=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
        " where ra.numeromensaje_original=:originalmenssage "+
        " and ra.pk.ccuenta = :account "+
        " and ra.pk.cpersona_compania=:compania "+
        " and ra.rubro_registro=:itemreg "+
        " and ra.pk.fhasta = :expiredate "+
        " and ra.numeromensaje != numeromensaje_original and COALESCE(reverso,'0') = 0 and "+
        " numeromensaje_reverse is null "+
        " order by prioridad,fdesde ";

    /**
     * The message is compared case-insensitively. There is no fhasta or pending filter, so both
     * active and history rows are returned.
     */
    private static String HQL_RECOVERY_TO_REVERSE=" from com.torravio.hb.persistence.acco.receive.Treceiveaccount ra "+
        " where ra.pk.ccuenta = :account "+
        " and ra.pk.cpersona_compania = :cia "+
        " and upper(ra.numeromensaje)=upper(:menssage) "+
        " order by ra.prioridad,ra.pk.fcreacion ";

    
    /**
     * Obtiene los registros de la tabla receive para la cuenta y compania dadas
     * @param pCompany
     * @param pAccount
     * @param pAccountingDate
     * @return Lista con los registros obtenidos
     * @throws Exception
     */
    public List<Treceiveaccount> getRecoveryReceive(Integer pCompany,String pAccount, Date pAccountingDate) throws Exception {
        List<Treceiveaccount> treceiveaccounts=null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_RECOVERY);
        utilHB.setString("account", pAccount);
        utilHB.setDate("dateto", ApplicationDates.getDefaultExpiryDate());
        utilHB.setInteger("cia", pCompany);
        // The partition is derived from the same date as fhasta so the filter hits the partition
        // that holds active rows.
        utilHB.setString("partition", FormatDates.formatFPartition(ApplicationDates.getDefaultExpiryDate()));
        utilHB.setDate("expiredate", pAccountingDate);
        try {
            treceiveaccounts=utilHB.getList();
        } catch (TorravioException e) {
            // A TorravioException with code HB004 ends the lookup with null, not an empty list, so
            // callers must check for null. Any other code is rethrown.
            if(e.getCode().compareTo("HB004")==0){
                return treceiveaccounts;
            }
            else
                throw e;
        }
        return treceiveaccounts;
    }
    
    /**
     * Obtiene los registros inversos de la tabla receive para el mensaje, cuenta y compania dados
     * @param pMessage
     * @param pAccount
     * @param pCompany
     * @return Lista con los registros obtenidos
     * @throws Exception
     */
    public List<Treceiveaccount> getReverseReceive(String pMessage, String pAccount, Integer pCompany) throws Exception {
        List<Treceiveaccount> treceiveaccounts=null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_REVERSE);
        utilHB.setString("menssage", pMessage);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("compania", pCompany);

        try {
            treceiveaccounts=utilHB.getList();
        } catch (TorravioException e) {
            if(e.getCode().compareTo("HB004")==0){
                return treceiveaccounts;
            }
            else
                throw e;
        }
        return treceiveaccounts;
    }
    
    /**
     * Obtiene los registros originales anteriormente revertidos en la tabla receive para la cuenta y compania dadas
     * @param pOriginalMessage
     * @param pAccount
     * @param pCompany
     * @return Lista con los registros obtenidos
     * @throws Exception
     */
    public List<Treceiveaccount> getOriginalReverse(String pOriginalMessage, String pAccount, Integer pCompany) throws Exception {
        List<Treceiveaccount> treceiveaccounts= null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_ORIGINAL_REVERSE);
        utilHB.setString("originalmenssage", pOriginalMessage);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("compania", pCompany);
        try {
            treceiveaccounts=utilHB.getList();
        } catch (TorravioException e) {
            if(e.getCode().compareTo("HB004")==0){
                return treceiveaccounts;
            }
            else
                throw e;
        }
        return treceiveaccounts;
    }
    
    /**
     * Obtiene el registro original  en la tabla receive para la cuenta y compania dadas
     * @param pOriginalMessage
     * @param pAccount
     * @param pCompany
     * @param pItem
     * @return Registro obtenido
     * @throws Exception
     */
    public Treceiveaccount getVigentRecord(String pOriginalMessage, String pAccount, Integer pCompany, Integer pItem) throws Exception {
        Treceiveaccount treceiveaccount=null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_ORIGINAL);
        utilHB.setString("originalmenssage", pOriginalMessage);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("compania", pCompany);
        utilHB.setInteger("itemreg", pItem);
        utilHB.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        // Read as a single object. Unlike the list lookups, no exception code is caught here.
        treceiveaccount=(Treceiveaccount)utilHB.getObject();
        return treceiveaccount;        
    }
   
    
    
    /**
     * Obtiene los registros de la tabla receive para la cuenta y compania dadas
     * @param pCompany
     * @param pAccount
     * @return Lista con los registros obtenidos
     * @throws Exception
     */
    public List<Treceiveaccount> getRecoveryReceive(Integer pCompany,String pAccount) throws Exception {
        List<Treceiveaccount> treceiveaccounts=null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_RECOVERY_CXC);
        utilHB.setString("account", pAccount);
        utilHB.setDate("dateto", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("partition", FormatDates.formatFPartition(ApplicationDates.DEFAULT_EXPIRY_DATE));
        try {
            treceiveaccounts=utilHB.getList();
        } catch (TorravioException e) {
            if(e.getCode().compareTo("HB004")==0){
                return treceiveaccounts;
            }
            else
                throw e;
        }
        return treceiveaccounts;
    }
    
    /**
     * Obtiene los registros de la tabla receive para la cuenta, compania y mensaje dados 
     * @param pCompany
     * @param pAccount
     * @param pMessage
     * @return Lista con los registros obtenidos
     * @throws Exception
     */
    public List<Treceiveaccount> getRecoveryReceiveToReverse(Integer pCompany,String pAccount, String pMessage) throws Exception {
        List<Treceiveaccount> treceiveaccounts=null;
        UtilHB utilHB= new UtilHB();
        utilHB.setSentence(ReceiveHelper.HQL_RECOVERY_TO_REVERSE);
        utilHB.setString("account", pAccount);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("menssage", pMessage);

        try {
            treceiveaccounts=utilHB.getList();
        } catch (TorravioException e) {
            if(e.getCode().compareTo("HB004")==0){
                return treceiveaccounts;
            }
            else
                throw e;
        }
        return treceiveaccounts;
    }

}
