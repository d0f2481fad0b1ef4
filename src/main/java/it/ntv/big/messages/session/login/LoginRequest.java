/*
 * Builds the login body: the constructor stores the given username and password in the Login
 * created when the field is initialized, fixes the domain to WWW and sets sourceSystem to 3.
 */
package it.ntv.big.messages.session.login;

import it.ntv.big.messages.Login;

public class LoginRequest {
    public Login login = new Login();
    public Integer sourceSystem;

    public LoginRequest(String username, String password) {
        login.setUsername(username);
        login.setPassword(password);
        login.setDomain("WWW");
        sourceSystem = 3;
    }
}
