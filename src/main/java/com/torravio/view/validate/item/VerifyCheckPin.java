/*
 * Checks the PIN typed for a check against a PIN derived from the account and check number.
 * executeNormal takes the company, the first item's account and the document number from the
 * current financial request. It loads the checkbook and requires it to exist and to have a
 * print-send date. It then reads the MASTERKEY and DECIMALKEY company parameters valid at that
 * date and either demands an empty PIN or calls calcCheckPin, which rebuilds the PIN with GetPin
 * and compares it. executeReverse does nothing.
 */
package com.torravio.view.validate.item;

import com.torravio.common.RequestData;
import com.torravio.common.crypto.Encrypter;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Dates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Taccountcheckbook;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.sql.Date;

public class VerifyCheckPin extends MaintenanceCommand {
    /**
     * Serial id.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Fetches the type code and the text, numeric and date values of one company parameter whose
     * validity covers the date, meaning fdesde <= date < fhasta.
     */
    private static final String HQL_SYSTEMPARAMETERCOMPANY =
        "select i.tipodato, t.valortexto, "
        + " t.valornumerico, t.valorfecha "
        + "FROM "
        + "com.torravio.hb.persistence.gene.Tsystemparameterid i, "
        + "com.torravio.hb.persistence.gene.Tsystemparametercompany t "
        + "WHERE i.pk = t.pk.cparametrosistema "
        + "and t.pk.cparametrosistema = :parameter "
        + "and t.pk.cpersona_compania = :company "
        + "and t.pk.fhasta > :pdate "
        + "and t.fdesde <= :pdate";

    public Detail executeNormal(Detail pDetail) throws Exception {
        ViewHelper viewHelper = ViewHelper.getInstance();
        // Se obtiene el registro financiero para obtener los datos del cliente
        FinancialRequest fr = RequestData.getDetail().toFinancialRequest();
        Integer cpersonacia = fr.getCompany();
        String account = ((ItemRequest) fr.getItems().get(0)).getAccount();
        // The document must be numeric; Integer.valueOf throws NumberFormatException otherwise.
        Integer checkNumber = Integer.valueOf(fr.getDocument());
        String pinNumber = (String) pDetail.findFieldByName("PIN").getValue();

        // A null PIN is treated as empty so the comparisons and padding below can run.
        if (pinNumber == null) {
            pinNumber = "";
        }
        Taccountcheckbook checkbook = viewHelper.getAccountCheckBook(
                cpersonacia, account, checkNumber);
        if (checkbook==null) {
            throw new TorravioException("DVI191",
                    "EL CHEQUE {0} DE LA CUENTA {1} NO CONSTA EN LA CHEQUERA O LA CHEQUERA AUN NO SE ENCUENTRA ENTREGADA",
                    new Object[] { checkNumber, account });
        }
        if (checkbook.getFenvioimpresion() == null) {
            throw new TorravioException("DVI066",
                    "LA CHEQUERA DE LA CUENTA {0} NO TIENE FECHA DE ENVIO A IMPRESION",
                    new Object[] { account });
        }
        Dates printDate = new Dates(checkbook.getFenvioimpresion());
        Date fechaimpresion = printDate.getDate();
        String masterkey = getSystemParameterCompany(cpersonacia,"MASTERKEY",fechaimpresion);
        String decimalkey = getSystemParameterCompany(cpersonacia,"DECIMALKEY",fechaimpresion);
        // With both keys empty no PIN is configured, so only an empty PIN passes; if just one key
        // is empty, calcCheckPin still runs.
        if ((masterkey.compareTo("") == 0)&&(decimalkey.compareTo("")==0)){
            if (pinNumber.compareTo("") != 0){        
                throw new TorravioException("DVI067",
                        "EL PIN VALIDADOR {0} NO COINCIDE CON EL DEL CHEQUE {1}",
                        new Object[] { pinNumber, checkNumber });
            }
        }else{
            calcCheckPin(account, checkNumber, pinNumber,masterkey,decimalkey);
        }
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    /**
     * Left-pads the account to 10, the check number to 6 and the PIN to 4 digits with zeros;
     * longer values stay as they are. Example: account "12345" and check 77 give
     * "0000012345000077".
     */
    private void calcCheckPin(String account, int checkNumber, String pinNumber, String masterkey, String decimalkey) throws Exception{
        account = repeat('0',10 - account.length()) + account;
        String check = Integer.toString(checkNumber);
        check = repeat('0',6 - check.length()) + check;
        pinNumber = repeat('0', 4 - pinNumber.length()) + pinNumber ;
        String ctache = account + check;
        if (GetPin(ctache,masterkey,decimalkey).compareTo(pinNumber) != 0){
            throw new TorravioException("DVI067",
                    "EL PIN VALIDADOR {0} NO COINCIDE CON EL DEL CHEQUE {1}",
                    new Object[] { pinNumber, Integer.valueOf(checkNumber) });
        }
    }
    
    /**
     * Encrypts the padded account and check with DES under the master key and keeps the first two
     * bytes as 0–255. Each byte yields two nibbles in the order high of n, low of n, high of m,
     * low of m. Prefixing "0011" turns nibble k into 48+k. Example: n=0xA7 gives "10100111", so
     * the nibbles 10 and 7 become 58 and 55.
     */
    private String GetPin(String ctache, String keymaster, String keydec){
        Encrypter enc = new Encrypter(keymaster, "DES");
        byte[] r = enc.encrypt(ctache);
        int n = r[0];
        int m = r[1];
        if (n<0) n += 256;
        if (m<0) m += 256;
        int[] pines = new int[4];
        int j = 0,i;
        String sbits;
        for (i=0; i<4; i++){
            if (i<2){
                sbits = Integer.toBinaryString(n);
            }else{
                sbits = Integer.toBinaryString(m);    
            }
            String wbyte1 = repeat('0',8 - sbits.length()) + sbits;
            String wbyte = "0011"+wbyte1.substring(j, j + 4);
            pines[i] = Integer.parseInt(wbyte, 2);
            if (j == 0) j = 4; else j = 0;
        }
        char[] strdec = keydec.toCharArray();
        for (i=0; i<4; i++){
            // Nibbles 0 to 15 index the decimal key, which therefore needs at least 16 characters;
            // the character found there becomes the PIN digit.
            pines[i] = strdec[pines[i] - 48];
        }
        // The offset is "0000", so a digit character maps to itself and a code below '0' gains 10.
        char[] stroffset = "0000".toCharArray();
        for (i=0; i<4; i++){
            if (pines[i] >= stroffset[i]){
                pines[i] = 48 + pines[i] - stroffset[i];
            }else{
                pines[i] = 58 + pines[i] - stroffset[i];
            }
        }
        String s = "";
        for (i=0; i<4; i++){
            char c = (char) pines[i];
            s = s + c;
        }
        return s;
    }
    
    /**
     * Returns i copies of c; zero or a negative count gives an empty string.
     */
    public static String repeat(char c, int i) {
        String str = "";
        for (int j = 0; j < i; j++){
            str += c;
        }
        return str;
    }
    
    /**
     * Returns "" when no parameter row is valid. Otherwise it returns the column picked by the
     * type code: "T" text, "N" numeric, and any other code the date column, each cast to String.
     */
    public String getSystemParameterCompany(Integer pCompany,String pParameter, Date printdate) throws Exception
    {
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_SYSTEMPARAMETERCOMPANY);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("parameter", pParameter);
        utilHB.setDate("pdate", printdate);
        
        final Object[] campos = (Object[]) utilHB.getObject();
        if (campos == null)
        {
            return "";
        }
        
        String tipoDato = (String) campos[0];
        if (tipoDato.equals("T")) // TIPO CHAR
        {
            return ((String) campos[1]);
        }
        if (tipoDato.equals("N")) // TIPO NUMERICO
        {
            return ((String) campos[2]);
        }
        return ((String) campos[3]); // TIPO FECHA

    }
}
