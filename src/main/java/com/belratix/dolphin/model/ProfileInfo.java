package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** The profile of the player whose board is being visited. */
public class ProfileInfo extends ModelObject {
    public String profileId;
    public String name;
    public String avatar;
    public int level;
}
