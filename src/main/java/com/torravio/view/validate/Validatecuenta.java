/*
 * Validates an account-opening request held in the TCUENTA table of a Detail. It first stores the
 * subsystem, product group and product of the first record, then runs an optional
 * employer-duplicate check, and finally looks up the account number among active accounts. A
 * request with no account number and no stored account is passed to CreateNewAccount; a number
 * with no stored account fails with GEN001, and an existing account fails with GEN061. isCTS and
 * validatePersonAccount read the product fields and tableAccount as instance state, so
 * executeNormal must set them before either helper runs. Reversal does nothing.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.CreateNewAccount;

public class Validatecuenta extends MaintenanceCommand {

    protected Detail request;
    
    protected Table tableAccount;
    
    protected String accountnumber;

    private String subsistema = null;

    private String grupoproducto = null;

    private String producto = null; 

    private final String HQL_ACCOUNTPERSON = "from com.torravio.hb.persistence.acco.person.Tpersonaccount V " +
        "where V.pk.cpersona in (:cliente_empleado) " +
        "and V.pk.ccuenta in " +
            "(select T.pk.ccuenta " +
            "from com.torravio.hb.persistence.acco.person.Tpersonaccount T " +
            "where T.pk.cpersona in (:cliente_empleador) " +
            "and T.crelacionproducto = 'EMP') " +
        "and V.pk.fhasta=:fhasta";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        request = pDetail;

        tableAccount = request.findTableByName("TCUENTA");
       
        // These three product codes must be stored before validateAccountCTS runs, because isCTS
        // builds its product key from them.
        subsistema = (String) tableAccount.findRecordByNumber(0).findFieldByName("CSUBSISTEMA").getValue();

        grupoproducto = (String) tableAccount.findRecordByNumber(0).findFieldByName("CGRUPOPRODUCTO").getValue();

        producto = (String) tableAccount.findRecordByNumber(0).findFieldByName("CPRODUCTO").getValue();

        this.validateAccountCTS(pDetail);

        accountnumber = ((String)tableAccount.findRecordByNumber(0).findFieldByName("CCUENTA").getValue());

        // The key uses the default expiry timestamp as its validity end, so only the active
        // version of the account row can match.
        TaccountKey taccountKey = new TaccountKey(accountnumber, ApplicationDates.getDefaultExpiryTimestamp(),
                request.getCompany());

        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
        
        // The three checks split on the lookup result and the request number. Null and null
        // creates the account, skips both later checks and returns pDetail. A number with no
        // stored row raises GEN001, and any stored row raises GEN061.
        if (taccount == null && accountnumber==null){
            CreateNewAccount cvc = new CreateNewAccount();
            cvc.executeNormal(pDetail);
        }
        if (taccount == null && accountnumber!=null){
        throw new TorravioException("GEN001",
        "CUENTA NO EXISTE NO SE PUEDE DEBITAR ", new Object[] { taccount });   
        }

        if (taccount != null){
        throw new TorravioException("GEN061",
        "PERSONA YA TIENE ASOCIADA UNA CUENTA ", new Object[] { taccount });   
        }

        return pDetail;
    }

    public void validateAccountCTS(Detail pDetail) throws Exception {

        PropertiesHandler properties = new PropertiesHandler("security");

        // The employer check runs only when the security properties enable account.type.bank and
        // isCTS flags the product.
        if (properties.getBooleanValue("account.type.bank")) {

            if (isCTS(pDetail)) {
                this.validatePersonAccount(pDetail);
            }
        }

    }

    /**
     * VALIDA SI UN REGISTRO DE DETAIL ES CTS
     * 
     * @param pRequest
     * @return true (es un CTS), false (no es un CTS)
     */
    public boolean isCTS(Detail pRequest) {

        TviewproductKey tvKey = new TviewproductKey(pRequest.getCompany(), subsistema, grupoproducto,
                producto, ApplicationDates.getDefaultExpiryTimestamp());

        Tviewproduct tviewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, tvKey);

        // A missing product row or an unset flag counts as not CTS; otherwise only the exact
        // string "1" gives true.
        if (tviewproduct == null || tviewproduct.getCompensacionservicio() == null)
            return false;

        return tviewproduct.getCompensacionservicio().compareTo("1") == 0;
    }

    /**
     * Rejects the request with DPL091 when the client in CPERSONA_CLIENTE already has an active
     * person-account link on an account where the EMPLEADOR person holds the EMP relation. Both
     * ids are converted to Integer before binding. The client id comes from the first TCUENTA
     * record, while the employer id is read from a field directly on the Detail.
     */
    public void validatePersonAccount(Detail pDetail) throws Exception {

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_ACCOUNTPERSON);

        utilHB.setInteger("cliente_empleado", 
                                (Integer) BeanManager.convertObject(tableAccount.findRecordByNumber(0)
                                        .findFieldByName("CPERSONA_CLIENTE").getValue(),
                                        Integer.class));

        utilHB.setInteger("cliente_empleador", 
                                (Integer) BeanManager.convertObject(pDetail.findFieldByName("EMPLEADOR").getValue(),
                                        Integer.class));

        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        // Only the existence of a match matters; the returned link itself is not used.
        if (((Tpersonaccount) utilHB.getObject()) != null) {

            throw new TorravioException("DPL091", "SE ENCUENTRA ACTIVA UNA CUENTA DEL CLIENTE TITULAR CON EL MISMO EMPLEADOR", new Object[] {});
        }

    }


    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return pDetail;
    }

}
