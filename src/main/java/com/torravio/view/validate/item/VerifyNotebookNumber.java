/*
 * Checks that the passbook number sent in the request matches the one registered for the account.
 * executeNormal takes the company and the first item's account from the current financial request
 * and loads the active notebook row through getNotebook. It throws DVI101 when no row exists and
 * DVI069 when the numbers differ. executeReverse does nothing.
 */
package com.torravio.view.validate.item;

import com.torravio.common.ApplicationDates;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tnotebookaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyNotebookNumber extends MaintenanceCommand
{

    /**
     * Only the active row, whose fhasta equals the default expiry timestamp, is selected.
     */
    private static final String HQL_NOTEBOOK = "FROM com.torravio.hb.persistence.acco.view.Tnotebookaccount t  "
    	+ "WHERE t.pk.ccuenta = :account  "
    	+ "AND t.pk.cpersona_compania = :cia  "
    	+ "AND t.pk.fhasta = :v_timestamp  ";
    
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        // Se obtiene el registro financiero para obtener los datos del cliente
        FinancialRequest fr = RequestData.getDetail().toFinancialRequest();
        Integer cpersonacia = fr.getCompany();
        String cuenta = ((ItemRequest) fr.getItems().get(0)).getAccount();
        String numero = (String) pDetail.findFieldByName("NUMEROLIBRETA").getValue();
        
        
        // A null entry becomes empty, so it passes only if the stored number is also empty.
        if (numero == null)
        {
            numero = "";
        }
        Tnotebookaccount accountNotebook = getNotebook(cpersonacia, cuenta);
        if (accountNotebook==null)
        {
            throw new TorravioException("DVI101",
                    "LA CUENTA {0} NO TIENE LIBRETA REGISTRADA",
                    new Object[] { cuenta });
        }
        // Exact string comparison, so case and leading zeros must match.
        if (accountNotebook.getNumerolibreta().compareTo(numero) != 0)
        {
            throw new TorravioException("DVI069",
                    "NUMERO DE LIBRETA {0} DE LA CUENTA {1} NO COINCIDE",
                    new Object[] { numero, cuenta });
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

    public Tnotebookaccount getNotebook(Integer pCompany, String pAccount) throws Exception
    {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_NOTEBOOK);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // The query is marked read-only because the loaded row is only compared, never changed.
        utilHB.setReadonly(true);
        Tnotebookaccount notebook= (Tnotebookaccount)utilHB.getObject();
        return notebook;
    }
}
