/*
 * Serializable holder of five string lists (atkattribute, ability, xskill, fskillname, race), each
 * created empty, so its getter never returns null unless a setter stores null.
 */
package com.briratec.glx.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The option lists of the gwdz filter dialog, from /wiki/glx/filter.
 */
public class ScreenGwdzModel implements Serializable {

    private ArrayList<String> atkattribute = new ArrayList<String>();
    private ArrayList<String> ability = new ArrayList<String>();
    private ArrayList<String> xskill = new ArrayList<String>();
    private ArrayList<String> fskillname = new ArrayList<String>();
    private ArrayList<String> race = new ArrayList<String>();

    /**
     * Returns the stored list itself, so a caller that adds to it changes this model's contents.
     */
    public ArrayList<String> getAtkattribute() {
        return atkattribute;
    }

    /**
     * Stores the given reference as it is. Passing null makes the getter return null from then on,
     * and later changes to the caller's list show through here.
     */
    public void setAtkattribute(ArrayList<String> atkattribute) {
        this.atkattribute = atkattribute;
    }

    public ArrayList<String> getAbility() {
        return ability;
    }

    public void setAbility(ArrayList<String> ability) {
        this.ability = ability;
    }

    public ArrayList<String> getXskill() {
        return xskill;
    }

    public void setXskill(ArrayList<String> xskill) {
        this.xskill = xskill;
    }

    public ArrayList<String> getFskillname() {
        return fskillname;
    }

    public void setFskillname(ArrayList<String> fskillname) {
        this.fskillname = fskillname;
    }

    public ArrayList<String> getRace() {
        return race;
    }

    public void setRace(ArrayList<String> race) {
        this.race = race;
    }
}
