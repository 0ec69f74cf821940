/*
 * Draws a radar sweep: a fixed white ring and a filled green-to-yellow gradient disc that turns
 * about the view's centre. A Handler runnable, first posted in the constructor, rebuilds the
 * rotation matrix and calls invalidate, and onDraw applies that matrix. The view always sizes
 * itself to the screen width and half the screen height. Detaching from the window removes the
 * runnable.
 */
package com.ixlarel.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixlarel.www.R;

public class MyRadarView extends FrameLayout {

    private Handler handler = new Handler();
    private Matrix matrix;
    private Paint mPaintNormal, mPaintCircle;
    //当前旋转的角度
    private int angle;
    private int width, height;

    public MyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        setBackgroundResource(R.drawable.abb);

        //获取屏幕宽度和一半的屏幕高度
        width = context.getResources().getDisplayMetrics().widthPixels;
        // The centre used for drawing and rotating is (width/2, height/2) of this size, so it is
        // the middle of the view.
        height = context.getResources().getDisplayMetrics().heightPixels / 2;

        //启动handle定时器
        handler.post(rotateRunnable);
    }

    private Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            //角度每次增加2度
            angle = angle + 2;

            //新建一个矩阵
            matrix = new Matrix();
            //设置扫描雷达角度
            matrix.postRotate(angle, width / 2, height / 2);

            //invalidate()后会执生成draw进行重绘
            invalidate();


            //用handler定时来进行重绘
            handler.postDelayed(rotateRunnable, 1);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the self-posting runnable would keep running after the view leaves the
        // window.
        handler.removeCallbacks(rotateRunnable);
    }

    private void initPaint() {
        //固定的圆的画笔
        mPaintNormal = new Paint();
        mPaintNormal.setColor(Color.parseColor("#ffffff"));
        //设置线宽
        mPaintNormal.setStrokeWidth(3);
        //设置抗锯齿
        mPaintNormal.setAntiAlias(true);
        //圆环
        mPaintNormal.setStyle(Paint.Style.STROKE);


        //扇形的画笔
        mPaintCircle = new Paint();
        mPaintCircle.setColor(0x9D00FF00);
        //抗锯齿
        mPaintCircle.setAntiAlias(true);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //自定义控件的大小
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //绘制中央的圆环
        canvas.drawCircle(width / 2, height / 2, width * 2 / 6, mPaintNormal);

        //以一个点为中心点，绿色为起点颜色，到#f0f004为结束点的渐变
        Shader shader = new SweepGradient(width / 2, height / 2,
                Color.GREEN, Color.parseColor("#f0f004"));


        mPaintCircle.setShader(shader);

        //旋转 矩阵
        canvas.concat(matrix);
        //绘制外圆
        canvas.drawCircle(width / 2, height / 2, width / 3, mPaintCircle);

        super.onDraw(canvas);
    }
}
