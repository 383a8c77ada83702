/*
 * Immutable province record: an id and a display name, built from the server's province list.
 */
package com.jallevan.Quantofa.Items;

public class Province {

    private int id;
    private String name;

    public Province(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }
}
