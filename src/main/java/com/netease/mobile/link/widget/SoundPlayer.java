/*
 * Process-wide singleton that plays a click sound by calling into a sound class looked up by name
 * through reflection. init resolves that class's getInstance and playClickSound methods. play
 * invokes the stored method and does nothing until init has succeeded, so a missing class only
 * costs a logged exception.
 */
package com.netease.mobile.link.widget;

import android.content.Context;

import com.netease.mobile.link.log.LinkLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoundPlayer {

    /**
     * play checks both fields, since init may fail after setting only soundBox.
     */
    private Object soundBox;
    private Method playClickMethod;

    private SoundPlayer() {
    }

    private static volatile SoundPlayer instance;

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to other threads.
     */
    public static SoundPlayer getInstance() {
        if (instance == null) {
            synchronized (SoundPlayer.class) {
                if (instance == null) {
                    instance = new SoundPlayer();
                }
            }
        }
        return instance;
    }

    public final synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        LinkLogger.log("SoundBox --------init--------");
        try {
            Class clazz = Class.forName("com.netease.mpay.widget.sound.SoundBox");
            Method method = clazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            // getInstance is static, so the receiver argument is ignored, and the returned object
            // is kept as the target for later calls.
            soundBox = method.invoke(clazz);
            playClickMethod = clazz.getDeclaredMethod("playClickSound");
            playClickMethod.setAccessible(true);
        } catch (ClassNotFoundException e) {
            LinkLogger.logException(e);
        } catch (NoSuchMethodException e) {
            LinkLogger.logException(e);
        } catch (IllegalAccessException e) {
            LinkLogger.logException(e);
        } catch (InvocationTargetException e) {
            LinkLogger.logException(e);
        }
    }

    public final synchronized void play() {
        if (soundBox == null || playClickMethod == null) {
            return;
        }
        try {
            playClickMethod.invoke(soundBox);
        } catch (IllegalAccessException e) {
            LinkLogger.logException(e);
        } catch (InvocationTargetException e) {
            LinkLogger.logException(e);
        }
    }
}
