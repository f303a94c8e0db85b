/*
 * Tab title plus grid kind: 0 normal, 1 font, else character.
 */
package com.galnono.app.doodlemaker;

public class StampCategory {
    public String title;
    public int type;
}
