package com.ZenroDor.ProjectB4;

/**
 * The options record: the sound option and whether a saved game exists (1) or not (0). Both
 * start at 0 until loadOptions reads the store.
 */
class GameOptions {
    byte soundOption;
    byte saveFlag;
}
