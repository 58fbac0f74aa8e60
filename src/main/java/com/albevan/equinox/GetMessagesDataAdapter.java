/*
 * Holds one message record as a plain bean: sender, text, sent date-time and numeric ID, with
 * getters and setters and no validation. The date-time is kept as an unparsed String, and the
 * fields are package-visible as well as exposed through accessors.
 */
package com.albevan.equinox;

public class GetMessagesDataAdapter {

    String FromUser;
    String Message;
    String SentDateTime;
    int ID;
    public String getFromUser() {
        return FromUser;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setFromUser(String fromUser) {
        FromUser = fromUser;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSentDateTime() {
        return SentDateTime;
    }

    public void setSentDateTime(String sentDateTime) {
        SentDateTime = sentDateTime;
    }
}
