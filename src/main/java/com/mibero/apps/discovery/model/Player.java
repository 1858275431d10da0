package com.mibero.apps.discovery.model;

/**
 * One row of a PlayerListAdapter list: a title (lastName), a subtitle (pos), an info line
 * (nationality) and a body, with the id of the item the row stands for.
 */
public class Player {
    private String id;
    private String lastName;
    private String pos;
    private String nationality;
    private String body;

    public Player(String lastName, String pos, String nationality) {
        this.lastName = lastName;
        this.pos = pos;
        this.nationality = nationality;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPos() {
        return pos;
    }

    public String getNationality() {
        return nationality;
    }

    public String getBody() {
        return body;
    }
}
