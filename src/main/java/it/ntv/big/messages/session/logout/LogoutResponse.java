/*
 * Reply to a logout call, carrying only an array of warnings.
 */
package it.ntv.big.messages.session.logout;

import it.ntv.big.messages.Warning;

public class LogoutResponse {

    public Warning[] warnings;

}
