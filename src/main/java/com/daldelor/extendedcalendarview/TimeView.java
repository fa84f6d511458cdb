/*
 * Draws a fixed sample sheet of shapes on a white background in three columns 80 px apart. The
 * left column is red outlines, the middle is solid blue, and the right is filled with a repeating
 * red-green-blue-yellow gradient. Each column stacks a circle, a square, a rectangle, an oval, a
 * triangle and a trapezoid, and text labels sit to their right. One Paint is reused and changed
 * step by step, so the order of its setter calls decides how each group looks.
 */
package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * {@link View} that draws a set of sample shapes with their labels.
 */
public class TimeView extends View {

    protected final Resources mResources;
    protected final Drawable mCurrentTimeLine;
    private final Paint mPaint = new Paint();
    private final Rect mRect = new Rect();
    public TimeView(Context context ) {
        super(context);

        mResources = context.getResources();
        // Resolved once at construction through the context's resources, using the single-argument
        // getDrawable that takes no theme.
        mCurrentTimeLine = mResources.getDrawable(R.drawable.timeline_indicator_holo_light);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints the whole canvas white first, so every shape drawn afterwards sits on top of it.
        canvas.drawColor(Color.WHITE);

        Paint p = new Paint();
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        p.setColor(Color.RED);// 设置画笔颜色
        p.setStyle(Paint.Style.STROKE);
        // With STROKE style the 3 px line is centred on each outline, so the red shapes reach 1.5
        // px beyond their coordinates.
        p.setStrokeWidth(3);

        // Each shape in a column is 60 px wide: the circle has radius 30, the square is 60x60, the
        // rectangle and oval boxes are 60x30, the triangle base is 60, and the trapezoid runs 60
        // at the bottom and 30 at the top.
        canvas.drawCircle(40, 40, 30, p);
        canvas.drawRect(10,90,70,150,p);
        canvas.drawRect(10,170,70,200,p);

        RectF re2=new RectF(10,220,70,250);
        canvas.drawOval(re2, p);

        Path path =  new Path();
        path.moveTo(10, 330);// 此点为多边形的起点
        path.lineTo(70, 330);
        path.lineTo(40, 270);
        path.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path, p);

        Path path1 =  new Path();
        path1.moveTo(10, 410);// 此点为多边形的起点
        path1.lineTo(70, 410);
        // The top edge runs from x 25 to 55, 30 px wide and centred on x 40 like the base.
        path1.lineTo(55, 350);
        path1.lineTo(25, 350);
        path1.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path1, p);

        // Switching the same Paint to FILL makes the next column solid; its coordinates are the
        // left column's shifted 80 px right.
        p.setColor(Color.BLUE);// 设置为蓝笔
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(120, 40, 30, p);
        canvas.drawRect(90,90,150,150,p);
        canvas.drawRect(90,170,150,200,p);

        RectF  re =new RectF(90,220,150,250);
        canvas.drawOval(re, p);

        Path path2=new Path();
        path2.moveTo(90, 330);// 此点为多边形的起点
        path2.lineTo(150, 330);
        path2.lineTo(120, 270);
        path2.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path2, p);

        Path path3=new Path();
        path3.moveTo(90, 410);// 此点为多边形的起点
        path3.lineTo(150, 410);
        path3.lineTo(135, 350);
        path3.lineTo(105, 350);
        path3.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path3, p);
        // 颜色数组
        int[] mColors = new int[]{Color.RED, Color.GREEN, Color.BLUE,
                Color.YELLOW };

        // With null positions the four colours are spread evenly along the diagonal from (0,0) to
        // (100,100). REPEAT tiles that band, so shapes at x 170–230 show the colours again.
        Shader  mShader=new LinearGradient(0,0,100,100, mColors, null, Shader.TileMode.REPEAT); // 一个材质,打造出一个线性梯度沿著一条线。
        p.setShader(mShader);

        canvas.drawCircle(200, 40, 30, p);
        canvas.drawRect(170,90,230,150,p);
        canvas.drawRect(170,170,230,200,p);

        RectF re3=new RectF(170,220,230,250);
        canvas.drawOval(re3, p);

        Path path4 =  new Path();
        path4.moveTo(170, 330);// 此点为多边形的起点
        path4.lineTo(230, 330);
        path4.lineTo(200, 270);
        path4.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path4, p);

        Path path5 =  new Path();
        path5.moveTo(170, 410);// 此点为多边形的起点
        path5.lineTo(230, 410);
        path5.lineTo(215, 350);
        path5.lineTo(185, 350);
        path5.close(); // 使这些点构成封闭的多边形
        canvas.drawPath(path5, p);
        // The gradient shader is still set, so the labels are drawn in gradient colours at x 240,
        // with each baseline near its shape row.
        p.setTextSize(24);
        canvas.drawText("圆形", 240, 50, p);
        canvas.drawText("正方形", 240, 120, p);
        canvas.drawText("长方形", 240, 190, p);
        canvas.drawText("椭圆形", 240, 250, p);
        canvas.drawText("三角形", 240, 320, p);
        canvas.drawText("梯形", 240, 390, p);

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
