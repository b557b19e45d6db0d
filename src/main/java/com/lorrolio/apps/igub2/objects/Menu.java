/*
 * Describes one menu entry that leads to a topic: module id, identifier, image, title, type,
 * enabled state, and offer, beta, bonus and hours settings.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

//Informació dels menús d'acces a un topic
public class Menu implements Serializable {

    public int id_module;
    public String identifier;
    public String image;
    public int type;
    /**
     * type_menu is not a constructor parameter, so it stays 0 unless a caller assigns it directly.
     */
    public int type_menu;
    public boolean enabled;
    public String title;
    public long caducidad;
    public boolean offer;
    public boolean beta;
    public int requied_bonus;
    public int delivered_hours;


    /**
     * Copies every argument straight into its field, with no checks on ranges or nulls.
     */
    public Menu(int id_module, String identifier, String image, int type, boolean enabled, String title, long caducidad, boolean offer, boolean beta, int requied_bonus, int delivered_hours) {
        this.id_module = id_module;
        this.identifier = identifier;
        this.image = image;
        this.type = type;
        this.enabled = enabled;
        this.title = title;
        this.caducidad = caducidad;
        this.offer = offer;
        this.beta = beta;
        this.requied_bonus = requied_bonus;
        this.delivered_hours = delivered_hours;
    }


}
