/*
 * Carries what the app knows about a nearby user: identity, alias and avatar, test statistics,
 * last known coordinates and connection times. Every field is a private String with a plain getter
 * and setter, so numeric values such as points or latitude arrive and stay as text, and callers
 * must parse them. The no-argument constructor leaves everything null for the setters to fill,
 * while the two-argument one sets only alias and avatar.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;

/**
 * Informacio dels usuaris propers
 *
 */
public class NearestUser implements Serializable {

    private String id;
    private String alias;
    private String avatar;
    private String number_of_tests;
    private String points;
    private String average_score;
    private String last_lat;
    private String last_lon;
    private String online_from;
    private String last_connection;

    /**
     * Leaves every field null until the setters fill it.
     */
    public NearestUser() {}

    /**
     * Sets only alias and avatar; id, statistics, coordinates and timestamps stay null.
     */
    public NearestUser(String alias, String avatar) {
        this.alias = alias;
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNumber_of_tests() {
        return number_of_tests;
    }

    public void setNumber_of_tests(String number_of_tests) {
        this.number_of_tests = number_of_tests;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getAverage_score() {
        return average_score;
    }

    public void setAverage_score(String average_score) {
        this.average_score = average_score;
    }

    public String getLast_lat() {
        return last_lat;
    }

    public void setLast_lat(String last_lat) {
        this.last_lat = last_lat;
    }

    public String getLast_lon() {
        return last_lon;
    }

    public void setLast_lon(String last_lon) {
        this.last_lon = last_lon;
    }

    public String getOnline_from() {
        return online_from;
    }

    public void setOnline_from(String online_from) {
        this.online_from = online_from;
    }

    public String getLast_connection() {
        return last_connection;
    }

    public void setLast_connection(String last_connection) {
        this.last_connection = last_connection;
    }

    /**
     * Always returns 0 whatever the user's data; no field takes part in the result.
     */
    public int getMapIcon() {
        return 0;
    }

    @Override
    public String toString() {
        // Prints every field, and a null one appears as the text null inside the quotes.
        return "NearestUser{" +
                "id='" + id + '\'' +
                ", alias='" + alias + '\'' +
                ", avatar='" + avatar + '\'' +
                ", number_of_tests='" + number_of_tests + '\'' +
                ", points='" + points + '\'' +
                ", average_score='" + average_score + '\'' +
                ", last_lat='" + last_lat + '\'' +
                ", last_lon='" + last_lon + '\'' +
                ", online_from='" + online_from + '\'' +
                ", last_connection='" + last_connection + '\'' +
                '}';
    }
}
