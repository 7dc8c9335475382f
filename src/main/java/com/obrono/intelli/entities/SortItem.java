package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

/**
 * One option of the sort dialog: its directions (ascending first) and the one chosen.
 */
public class SortItem {

    private final ArrayList<Enumeration.SortType> stateList = new ArrayList<>();
    private int selected;

    public void addItemState(Enumeration.SortType state) { stateList.add(state); }
    public ArrayList<Enumeration.SortType> getStateList() { return stateList; }
    public Enumeration.SortType getSelectedState() { return stateList.get(selected); }
    public void setSelectedState(int index) { selected = index; }
}
