/*
 * Holds the chosen map index and a saved flag, where 0 means no saved game.
 */
package com.ZenroDor.ProjectB4;

class SaveData {
    byte map = 0;
    byte saved = 0;
}
