package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

/**
 *  Element de la capçalera de l'apartat EXTRA d'informació sobre el Grau
 *  per afegir un codi d'accés
 *
 */
public class ExtraCode implements Serializable {

    /**
     * Both values are Strings set directly, with no constructor.
     */
    public String D;
    public String T;


}
