/*
 * Looks up the line number of a passbook for an account and adds it as NUMEROLINEA. executeNormal
 * reads CUENTA and NUMEROLIBRETA, and findLineSP runs HQL_LINE with those values, the company and
 * the default expiry timestamp. Reverse runs the same lookup.
 */
package com.torravio.view.query.Servipagos;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Clase que se usa para obtener el campo NUMEROLINEA del SP
 *
 */

public class LineQuerySP extends MaintenanceCommand{
    
    private static final String HQL_LINE = "SELECT TA.numerolinea FROM com.torravio.hb.persistence.acco.view.Tnotebookaccount TA "+
                                              "WHERE TA.pk.ccuenta=:account AND TA.pk.cpersona_compania=:cia AND "+
                                              "TA.numerolibreta=:notebook AND TA.pk.fhasta=:fhasta";

    public LineQuerySP(){
        
    }
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        // CUENTA and NUMEROLIBRETA are read without checks, so the detail must carry both.
        String account = (String)pDetail.findFieldByName("CUENTA").getValue();
        String notebook = (String)pDetail.findFieldByName("NUMEROLIBRETA").getValue();
        Integer cia = pDetail.getCompany();
        // The result is cast to Integer, so numerolinea must map to Integer; if the query yields
        // null, NUMEROLINEA is added with a null value.
        Integer line = (Integer)findLineSP(account, notebook, cia);
        Field lineSP = new Field("NUMEROLINEA",line);
        pDetail.addField(lineSP);
        return pDetail;
    }

    /**
     * Reversal repeats the forward lookup and adds NUMEROLINEA again.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return executeNormal(pDetail);
    }
    
    private Object findLineSP(String account, String notebook,
                                    Integer cia)throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LINE);
        utilHB.setString("account", account);
        utilHB.setInteger("cia", cia);
        utilHB.setString("notebook", notebook);
        utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        return utilHB.getObject();
    }

}
