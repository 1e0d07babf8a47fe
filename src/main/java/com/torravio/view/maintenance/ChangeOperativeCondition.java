/*
 * Toggles an account's operating condition between two codes given in the command parameter as
 * "normal,alternate". It acts only when the detail's _AUT_ESTADO field equals AUTORIZACION. The
 * account is loaded by CUENTA, the default expiry timestamp and the company, switched to the other
 * code, and saved.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeOperativeCondition extends MaintenanceCommand {

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Object parametro= this.getParameter();

        if (parametro==null)
        {
            // A missing parameter raises CON010, naming the operating condition parameter.
            throw new TorravioException("CON010", "PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO", new Object[] {"CONDICIÓN OPERATIVA"});
        }
        String cons= (String) BeanManager.convertObject(parametro, String.class);
        // The parameter must contain a comma: with "A,B", conNormal is "A" and conCambiar is "B";
        // without one, condiciones[1] throws ArrayIndexOutOfBoundsException.
        String[] condiciones= cons.split(",");
        String conNormal= condiciones[0];
        String conCambiar= condiciones[1];

        Object bpm= pDetail.findFieldByNameCreate("_AUT_ESTADO").getValue();
        // A null state is turned into an empty string, so the AUTORIZACION test simply fails and
        // the account is left alone.
        bpm= (bpm==null)? "":bpm;
        if("AUTORIZACION".equals(bpm))
        {
            TaccountKey beanPk= new TaccountKey(pDetail.findFieldByNameCreate("CUENTA").getStringValue(),
                                                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                                                pDetail.getCompany());
            Taccount bean= (Taccount) Helper.getBean(Taccount.class, beanPk);
            String cOp= bean.getCcondicionoperativa();
            // With "A,B", an account at A moves to B, one at B moves to A, and one at any other
            // code such as C is reset to A.
            if (conNormal.compareTo(cOp)==0)
            {
                bean.setCcondicionoperativa(conCambiar);
            }
            else
            {
                bean.setCcondicionoperativa(conNormal);
            }
            Helper.saveOrUpdate(bean);
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }

}
