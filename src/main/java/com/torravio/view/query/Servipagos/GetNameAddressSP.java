/*
 * Sets NOMBRECLIENTE and DIRECCIONCLIENTE on a detail from the account in CUENTA. getPerson finds
 * the person tied to the account, and that person's code feeds getDireccion, which reads address
 * number 1. Both fields are overwritten if present or otherwise added as strings. Reverse leaves
 * the detail untouched.
 */
package com.torravio.view.query.Servipagos;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Clase que se usa para obtener los campos NOMBRECLIENTE y DIRECCIONCLIENTE del SP
 *
 */

public class GetNameAddressSP extends MaintenanceCommand {
    
    /**
     * Selects the whole person entity linked to the account and company, with both rows at the
     * default expiry timestamp.
     */
    private static final String HQL_PERSONA =
            "SELECT TP "+
    		"FROM com.torravio.hb.persistence.acco.person.Tpersonaccount TC, com.torravio.hb.persistence.person.Tperson TP "+
    		"WHERE TC.pk.ccuenta= :cuenta AND TC.pk.cpersona_compania= :cia AND TP.pk.cpersona = TC.pk.cpersona "+
    		"AND TP.pk.fhasta=:v_timestamp AND TC.pk.fhasta=:v_timestamp ";

    
    private static final String HQL_DIRECCION = "SELECT t.direccion "+
                                                "FROM com.torravio.hb.persistence.person.Taddressperson t "+
                                                "WHERE t.pk.cpersona= :cpersona AND t.pk.numerodireccion=1 "+
                                                "AND t.pk.fhasta=:v_timestamp ";
    
    public GetNameAddressSP() {
        
    }
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        Integer cia = pDetail.getCompany();
        String account = null;
        Field faccount = pDetail.findFieldByName("CUENTA");
        // Without a CUENTA field the command fails with DVI099, and the message argument is null
        // because account is never assigned on that path.
        if (faccount != null){
            account = (String) faccount.getValue();
            String sclientname = null;
            Integer cpersona = null;
            Tperson tperson = getPerson(cia, account);
            if (tperson!=null) {
                sclientname = tperson.getNombrelegal();
                cpersona = tperson.getPk().getCpersona();
            }else {
                sclientname = "";
                cpersona = 0;
            }
            // An existing field keeps its datatype; only a newly created field gets
            // java.lang.String set explicitly.
            Field clientname = pDetail.findFieldByName("NOMBRECLIENTE");
            if (clientname != null) {
                clientname.setValue(sclientname);
            }
            else {
                clientname = new Field("NOMBRECLIENTE");
                clientname.setValue(sclientname);
                clientname.setDatatype("java.lang.String");
                pDetail.addField(clientname);
            }
            // getDireccion returns Object, cast to String here, so the direccion column must map
            // to a string.
            String direccion = (String)getDireccion(cpersona);
            Field clientaddr = pDetail.findFieldByName("DIRECCIONCLIENTE");
            if (clientaddr != null){
                clientaddr.setValue(direccion);
            }
            else{
                 clientaddr = new Field("DIRECCIONCLIENTE");
                 clientaddr.setValue(direccion);
                 clientaddr.setDatatype("java.lang.String");
                 pDetail.addField(clientaddr);
            }
        return pDetail;
            }
        else {
            throw new TorravioException("DVI099","DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",account);}
    }
    
    /**
     * The cast needs the single selected item of HQL_PERSONA to be a Tperson, which SELECT TP
     * provides.
     */
    public Tperson getPerson(Integer pCompany, String pAccount)throws Exception{
        Tperson tperson = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_PERSONA);
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("cuenta", pAccount);
        utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        tperson = (Tperson) utilHB.getObject();
        return tperson;
    }
    
    public Object getDireccion(Integer pPersona) throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_DIRECCION);
        utilHB.setInteger("cpersona", pPersona);
        utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        return utilHB.getObject();
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
