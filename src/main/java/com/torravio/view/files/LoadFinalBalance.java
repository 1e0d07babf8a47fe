/*
 * Saves the final clearing balances of a batch as lot records. For session LOTE-UCI, subsystem 04
 * and transaction 7119, executeNormal reads the lot type, operator and sequence from the detail
 * and fetches the highest lot number for that type on the database date. It then saves one header
 * row and five item rows keyed by date, lot number, sequence and a 1-based index.
 * getBalancesValues maps each index to a status label and the count and amount field names to
 * read. Instance fields carry the per-call values between these methods. Reversal returns null.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.TitemtransactionloteKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoadFinalBalance extends MaintenanceCommand {

    /**
     * Each label is used as the item description and as a suffix for the count field (OP + label)
     * and amount field (IMP + label), except TOTALBILATERAL.
     */
    private static final String ESTADO0          = "FINALES";
    private static final String ESTADO1          = "RECIBIDAS";
    private static final String ESTADO2          = "ENVIA";
    private static final String ESTADO3          = "ENVIARECHAZA";
    private static final String ESTADO4          = "TOTALBILATERAL";
    
    /**
     * Returns 0 through COALESCE when no lot of the type exists for the date.
     */
    private static final String SQL_NUMERO_LOTE = " SELECT COALESCE(MAX(NUMEROLOTE),0)  FROM TLOTEMENSAJES " +
            "WHERE CTIPOLOTE = :TIPOLOTE AND FECHALOTE = :FECHA ";
    
    /**
     * Per-call working state, set in executeNormal and read by grabarLoteEncabezado; values remain
     * on the instance between calls.
     */
    private String tipoLote = null;
    private Integer nroLote = 0;
    private String  banco   = null;

    private Integer     cantidad             = null;
    private String      valor                = null;
    private String      auxvalor             = null;
    private String      estado               = null;
    private Integer     secNroLote           = null;
    private BigDecimal  importe              = BigDecimal.ZERO;
    /**
     * Prefix for the names of the amount fields.
     */
    private String      imp                  = "IMP";

    public Detail executeNormal(Detail detail) throws Exception {
        
        if (detail.getSessionid().compareTo("LOTE-UCI") == 0
                && detail.getSubsystem().compareTo("04") == 0
                && detail.getTransaction().compareTo("7119") == 0) {
            
            tipoLote = detail.findFieldByName("$TIPOLOTE")
                    .getValue().toString();
            
            nroLote = 0;
            // The first character of OPERADORA is dropped, e.g. "X123" becomes "123"; an empty
            // value would throw.
            banco = detail.findFieldByName("OPERADORA")
                    .getValue().toString().substring(1);
            // $SECUENCIA must hold an integer string, otherwise parseInt throws
            // NumberFormatException.
            secNroLote = Integer.parseInt(detail.findFieldByName("$SECUENCIA")
                    .getValue().toString());

            ScrollableResults rs = null;

            SQLQuery sql = Helper.getSession().createSQLQuery(SQL_NUMERO_LOTE);
            sql.setString("TIPOLOTE", tipoLote);
            // Lot numbers are scoped by the database date, not by the detail's accounting date.
            sql.setDate("FECHA", ApplicationDates.getInstance()
                            .getDataBaseDate());

            rs = sql.scroll(ScrollMode.FORWARD_ONLY);
            try {
                if (rs.next()) {
                    Object[] obj = rs.get();
                    // The header and all items use this maximum as the lot number.
                    nroLote = (Integer) obj[0];
                }
            } finally {
                rs.close();
            }

            // Saved before the items, after nroLote and secNroLote are set, because the header key
            // is built from them.
            grabarLoteEncabezado(detail);

            String[] s = new String[4]; // s[0]= Descripcion de Estado
                                        // s[1]= Nombre de Campo
                                        // s[2]= Nombre de Import
                                        // s[3]= Cantidad

            for (int i = 0; i < 5; i++) {
                // Indexes 0 to 4 map in order to ESTADO0 through ESTADO4, so exactly five items
                // are written.
                s = getBalancesValues(i, detail);

                estado = s[0];
                auxvalor = s[2];
                // The count comes from the OP field, or is "1" for TOTALBILATERAL.
                cantidad = Integer.parseInt(s[3]);

                // For TOTALBILATERAL the amount field name is the label itself, without the IMP
                // prefix.
                valor = detail.findFieldByName(auxvalor).getValue().toString();
                importe = (BigDecimal) BeanManager.convertObject(valor,
                        BigDecimal.class);

                // Item index runs 1 to 5 within the key.
                int indice = i + 1;
                TitemtransactionloteKey loteKey = 
                        new TitemtransactionloteKey(ApplicationDates.getInstance()
                                .getDataBaseDate(), nroLote, secNroLote,
                                        indice);

                Titemtransactionlote lote = new Titemtransactionlote(loteKey);
                lote.setDescripcion(estado);
                // The count is stored as text in cuentagirada.
                lote.setCuentagirada(String.valueOf(cantidad));
                lote.setValor(importe);
                // Bank code derived from OPERADORA above.
                lote.setRutatransito(banco);

                Helper.save(lote);

            }
        }
        return detail;
    }

    /**
     * Example: i=1 gives {"RECIBIDAS", "OPRECIBIDAS", "IMPRECIBIDAS", the value of OPRECIBIDAS};
     * i=4 gives {"TOTALBILATERAL", "1", "TOTALBILATERAL", "1"}; any other i returns four nulls.
     */
    private String[] getBalancesValues(int i, Detail detail) {
        String[] s = new String[4];

        if (i == 0) {
            s[0] = LoadFinalBalance.ESTADO0;
            s[1] = "OP" + LoadFinalBalance.ESTADO0;
            s[2] = imp + LoadFinalBalance.ESTADO0;
            s[3] = detail.findFieldByName(s[1]).getValue()
                    .toString();
        } else if (i == 1) {
            s[0] = LoadFinalBalance.ESTADO1;
            s[1] = "OP" + LoadFinalBalance.ESTADO1;
            s[2] = imp + LoadFinalBalance.ESTADO1;
            s[3] = detail.findFieldByName(s[1]).getValue()
                    .toString();
        } else if (i == 2) {
            s[0] = LoadFinalBalance.ESTADO2;
            s[1] = "OP" + LoadFinalBalance.ESTADO2;
            s[2] = imp + LoadFinalBalance.ESTADO2;
            s[3] = detail.findFieldByName(s[1]).getValue()
                    .toString();
        } else if (i == 3) {
            s[0] = LoadFinalBalance.ESTADO3;
            s[1] = "OP" + LoadFinalBalance.ESTADO3;
            s[2] = imp + LoadFinalBalance.ESTADO3;
            s[3] = detail.findFieldByName(s[1]).getValue()
                    .toString();
        } else if (i == 4) {
            s[0] = LoadFinalBalance.ESTADO4;
            s[1] = "1";
            s[2] = LoadFinalBalance.ESTADO4;
            s[3] = s[1];
        }
        return s;
    }

    public Detail executeReverse(Detail detail) throws Exception {
        // Returns null rather than the incoming detail.
        return null;
    }
    
    private void grabarLoteEncabezado(Detail detail) throws NumberFormatException, Exception{
        // Same date, lot number and sequence as the item keys, so the header and its items share a
        // prefix.
        TheadlinetransactionloteKey loteEncabezadoKey = new TheadlinetransactionloteKey(
                ApplicationDates.getInstance().getDataBaseDate(), 
                nroLote, 
                Integer.parseInt(String.valueOf(secNroLote)));
        // Header carries the detail's subsystem, transaction, accounting date, company, branch and
        // office, with a fixed "01".
        Theadlinetransactionlote loteEncabezado= new Theadlinetransactionlote(
                loteEncabezadoKey, 
                detail.getSubsystem(), 
                detail.getTransaction(), 
                "01", 
                detail.getAccountingdate(), 
                detail.getCompany(), 
                detail.getOriginBranch(), 
                detail.getOriginOffice());
    	// The clearing-house fields repeat the database date, lot number and sequence, the numbers
    	// widened to long.
    	loteEncabezado.setFechalote_camara(ApplicationDates.getInstance().getDataBaseDate());
    	loteEncabezado.setNumerolote_camara((long) nroLote.intValue());
    	loteEncabezado.setSecuencialote_camara((long) secNroLote.intValue());
        Helper.save(loteEncabezado);

    }


}
