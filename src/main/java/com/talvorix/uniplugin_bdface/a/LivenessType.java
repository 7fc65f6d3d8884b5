/*
 * Each name, prefixed with Liveness_, must also be a ResultCode constant.
 */
package com.talvorix.uniplugin_bdface.a;

/** The actions a user may be asked for. */
public enum LivenessType {
    Eye, Mouth, HeadLeft, HeadRight, HeadLeftOrRight, HeadUp, HeadDown
}
