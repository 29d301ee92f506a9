/*
 * Holds a user's name and email; the constructor sets only the email.
 */
package com.velbeto.firetube.apis.php.model;

public class User {

    public String name;
    public String email;

    public User(String email) {
        this.email = email;
    }
}
