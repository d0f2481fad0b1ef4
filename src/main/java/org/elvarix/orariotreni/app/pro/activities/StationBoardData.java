package org.elvarix.orariotreni.app.pro.activities;

import org.elvarix.orariotreni.model.StationBoard;

/**
 * What loading a station board gives: the board, or null with the message of why there is none.
 */
class StationBoardData {
    StationBoard board;
    /** String resource of the failure, when board is null. */
    int error;
}
