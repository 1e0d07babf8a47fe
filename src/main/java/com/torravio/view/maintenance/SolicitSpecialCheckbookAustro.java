/*
 * Records one or more special checkbook requests for an account, taking a document sequence for
 * each, and reverses such requests by message id. executeNormal reads the request from the Detail
 * and runs AccountsDocumentsSequence once per checkbook. It places each new Taccountcheckbook
 * after the existing ones using getMaxCheckNumber and getSequenceCheckBook, then updates the
 * checkbook names on the account's Tviewaccount row. executeReverse finds the rows saved under the
 * reversed message with getCheckBook, reads each again through getActualCheckBook and annuls it.
 * Every query is bound to ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP as the expiry.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.hb.persistence.acco.view.TaccountcheckbookKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.sequence.AccountsDocumentsSequence;

import java.sql.Timestamp;
import java.util.List;

public class SolicitSpecialCheckbookAustro extends MaintenanceCommand {
    /**
     * Last check number over the account's checkbooks other than annulled ones; used by
     * getMaxCheckNumber.
     */
    public static final String HQL_LASTCHECK = "SELECT max(ultimocheque) " +
                                  "  FROM Taccountcheckbook t " +
                                  " WHERE t.pk.ccuenta = :CCUENTA " +
                                  "   AND t.pk.cpersona_compania = :CPERSONA_COMPANIA " +
                                  "   AND t.cestatuschequera <> 'ANU' " +
                                  "   AND t.pk.fhasta = :FHASTA ";
    
    /**
     * Highest checkbook sequence with annulled rows included; used by getSequenceCheckBook.
     */
    public static final String HQL_SEQUENCECHECKBOOK = "SELECT max(pk.schequera) " +
            "  FROM Taccountcheckbook t " +
            " WHERE t.pk.ccuenta = :CCUENTA " +
            "   AND t.pk.cpersona_compania = :CPERSONA_COMPANIA " +
            "   AND t.pk.fhasta = :FHASTA ";
    
    /**
     * Checkbooks saved with a given message id; used by getCheckBook for reversals.
     */
    public static final String HQL_CHECKBOOKREVERSE = " FROM Taccountcheckbook t " +
    										" WHERE t.numeromensaje = :NUMEROMENSAJE " +
    										"   AND t.pk.fhasta = :FHASTA ";
    
    /**
     * One checkbook by sequence and account with no company filter; used by getActualCheckBook.
     */
    public static final String HQL_ACTUALCHECKBOOKREVERSE = " FROM Taccountcheckbook t " +
										" WHERE t.pk.schequera = :SCHEQUERA " +
										" AND t.pk.ccuenta = :CCUENTA " +
										"   AND t.pk.fhasta = :FHASTA ";
    /**
     * Public and per instance, so the value set in executeNormal stays on the object after the
     * call.
     */
    public String nombreChequera = "";  
    /**
     * Creates CANTIDAD_CHEQUERAS checkbooks of CCANTIDAD checks each and returns the Detail from
     * the last sequence call, or the input Detail if none were created.
     */
    public Detail executeNormal(Detail detail) throws Exception {

        Integer company = detail.getCompany();
        AccountsDocumentsSequence sd=null;
        String ccuenta = detail.findFieldByName("NROCUENTA").getStringValue();

        String cmodelo = detail.findFieldByName("CMODELO").getStringValue();
        String ctipo = detail.findFieldByName("CTIPO").getStringValue();
        Integer nuevaSucursal = (Integer) detail.findFieldByName("NUEVASUCURSAL").getIntegerValue();
        Integer nuevaOficina = (Integer) detail.findFieldByName("NUEVAOFICINA").getIntegerValue();
        Integer cantidad = (Integer) detail.findFieldByName("CCANTIDAD").getIntegerValue();
        String talonario = detail.findFieldByName("TALONARIO").getStringValue();

        Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
        Integer cantidadChequeras = detail.findFieldByName("CANTIDAD_CHEQUERAS").getIntegerValue();
        // FSOLICITUD is converted to a Timestamp and stored as the transaction date of each
        // checkbook.
        Object fechaSolicitud = detail.findFieldByName("FSOLICITUD").getValue();
        Object cper_imprenta=detail.findFieldByNameCreate("IMPRENTA").getValue();
        
        // A null IMPRENTA value stops the request with DVI092 before any sequence is taken or row
        // saved.
        if(cper_imprenta==null){
        	throw new TorravioException("DVI092","NO SE HA PODIDO DETERMINAR LA IMPRENTA ASOCIADA A LA REGIÓN");
        }
        Integer cpersona_imprenta=(Integer)BeanManager.convertObject(cper_imprenta, Integer.class);
		
        
        // Both maxima are queried again on each pass, so the checkbook saved in the previous pass
        // must be visible to them for the next pass to get a new key and range.
        for (int i = 0; i < cantidadChequeras; i++)
        {
            /* Obtiene el último cheque registrado de la cuenta */
            Integer maxCheckNumber = this.getMaxCheckNumber(ccuenta,company,fhasta);
            /* Obtiene la secuencia maxima de chequeras de la cuenta */
            Integer sequenceCheckBook = this.getSequenceCheckBook(ccuenta,company,fhasta);

            // With a highest last check of 300 and 50 checks per checkbook, this one runs from 301
            // to 350.
            Integer checkNumber = maxCheckNumber + 1;
            Integer lastCheckNumber = checkNumber + cantidad - 1;
			
            // A new AccountsDocumentsSequence runs for each checkbook, and its returned Detail
            // replaces the current one. The branch, office, channel, user and message id below are
            // therefore read from that returned Detail.
            sd=new AccountsDocumentsSequence();
            detail=sd.executeNormal(detail, getParameter());
            Taccountcheckbook accountcheckbook = new Taccountcheckbook();
            TaccountcheckbookKey accountcheckbookKey = new TaccountcheckbookKey(ccuenta,fhasta, company,sequenceCheckBook);

            accountcheckbook.setPk(accountcheckbookKey);
            accountcheckbook.setCmodelochequera(cmodelo);
            accountcheckbook.setTalon(talonario);
            accountcheckbook.setCtipochequera(ctipo);
            accountcheckbook.setPrimercheque(checkNumber);
            accountcheckbook.setUltimocheque(lastCheckNumber);
            // 'IMP' is kept only for type 'NOS'; other types become 'SOL', the only status
            // executeReverse annuls.
            accountcheckbook.setCestatuschequera("IMP");
            accountcheckbook.setCsucursal(detail.getOriginBranch());
            accountcheckbook.setCoficina(detail.getOriginOffice());
            accountcheckbook.setCsucursal_retiro(nuevaSucursal);
            accountcheckbook.setCoficina_retiro(nuevaOficina);
            accountcheckbook.setCcanal(detail.getChannel());
            accountcheckbook.setCusuario(detail.getUser().toString());
            accountcheckbook.setNumeromensaje(detail.getMessageId());
            accountcheckbook.setCpersona_imprenta(cpersona_imprenta);
            accountcheckbook.setFtransaccion((Timestamp)BeanManager.convertObject(fechaSolicitud, Timestamp.class));
            if (ctipo.compareTo("NOS") !=0){
                
                String ctipoIdentificacion = detail.findFieldByName("TIPOIDENTIFICACION").getStringValue();
                String identificacion = detail.findFieldByName("IDENTIFICACION").getStringValue();
                String nombrePersona = detail.findFieldByName("DEPOSITANTE").getStringValue();
                accountcheckbook.setIdentificacion(identificacion);
                accountcheckbook.setCtipoidentificacion(ctipoIdentificacion);
                accountcheckbook.setNombrepersona(nombrePersona);
                accountcheckbook.setCestatuschequera("SOL");
                accountcheckbook.setCpersona_imprenta(cpersona_imprenta);
            }
            Helper.save(accountcheckbook);

            // After the loop this field holds the sequence of the last checkbook created.
            detail.findFieldByNameCreate("DOCUMENTO").setValue(sequenceCheckBook);
            
        }
    
        TviewaccountKey viewaccountKey = new TviewaccountKey(ccuenta,fhasta, company);
        Tviewaccount viewaccount = (Tviewaccount) Helper.getSession().get(Tviewaccount.class,
                                                                               viewaccountKey);
      
        // The names always come from NOMBRECHEQUERA and, when present, SEGUNDONOMBRECHEQUERA; a
        // null second name leaves the stored one unchanged.
        nombreChequera =detail.findFieldByName("NOMBRECHEQUERA").getStringValue();
        Object segundoNombreChequera =detail.findFieldByNameCreate("SEGUNDONOMBRECHEQUERA").getValue();
        if(segundoNombreChequera!=null){
        	viewaccount.setSegundonombreenchequera((String)BeanManager.convertObject(segundoNombreChequera, String.class));
        }
		
        viewaccount.setPrimernombreenchequera(nombreChequera);
        
    
        Helper.update(viewaccount);

       
        
        return detail;
    }
    
    /**
     * Returns 0 when no non-annulled checkbook exists, so the first range starts at 1.
     */
    public Integer getMaxCheckNumber(String ccuenta,Integer company,Timestamp fhasta) throws Exception{
	    /* Obtiene el último cheque registrado de la cuenta */
        Integer maxCheckNumber = 0;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LASTCHECK);
        utilHB.setString("CCUENTA", ccuenta);
        utilHB.setInteger("CPERSONA_COMPANIA", company);
        utilHB.setTimestamp("FHASTA", fhasta);
        Object object = utilHB.getObject();
        if (object != null) {
            maxCheckNumber = (Integer) object;
        }
        return maxCheckNumber;
    }
    
    /**
     * One above the highest sequence stored for the account, or 1 for the first checkbook; a
     * stored maximum of 7 yields 8.
     */
    public Integer getSequenceCheckBook(String ccuenta,Integer company,Timestamp fhasta) throws Exception{
        /* Obtiene la secuencia maxima de chequeras de la cuenta */
        Integer sequenceCheckBook = 1;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SEQUENCECHECKBOOK);
        utilHB.setString("CCUENTA", ccuenta);
        utilHB.setInteger("CPERSONA_COMPANIA", company);
        utilHB.setTimestamp("FHASTA", fhasta);
        Object object = utilHB.getObject();
        if (object != null) {
        	sequenceCheckBook = 1+(Integer) object;
        }
        
    	return sequenceCheckBook;
    }
    
    /**
     * Annuls the 'SOL' checkbooks created by the reversed message. No matches leaves the data
     * untouched, and the first checkbook in another status ends the call with an exception.
     */
    public Detail executeReverse(Detail detail) throws Exception 
    {

      String messageidreverse = detail.getMessageidreverse();
      Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
      List laccountcheckbook = this.getCheckBook(messageidreverse, fhasta);

      if (!laccountcheckbook.isEmpty())
      {
        for (Object object : laccountcheckbook)
        {
          Taccountcheckbook accountcheckbook = (Taccountcheckbook)object;
          if (accountcheckbook == null)
          {
            throw new TorravioException("DVI090", "CHEQUERA NO ENCONTRADA");
          }
          // The checkbook is read again by account and sequence; a missing row raises DVI094.
          Taccountcheckbook checkbook = this.getActualCheckBook(accountcheckbook.getPk().getCcuenta(), accountcheckbook.getPk().getSchequera(), fhasta);
          if (checkbook == null)
          {
            throw new TorravioException("DVI094", "NO EXISTE LA CHEQUERA VIGENTE.");
          }
          // 'ENT' raises DVI091, 'SOL' is set to 'ANU' and updated, 'ANU' raises DVI092, and any
          // other status such as 'IMP' raises DVI093.
          if (checkbook.getCestatuschequera().compareTo("ENT")==0)
          {
        	  throw new TorravioException("DVI091", "LA CHEQUERA YA FUE ENTREGADA.");
          }	
          else
          {
              if (checkbook.getCestatuschequera().compareTo("SOL")==0)
              {
                checkbook.setCestatuschequera("ANU");
                Helper.update(checkbook);
              } else {
                 if (checkbook.getCestatuschequera().compareTo("ANU") ==0 )
                 {
                   throw new TorravioException("DVI092", "LA CHEQUERA YA FUE ANULADA.");
                 } else {
                           throw new TorravioException("DVI093", "ESTATUS DE LA CHEQUERA INEXISTENTE.");
                 }
               }
         }
        }
      }
      return detail;
    }
    
    /**
     * Lists the checkbooks saved under the reversed message id at the given expiry.
     */
    public List getCheckBook(String messageidreverse,Timestamp fhasta)throws Exception
  	{
          UtilHB utilHB = new UtilHB();
          utilHB.setSentence(HQL_CHECKBOOKREVERSE);
          utilHB.setString("NUMEROMENSAJE",messageidreverse);
          utilHB.setTimestamp("FHASTA",fhasta);

          return utilHB.getList();
      }
      
      /**
       * Single checkbook for the account and sequence; executeReverse treats a null result as a
       * missing current checkbook.
       */
      public Taccountcheckbook getActualCheckBook(String ccuenta,Integer schequera,Timestamp fhasta)throws Exception
  	{
          UtilHB utilHB = new UtilHB();
          utilHB.setSentence(HQL_ACTUALCHECKBOOKREVERSE);
          utilHB.setInteger("SCHEQUERA",schequera);
          utilHB.setString("CCUENTA",ccuenta);
          utilHB.setTimestamp("FHASTA",fhasta);

          return (Taccountcheckbook)utilHB.getObject();
      }
}
