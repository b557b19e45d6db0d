/*
 * Represents a module the user can buy, with its identity, texts, price, offer terms, activation
 * flags and expiry data. Flags such as beta, offer and enabled are ints rather than booleans, and
 * price is kept as a string. Some fields are public and others are private behind getters and
 * setters. Nothing in the class validates or derives any value.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

public class Module implements Serializable {

    public int id;
    public int beta;
    public String identifier;
    public String title;
    public String description;
    public int offer;
    public int offer_months;
    public String price;
    public int type;
    public int enabled;
    public int delivered_hours;
    public int required_bonus;
    /**
     * These private time and text fields default to 0 or null until their setters are called.
     */
    private long expired_at;
    private String icon;
    private String image;
    private String offer_title;
    private long offer_start_at;
    private long offer_expire_at;

    public int getOffer_months() {
        return offer_months;
    }
    public void setOffer_months(int offer_months) {
        this.offer_months = offer_months;
    }

    public long getExpired_at() {
        return expired_at;
    }
    public void setExpired_at(long expired_at) {
        this.expired_at = expired_at;
    }

    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public String getOffer_title() {
        return offer_title;
    }
    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public long getOffer_start_at() {
        return offer_start_at;
    }
    public void setOffer_start_at(long offer_start_at) {
        this.offer_start_at = offer_start_at;
    }

    public long getOffer_expire_at() {
        return offer_expire_at;
    }
    public void setOffer_expire_at(long offer_expire_at) {
        this.offer_expire_at = offer_expire_at;
    }

    @Override
    public String toString() {
        // Prints only part of the state, leaving out offer_months, delivered_hours,
        // required_bonus, icon, image, offer_title and the offer start and end times. The ints
        // offer, type and enabled appear inside single quotes, like the string fields.
        return "Module{" +
                "id=" + id +
                ", beta=" + beta +
                ", identifier='" + identifier + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", offer='" + offer + '\'' +
                ", price='" + price + '\'' +
                ", type='" + type + '\'' +
                ", enabled='" + enabled + '\'' +
                ", expired_at=" + expired_at +
                '}';
    }

}
