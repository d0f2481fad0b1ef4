/*
 * Gson model of the user profile; the boxed number and flag fields stay null when the response
 * omits them.
 */
package it.prinolio.model;

public class Profile {
    public String cfcode;
    public String name;
    public String surname;
    public String email;
    public String mobile;
    public String cftype;
    public String nextcftype;

    public Double points;
    public Double nextpoints;
    public Boolean loyaltyFault;
}
