/*
 * Builds a pipe-delimited text file of balances, one line per current account, and writes it under
 * the reports folder as AS_<user>_<yyyymmdd_hhmmss>.txt. It adds PATH and FILE fields to the
 * detail and starts a ThreadTransference on it, then answers at once with code "0". obtainAccount
 * fills listTaccount, and the generators walk it, producing seven fields per account from
 * AccountBalances and the account's process-date record. Each generator installs fresh BalanceData
 * and TransactionData through static setters before its loop and cleans them afterwards.
 * executeReverse does nothing.
 */
package com.torravio.view.files;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.common.ThreadTransference;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Genera un archivo de texto con los saldos de las cuentas
 */
public class ViewAccountText extends MaintenanceCommand
{

   /**
    * Filled by obtainAccount and read by both generators, so obtainAccount must run first.
    */
   private List<Taccount> listTaccount=null;
   
   private String vPath="";
   
   /**
    * Only current-version rows, whose fhasta equals the default expiry timestamp.
    */
   private static final String HQL_Cuentas = "from com.torravio.hb.persistence.acco.Taccount T where T.pk.fhasta =:v_timestamp ";
   private static final String HQL_Person = "from com.torravio.hb.persistence.acco.Taccount T where T.pk.fhasta =:v_timestamp ";
    
   /**
    * Genera el archivo de saldos de cuentas y lo transfiere en un hilo aparte
    * @param pDetail Requerimiento
    * @return Respuesta
    * @throws Exception
    */
    public Detail executeNormal(Detail pDetail) throws Exception {
        String cadena="";
        String vNombreFile="";
        
        obtainAccount();

        // obtainFecha supplies the database timestamp as yyyymmdd_hhmmss.
        vNombreFile="AS_"+pDetail.getUser()+"_"+obtainFecha()+".txt";

        vPath=obtainPath();
        cadena=generateFile1(cadena);
        cadena=generateFile2(cadena);
        // Writes the text held in cadena at this point, which is the string generateFile2
        // returned.
        escribirArchivo(vPath+vNombreFile,cadena);

        // PATH holds the full path and FILE only the name; both are added before the thread
        // starts, so the detail it receives carries them.
        Field fieldPath=new Field("PATH",vPath+vNombreFile);
        pDetail.addField(fieldPath);
        Field fieldFile=new Field("FILE",vNombreFile);
        pDetail.addField(fieldFile);

        // The transfer runs on its own thread, so the "TRANSACCION EN PROCESO" reply only means
        // the file was written, not that the transfer has finished.
        ThreadTransference threadTransference=new ThreadTransference(pDetail);
        threadTransference.start();

        GeneralResponse generalResponse=new GeneralResponse("0");
        generalResponse.setUserMessage("TRANSACCION EN PROCESO");
        pDetail.setResponse(generalResponse);

        return pDetail;
    }
    
    private void obtainAccount() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_Cuentas);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

        listTaccount = (ArrayList<Taccount>) utilHB.getList(true);
    }
    
    private void obtainPerson() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_Person);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

        listTaccount = (ArrayList<Taccount>) utilHB.getList(true);
    }

    
    private String generateFile2(String pCadena) throws Exception {
    String vCadena = "";
    String vCampo1 = "";
    String vCampo2 = "";
    String vCampo3 = "";
    String vCampo4 = "";
    String vCampo5 = "vFechaMov";
    String vCampo6 = "";
    String vCampo7 = "";


    String vFechaMov = "";

    Tbalance tbalance=null;

    BalanceData balanceData=new BalanceData();
    // Each call installs a new holder through the static setter; it is cleaned after the loop.
    TransactionBalance.setBalanceData(balanceData);

    TransactionData transactionData=new TransactionData();
    TransactionHelper.setTransactionData(transactionData);

    FinancialHelper.getInstance().getAccountingdate(2, 0);

    for (Taccount taccount:listTaccount)
    {

        AccountBalances accountBalances=new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());

        
        
    // Effective balance, or zero when AccountBalances returns null.
    BigDecimal vSaldoCuenta=(accountBalances.getEffective()!=null)?accountBalances.getEffective():Constant.BD_ZERO;
    BigDecimal vInteres=Constant.BD_ZERO;
    BigDecimal vSaldoBloqueado=Constant.BD_ZERO;
    
        vFechaMov = "";
        vSaldoCuenta=(vSaldoCuenta!=null)?vSaldoCuenta:Constant.BD_ZERO;

        // Interest, locked balance and movement date are filled only when balances exist;
        // otherwise interest and locked stay zero and the movement field is left empty.
        if (accountBalances.getTbalances()!=null)
        {
            // Looks up the PASIVE_INTEREST balance for the account's branch, office and currency
            // and takes its account-currency amount, or zero when there is none.
            tbalance=(Tbalance)accountBalances.getTbalances().getBalanceByCategory(
			 BalanceTypes.PASIVE_INTEREST.getCategory(),0,0,taccount.getCsucursal(),taccount.getCoficina(),taccount.getCmoneda());
            vInteres=(tbalance!=null)?tbalance.getSaldomonedacuenta():Constant.BD_ZERO;

            
            vSaldoBloqueado=accountBalances.getLocked();
            vSaldoBloqueado=(vSaldoBloqueado!=null)?vSaldoBloqueado:Constant.BD_ZERO;


        // Uses the last-movement date formatted by obtainFechaValor; when the record or its date
        // is missing, the fixed value "0090301" is used instead.
        Tprocessdateaccount tProcessdateaccount=FinancialHelper.getInstance().getTprocessdateaccount(taccount.getPk().getCcuenta(),taccount.getPk().getCpersona_compania());
        if (tProcessdateaccount!=null)
        {
            java.sql.Date fechaUltimoMov=tProcessdateaccount.getFultimomovimiento();
            if (fechaUltimoMov!=null)
            {
                vFechaMov=obtainFechaValor(fechaUltimoMov);
            } else
            {
                vFechaMov="0090301";
            }
        } else
        {
           vFechaMov="0090301";
        }
            
      }
        

      if (taccount.getCuentaanterior()!=null)
      {
          // Drops the first two characters of the previous account number; a value shorter than
          // two characters throws StringIndexOutOfBoundsException.
          vCampo1=taccount.getCuentaanterior().substring(2);
      } else
      {
         vCampo1="";
      }
      // Unlike field 1, this is the full number, and a null value is printed as "null" by string
      // concatenation.
      vCampo2=taccount.getCuentaanterior();
      if (taccount.getFapertura()!=null)
      {
         vCampo3=obtainFechaValor(taccount.getFapertura());
      } else
      {
          vCampo3="";
      }
        // Amounts are written with BigDecimal.toString and no fixed scale or padding.
        vCampo4 = vSaldoCuenta.toString();
        vCampo5=vFechaMov;
        vCampo6=vInteres.toString();
        vCampo7=vSaldoBloqueado.toString();
      	// Each account adds "f1|f2|f3|f4|f5|f6|f7" followed by CRLF, so an empty list yields an
      	// empty string.
      	vCadena += vCampo1 + "|" + vCampo2 + "|" + vCampo3 + "|" + vCampo4 + "|"
		+ vCampo5 + "|" + vCampo6 + "|" + vCampo7+"\r\n";
    }
        
  balanceData.clean();
  transactionData.clean();

    return vCadena;
  }

    /**
     * Builds the same seven-field lines as generateFile2 from the same list and the same helpers,
     * setting up and cleaning its own BalanceData and TransactionData.
     */
    private String generateFile1(String pCadena) throws Exception {
    String vCadena = "";
    String vCampo1 = "";
    String vCampo2 = "";
    String vCampo3 = "";
    String vCampo4 = "";
    String vCampo5 = "vFechaMov";
    String vCampo6 = "";
    String vCampo7 = "";


    String vFechaMov = "";

    Tbalance tbalance=null;

    BalanceData balanceData=new BalanceData();
    TransactionBalance.setBalanceData(balanceData);

    TransactionData transactionData=new TransactionData();
    TransactionHelper.setTransactionData(transactionData);

    FinancialHelper.getInstance().getAccountingdate(2, 0);

    for (Taccount taccount:listTaccount)
    {

        AccountBalances accountBalances=new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());

        
        
    BigDecimal vSaldoCuenta=(accountBalances.getEffective()!=null)?accountBalances.getEffective():Constant.BD_ZERO;
    BigDecimal vInteres=Constant.BD_ZERO;
    BigDecimal vSaldoBloqueado=Constant.BD_ZERO;
    
        vFechaMov = "";
        vSaldoCuenta=(vSaldoCuenta!=null)?vSaldoCuenta:Constant.BD_ZERO;

        if (accountBalances.getTbalances()!=null)
        {
            tbalance=(Tbalance)accountBalances.getTbalances().getBalanceByCategory(
			 BalanceTypes.PASIVE_INTEREST.getCategory(),0,0,taccount.getCsucursal(),taccount.getCoficina(),taccount.getCmoneda());
            vInteres=(tbalance!=null)?tbalance.getSaldomonedacuenta():Constant.BD_ZERO;

            
            vSaldoBloqueado=accountBalances.getLocked();
            vSaldoBloqueado=(vSaldoBloqueado!=null)?vSaldoBloqueado:Constant.BD_ZERO;


        Tprocessdateaccount tProcessdateaccount=FinancialHelper.getInstance().getTprocessdateaccount(taccount.getPk().getCcuenta(),taccount.getPk().getCpersona_compania());
        if (tProcessdateaccount!=null)
        {
            java.sql.Date fechaUltimoMov=tProcessdateaccount.getFultimomovimiento();
            if (fechaUltimoMov!=null)
            {
                vFechaMov=obtainFechaValor(fechaUltimoMov);
            } else
            {
                vFechaMov="0090301";
            }
        } else
        {
           vFechaMov="0090301";
        }
            
      }
        

      if (taccount.getCuentaanterior()!=null)
      {
          vCampo1=taccount.getCuentaanterior().substring(2);
      } else
      {
         vCampo1="";
      }
      vCampo2=taccount.getCuentaanterior();
      if (taccount.getFapertura()!=null)
      {
         vCampo3=obtainFechaValor(taccount.getFapertura());
      } else
      {
          vCampo3="";
      }
        vCampo4 = vSaldoCuenta.toString();
        vCampo5=vFechaMov;
        vCampo6=vInteres.toString();
        vCampo7=vSaldoBloqueado.toString();
      	vCadena += vCampo1 + "|" + vCampo2 + "|" + vCampo3 + "|" + vCampo4 + "|"
		+ vCampo5 + "|" + vCampo6 + "|" + vCampo7+"\r\n";
    }
        
  balanceData.clean();
  transactionData.clean();

    return vCadena;
  }

    public Detail executeReverse(Detail pDetail) throws Exception {
        // Returns the detail unchanged; the written file and the started transfer are not undone.
        return pDetail;
    }

  
   private String obtainFecha() throws Exception {
       ApplicationDates dates=ApplicationDates.getInstance();

       // Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.f, so these fixed offsets pick out
       // the digit groups, giving yyyymmdd_hhmmss.
       java.sql.Timestamp fecha=dates.getDataBaseTimestamp();
       String fcontable=fecha.toString();
       
       String anio=                       fcontable.substring(0,4);
       String mes=                        fcontable.substring(5, 7);
       String dia=                        fcontable.substring(8, 10);
       String hora=                       fcontable.substring(11, 13);
       String min=                        fcontable.substring(14, 16);
       String seg=                        fcontable.substring(17, 19);

       String vFecha=anio+mes+dia+"_"+hora+min+seg;

       return vFecha;
   }

   private String obtainFechaValor(Date date) throws Exception {
       // java.sql.Date.toString has the form yyyy-mm-dd, which is what the fixed offsets rely on.
       String vFecha=date.toString();
       String anio=                       vFecha.substring(0,4);
       String mes=                        vFecha.substring(5, 7);
       String dia=                        vFecha.substring(8, 10);

       String vSiglo="";

       // A year before 2010 gets the prefix "0" and any later year "1", so the result always has
       // nine characters, such as "0" + "2009" + mm + dd.
       if (Integer.parseInt(anio)<2010)
       {
           vSiglo="0";
       }
       else
       {
           vSiglo="1";
       }

       return vSiglo+anio+mes+dia;
   }

    private String obtainPath() throws Exception {

        // The two values are joined with no separator, so the configured folder path must supply
        // one.
        PropertiesHandler properties = new PropertiesHandler("reports");
        String ruta = properties.getValue("rutaReportes") +
                      properties.getValue("carpetaOtros");

        return ruta;
    }

    private void escribirArchivo(String ruta,String contenido) throws Exception
    {

        // The false flag overwrites any existing file, and getBytes encodes with the platform
        // default charset.
        FileOutputStream fos = new FileOutputStream(ruta, false);
        fos.write(contenido.getBytes());
        fos.close();
    }
}
