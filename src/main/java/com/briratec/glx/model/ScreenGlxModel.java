/*
 * Serializable holder of four string lists (nature, cost, job, rare), each starting empty, so a
 * getter returns a list even if its setter is never called.
 */
package com.briratec.glx.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The option lists of the glx filter dialog, from /wiki/glx/filter.
 */
public class ScreenGlxModel implements Serializable {

    private ArrayList<String> nature = new ArrayList<String>();
    private ArrayList<String> cost = new ArrayList<String>();
    private ArrayList<String> job = new ArrayList<String>();
    private ArrayList<String> rare = new ArrayList<String>();

    public ArrayList<String> getNature() {
        return nature;
    }

    /**
     * Replaces the list reference rather than copying it. The getters hand out that same list, so
     * changes made through either side are shared.
     */
    public void setNature(ArrayList<String> nature) {
        this.nature = nature;
    }

    public ArrayList<String> getCost() {
        return cost;
    }

    public void setCost(ArrayList<String> cost) {
        this.cost = cost;
    }

    public ArrayList<String> getJob() {
        return job;
    }

    public void setJob(ArrayList<String> job) {
        this.job = job;
    }

    public ArrayList<String> getRare() {
        return rare;
    }

    public void setRare(ArrayList<String> rare) {
        this.rare = rare;
    }
}
