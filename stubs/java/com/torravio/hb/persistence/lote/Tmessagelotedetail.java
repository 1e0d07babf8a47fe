// Stand-in entity of the platform: a message of a batch, by the batch's date and number (many messages share them).
package com.torravio.hb.persistence.lote;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TLOTEMENSAJESDETALLE")
public class Tmessagelotedetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TmessagelotedetailKey pk;
    private String mensajeoriginal;
    private String codigoresultado;
    private String textoerror;

    public Tmessagelotedetail() {
    }

    public TmessagelotedetailKey getPk() {
        return pk;
    }

    public void setPk(TmessagelotedetailKey pPk) {
        this.pk = pPk;
    }

    public String getMensajeoriginal() {
        return mensajeoriginal;
    }

    public void setCodigoresultado(String pCodigoresultado) {
        this.codigoresultado = pCodigoresultado;
    }

    public void setTextoerror(String pTextoerror) {
        this.textoerror = pTextoerror;
    }
}
