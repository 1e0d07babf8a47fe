/*
 * Spells out a report amount in words. For a request it also spells out the nominal rate, the
 * default-interest rate and the pledged total, then stamps the report with the branch city and the
 * database date. preReport drives the work: it reads R_valor and the optional R_CSOLICITUD and
 * R_TASA fields, and gets the default rate and pledged sum from getTasaMora and getValorPignorado.
 * It strips commas from each number, splits it at its dot and passes the word forms to
 * createControlFields. The city comes from retornarCiudad and the month abbreviation from Meses,
 * and every result is added as a field to the same Detail that is returned.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.ConvertNumberToLetter;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.LetterProperties;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;

import org.hibernate.SQLQuery;

@SuppressWarnings("unchecked") public class ChangeNumberToLetter extends ReportCommand {

    /**
     * Three-letter month names indexed by month number minus one, so month "01" maps to ENE and
     * "12" to DIC.
     */
    private final String[] Meses = {
      "ENE", "FEB", "MAR", "ABR", "MAY", "JUN", "JUL", "AGO",
      "SEP", "OCT", "NOV", "DIC"
    };

    /**
     * REGEXP1 matches the comma used as a thousands separator, which is removed; REGEXP2 matches
     * the decimal dot that separates the whole part from the fraction.
     */
    private static final String REGEXP1 = "\\,";
    private static final String REGEXP2 = "\\.";
    /**
     * Fallback for the rate and pledged values when no request is present or a query finds
     * nothing; it contains a dot, so the later split always yields a fraction.
     */
    private static final String ZERO = "0.00";

    /**
     * Selects the name of the city row whose keys match the branch's city, province and country;
     * only the city row is filtered by fhasta, while the branch row is matched by branch and
     * office alone.
     */
    private static String sHQL =
            "select"
            + "(select tc.nombre from com.torravio.hb.persistence.loc.Tcity  tc "
            + "where tc.pk.cciudad = ts.cciudad and tc.pk.cprovincia=ts.cprovincia and tc.pk.fhasta= :fhasta and tc.pk.cpais = ts.cpais) "
            + "from com.torravio.hb.persistence.loc.Tbranchoffice  ts "
            + "where ts.pk.csucursal =:vsucursal and ts.pk.coficina =:voficina ";
    
    /**
     * Native SQL returning the margin of the INTMOR rate row for the account's subsystem, product
     * group, product and balance group, each read from the account row valid at v_timestamp.
     */
    private static String tasaMora="select margen from tproductotasas where csubsistema=(select csubsistema from tcuenta where ccuenta=:ccuenta and fhasta=:v_timestamp)"
            + " and categoria='INTMOR' and cgrupoproducto=(select cgrupoproducto from tcuenta where ccuenta=:ccuenta and fhasta=:v_timestamp)"
            + " and cproducto=(select cproducto from tcuenta where ccuenta=:ccuenta and fhasta=:v_timestamp)"
            + " and cgrupobalance=(select cgrupobalance from tcuenta where ccuenta=:ccuenta and fhasta=:v_timestamp)"
            + " and fhasta=:v_timestamp";
    
    /**
     * Native SQL sum; it yields null when the account has no pledged rows, which the caller maps
     * to ZERO.
     */
    private static String valorPignorado="select sum(valorpignorado) from tcuentaspignoradas where ccuenta =:ccuenta and fhasta =:v_timestamp";
    
    /**
     * Nothing is done after the report runs; the Detail passes through unchanged.
     */
    @Override public Detail postReport(Detail pDetail) {
        return pDetail;
    }

    /**
     * Pads to at least two decimals without ever rounding, since the scale only grows: "7.5"
     * becomes "7.50", "1234" becomes "1234.00", and "7.125" stays "7.125".
     */
    private static String conDosDecimales(String valor) {
        BigDecimal bd = new BigDecimal(valor);
        return bd.setScale(Math.max(2, bd.scale())).toPlainString();
    }

    @Override public Detail preReport(Detail pDetail) throws Exception {
        VerifyControlField verify = new VerifyControlField();
        verify.existField(pDetail, "R_valor");
        // The value is read in its string form, which may carry thousands commas; existField is
        // called first to check that R_valor is there.
        String number = pDetail.findFieldByName("R_valor").getValue().toString();
        String tasaNom=ZERO;
        String tasaMor=ZERO;
        String valorPignor=ZERO;
        
        // Rates and the pledged value are looked up only for a request; otherwise all three stay
        // "0.00" and their word fields end up blank.
        if(pDetail.findFieldByName("R_CSOLICITUD")!=null){
            if(pDetail.findFieldByName("R_TASA")!=null&&pDetail.findFieldByName("R_TASA").getValue()!=null){
                    tasaNom=pDetail.findFieldByName("R_TASA").getStringValue();
            }
            tasaMor=getTasaMora(pDetail);
            valorPignor=getValorPignorado(pDetail);
        }
        
        ConvertNumberToLetter convertir = new ConvertNumberToLetter();
        int i = 0;
        String vPalabra = "";
        String vPalabraTasaNom = "";
        String vPalabraTasaMora = "";
        String vPalabravalorPignorado = "";
        String aux1 = "";
        String aux2 = "";
        String aux3 = "";
        String aux4 = "";
        // Commas are removed by splitting and rejoining: "1,234.56" splits into "1" and "234.56",
        // which the loops below join as "1234.56".
        String[] tempComas = number.split(REGEXP1);
        
        String[] tempComasTasaNom = tasaNom.split(REGEXP1);
        String[] tempComasTasaMora = tasaMor.split(REGEXP1);
        String[] tempComasValorPignorado = valorPignor.split(REGEXP1);
        for (i = 0; i < tempComas.length; i++) {
            aux1 += tempComas[i];
        }
        for (i=0;i<tempComasTasaNom.length;i++){aux2+=tempComasTasaNom[i];}
        for (i=0;i<tempComasTasaMora.length;i++){aux3+=tempComasTasaMora[i];}
        for (i=0;i<tempComasValorPignorado.length;i++){aux4+=tempComasValorPignorado[i];}
        
        // Index 1 is the text after the dot; the amount and the requested rate are padded to at
        // least two decimals (the default rate and the pledged total are read with two).
        String[] temp = conDosDecimales(aux1).split(REGEXP2);
        String[] tempTasaNom = conDosDecimales(aux2).split(REGEXP2);
        String[] tempTasaMora = aux3.split(REGEXP2);
        String[] tempValorPignorado = aux4.split(REGEXP2);
        
        // The doubles only feed longValue, which drops the fraction (1234.56 gives 1234), and the
        // zero tests in createControlFields; the fraction digits come from the split strings
        // instead.
        Double vValorTotal = Double.parseDouble(aux1);
        Double vValorTasaNom = Double.parseDouble(aux2);
        Double vValorTasaMora = Double.parseDouble(aux3);
        Double vValorPignorado = Double.parseDouble(aux4);
        
        String vLenguaje =
                LetterProperties.getInstance().getValue("localNumberToLetter");
        String vCon = "";
        String vCentsname = "";
        // Only the language code "ES" gets the connector CON and the label CTVS.; any other value
        // gets no connector and CENTS.
        if (vLenguaje.compareTo("ES") == 0) {
            vCentsname = "CTVS.";
            vCon = "CON";
        } else {
            vCon = "";
            vCentsname = "CENTS.";
        }
        // Example: "1,234.56" gives the words for 1234, then " CON 56/100 CTVS.". The fraction is
        // padded to two digits, so "1.5" gives "50/100".
        vPalabra = convertir.toLetras(vValorTotal.longValue()).trim() + " " + vCon + " " + temp[1] + "/100 " + vCentsname;
        // The rate forms keep only the first two fraction digits and add no cents label: a rate of
        // "12.5" is padded to "12.50" and reads as the words for 12, then CON 50/100.
        vPalabraTasaNom = convertir.toLetras(vValorTasaNom.longValue()).trim() + " " + vCon + " "+tempTasaNom[1].substring(0, 2) +"/100";
        vPalabraTasaMora =convertir.toLetras(vValorTasaMora.longValue()).trim() + " " + vCon + " " + tempTasaMora[1].substring(0, 2) +"/100";
        vPalabravalorPignorado = convertir.toLetras(vValorPignorado.longValue()).trim() + " " + vCon + " " + tempValorPignorado[1].substring(0, 2)+"/100";
        pDetail = createControlFields(pDetail, vPalabra, vValorTasaNom, vPalabraTasaNom, vValorTasaMora, vPalabraTasaMora, vValorPignorado, vPalabravalorPignorado);
        
        String ciudadfecha = retornarCiudad(pDetail);
        Date fecha = ApplicationDates.getInstance().getDataBaseDate();
        String fecha1 = (String)BeanManager.convertObject(fecha, String.class);
        // The substrings take a yyyy-MM-dd layout of the converted date; day 05 of month 03
        // becomes "05 MAR" followed by the year, placed after the city and a comma.
        String anio=fecha1.substring(0, 4);
        String mes=fecha1.substring(5, 7);
        String dia=fecha1.substring(8, 10);
        Integer m = (Integer)BeanManager.convertObject(mes, Integer.class);
        mes = Meses[m-1];
        String fecha2 = dia+" "+mes+" "+anio;
        ciudadfecha = ciudadfecha+", " + fecha2;
        pDetail.addField(new Field("R_fecha",ciudadfecha));
        return pDetail;
    }

    /**
     * Returns the city name of the request's origin branch and office.
     */
    public String retornarCiudad(Detail pDetail) throws Exception{
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(sHQL);
        utilHB.setInteger("vsucursal", pDetail.getOriginBranch());
        utilHB.setInteger("voficina", pDetail.getOriginOffice());
        // The default expiry timestamp selects the current city row for the branch's location.
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        return (String)utilHB.getObject();
    }
    
    public String getTasaMora(Detail pDetail) throws Exception{
        SQLQuery sql=Helper.createSQLQuery(tasaMora);
        // The request number in R_CSOLICITUD is bound as the account number ccuenta, and
        // v_timestamp picks the current rows.
        sql.setString("ccuenta",pDetail.findFieldByName("R_CSOLICITUD").getStringValue());
        sql.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        if(sql.list().size()>0&&sql.list().get(0)!=null){
            // Truncates toward zero at two decimals, so a margin of 2.499 gives "2.49"; an empty
            // result or a null first value gives ZERO.
            return ((BigDecimal)BeanManager.convertObject(sql.list().get(0), BigDecimal.class)).setScale(2, RoundingMode.DOWN).toPlainString();    
        }else{
            return ZERO;
        }
    }
    
    public String getValorPignorado(Detail pDetail) throws Exception{
        SQLQuery sql=Helper.createSQLQuery(valorPignorado);
        // Same binding as getTasaMora: the request number serves as the account number.
        sql.setString("ccuenta",pDetail.findFieldByName("R_CSOLICITUD").getStringValue());
        sql.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        if(sql.list().size()>0&&sql.list().get(0)!=null){
            // The sum is truncated to two decimals the same way, so the caller can always split it
            // at the dot.
            return ((BigDecimal)BeanManager.convertObject(sql.list().get(0), BigDecimal.class)).setScale(2, RoundingMode.DOWN).toPlainString();    
        }else{
            return ZERO;
        }
    }
    
    /**
     * Adds R_valorletras unconditionally; each of the other three word fields is set to a single
     * space when its value is exactly zero, so the report shows nothing there rather than the
     * words for zero.
     */
    public Detail createControlFields(Detail pDetail, String vPalabra, Double vValorTasaNom, String vPalabraTasaNom, Double vValorTasaMora, String vPalabraTasaMora, Double vValorPignorado, String vPalabravalorPignorado){
        
        pDetail.addField(new Field("R_valorletras",vPalabra));
        if(vValorTasaNom.compareTo(new Double("0"))==0){
            pDetail.addField(new Field("R_LETRASTASANOM"," "));    
        }else{
            pDetail.addField(new Field("R_LETRASTASANOM",vPalabraTasaNom));
        }
        
        if(vValorTasaMora.compareTo(new Double("0"))==0){
            pDetail.addField(new Field("R_LETRASTASAMORA"," "));
        }else{
            pDetail.addField(new Field("R_LETRASTASAMORA",vPalabraTasaMora));
        }
        
        if(vValorPignorado.compareTo(new Double("0"))==0){
            pDetail.addField(new Field("R_LETRASVALORPIGNORADO"," "));
        }else{
            pDetail.addField(new Field("R_LETRASVALORPIGNORADO",vPalabravalorPignorado));
        }
        return pDetail;
    }
}
