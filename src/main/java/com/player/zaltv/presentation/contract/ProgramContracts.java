/*
 * Holds the callback that receives a program guide's day label and four half-hour time labels.
 */
package com.player.zaltv.presentation.contract;

public final class ProgramContracts {
    public interface ProgramListener {
        void showProgram(String day, String time, String timePlus30, String timePlus60, String timePlus90);
    }
}
