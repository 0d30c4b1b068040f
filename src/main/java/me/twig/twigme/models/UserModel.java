package me.twig.twigme.models;

import java.io.Serializable;

/**
 * A chat contact: its row id, name, email and picture, and the signed-in user (meemail) whose
 * contact it is.
 */
public class UserModel implements Serializable {
    private long id;
    private String name;
    private String email;
    private String meemail;
    private String userImageUrl;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMeemail(String meemail) {
        this.meemail = meemail;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
