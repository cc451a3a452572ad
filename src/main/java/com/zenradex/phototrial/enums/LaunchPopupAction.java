/*
 * Five choices for a launch popup button, ordered NONE to PAGE.
 */
package com.zenradex.phototrial.enums;

public enum LaunchPopupAction {
    NONE,
    EXIT,
    STORE,
    LINK,
    PAGE
}
