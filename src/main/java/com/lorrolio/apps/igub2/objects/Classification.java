/*
 * Holds one user's ranking entry in public string fields, so numeric values such as points and
 * position are kept as text.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

//Informació sobre la classificació d'usuari
public class Classification implements Serializable {

    public String alias;
    public String avatar;
    public String number_of_tests;
    public String points;
    public String average_score;
    public String position;
    public String stealth;
    public String me;

}
