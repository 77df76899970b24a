/*
 * Turns accelerometer readings into the device edge that points up and, depending on the mode,
 * either sets the host activity's requested orientation to match or notifies a listener.
 * registerListener starts sensor events and unregisterListener stops them. setState and
 * setLockListener take effect on the next event. The anonymous listener reads and writes the
 * shared state, screenDirection and phoneDirection fields on every event.
 */
package com.ng.activity.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ng.data.Public;

/**
 * 屏幕方向传感器<br/>
 */
public class DirectionSensor {

    /**
     * 方向
     */
    private static enum DIRECTION {
        /** 左边 **/
        LEFT,
        /** 上边 **/
        TOP,
        /** 右边 **/
        RIGHT,
        /** 下边 **/
        BOTTOM
    }

    /**
     * 传感器状态<br/>
     * NORMAL：正常模式，自动切换横屏竖屏<br/>
     * SPECIFIED：纯模式，根据用户选择横屏竖屏，当方向与当前屏幕方向不一致时，自动切换回正常模式<br/>
     * LOCK：竖屏锁定模式,传感器检测到方向变化时调用lockListener监听器<br/>
     */
    public static enum STATE {
        /** 正常模式，自动切换横屏竖屏 **/
        NORMAL,
        /** 纯模式，根据用户选择横屏竖屏，当方向与当前屏幕方向不一致时，自动切换回正常模式 **/
        SPECIFIED,
        /** 竖屏锁定模式,传感器检测到方向变化时调用lockListener监听器 **/
        LOCK
    }

    /**
     * 竖屏锁定模式接口
     */
    public static interface LockDirectionChangeListener {
        /** 锁定屏幕方向为竖屏，此方法中回调中只能执行竖屏相关代码，不要旋转屏幕方向 **/
        void lockScreen();
    }

    /**
     * Called only in LOCK mode when a change is detected; if it is null, such changes are ignored.
     */
    private LockDirectionChangeListener lockListener;
    private Activity activity;
    private SensorManager sensorManager;
    private Sensor sensor;
    private STATE state;
    /**
     * Last orientation requested from the activity, null until the first request; BOTTOM is never
     * stored because no orientation is requested for it.
     */
    private DIRECTION screenDirection;
    /**
     * Keeps its old value when a reading matches none of the four patterns, such as a device lying
     * flat with z near 9.8.
     */
    private DIRECTION phoneDirection;

    public DirectionSensor(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context;
        this.state = STATE.NORMAL;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setLockListener(LockDirectionChangeListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * 加速计监听器
     */
    private SensorEventListener acceleromererListener = new SensorEventListener() {

        // Reset at the start of every event, so it carries a result only within one
        // onSensorChanged call.
        private boolean change;

        @Override
        public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[SensorManager.DATA_X];
            float y = event.values[SensorManager.DATA_Y];
            float z = event.values[SensorManager.DATA_Z];
            change = false;
            // A branch fires only if it would change phoneDirection. Example: held upright, x≈0
            // and y≈9.8 pass the TOP test, and on its side x≈9.8 and y≈0 pass the LEFT test; the
            // second half of each test (an axis at 7 or more with z at 7 or less) catches a tilted
            // device.
            if ((x >= 9.5 && y <= 1.5 || x >= 7.0 && z <= 7.0) && phoneDirection != DIRECTION.LEFT) {
                phoneDirection = DIRECTION.LEFT;
                change = true;
            } else if ((x <= 1.5 && y >= 9.5 || y >= 7.0 && z <= 7.0) && phoneDirection != DIRECTION.TOP) {
                phoneDirection = DIRECTION.TOP;
                change = true;
            } else if ((x <= -9.5 && y <= -1.5 || x <= -7.0 && z <= 7.0) && phoneDirection != DIRECTION.RIGHT) {
                phoneDirection = DIRECTION.RIGHT;
                change = true;
            } else if ((x <= -1.5 && y <= -9.5 || y <= -7.0 && z <= 7.0) && phoneDirection != DIRECTION.BOTTOM) {
                phoneDirection = DIRECTION.BOTTOM;
                change = true;
            }
            // In NORMAL mode a mismatch with the screen also counts, so the orientation is
            // reapplied without a new reading, for example right after setState returns to NORMAL.
            if (STATE.NORMAL == state && screenDirection != phoneDirection) {
                change = true;
            }
            if (change) {
                if (STATE.LOCK == state) {
                    if (lockListener != null) {
                        lockListener.lockScreen();
                    }
                } else {
                    // A user-chosen orientation lasts only until the phone's direction changes;
                    // the same event then applies automatic switching.
                    if (STATE.SPECIFIED == state) {
                        // 回到正常状态
                        state = STATE.NORMAL;
                    }
                    if (STATE.NORMAL == state) {
                        if (DIRECTION.TOP == phoneDirection) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            screenDirection = DIRECTION.TOP;
                        } else if (DIRECTION.LEFT == phoneDirection) {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            screenDirection = DIRECTION.LEFT;
                        } else if (Public.SDK_INT >= 9 && DIRECTION.RIGHT == phoneDirection) {
                            // Reverse landscape is requested only on API level 9 and above;
                            // BOTTOM, and RIGHT on older levels, leave the orientation and
                            // screenDirection unchanged.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            screenDirection = DIRECTION.RIGHT;
                        }
                    }
                }
            }
        }
    };

    /**
     * 注册传感器监听器
     */
    public void registerListener() {
        // Until unregisterListener is called, the listener keeps receiving events and may rotate
        // the activity.
        sensorManager.registerListener(acceleromererListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 解除传感器监听器
     */
    public void unregisterListener() {
        sensorManager.unregisterListener(acceleromererListener);
    }

    /**
     * 设置传感器状态
     *
     * @param state
     */
    public void setState(STATE state) {
        this.state = state;
    }
}
