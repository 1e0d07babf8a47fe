// Stand-in entity of the platform: a city of a province of a country.
package com.torravio.hb.persistence.loc;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TCIUDADES")
public class Tcity implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TcityKey pk;
    private String nombre;

    public Tcity() {
    }
}
