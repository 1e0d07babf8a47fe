/*
 * Requests one or more checkbooks for an account and cancels such requests on reversal. It works
 * only on Taccountcheckbook rows whose fhasta is the default expiry timestamp. executeNormal reads
 * its inputs from the Detail fields. For each requested checkbook it asks getMaxCheckNumber and
 * getSequenceCheckBook for the next check number and checkbook sequence of that account, saves a
 * new row, and finally writes the upper-cased checkbook name onto the account's Tviewaccount.
 * executeReverse finds the rows saved under the reversed message id through getCheckBook, reloads
 * each by key through getActualCheckBook, moves those in status SOL to ANU, and throws
 * TorravioException for any other status.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.TaccountcheckbookKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;
import java.util.List;

public class SolicitCheckbook extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    

    /**
     * Highest last check number among the account's checkbooks for the company and expiry date;
     * rows in status ANU are left out, so a cancelled range at the top does not raise the next
     * number.
     */
    public static final String HQL_LASTCHECK="SELECT max(ultimocheque)   FROM Taccountcheckbook t  WHERE t.pk.ccuenta = :CCUENTA   AND t.pk.cpersona_compania = :CPERSONA_COMPANIA    AND t.cestatuschequera <> 'ANU'  AND t.pk.fhasta = :FHASTA ";
    
    /**
     * Highest checkbook sequence for the account, counting rows in every status, so sequences keep
     * growing even after cancellations.
     */
    public static final String HQL_SEQUENCECHECKBOOK="SELECT max(pk.schequera)" +
    		"FROM Taccountcheckbook t " +
    		" WHERE t.pk.ccuenta = :CCUENTA " +
    		"  AND t.pk.cpersona_compania = :CPERSONA_COMPANIA " +
    		"   AND t.pk.fhasta = :FHASTA ";

    /**
     * Rows written under a given message id, used to locate what a reversal must undo.
     */
    public static final String HQL_CHECKBOOKREVERSE=" FROM Taccountcheckbook t WHERE t.numeromensaje = :NUMEROMENSAJE AND t.pk.fhasta = :FHASTA ";
           
    /**
     * Single row by checkbook sequence, account and expiry date; the company is not part of the
     * filter.
     */
    public static final String HQL_ACTUALCHECKBOOKREVERSE=" FROM Taccountcheckbook t WHERE t.pk.schequera = :SCHEQUERA AND t.pk.ccuenta = :CCUENTA AND t.pk.fhasta = :FHASTA ";
           
    /**
     * Builds one checkbook row per requested checkbook and then sets the account's checkbook name;
     * the returned Detail carries DOCUMENTO with the last sequence used.
     */
    public Detail executeNormal(Detail detail) throws Exception {
        
        Taccountcheckbook accountcheckbook = null;
        TaccountcheckbookKey accountcheckbookKey = null;
        TviewaccountKey viewaccountKey = null;
        Tviewaccount viewaccount = null;
        
        Integer company = detail.getCompany();
        String ccuenta = detail.findFieldByName("NROCUENTA").getStringValue();
        String cmodelo = detail.findFieldByName("CMODELO").getStringValue();
        String ctipo = detail.findFieldByName("CTIPO").getStringValue();
        Integer nuevaSucursal = detail.findFieldByName("NUEVASUCURSAL")
                .getIntegerValue();
        Integer nuevaOficina = detail.findFieldByName("NUEVAOFICINA")
                .getIntegerValue();
        Integer cantidad = detail.findFieldByName("CCANTIDAD")
                .getIntegerValue();
        String talonario = detail.findFieldByName("TALONARIO").getStringValue();
        // Every row read or written here uses this same expiry timestamp, which is also part of
        // each key.
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        Integer cantidadChequeras = detail.findFieldByName("CANTIDAD_CHEQUERAS").getIntegerValue();

        // With CANTIDAD_CHEQUERAS at zero no row is saved, but the checkbook name below is still
        // written.
        for (int i=0; i<cantidadChequeras; i++) {
            // Siguiente numero de cheque y secuencia de chequera de la cuenta
            Integer maxCheckNumber = this
                    .getMaxCheckNumber(ccuenta, company, fhasta);
            // Both values are queried again on each pass, so they include the row saved on the
            // previous pass as long as that row is visible to the query.
            Integer sequenceCheckBook = this.getSequenceCheckBook(ccuenta, company, fhasta);

            // Example: a previous maximum of 50 and CCANTIDAD 25 give checks 51 through 75; with
            // no earlier checkbook the range is 1 through 25.
            Integer checkNumber = maxCheckNumber + 1;
            Integer lastCheckNumber = checkNumber + cantidad - 1;
            
            accountcheckbook = new Taccountcheckbook();

            accountcheckbookKey = new TaccountcheckbookKey(ccuenta, fhasta,
                    company, sequenceCheckBook);

            accountcheckbook.setPk(accountcheckbookKey);
            accountcheckbook.setCmodelochequera(cmodelo);
            accountcheckbook.setTalon(talonario);
            accountcheckbook.setCtipochequera(ctipo);
            accountcheckbook.setPrimercheque(checkNumber);
            accountcheckbook.setUltimocheque(lastCheckNumber);
            // IMP is the starting status; the branch below replaces it with SOL for every type
            // other than NOS.
            accountcheckbook.setCestatuschequera("IMP");
            accountcheckbook.setCsucursal(detail.getOriginbranch());
            accountcheckbook.setCoficina(detail.getOriginoffice());
            accountcheckbook.setCsucursal_retiro(nuevaSucursal);
            accountcheckbook.setCoficina_retiro(nuevaOficina);
            accountcheckbook.setCcanal(detail.getChannel());
            accountcheckbook.setCusuario(detail.getUser().toString());
            accountcheckbook.setNumeromensaje(detail.getMessageid());

            // Para tipos distintos de NOS se registran los datos del solicitante
            if ((ctipo.compareTo("NOS")) != 0) {
                // The holder's identification and name are read and stored only for types other
                // than NOS, and only those rows start in SOL.
                String ctipoIdentificacion = detail.findFieldByName(
                        "TIPOIDENTIFICACION").getStringValue();
                String identificacion = detail.findFieldByName("IDENTIFICACION")
                        .getStringValue();
                String nombrePersona = detail.findFieldByName("DEPOSITANTE")
                        .getStringValue();

                accountcheckbook.setIdentificacion(identificacion);
                accountcheckbook.setCtipoidentificacion(ctipoIdentificacion);
                accountcheckbook.setNombrepersona(nombrePersona);
                accountcheckbook.setCestatuschequera("SOL");
            }

            Helper.save(accountcheckbook);

            // Overwritten on every pass, so after several checkbooks DOCUMENTO holds only the last
            // sequence.
            detail.findFieldByNameCreate("DOCUMENTO").setValue(sequenceCheckBook);
        }
        
        /*
         * Established the name of the checkbook
         */    

        viewaccountKey = new TviewaccountKey(ccuenta, fhasta,
                company);

        // Loaded by account, expiry date and company, the same key parts used for the checkbooks.
        viewaccount = (Tviewaccount) Helper.getSession().get(
                Tviewaccount.class, viewaccountKey);

        // Stored in upper case regardless of how the name was entered.
        String nombreChequera = detail.findFieldByName("NOMBRECHEQUERA")
                .getStringValue().toUpperCase();
        

        viewaccount.setPrimernombreenchequera(nombreChequera);

        Helper.saveOrUpdate(viewaccount);
        
        return detail;
    }
    
    /**
     * Returns the highest last check number for the account, or 0 when the query yields no value,
     * so the next range begins at 1.
     */
    public Integer getMaxCheckNumber(String ccuenta,Integer company,Timestamp fhasta)  throws Exception{
        
        Integer maxCheckNumber=0;
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SolicitCheckbook.HQL_LASTCHECK);
        utilHB.setString("CCUENTA", ccuenta);
        utilHB.setInteger("CPERSONA_COMPANIA", company);
        utilHB.setTimestamp("FHASTA", fhasta);
        
        Object object=utilHB.getObject();
        if (object!=null){
            maxCheckNumber=(Integer) object;
        }
        
        return maxCheckNumber;
    }
    
    /**
     * Returns one above the highest sequence, or 1 when the account has no checkbook yet; for
     * example a maximum of 3 yields 4.
     */
    public Integer getSequenceCheckBook(String ccuenta,Integer company,Timestamp fhasta) throws Exception{
        
        Integer sequenceCheckBook=1;
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SolicitCheckbook.HQL_SEQUENCECHECKBOOK);
        utilHB.setString("CCUENTA", ccuenta);
        utilHB.setInteger("CPERSONA_COMPANIA", company);
        utilHB.setTimestamp("FHASTA", fhasta);
        
        Object object=utilHB.getObject();
        if (object!=null){
            sequenceCheckBook=(Integer) object;
            sequenceCheckBook= (1 + sequenceCheckBook.intValue());
        }
        
        return sequenceCheckBook;
    }    
    
    /*
     * Reverse transaction
     */    

    public Detail executeReverse(Detail detail) throws Exception {
                        
        // Message id of the original request whose checkbooks are to be cancelled.
        String messageidreverse=detail.getMessageidreverse();
        
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        
        List laccountcheckbook=this.getCheckBook(messageidreverse, fhasta);
        
        // With no matching rows nothing changes and the detail is returned as received.
        if (!laccountcheckbook.isEmpty()){
            
            for (Object object:laccountcheckbook){
                
                Taccountcheckbook accountcheckbook=(Taccountcheckbook) object;       
                
                if (accountcheckbook==null){
                    throw new TorravioException("DVI090","CHEQUERA NO ENCONTRADA",new Object[]{});
                }
                
                // Rereads the row by account, sequence and expiry date, so the status check uses
                // what this query returns rather than the list entry.
                Taccountcheckbook checkbook=this.getActualCheckBook(accountcheckbook.getPk().getCcuenta(),accountcheckbook.getPk().getSchequera(),fhasta);
                
                if (checkbook==null){
                    throw new TorravioException("DVI094","NO EXISTE LA CHEQUERA VIGENTE.",new Object[]{});
                }
                else{
                    // Only status SOL is moved to ANU; ENT, ANU or any other value throws and
                    // stops the loop at that row.
                    if((checkbook.getCestatuschequera().compareTo("ENT"))==0){
                        throw new TorravioException("DVI091","LA CHEQUERA YA FUE ENTREGADA.",new Object[]{});
                    }
                    else{
                        if((checkbook.getCestatuschequera().compareTo("SOL"))==0){
                            checkbook.setCestatuschequera("ANU");
                            Helper.update(checkbook);
                        }
                        else{
                            if((checkbook.getCestatuschequera().compareTo("ANU"))==0){
                                throw new TorravioException("DVI092","LA CHEQUERA YA FUE ANULADA.",new Object[]{});
                            }
                            else{
                                throw new TorravioException("DVI093","ESTATUS DE LA CHEQUERA INEXISTENTE.",new Object[]{});
                            }
                        }
                    }
                }
            }    
        }
        return detail;
    }
    
    /**
     * Returns every row whose message id and expiry date match, possibly none.
     */
    public List getCheckBook(String messageidreverse,Timestamp fhasta)  throws Exception{
        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SolicitCheckbook.HQL_CHECKBOOKREVERSE);
        utilHB.setString("NUMEROMENSAJE", messageidreverse);
        utilHB.setTimestamp("FHASTA", fhasta);

        return utilHB.getList();            
    }
    
    /**
     * executeReverse treats a null result from this lookup as error DVI094.
     */
    public Taccountcheckbook getActualCheckBook(String ccuenta,Integer schequera,Timestamp fhasta) throws Exception{

        
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SolicitCheckbook.HQL_ACTUALCHECKBOOKREVERSE);
        utilHB.setInteger("SCHEQUERA", schequera);
        utilHB.setString("CCUENTA", ccuenta);
        utilHB.setTimestamp("FHASTA", fhasta);
        
        return (Taccountcheckbook) utilHB.getObject();
        
    }
    
}
