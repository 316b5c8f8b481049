package com.ZenroDor.ProjectB4;

/**
 * The two bytes of the options record, read by loadOptions and written by saveOptions.
 */
class GameOptions {
    byte optionFlag;

    /**
     * 1 once a game is saved, 0 after it is deleted; the main menu opens the load list only at 1.
     */
    byte savedGame;
}
