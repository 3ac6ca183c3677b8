package com.bradetro.vibolive_1.models;

public class category {

    public String cid = "";
    public String cn  = "";
    public String cpic = "";
    public int cindex = 0;
    public boolean cisdef = false;

    //category tag
    public String cat_tag = "";

    //category description
    public String cat_desc = "";

    //category section
    public String cat_section = "";

    public category() {
        cid = "";cn  = "";cpic = "";cindex = 0;cisdef = false;cat_tag = "";cat_desc = "";
        cat_section = "";
    }

    //the spinner shows the category by its name
    @Override
    public String toString() {
        return cn;
    }

    //categories are matched by name, the value the room settings store
    @Override
    public boolean equals(Object o) {
        return (o instanceof category) && ((category) o).cn.equalsIgnoreCase(cn);
    }

    @Override
    public int hashCode() {
        return cn.toLowerCase().hashCode();
    }
}
