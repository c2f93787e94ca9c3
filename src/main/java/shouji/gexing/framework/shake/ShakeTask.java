/*
 * Turns strong device shakes into callbacks. registerListener subscribes to the default
 * accelerometer, and onSensorChanged compares each reading with the threshold. On a shake it
 * vibrates and posts a message to a Handler, which then calls IShake.doShake. The Handler binds to
 * the Looper of the thread that constructs ShakeTask, so the callback runs on that thread.
 * unRegisterListener stops further readings.
 */
package shouji.gexing.framework.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

public class ShakeTask implements SensorEventListener {

    private SensorManager mSensorManager = null;

    /**
     * Threshold in m/s² on a single axis; at rest gravity puts roughly 9.8 on one axis, so the
     * default of 19 needs a deliberate jolt.
     */
    private int medumValue = 19; // 摇晃的指数
    private Vibrator mVibrator = null; // 振动器
    private int mvibratorTime = 500; // 振动时间

    private MyHandler     handler = new MyHandler();
    private IShake        iShake  = null;

    // 机型名称
    private String model          = Build.MODEL;

    public ShakeTask(Context context, int medumValue, IShake shake) {
        super();
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        this.medumValue = medumValue;
        iShake = shake;
    }

    public ShakeTask(Context context, IShake shake) {
        super();
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        mVibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        iShake = shake;
    }

    /**
     * Must be called before any shake can be detected; pair it with unRegisterListener to stop
     * sensor delivery.
     */
    public void registerListener() {
        if (mSensorManager != null) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            // This runs after registration, so on this model it overrides any threshold passed to
            // the constructor; a later setMedumValue call can still change it.
            if ("MI 2".equals(model)) {// 特殊处理小米2手机2晃动指数，提高灵敏度
                medumValue = 10;
            }
        }
    }

    public void unRegisterListener() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        float X = values[0];
        float Y = values[1];
        float Z = values[2];
        // Any one axis beyond the threshold counts as a shake. For example, with 19, a reading of
        // (3, -21, 9.8) fires because |-21| > 19. Every such reading fires again, with a new
        // vibration and message.
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(X) > medumValue || Math.abs(Y) > medumValue || Math
                    .abs(Z) > medumValue)) {
                mVibrator.vibrate(mvibratorTime);
                // The callback is delivered through the handler rather than called directly, so
                // doShake runs on the handler's thread, not the sensor delivery thread.
                Message msg = handler.obtainMessage();
                msg.what = MyHandler.WHICH_SHAKE;
                msg.obj = iShake;
                msg.sendToTarget();
            }
        }
    }

    public int getMedumValue() {
        return medumValue;
    }

    public void setMedumValue(int medumValue) {
        this.medumValue = medumValue;
    }

    public int getMvibratorTime() {
        return mvibratorTime;
    }

    public void setMvibratorTime(int mvibratorTime) {
        this.mvibratorTime = mvibratorTime;
    }

    public interface IShake {
        void doShake();
    }

    private static class MyHandler extends Handler {
        private static final int WHICH_SHAKE = 0x00;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHICH_SHAKE:
                    // The listener travels in msg.obj, so the handler itself holds no reference to
                    // the ShakeTask.
                    IShake fs = (IShake) msg.obj;
                    if (fs != null) {
                        fs.doShake();
                    }
                    break;
            }
        }
    }
}
