package com.belratix.app.activity;

import com.belratix.dolphin.activity.MessageCenterActivityBase;

/**
 * The inbox screen of this title: the engine's message center as it is.
 */
public class MessageCenterActivity extends MessageCenterActivityBase {
}
