// A small stand-in for the PageIndicatorView library, written for this app: the animation kinds.
package com.rd.pageindicatorview.view.animation;

public enum AnimationType {
    NONE, WORM
}
