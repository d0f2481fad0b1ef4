package it.ntv.big.messages;

/**
 * Credentials sent as the "login" object of a login or booking request.
 */
public class Login {

    protected String domain;
    protected String password;
    protected String username;

    public void setDomain(String value) {
        this.domain = value;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }

}
