/*
 * Holds one integer travel time; toString gives, for example, "Travel time = 42".
 */
package org.elvarix.orariotreni.net.model;

public class TravelTimeResponse {
    public int travelTime;

    @Override
    public String toString() {
        return "Travel time = " + travelTime;
    }
}
