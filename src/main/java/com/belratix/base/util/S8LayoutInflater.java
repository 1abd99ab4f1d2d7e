package com.belratix.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater the game's views use. Bare tag names are looked up in android.widget,
 * android.webkit and android.app, then android.view; custom views use their full class name.
 */
public class S8LayoutInflater extends LayoutInflater {

    private static final String[] PREFIXES = { "android.widget.", "android.webkit.", "android.app." };

    protected S8LayoutInflater(Context context) {
        super(LayoutInflater.from(context), context);
    }

    public static S8LayoutInflater getInflater(Context context) {
        return new S8LayoutInflater(context);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new S8LayoutInflater(newContext);
    }
}
