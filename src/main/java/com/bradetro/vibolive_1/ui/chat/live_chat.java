package com.bradetro.vibolive_1.ui.chat;

public class live_chat {
    public String autocoding = "";
    public String c_uuid = "";
    public String c_from_uuid = ""; //sender
    public String c_msg_text = "";
    public String c_msg_stamp = "";
    public String c_msg_from_country = "";
    public String c_msg_from_ip = "";
    public String c_msg_isb = "";
    public String c_msg_to_uuid = ""; //receiver
    public String c_msg_repl_tou = "";// the message uid this was reply to
    public String c_msg_sen_name = ""; //sender name
    public String c_msg_type = "";
    public int lu_index = 0;
}
