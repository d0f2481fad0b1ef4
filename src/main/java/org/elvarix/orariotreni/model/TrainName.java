package org.elvarix.orariotreni.model;

/**
 * The title row of a train's route: the train and where and when it starts and ends.
 */
public class TrainName {
    public String name;
    public String agency;
    public String category;
    public String from;
    public String departureTime;
    public String to;
    public String arrivalTime;
}
