package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.ArrayList;

/**
 * One option of the faces sort dialog: its orders and whether tapping it toggles between them.
 */
public class FacesSortItem {

    private final ArrayList<Enumeration.FaceSortOrder> stateList = new ArrayList<>();
    private int selected;
    private boolean isToggle;

    public void addItemState(Enumeration.FaceSortOrder state) { stateList.add(state); }
    public ArrayList<Enumeration.FaceSortOrder> getStateList() { return stateList; }
    public Enumeration.FaceSortOrder getSelectedState() { return stateList.get(selected); }
    public void setSelectedState(int index) { selected = index; }
    public boolean getIsToggle() { return isToggle; }
    public void setIsToggle(boolean toggle) { isToggle = toggle; }
}
