// Stand-in for the QuickBlox Android SDK 1.x QBUser: a chat account's id, login and password.
package com.quickblox.users.model;

public class QBUser {

    private Integer id;
    private final String login;
    private final String password;

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
