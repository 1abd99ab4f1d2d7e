package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** A notice the server keeps active for a while. */
public class ActiveNotice extends DisplayNotice {
    public String text;
}
