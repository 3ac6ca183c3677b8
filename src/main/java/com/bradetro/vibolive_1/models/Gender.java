package com.bradetro.vibolive_1.models;

/**
 * One entry of a gender spinner: its display name and its icon.
 */
public class Gender {

    String name = "";
    int logo = 0;

    public void setData(String name, int logo) {
        this.name = name;
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public int getLogo() {
        return logo;
    }
}
