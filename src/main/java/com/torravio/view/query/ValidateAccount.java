package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.OperativeConditionsTypes;
import com.torravio.view.check.CheckStatusTypes;

import java.util.List;

/**
 * Esta clase se utiliza para validar la cuenta del cheque.
 */
public class ValidateAccount
{

    /**
     * Check number that every check-level query compares against. It starts at 0, but both
     * constructors overwrite it, so the queries always use the number given at construction.
     */
    private Integer numCheque = 0;

    /**
     * Company code taken from the Detail. It is used only as the cpersona_compania parameter when
     * verifyPersonStatus loads the people linked to the account.
     */
    private Integer compania = null;

    private static final String PACCOUNT = "account";

    /**
     * Named parameters shared by the account query and the check query. Both bind the account
     * number under CUENTA and the default expiry timestamp under V_TIMESTAMP, so these constants
     * must match the placeholders in the query strings.
     */
    private static final String CUENTA = "cuenta";

    private static final String V_TIMESTAMP = "v_timestamp";

    private static final String UNCHECKED = "unchecked";

    /**
     * Petición que verifica si la cuenta existe en taccount
     */
    private static final String query = " select o " + "from com.torravio.hb.persistence.acco.Taccount o "
            + "where o.pk.ccuenta = :cuenta and  " + "o.pk.fhasta = :v_timestamp ";

    /**
     * Verifica el estado de la chequera
     */
    private static final String VALIDA_CHEQUERA = " select o " + "from com.torravio.hb.persistence.acco.view.Tcheck o "
            + "where o.pk.ccuenta = :cuenta  and " + "o.pk.fhasta = :v_timestamp ";

    /**
     * Selects every person-account row for one company and one account whose fhasta equals the
     * bound timestamp, so an account with several owners returns several rows.
     */
    private static final String HQL_CUENTASPERSONA = "SELECT o "
            + "FROM com.torravio.hb.persistence.acco.person.Tpersonaccount o " + "WHERE  o.pk.cpersona_compania = "
            + ":cpersona_compania " + "AND    o.pk.ccuenta = :ccuenta " + "AND    o.pk.fhasta = :fhasta";
   
    /**
     * Consulta para obtener la chequera de una cuenta
     */   
    public static final String HQL_ACCOUNTCHECKBOOK = "from com.torravio.hb.persistence.acco.view.Taccountcheckbook t "
        + " where t.pk.ccuenta= :account "
        + " and :checknumber between t.primercheque and t.ultimocheque "
        + " and t.pk.fhasta= :v_timestamp ";

    /**
     * Metodo Constructor de la clase ValidateAccount
     * @param cheque
     * @param detail
     * @throws Exception
     */
    public ValidateAccount(Integer cheque, Detail detail) throws Exception
    {
        // The check number is stored as given. It must not be null, because the check-status
        // methods call numCheque.equals on it.
        this.numCheque = cheque;
        // The company comes from the same Detail and later limits the person-account lookup to
        // that company.
        this.compania = detail.getCompany();
    }

    /**
     * Constructor que toma el número de cheque del registro indicado de TLOTECHEQUESRECIBIDOS
     * @param detail
     * @param registro
     * @throws Exception
     */
    public ValidateAccount(Detail detail, int registro) throws Exception
    {
        // Reads NUMEROCHEQUE from the given record of table TLOTECHEQUESRECIBIDOS, turns it into
        // text and converts that text to an Integer, so a stored value 1234 becomes the Integer
        // 1234. The table, the record and the value must all exist, since each chained call uses
        // the previous result directly.
        this.numCheque = (Integer) BeanManager.convertObject(detail.findTableByName("TLOTECHEQUESRECIBIDOS")
                .findRecordByNumber(registro).getValue("NUMEROCHEQUE").toString(), Integer.class);
        this.compania = detail.getCompany();
    }

    /**
     * Método para validar la cuenta
     */
    public void validarCuenta(String account) throws Exception
    {
        // The checks run in a fixed order and each throws a TorravioException on its first
        // failure, so the order decides which error the caller sees. The sequence is: account
        // existence, account status, operative condition, check number inside a checkbook,
        // checkbook delivery, individual check status, and finally owner status. The method
        // returns nothing; returning normally means every rule passed.
        existAccount(account);
        validaStatus(account);
        verifyDebitBlocked(account);
        verifyTotalBlocked(account);
        // Must stay before verifyCheckbookStatus. This is where a check number outside every
        // checkbook range is rejected with R20, while the later delivery check lets that case
        // through silently.
        existsCheck(account);
        this.verifyCheckbookStatus(account);
        this.verifyPaidCheck(account);
        this.verifyTemporalVoidPaymentOrderCheck(account);
        this.verifyVoidPaymentOrderCheck(account);
        this.verifyCertifiedCheck(account);
        this.verifyIssuedCashierCheck(account);
        this.verifyAnnulledCheck(account);
        this.verifyRevokedCheck(account);
        // Owner status runs last, so an account or check error always takes precedence over a
        // disabled-client error.
        verifyPersonStatus(account);
    }

    /**
     * Verifica si la cuenta existe, cuenta -> UtilHB -> Taccount
     * @param account
     * @throws Exception
     */
    @SuppressWarnings(UNCHECKED)
    private void existAccount(String account) throws Exception
    {
        // Runs the account query with the account number and the default expiry timestamp, the
        // same filter every query in this class uses.
        UtilHB util = new UtilHB();
        util.setSentence(query);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        System.out.println("cuenta: " + account);
        System.out.println("util1: " + util.getResults().size());
        // An empty result means no account row with this number at that timestamp, reported as
        // R22. The later account checks depend on this having passed, because they do nothing when
        // the row is missing.
        if (util.getResults().size() == 0)
        {
            throw new TorravioException("R22", "CUENTA {0} NO EXISTE", new Object[] { account });
        }
    }

    /**
     * verfica el estatus de la cuenta.
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void validaStatus(String account) throws Exception
    {
    	// Repeats the account lookup and hands the first row to validateStatus. An empty list
    	// skips the status rules entirely, which in validarCuenta cannot happen once existAccount
    	// has passed.
    	UtilHB util = new UtilHB();
        util.setSentence(query);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (!util.getResults().isEmpty())
        {    
            Taccount taccount = (Taccount) util.getResults().get(0);
            this.validateStatus(taccount);
        }
        
    }

    /**
     * Validar cuenta cancelada
     */
    private void validateCuentaCancelada(Taccount taccount) throws Exception
    {
        // Each validateCuenta helper compares cestatuscuenta with one AccountStatusTypes value and
        // throws when it matches. The status must be non-null, since equals is called on it.
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.CANCELED.getStatus()))
        {
            throw new TorravioException("R07", "CUENTA {0} CANCELADA ", new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Validar cuenta cerrada
     */
    private void validateCuentaCerrada(Taccount taccount) throws Exception
    {
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.CLOSED.getStatus()))
        {
            throw new TorravioException("R07", "CUENTA {0} CERRADA ", new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Validar cuenta inmovilizada
     */
    private void validateCuentaInmovilizada(Taccount taccount) throws Exception
    {
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.IMMOBILIZED.getStatus()))
        {
            throw new TorravioException("R07", "LA CUENTA {0} ESTA INMOVILIZADA", new Object[] { taccount.getPk()
                    .getCcuenta() });
        }
    }

    /**
     * Validar cuenta inactiva
     */
    private void validateCuentaInactiva(Taccount taccount) throws Exception
    {
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.INACTIVE.getStatus()))
        {
            throw new TorravioException("R07", "LA CUENTA {0} ESTA INACTIVA", new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Validar cuenta castigada
     */
    private void validateCuentaCastigada(Taccount taccount) throws Exception
    {
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.PUNISHMENT.getStatus()))
        {
            throw new TorravioException("R07", "LA CUENTA {0} ESTA CASTIGADA", new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Validar cuenta vencida
     */
    private void validateCuentaVencida(Taccount taccount) throws Exception
    {
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.VENCE.getStatus()))
        {
            throw new TorravioException("R07", "LA CUENTA {0} ESTA VENCIDA", new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Validar cuenta vigente
     */
    private void validateCuentaVigente(Taccount taccount) throws Exception
    {
        // Raises for the EXISTING status and uses code DVI213, where the other six status helpers
        // share R07.
        if (taccount.getCestatuscuenta().equals(AccountStatusTypes.EXISTING.getStatus()))
        {
            throw new TorravioException("DVI213", "LA CUENTA {0} ESTA VIGENTE",
                    new Object[] { taccount.getPk().getCcuenta() });
        }
    }

    /**
     * Método para validar el estado de la cuenta
     * @param taccount
     * @throws Exception
     */

    private void validateStatus(Taccount taccount) throws Exception
    {
        // An account in ACTIVE status passes directly. Any other status goes through the helpers
        // in turn and the first match throws. For example, a CLOSED account passes the canceled
        // test and fails in validateCuentaCerrada with R07. A status that matches none of the
        // seven values passes without error.
        if (!taccount.getCestatuscuenta().equals(AccountStatusTypes.ACTIVE.getStatus()))
        {
            this.validateCuentaCancelada(taccount);
            this.validateCuentaCerrada(taccount);
            this.validateCuentaInmovilizada(taccount);
            this.validateCuentaInactiva(taccount);
            this.validateCuentaCastigada(taccount);
            this.validateCuentaVencida(taccount);
            this.validateCuentaVigente(taccount);
        }
    }

    /**
     * verifica la condición operativa de la cuenta
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyDebitBlocked(String account) throws Exception
    {
        // Loads the account again to test its operative condition (ccondicionoperativa).
        UtilHB util = new UtilHB();
        util.setSentence(query);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
            Taccount taccount = (Taccount) util.getResults().get(0);
            // A null condition is rejected with DVI058 and DEBITBLOCKED with R10. Because this
            // runs before verifyTotalBlocked, an account without a condition already fails here,
            // so the null branch there is reached only when that method runs on its own.
            if (taccount.getCcondicionoperativa() == null)
            {
                throw new TorravioException("DVI058", "CONDICION OPERATIVA NO DEFINIDA PARA LA CUENTA {0}",
                        new Object[] { taccount.getPk().getCcuenta() });
            }
            else if (taccount.getCcondicionoperativa().equals(OperativeConditionsTypes.DEBITBLOCKED.getStatus()))
            {
                throw new TorravioException("R10", "LA CUENTA {0} ESTA BLOQUEADO PARA DEBITOS",
                        new Object[] { taccount.getPk().getCcuenta() });
            }
        }

    }

    /**
     * Método para verificar el estatus del Bloqueo total
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyTotalBlocked(String account) throws Exception
    {
    	// Uses the same lookup as verifyDebitBlocked. It rejects the TOTALBLOCKED condition with
    	// R10 and a missing condition with DVI058.
    	UtilHB util = new UtilHB();
        util.setSentence(query);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {    
            Taccount accounting = (Taccount) util.getResults().get(0);
        
            if (accounting.getCcondicionoperativa() == null)
            {
                throw new TorravioException("DVI058", "CONDICION OPERATIVA NO DEFINIDA PARA LA CUENTA {0}", new Object[] { accounting
                        .getPk().getCcuenta() });
            }
            else if (accounting.getCcondicionoperativa().equals(OperativeConditionsTypes.TOTALBLOCKED.getStatus()))
            {
                throw new TorravioException("R10", "LA CUENTA {0} ESTA BLOQUEADA TOTALMENTE", new Object[] { accounting
                        .getPk().getCcuenta() });
            }
        }

    }

    /**
     * Verificando el estado del cheque
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyCheckbookStatus(String account) throws Exception
    {
        // Loads every check row of the account at the default expiry timestamp.
        UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
            // For each row with a non-null checkbook number (schequera), runs the delivery check
            // below. An empty list, or rows without schequera, means no delivery check is made.
            List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            if(tcheck !=null && tcheck.getPk().getSchequera() !=null)
              this.verifyCheckbookStatus(tcheck ,account);
            

        }
    }

    
    /**
     * Verificación del estado de la chequera
     * @param pTcheck
     * @param pAccountNumber
     * @throws Exception
     */
    private void verifyCheckbookStatus( Tcheck pTcheck , String pAccountNumber ) throws Exception
    {
        // Finds the checkbook whose range holds numCheque. The lookup uses only the account and
        // numCheque, so every iteration from the caller looks up the same checkbook. The Tcheck
        // argument only supplies the checkbook number shown in the error message.
        UtilHB utilHB = new UtilHB( );
        utilHB.setSentence( HQL_ACCOUNTCHECKBOOK );
        utilHB.setString( "account" , pAccountNumber );
        utilHB.setInteger( "checknumber" , this.numCheque );
        utilHB.setTimestamp( "v_timestamp" , 
                ApplicationDates.getDefaultExpiryTimestamp( ) );
        // getObject gives null when no checkbook range contains the check. That case passes here
        // because existsCheck has already rejected it.
        Taccountcheckbook checkbook = ( Taccountcheckbook )utilHB.getObject( );
        // A found checkbook passes only when cestatuschequera compares equal to "ENT". Any other
        // value raises R04, naming the checkbook and the account.
        if ( checkbook != null )
        {        if( checkbook.getCestatuschequera( ).compareTo( "ENT" ) !=0 )
            throw new TorravioException( "R04" ,
                    "LA CHEQUERA {0} DE LA CUENTA {1} NO HA SIDO ENTREGADA" ,
                    new Object[]
                    { 
                        pTcheck.getPk( ).getSchequera( ) ,
                        pAccountNumber
            } );
        }
    }
    
    
    
    
    /**
     * verifica que la chequera exista
     * @param account
     * @throws Exception
     */
    private void existsCheck(String account) throws Exception
    {
    	// Looks for a checkbook of the account whose primercheque to ultimocheque range contains
    	// numCheque. With a checkbook covering 1001 to 1050, check 1005 is found, while check 1051
    	// gives null and is rejected with R20.
    	UtilHB utilHB = new UtilHB( );
        utilHB.setSentence( HQL_ACCOUNTCHECKBOOK );
        utilHB.setString( "account" , account );
        utilHB.setInteger( "checknumber" , numCheque );
        utilHB.setTimestamp( "v_timestamp" , 
                ApplicationDates.getDefaultExpiryTimestamp( ) );
        Taccountcheckbook checkbook=( Taccountcheckbook )utilHB.getObject( );
        if ( checkbook == null )
        {
            throw new TorravioException( "R20" ,
                    "EL CHEQUE {0} DE LA CUENTA {1} NO CONSTA EN LA CHEQUERA" ,
                    new Object[]
                    { 
                        numCheque , 
                        account
                    } );
        }
    }

    /**
     * Verificar si un cheque esta pagado
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyPaidCheck(String account) throws Exception
    {
    	// The check-status methods below share one pattern. Each loads all check rows of the
    	// account, then throws if a row belongs to this account, carries numCheque as its number,
    	// and has the status the method looks for.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        List<Tcheck> checkList = util.getResults();
        if (util.getResults().size() > 0)
        {
            
            for (Tcheck tcheck : checkList)
            {
                // A row matches only when all four conditions hold. Rows with a null
                // cestatuscheque are skipped, and a paid check with another number on the same
                // account is ignored. The ccuenta comparison repeats the query's own account
                // filter.
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.PAID.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    // The message reports the number and account from the matching row. These
                    // equal numCheque and the given account, because the condition required both.
                    throw new TorravioException("R28", "EL CHEQUE {0} DE LA CUENTA {1} ESTA PAGADO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }

    }

    /**
     * Un cheque esta con orden de no pago temporal
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyTemporalVoidPaymentOrderCheck(String account) throws Exception
    {
    	// Rejects a check under a temporary stop-payment order (TEMPORALVOIDPAYMENTORDER). It uses
    	// code R28, like the paid-check and stop-payment rules.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                // Same four-part match as verifyPaidCheck, differing only in the status value
                // compared.
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.TEMPORALVOIDPAYMENTORDER.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {
                    throw new TorravioException("R28", "EL CHEQUE {0} DE LA CUENTA {1} ESTA CON ORDEN DE NO PAGO TEMPORAL",
                            new Object[] { tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }
    }

    /**
     * Un cheque esta con orden de no pago
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyVoidPaymentOrderCheck(String account) throws Exception
    {
    	// Handles the two stop-payment statuses in one pass over the check rows.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                // VOIDPAYMENTORDER and VOIDPAYMENTORDERFINAL both raise R28 with the same text, so
                // the exception alone does not tell the two apart.
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.VOIDPAYMENTORDER.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R28", "EL CHEQUE {0} DE LA CUENTA {1} ESTA CON ORDEN DE NO PAGO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
                else if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.VOIDPAYMENTORDERFINAL.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R28", "EL CHEQUE {0} DE LA CUENTA {1} ESTA CON ORDEN DE NO PAGO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }

    }

    /**
     * Verificar si un cheque esta certificado
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyCertifiedCheck(String account) throws Exception
    {
    	// Rejects a certified check with R06, the code also used for annulled and revoked checks.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.CERTIFIED.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R06", "EL CHEQUE {0} DE LA CUENTA {1} ESTA CERTIFICADO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }

    }

    /**
     * verifica que se un cheque de gerencia/caja
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyIssuedCashierCheck(String account) throws Exception
    {
    	// Rejects a check whose status is ISSUED with R04, the same code the checkbook delivery
    	// rule raises.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.ISSUED.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R04", "EL CHEQUE {0} DE LA CUENTA {1} ESTA EMITIDO ", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }
    }

    /**
     * Verificar si el cheque esta anulado
     * @param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyAnnulledCheck(String account) throws Exception
    {
    	// Rejects an annulled check with R06, using the same match on account, number and status.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.ANNULLED.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R06", "EL CHEQUE {0} DE LA CUENTA {1} ESTA ANULADO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }
    }

    /**
     * Verificar el estatus del cheque revocado
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyRevokedCheck(String account) throws Exception
    {
    	// Last check-status rule. It rejects a revoked check with R06 before the owners are
    	// examined.
    	UtilHB util = new UtilHB();
        util.setSentence(VALIDA_CHEQUERA);
        util.setString(CUENTA, account);
        util.setTimestamp(V_TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        if (util.getResults().size() > 0)
        {
        	List<Tcheck> checkList = util.getResults();
            for (Tcheck tcheck : checkList)
            {
                if (tcheck.getCestatuscheque() != null && tcheck.getPk().getCcuenta().compareTo(account) == 0
                        && tcheck.getCestatuscheque().equals(CheckStatusTypes.REVOKED.getStatus())
                        && numCheque.equals(tcheck.getPk().getNumerocheque()))
                {

                    throw new TorravioException("R06", "EL CHEQUE {0} DE LA CUENTA {1} ESTA REVOCADO", new Object[] {
                            tcheck.getPk().getNumerocheque(), tcheck.getPk().getCcuenta() });
                }
            }
        }
    }

    /**
     * Obtiene las personas propietarias de la cuenta
     * @param cpersona_compania Código de la compañia
     * @param ccuenta Número de la cuenta
     * @return listado de relaciones persona-cuenta
     * @throws Exception
     */
    @SuppressWarnings(UNCHECKED)
    private List<Tpersonaccount> getCuentasPersona(Integer cpersona_compania, String ccuenta) throws Exception
    {
        // Returns all person-account rows for the company and account at the default expiry
        // timestamp. The list may be empty, in which case verifyPersonStatus checks nobody.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTASPERSONA);
        utilHB.setInteger("cpersona_compania", cpersona_compania);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        return utilHB.getList();
    }

    /**
     * Valida el estatus de la persona propietaria de la cuenta.
     *@param account
     */
    @SuppressWarnings(UNCHECKED)
    private void verifyPersonStatus(String account) throws Exception
    {
        // The company comes from the constructor's Detail. If no person is linked to the account,
        // the loop does not run and the method passes.
        List<Tpersonaccount> listPersonaccount = this.getCuentasPersona(this.compania, account);
        for (int i = 0; i < listPersonaccount.size(); i++)
        {
            Tpersonaccount tpersonaccount = listPersonaccount.get(i);
            // Builds the person key from the person code and the default expiry timestamp, then
            // loads the person directly from the session by that key.
            TpersonKey tpersonKey = new TpersonKey(tpersonaccount.getPk().getCpersona(), ApplicationDates
                    .getDefaultExpiryTimestamp());
            Tperson tperson = (Tperson) Helper.getSession().get(Tperson.class, tpersonKey);
            // The disallowed status is not fixed in code. It is read from FinancialParameters
            // under "estatus" on every pass of the loop.
            String estatus= FinancialParameters.getInstance().getValue("estatus");
            // An owner whose cestatuspersona equals that parameter raises R03 with the person's
            // legal name. A person with a null status passes, and the first matching owner stops
            // the loop.
            if(tperson.getCestatuspersona()!=null && tperson.getCestatuspersona().compareTo(estatus)==0){
                throw new TorravioException("R03", "CLIENTE {0} INHABILITADO", new Object[] { tperson.getNombrelegal() });
            }
        }
    }

}
