/*
 * Draws a random four-digit code on a gray box crossed by 50 randomly colored lines, and makes a
 * new code and new lines on each touch. The two-argument constructor prepares the paint, the
 * digits and the line set, which onDraw only reads. getCheckCodeString returns the digits last
 * generated, so callers can compare them with what the user typed.
 */
package com.sylevia.user;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tencent.weibo.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

/**
 * 随机4位验证码
 * */
public class CheckCodeView extends TextView {

    private int CODE_LENGTH = 4;
    /**
     * Indexed by (int)(Math.random()*10), which always lies in 0..9, so any digit can appear.
     */
    private int[] nums={0,1,2,3,4,5,6,7,8,9};
    Paint mPaint=null;
    private StringBuilder sb = null;
    private String checkCodeString;


    public CheckCodeView(Context context) {
        super(context);
    }

    public CheckCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        sb = new StringBuilder();
        getRandString();
        createLineAndArgb();
    }

    //绘制验证码背景线和数字时的颜色值
    private int alpha;
    private int red;
    private int green;
    private int blue;
    private int startX;
    private int startY;
    private int stopX;
    private int stopY;
    
    private List<ARGB> listArgb;
    private List<LinePoint> listLinePoint;

    /**
     * 保存所有行的alpha red green blue值
     * 保存所有行的startX startY stopX stopY值
     */
    private void createLineAndArgb(){
		// Fresh lists on each call, so regenerating replaces the lines instead of adding more.
		// onDraw reads exactly 50 entries.
		listArgb = new ArrayList<ARGB>();
		listLinePoint = new ArrayList<LinePoint>();
		for(int i=0;i<50;i++){
			// Each channel truncates to 0..254. Line ends fall in 0..79 by 0..29, inside the 80 by
			// 40 box that onDraw fills.
			alpha = (int) (Math.random()*255);
			red = (int) (Math.random()*255);
			green = (int) (Math.random()*255);
			blue = (int) (Math.random()*255);

			startX = (int) (Math.random() * 80);
			startY = (int) (Math.random() * 30);
			stopX = (int) (Math.random() * 80);
			stopY = (int) (Math.random() * 30);

			ARGB argb = new ARGB(alpha, red, green, blue);
			listArgb.add(argb);
			LinePoint linePoint = new LinePoint(startX, startY, stopX,stopY);
			listLinePoint.add(linePoint);
		}
    }
    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Style.FILL);
        //设置矩形背景色
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, 80, 40, mPaint);
        //设置数字颜色
        mPaint.setColor(Color.LTGRAY);
        mPaint.setTextSize(32);
        //向画板上写字符串
        canvas.drawText(sb.toString(), 10,25, mPaint);
         
        //设置绘制背景线颜色以及位置信息
        LogTag.d("", "进入");
        // The lines are drawn after the text, so they cross the digits.
        for(int i=0;i<50;i++){
        	ARGB argb = listArgb.get(i);
        	mPaint.setARGB(argb.getA(),argb.getR(), argb.getG(), argb.getB());
        	
        	LinePoint linePoint = listLinePoint.get(i);
        	canvas.drawLine(linePoint.getStartX(),linePoint.getStartY(),linePoint.getStopX(), linePoint.getStopY(), mPaint);
        }
    }
    /**
     * 获取随机CODE_LENGTH位验证码
     */
    private String getRandString(){
        // Appends to sb, so the caller must hand it an empty builder first, as onTouchEvent does.
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(nums[(int)(Math.random()*10)]);
        }
        checkCodeString = sb.toString();
        return sb.toString();
 }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			sb = new StringBuilder();
			getRandString();
			createLineAndArgb();
			invalidate();
		}
		// Returns false so the event is not consumed; only the press itself regenerates the code.
		return false;
	}
    
    public String getCheckCodeString() {
    	LogTag.e("aa", "test======yan zheng ma:"+checkCodeString);
		return checkCodeString;
	}
}
