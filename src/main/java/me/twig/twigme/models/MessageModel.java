package me.twig.twigme.models;

import java.io.Serializable;

/**
 * One chat message: its text and time, the contact it came from, the chat room it shows in, and
 * its sent flag (1 for a received message) and sending status.
 */
public class MessageModel implements Serializable {
    private String id;
    private String message;
    private UserModel user;
    private String createdAt;
    private int sent_flag;
    private int message_sent_status;
    private String chat_roomname;

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setSent_flag(int sent_flag) {
        this.sent_flag = sent_flag;
    }

    public void setMessage_sent_status(int message_sent_status) {
        this.message_sent_status = message_sent_status;
    }

    public String getChat_roomname() {
        return chat_roomname;
    }

    public void setChat_roomname(String chat_roomname) {
        this.chat_roomname = chat_roomname;
    }
}
