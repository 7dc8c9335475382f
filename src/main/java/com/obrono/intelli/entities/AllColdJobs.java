/*
 * Pairs a list of cold jobs with one icon job type, both fixed at construction. The list reference
 * is stored as given, not copied, so later changes made by the caller show through the getter.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

import java.util.List;

public class AllColdJobs {
    private List<UserColdJob> userColdJobList;
    private Enumeration.IconColdJobType iconColdJobType;

    public AllColdJobs(List<UserColdJob> userColdJobList,Enumeration.IconColdJobType status){
        this.userColdJobList = userColdJobList;
        this.iconColdJobType = status;
    }

    public List<UserColdJob> getUserColdJobList() {
        return userColdJobList;
    }

    public Enumeration.IconColdJobType getIconColdJobType() {
        return iconColdJobType;
    }
}
