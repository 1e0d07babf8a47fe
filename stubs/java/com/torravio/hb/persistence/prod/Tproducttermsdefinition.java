// Stand-in entity of the platform: a term defined for a product (its days and the days it asks to be met).
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPRODUCTODEFINICIONPLAZOS")
public class Tproducttermsdefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TproducttermsdefinitionKey pk;
    private Integer plazo;
    private Integer asignaciones;

    public Integer getPlazo() {
        return plazo;
    }

    public Integer getAsignaciones() {
        return asignaciones;
    }
}
