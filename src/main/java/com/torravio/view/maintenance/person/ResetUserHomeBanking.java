/*
 * Resets a person's home-banking user by closing the rows that are still open for it. For the user
 * in CUSUARIO_HBA, four tables (user mapping, password, security questions and users) have their
 * open rows closed at the current database timestamp. A row is open when its fhasta equals the
 * default expiry date. The registration row found by IDENTIFICACION then has its internet-banking
 * user code emptied. Any exception is caught and converted into the response instead of
 * propagating, and the finally block always attaches the response to the detail.
 */
package com.torravio.view.maintenance.person;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.ExceptionHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class ResetUserHomeBanking extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Closes the open mapping row and overwrites its email column with the reset reason and the
     * operating user. For example, reason X by user U gives "X-U".
     */
    private static final String SQL_UPDATE_TMAPEOUSUARIOS =
            "update tmapeousuarios set fhasta = :fdesde, email = :informacion " +
            "where cusuario = :cusuario_hba and fhasta = :fhasta";

    /**
     * Also sets the password expiry to the same closing timestamp, so the password cannot be used
     * past the reset.
     */
    private static final String SQL_UPADTE_TUSUARIOPASSWORD =
            "update tusuariopassword set fhasta = :fdesde , FCADUCIDADPASSWORD = :fdesde "+ 
            "where fhasta = :fhasta and cusuario = :cusuario_hba ";
    
    
    /**
     * Closes the user's open security-question rows.
     */
    private static final String SQL_UPDATE_TUSUARIOPREGUNTAS = 
            "update tcompaniausuariospreguntas set fhasta = :fdesde "+
            "where cusuario = :cusuario_hba and fhasta = :fhasta ";
    
    /**
     * Closes the user's open row in the users table.
     */
    private static final String SQL_UPDATE_TUSUARIOS = 
            "update tusuarios set fhasta = :fdesde "+
            "where cusuario = :cusuario_hba and fhasta = :fhasta";
    
    /**
     * The registration row is not closed: it stays open, only its user code is emptied, and it is
     * matched by identification rather than by user code.
     */
    private static final String SQL_UPDATE_TRUHBANKING =
            "update tregistrousuarioshomebanking set cusuario_ibanking = ''" +
            "where identificacion = :identificacion and fhasta = :fhasta ";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        // Starts with response code "0", which is replaced only when an exception is caught.
        GeneralResponse gr = new GeneralResponse("0");
        
        
        try {
            // All three inputs are read from fields of the detail itself, not from a table.
            Field cusuario_hba = pDetail.findFieldByName("CUSUARIO_HBA"); 
            String usaurioHBA = cusuario_hba .getStringValue();
            
            Field identificacion = pDetail.findFieldByName("IDENTIFICACION"); 
            String usuarioIdentificacion = identificacion .getStringValue();
            
            Field mantener = pDetail.findFieldByName("MANTENER"); 
            String motivo_reseteo = mantener .getStringValue();

            
            
            // Each of the statements below asks ApplicationDates for its own timestamp, so the
            // closing times of the tables may differ slightly.
            SQLQuery sqlTmu = null;

            sqlTmu = Helper.getSession().createSQLQuery(SQL_UPDATE_TMAPEOUSUARIOS);
            sqlTmu.setParameter("fdesde", ApplicationDates.getDBTimestamp());
            sqlTmu.setParameter("informacion", motivo_reseteo+"-"+pDetail.getUser());
            sqlTmu.setParameter("cusuario_hba", usaurioHBA);
            // Matching fhasta against the default expiry date limits the update to open rows, so
            // rows closed earlier keep their dates.
            sqlTmu.setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
            sqlTmu.executeUpdate();
            
            SQLQuery sqlTp = null;
            sqlTp = Helper.getSession().createSQLQuery(SQL_UPADTE_TUSUARIOPASSWORD);
            sqlTp.setParameter("fdesde",ApplicationDates.getDBTimestamp());
            sqlTp.setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
            sqlTp.setParameter("cusuario_hba", usaurioHBA);
            sqlTp.executeUpdate();
            
            
            SQLQuery sqlTup = null;
            sqlTup = Helper.getSession().createSQLQuery(SQL_UPDATE_TUSUARIOPREGUNTAS);
            sqlTup.setParameter("fdesde", ApplicationDates.getDBTimestamp());
            sqlTup.setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
            sqlTup.setParameter("cusuario_hba", usaurioHBA);
            sqlTup.executeUpdate();
            
            SQLQuery sqlTu = null;
            sqlTu = Helper.getSession().createSQLQuery(SQL_UPDATE_TUSUARIOS);
            sqlTu.setParameter("fdesde", ApplicationDates.getDBTimestamp());
            sqlTu.setParameter("cusuario_hba", usaurioHBA);
            sqlTu.setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
            sqlTu.executeUpdate();
            
            
            // Runs last, after the four closing updates.
            SQLQuery sqlTruhb = null;
            sqlTruhb = Helper.getSession().createSQLQuery(SQL_UPDATE_TRUHBANKING);
            sqlTruhb.setParameter("identificacion", usuarioIdentificacion);
            sqlTruhb.setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
            sqlTruhb.executeUpdate();
        } catch (Exception e) {
            // The handler is given "ES", and its result replaces gr; the exception is not
            // rethrown, so callers see the failure only through the response.
            ExceptionHandler eh = new ExceptionHandler(e, "ES");
            gr =eh.manage(); 
        
        }finally{
            // Runs on both success and failure, so the detail always carries a response.
            pDetail.setResponse(gr);
        }
        
        return pDetail; 
        
    }

    /**
     * A reset is not undone on reversal.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
      return pDetail;
    }

}
