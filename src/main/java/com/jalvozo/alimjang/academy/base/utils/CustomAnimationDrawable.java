package com.jalvozo.alimjang.academy.base.utils;

import android.graphics.drawable.AnimationDrawable;

/**
 * The frame animation type that LoadingDialog holds.
 */
public class CustomAnimationDrawable extends AnimationDrawable {
}
