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
}
